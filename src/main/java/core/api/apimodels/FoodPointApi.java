/*
 * Saves posted food points (restaurants) against the rows the database already holds, matching
 * them by guid. It also makes one food point active. processQuery loads the stored restaurants
 * once and walks the posted items. An item with a matching guid is updated under the stored id,
 * and any other item is inserted. Each item gets its own id, or -1 on failure, in the reply.
 * setActivePoint marks a guid active in the database and reads the active point back. That read
 * fills both the reply and References.restaurant. onPost sends QUERY_FOOD_POINT and
 * QUERY_ACTIVE_POINT to these two methods, and GET returns null.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodPoint;
import core.api.models.references.FoodPointList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.helpers.Log;
import core.models.ApiGUID;
import core.utils.StringUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.joda.time.LocalDateTime;

@Path("/ordertaker/api")
public class FoodPointApi extends BaseApiModel<FoodPointApi> {

    @Override
    public ResponseApiClass onPost(RequestContext context) {
        ResponseApiClass rac = new ResponseApiClass();
        // The body text is read once and used by whichever branch matches.
        String content = context.getContentText();
        switch (context.getApiQuery()) {
            case QUERY_FOOD_POINT:
                rac = processQuery(content);
                break;
            case QUERY_ACTIVE_POINT:
                rac = setActivePoint(content);
                break;
        }
        return rac;
    }

    @Override
    public ResponseApiClass onGet(RequestContext context) {
        return null;
    }


    @Operation(tags = "References", summary = "Добавить список объектов в базу",
            requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = FoodPointList.class),examples = @ExampleObject(value = "[\n" +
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
    @ApiResponses({@ApiResponse(responseCode = "200", description = "Success")})
    @POST
    @Path("/foodpoint")
    public ResponseApiClass processQuery(String content) {
        // parseQuery runs outside the try, so anything it throws is not caught here. A null result
        // fails at the for loop and is caught below.
        FoodPointList items = parseQuery(content, FoodPointList.class);
        try {
            // The stored restaurants are loaded once and reused for every posted item in this
            // request.
            FoodPointList sentRestaurants = FoodDbManager.foodDbManager.loadRestaurants();
            BaseResponseListApi rl = new BaseResponseListApi();
            for (FoodPoint p : items) {
                FoodPoint gp = sentRestaurants.getByGUID(p.guid);
                // An item counts as existing only when the stored list is non-empty and holds an
                // entry with the same guid.
                boolean dbr = sentRestaurants.size() != 0 && gp != null;
                if (dbr) {
                    // The posted item takes over the stored id, so the reply reports the id
                    // already known for that guid.
                    p.id = gp.id;
                    dbr = FoodDbManager.foodDbManager.updateRestaurant(p, false);
                    // The active restaurant is replaced only after the database write succeeds.
                    if (dbr && p.active) {
                        References.restaurant = p.toRestaurant();
                    }
                } else {
                    // A new item keeps whatever id it was parsed with, and that id is what the
                    // reply reports on success.
                    dbr = FoodDbManager.foodDbManager.updateRestaurant(p, true);
                }
                if (!dbr) {
                    Log.warn("Something was wrong in adding Food Points - " + p.guid);
                    // A failed item is reported with id -1, and the loop goes on with the next
                    // item, so one failure does not stop the batch.
                    p.id = -1;
                } else {
                    // The timestamp is rewritten after each successful item rather than once per
                    // request.
                    FoodDbManager.foodDbManager.getDbManager().setParameter("api_last_restaurants", LocalDateTime.now());
                }
                rl.add(new BaseResponseApi(p.id, p.guid));
            }
            return new ResponseApiClass(rl);
        } catch (Exception e) {
            // Unlike the other handlers, only the message is logged here, without the exception
            // object.
            Log.error("setFoodPoints >> " + e.getMessage());
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }

    @Operation(tags = "References", summary = "Сделать объект активным",
            requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = FoodPoint.FoodPointActive.class),examples = @ExampleObject(value = "{\n" +
                    "\t\"guid\": \"{419AD183-7FC0-4237-A31B-5024EDA35CCF}\"\n" +
                    "}"))),
            parameters = @Parameter(hidden = true),
            operationId = "#",
            responses = @ApiResponse(description = "Ответ",content = @Content(mediaType = "application/json",schema = @Schema(implementation = ResponseApiClass.class))))
    @ApiResponses({@ApiResponse(responseCode = "200", description = "Success")})
    @POST
    @Path("/acivefoodpoint")
    public ResponseApiClass setActivePoint(String content) {
        try {
            // A guid that is null or empty skips the database entirely and ends in the empty
            // ResponseApiClass at the bottom.
            String s = getElemFromJson(content, "guid").getAsString();
            if (!StringUtils.isNullOrEmpty(s)) {
                FoodDbManager.foodDbManager.setActivePoint(new ApiGUID(s));
                // The reply comes from the active point read back after setActivePoint, not from
                // the request. If that read returns null, the id access throws and becomes an
                // error response.
                FoodPoint active = FoodDbManager.foodDbManager.getActiveFoodPoint();
                BaseResponseApi bra = new BaseResponseApi();
                bra.id = active.id;
                bra.guid = active.guid;
                // The active point is fetched a second time for the in-memory restaurant.
                // References.restaurant changes only after the reply fields were filled without
                // error.
                References.restaurant = FoodDbManager.foodDbManager.getActiveFoodPoint().toRestaurant();
                BaseResponseListApi brl = new BaseResponseListApi();
                brl.add(bra);
                return new ResponseApiClass(brl);
            }
        } catch (Exception e) {
            Log.error("setActivePoint >> " + e.getMessage());
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
        // Reached only when the guid was null or empty.
        return new ResponseApiClass();
    }
}
