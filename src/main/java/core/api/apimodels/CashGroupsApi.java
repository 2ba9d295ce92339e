/*
 * Stores a posted JSON list of cash groups through the list's refreshReference. It then replies
 * with the id and guid of every entry in the in-memory References.cashGroups map. onPost sends
 * only QUERY_CASH_GROUPS to processQuery, and GET returns null. The api_last_cashgroups timestamp
 * is written only when the refresh reports no FALSE code. The reply is built from the map either
 * way, so it lists whatever the map holds after the refresh attempt.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodCashGroupList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.CashGroup;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.Map;

import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.joda.time.LocalDateTime;

@Path("/ordertaker/api")
public class CashGroupsApi extends BaseApiModel<CashGroupsApi> {
    @Override
    public ResponseApiClass onPost(RequestContext context) {
        ResponseApiClass rac = new ResponseApiClass();
        // Any other query falls through and returns the empty ResponseApiClass created above.
        switch (context.getApiQuery()) {
            case QUERY_CASH_GROUPS:
                rac = processQuery(context.getContentText());
                break;
        }
        return rac;
    }

    @Override
    public ResponseApiClass onGet(RequestContext context) {
        return null;
    }

    @Operation(tags = "References", summary = "Добавить список кассовых групп в базу",
            requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = FoodCashGroupList.class),examples = @ExampleObject(value = "[\n" +
                    "\t{\n" +
                    "\t\t\"guid\": \"{419AD183-7FC0-4237-A31B-5024EDA35CCF}\",\n" +
                    "\t\t\"ident\": 1002478,\n" +
                    "\t\t\"code\": 199999999,\n" +
                    "\t\t\"name\": \"Сосиска\",\n" +
                    "\t\t\"altName\": \"\",\n" +
                    "\t\t\"isDropped\": false\n" +
                    "\t}\n" +
                    "]"))),
            parameters = @Parameter(hidden = true),
            operationId = "#",
            responses = @ApiResponse(description = "Ответ",content = @Content(mediaType = "application/json",schema = @Schema(type = "string",name = "JSON"))))

    @POST
    @Path("/cashgroups")
    public ResponseApiClass processQuery(String content) {
        // parseQuery runs outside the try, so anything it throws is not turned into an error
        // response here.
        FoodCashGroupList items = parseQuery(content, FoodCashGroupList.class);
        try {
            BaseResponseListApi rl = new BaseResponseListApi();
            // refreshReference returns a collection of codes here, and a single FALSE anywhere in
            // it is enough to skip the timestamp update.
            if (!items.refreshReference().contains(ReturnCodes.FALSE)) {
                FoodDbManager.foodDbManager.getDbManager().setParameter("api_last_cashgroups", LocalDateTime.now());
            }
            // The reply covers the whole cash group map, not only the posted items, and each id is
            // passed as is, with no sign change for dropped entries.
            for (Map.Entry<Integer, CashGroup> cg: References.cashGroups.entrySet()) {
                CashGroup p = cg.getValue();
                BaseResponseApi r = new BaseResponseApi(p.id, p.guid);
                rl.add(r);
            }
            return new ResponseApiClass(rl);
        } catch (Exception e) {
            // Any failure is answered with an error ServiceData carrying the exception message,
            // including the NullPointerException from a null parsed list.
            Log.error("setCashGroups >> " + e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }
}
