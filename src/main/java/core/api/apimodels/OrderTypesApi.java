/*
 * Accepts a JSON list of order types on POST, merges it into the shared order-type reference, and
 * returns every cached type as an id-and-guid pair. onPost sends QUERY_ORDER_TYPES requests to
 * processQuery, which JAX-RS also maps to /ordertaker/api/ordertypes. There, refreshReference runs
 * first, and a non-FALSE result stamps the current time under "api_last_ordertypes". Then
 * References.orderTypes is iterated to build the answer.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodOrderTypeList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.OrderType;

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
public class OrderTypesApi extends BaseApiModel<OrderTypesApi> {

    @Override
    public ResponseApiClass onGet(RequestContext requestContext) {
        // GET is not served here and yields null.
        return null;
    }

    @Override
    public ResponseApiClass onPost(RequestContext requestContext) {

        // If the API query is not QUERY_ORDER_TYPES, this empty response is returned unchanged.
        ResponseApiClass result = new ResponseApiClass();

        switch (requestContext.getApiQuery()){
            case QUERY_ORDER_TYPES:
                result = processQuery(requestContext.getContentText());
                break;
        }

        return result;
    }

    @Operation(summary = "Добавить список типов заказов в базу",
            tags = "References",
            parameters = @Parameter(hidden = true),
            responses = @ApiResponse(description = "Ответ",
                    content = @Content(
                            schema = @Schema(name = "JSON", type = "string"),
                            mediaType = "application/json")),
            requestBody = @RequestBody(
                    content = @Content(
                            schema = @Schema(implementation = FoodOrderTypeList.class),
                            mediaType = "application/json",
                            examples = @ExampleObject("[\n" +
                                    "\t{\n" +
                                    "\t\t\"restaurant_id\": 1,\n" +
                                    "\t\t\"guid\": \"{839218BA-96AE-4480-9DC1-50C802E13840}\",\n" +
                                    "\t\t\"ident\": 1,\n" +
                                    "\t\t\"code\": 1,\n" +
                                    "\t\t\"name\": \"Общие\",\n" +
                                    "\t\t\"altName\": \"Common\",\n" +
                                    "\t\t\"isDropped\": false\n" +
                                    "\t}\n" +
                                    "]")
                    ))
    )
    @POST
    @Path("/ordertypes")
    public ResponseApiClass processQuery(String jsonBody) {

        // Runs before the try block, so exceptions from parseQuery are not caught here. A null
        // list fails at refreshReference inside the try and is reported as an error.
        FoodOrderTypeList queryRecords= parseQuery(jsonBody, FoodOrderTypeList.class);

        try{

            BaseResponseListApi responseData = new BaseResponseListApi();
            ReturnCodes updateResult = queryRecords.refreshReference();

            // Only an exact FALSE skips the timestamp; any other code records it.
            if (!updateResult.equals(ReturnCodes.FALSE))
                FoodDbManager.foodDbManager.getDbManager().setParameter(
                        "api_last_ordertypes",
                        LocalDateTime.now());

            // The reply is built from the full shared map after the refresh, not from the request
            // body.
            Iterator<Map.Entry<Integer, OrderType>> iterator = References.orderTypes.getIterator();

            while (iterator.hasNext()){

                OrderType nextItem = iterator.next().getValue();

                // Dropped types are marked by a negative id, for example id 3 dropped becomes -3.
                responseData.add(
                        new BaseResponseApi(
                                nextItem.isDropped ? -nextItem.id : nextItem.id,
                                nextItem.guid));
            }

            return new ResponseApiClass(responseData);

        }catch (Exception e){
            // Failures are logged with their stack trace and answered as a ServiceData error with
            // the exception message.
            Log.error("setOrderTypes >> " +  e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }
}
