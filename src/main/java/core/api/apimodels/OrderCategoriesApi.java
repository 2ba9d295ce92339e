/*
 * Takes a JSON list of order categories, applies it to the shared category reference, and replies
 * with the state of every cached category. A POST arrives either through onPost, which dispatches
 * on the request's API query, or directly at /ordertaker/api/ordercategories through the JAX-RS
 * annotations. Both routes end in processQuery. It parses the body, calls refreshReference on the
 * parsed list, and stamps the sync time in the database unless that call returned FALSE. It then
 * walks References.orderCategories to build the reply.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodOrderCategoryList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.OrderCategory;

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
public class OrderCategoriesApi extends BaseApiModel<OrderCategoriesApi> {

    @Override
    public ResponseApiClass onGet(RequestContext requestContext) {
        // GET is not handled for this resource, so callers get null rather than an empty response.
        return null;
    }

    @Override
    public ResponseApiClass onPost(RequestContext requestContext) {

        // Starts as an empty response, which is what any API query other than QUERY_ORDER_CATS
        // gets back.
        ResponseApiClass result = new ResponseApiClass();

        switch (requestContext.getApiQuery()){
            case QUERY_ORDER_CATS:
                result = processQuery(requestContext.getContentText());
                break;
        }

        return result;
    }

    @Operation(summary = "Добавить список категорий заказов в базу",
            tags = "References",
            parameters = @Parameter(hidden = true),
            responses = @ApiResponse(description = "Ответ",
                    content = @Content(
                            schema = @Schema(name = "JSON", type = "string"),
                            mediaType = "application/json")),
            requestBody = @RequestBody(
                    content = @Content(
                            schema = @Schema(implementation = FoodOrderCategoryList.class),
                            mediaType = "application/json",
                            examples = @ExampleObject("[\n" +
                                    "\t{\n" +
                                    "\t\t\"restaurant_id\": 1,\n" +
                                    "\t\t\"guid\": \"{1E113335-9F76-4CDF-A860-96ADB5D33E77}\",\n" +
                                    "\t\t\"ident\": 10033,\n" +
                                    "\t\t\"code\": 1,\n" +
                                    "\t\t\"name\": \"Основная\",\n" +
                                    "\t\t\"altName\": \"Main\",\n" +
                                    "\t\t\"isDropped\": false\n" +
                                    "\t}\n" +
                                    "]")
                    ))
    )
    @POST
    @Path("/ordercategories")
    public ResponseApiClass processQuery(String jsonBody) {

        // Parsing runs outside the try, so anything parseQuery throws is not turned into a
        // ServiceData error here. A null result would instead fail on the next dereference inside
        // the try and be reported as an error.
        FoodOrderCategoryList queryRecords= parseQuery(jsonBody, FoodOrderCategoryList.class);

        try{

            BaseResponseListApi responseData = new BaseResponseListApi();
            ReturnCodes updateResult = queryRecords.refreshReference();

            // Every return code other than FALSE counts as an update and records the current time.
            // The key's "api_last_" prefix is the one RefInfoApi strips when it lists refresh
            // times.
            if (!updateResult.equals(ReturnCodes.FALSE))
                FoodDbManager.foodDbManager.getDbManager().setParameter(
                        "api_last_ordercategories",
                        LocalDateTime.now());

            // The reply covers every category in the shared map, not only those in the request,
            // and the map is read only after refreshReference returns.
            Iterator<Map.Entry<Integer, OrderCategory>> iterator = References.orderCategories.getIterator();

            while (iterator.hasNext()){

                OrderCategory nextItem = iterator.next().getValue();

                // A dropped category is reported with its id negated, so id 12 with isDropped true
                // goes out as -12 while a live one stays 12.
                responseData.add(
                        new BaseResponseApi(
                                nextItem.isDropped ? -nextItem.id : nextItem.id,
                                nextItem.guid));
            }

            return new ResponseApiClass(responseData);

        }catch (Exception e){
            // Any failure after parsing is logged with its stack trace and answered as a
            // ServiceData error carrying the exception message. That includes the database write
            // and the iteration.
            Log.error("setOrderCategories >> " +  e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }
}
