/*
 * Stores a posted JSON list of menu items through the list's refreshReference. It then replies
 * with one id and guid pair for every item in References.menu. onPost sends only QUERY_MENU to
 * processQuery, and GET returns null. The api_last_menus timestamp is written unless the refresh
 * returns FALSE. The reply is built from the in-memory menu either way, and dropped items are
 * marked by a negated id.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodMenuList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.MenuItem;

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
public class MenuApi extends BaseApiModel<MenuApi> {

    @Override
    public ResponseApiClass onPost(RequestContext context) {
        ResponseApiClass rac = new ResponseApiClass();
        // Any other query falls through and returns the empty ResponseApiClass created above.
        switch (context.getApiQuery()) {
            case QUERY_MENU:
                rac = processQuery(context.getContentText());
                break;
        }
        return rac;
    }

    @Override
    public ResponseApiClass onGet(RequestContext context) {
        return null;
    }

    @Operation(tags = "References", summary = "Добавить список блюд в базу",
            requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = FoodMenuList.class),examples = @ExampleObject(value = "[\n" +
                    "\t{\n" +
                    "\t\t\"stream_ident\": 518,\n" +
                    "\t\t\"cookMins\": 0,\n" +
                    "\t\t\"isCombo\": false,\n" +
                    "\t\t\"isCategory\": false,\n" +
                    "\t\t\"restaurant_id\": 1,\n" +
                    "\t\t\"shortName\": \"\",\n" +
                    "\t\t\"altShortName\": \"\",\n" +
                    "\t\t\"isStopped\": false,\n" +
                    "\t\t\"isActive\": true,\n" +
                    "\t\t\"recipe\": \"\",\n" +
                    "\t\t\"images\": \"\",\n" +
                    "\t\t\"parent_ident\": 1000317,\n" +
                    "\t\t\"textColor\": 536870911,\n" +
                    "\t\t\"bkgColor\": 536870911,\n" +
                    "\t\t\"guid\": \"{E60E4A9C-EE1F-4799-A9FF-F115FBCA6CCE}\",\n" +
                    "\t\t\"ident\": 1000463,\n" +
                    "\t\t\"code\": 114,\n" +
                    "\t\t\"name\": \"Караоке\",\n" +
                    "\t\t\"altName\": \"\",\n" +
                    "\t\t\"isDropped\": false\n" +
                    "\t}\n" +
                    "]"))),
            parameters = @Parameter(hidden = true),
            operationId = "#",
            responses = @ApiResponse(description = "Ответ",content = @Content(mediaType = "application/json",schema = @Schema(type = "string",name = "JSON"))))

    @POST
    @Path("/menu")
    public ResponseApiClass processQuery(String content) {
        // parseQuery runs outside the try, so anything it throws is not caught here. A null result
        // fails at refreshReference and is caught below.
        FoodMenuList items = parseQuery(content, FoodMenuList.class);
        try {
            BaseResponseListApi rl = new BaseResponseListApi();
            // A single return code decides the timestamp, and only FALSE blocks it, so any other
            // code records the update time.
            ReturnCodes rc = items.refreshReference();
            if (!rc.equals(ReturnCodes.FALSE)) {
                FoodDbManager.foodDbManager.getDbManager().setParameter("api_last_menus", LocalDateTime.now());
            }
            // The whole in-memory menu is reported after the refresh, not just the posted items,
            // so a small post can still produce a long reply.
            Iterator<Map.Entry<Integer, MenuItem>> iter = References.menu.getIterator();
            while (iter.hasNext()) {
                MenuItem p = iter.next().getValue();
                // A dropped item's id is negated: the example's 1000463 would be sent as -1000463
                // if isDropped were true. An id of 0 cannot show this mark.
                BaseResponseApi r = new BaseResponseApi(p.isDropped ? -p.id : p.id, p.guid);
                rl.add(r);
            }
            return new ResponseApiClass(rl);
        } catch (Exception e) {
            // The exception message is logged with its stack trace and sent back as an error
            // ServiceData instead of propagating.
            Log.error("setMenu >> " + e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }
}
