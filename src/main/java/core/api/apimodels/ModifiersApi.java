/*
 * Stores a posted JSON list of modifiers through the list's refreshReference. It then replies with
 * one id and guid pair for every modifier held in References.modifiers. onPost sends only
 * QUERY_MODIFS to processQuery, and GET returns null. The api_last_modifiers timestamp is written
 * unless the refresh returns FALSE. Dropped modifiers are marked in the reply by a negated id.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodModifierList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.Modifier;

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
public class ModifiersApi extends BaseApiModel<ModifiersApi> {
    @Override
    public ResponseApiClass onPost(RequestContext context) {
        ResponseApiClass rac = new ResponseApiClass();
        // Any other query falls through and returns the empty ResponseApiClass created above.
        switch (context.getApiQuery()) {
            case QUERY_MODIFS:
                rac = processQuery(context.getContentText());
                break;
        }
        return rac;
    }

    @Override
    public ResponseApiClass onGet(RequestContext context) {
        return null;
    }

    @Operation(tags = "References", summary = "Добавить список модификаторов в базу",
            requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = FoodModifierList.class),examples = @ExampleObject(value = "[\n" +
                    "\t{\n" +
                    "\t\t\"restaurant_id\": 1,\n" +
                    "\t\t\"saveInCheck\": true,\n" +
                    "\t\t\"isCategory\": false,\n" +
                    "\t\t\"shortName\": \"\",\n" +
                    "\t\t\"altShortName\": \"\",\n" +
                    "\t\t\"parent_ident\": 1004040,\n" +
                    "\t\t\"textColor\": 536870911,\n" +
                    "\t\t\"bkgColor\": 536870911,\n" +
                    "\t\t\"guid\": \"{9EB5166D-9D36-4EBC-90D4-016B29763491}\",\n" +
                    "\t\t\"ident\": 1004047,\n" +
                    "\t\t\"code\": 286,\n" +
                    "\t\t\"name\": \"Салат \\\"Кремлёвский\\\"\",\n" +
                    "\t\t\"altName\": \"\",\n" +
                    "\t\t\"isDropped\": false\n" +
                    "\t}\n" +
                    "]"))),
            parameters = @Parameter(hidden = true),
            operationId = "#",
            responses = @ApiResponse(description = "Ответ",content = @Content(mediaType = "application/json",schema = @Schema(type = "string",name = "JSON"))))

    @POST
    @Path("/modifiers")
    public ResponseApiClass processQuery(String content) {
        // parseQuery runs outside the try, so anything it throws is not caught here. A null result
        // fails at refreshReference and is caught below.
        FoodModifierList items = parseQuery(content, FoodModifierList.class);
        try {
            BaseResponseListApi rl = new BaseResponseListApi();
            // A single return code decides the timestamp, and only FALSE prevents the write.
            ReturnCodes rc = items.refreshReference();
            if (!rc.equals(ReturnCodes.FALSE)) {
                FoodDbManager.foodDbManager.getDbManager().setParameter("api_last_modifiers", LocalDateTime.now());
            }
            // The reply is taken from the whole in-memory modifier reference after the refresh, so
            // it includes modifiers that were not part of this post.
            Iterator<Map.Entry<Integer, Modifier>> iter = References.modifiers.getIterator();
            while (iter.hasNext()) {
                Modifier p = iter.next().getValue();
                // A dropped modifier's id is negated: the example's 1004047 would be sent as
                // -1004047 when isDropped is true. An id of 0 cannot show this mark.
                BaseResponseApi r = new BaseResponseApi(p.isDropped ? -p.id : p.id, p.guid);
                rl.add(r);
            }
            return new ResponseApiClass(rl);
        } catch (Exception e) {
            // The exception message is logged with its stack trace and returned as an error
            // ServiceData instead of propagating.
            Log.error("setModifiers >> " + e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }
}
