/*
 * Stores a posted JSON list of classifications through the list's refreshReference. It then
 * replies with one id and guid pair for every classification held in References.classifications.
 * onPost sends only QUERY_CLASSIFCS to processQuery, and GET returns null. The
 * api_last_classifications timestamp is written unless the refresh returns FALSE. Dropped
 * classifications are marked in the reply by a negated id.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodClassificationList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.Classification;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.Iterator;
import java.util.Map;

import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.joda.time.LocalDateTime;

@Path("/ordertaker/api")
public class ClassificationsApi extends BaseApiModel<ClassificationsApi> {

    @Override
    public ResponseApiClass onPost(RequestContext context) {
        ResponseApiClass rac = new ResponseApiClass();
        // Any other query falls through and returns the empty ResponseApiClass created above.
        switch (context.getApiQuery()) {
            case QUERY_CLASSIFCS:
                rac = processQuery(context.getContentText());
                break;
        }
        return rac;
    }

    @Override
    public ResponseApiClass onGet(RequestContext context) {
        return null;
    }

    @Operation(tags = "References", summary = "Добавить список классификаций в базу",
            requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = FoodClassificationList.class),examples = @ExampleObject(value = "[\n" +
                    "\t{\n" +
                    "\t\t\"restaurant_id\": 1,\n" +
                    "\t\t\"parent_ident\": 0,\n" +
                    "\t\t\"textColor\": 0,\n" +
                    "\t\t\"bkgColor\": 12632256,\n" +
                    "\t\t\"guid\": \"{71B5617A-00D7-48EE-91A4-4A82C4F62642}\",\n" +
                    "\t\t\"ident\": 512,\n" +
                    "\t\t\"code\": 2,\n" +
                    "\t\t\"name\": \"Сервис-печать\",\n" +
                    "\t\t\"altName\": \"Service print\",\n" +
                    "\t\t\"isDropped\": false\n" +
                    "\t}\n" +
                    "]"))),
            parameters = @Parameter(hidden = true),
            operationId = "#",
            responses = @ApiResponse(description = "Ответ",content = @Content(mediaType = "application/json",schema = @Schema(type = "string",name = "JSON"))))

    @POST
    @Path("/classifications")
    public ResponseApiClass processQuery(String content) {
        // parseQuery runs outside the try, so anything it throws is not caught here. A null result
        // instead fails at refreshReference and is caught below.
        FoodClassificationList items = parseQuery(content, FoodClassificationList.class);
        try {
            BaseResponseListApi rl = new BaseResponseListApi();
            // Here refreshReference returns a single ReturnCodes value, and only FALSE itself
            // blocks the timestamp write.
            ReturnCodes rc = items.refreshReference();
            if (!rc.equals(ReturnCodes.FALSE)) {
                FoodDbManager.foodDbManager.getDbManager().setParameter("api_last_classifications", LocalDateTime.now());
            }
            // The iteration walks the whole in-memory reference after the refresh, so entries that
            // were not posted in this request are reported too.
            Iterator<Map.Entry<Integer, Classification>> iter = References.classifications.getIterator();
            while (iter.hasNext()) {
                Classification p = iter.next().getValue();
                // Dropped entries are sent with the sign flipped, so a dropped id of 512 is
                // reported as -512. An id of 0 cannot carry this mark, because -0 is 0.
                BaseResponseApi r = new BaseResponseApi(p.isDropped ? -p.id : p.id, p.guid);
                rl.add(r);
            }
            return new ResponseApiClass(rl);
        } catch (Exception e) {
            // The exception message is logged with its stack trace and returned to the caller as
            // an error ServiceData.
            Log.error("setClassifications >> " + e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }
}
