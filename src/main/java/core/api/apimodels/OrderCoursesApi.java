/*
 * Receives a JSON list of order courses, applies it to the shared course reference, and answers
 * with the id and guid of every course now cached. onPost routes QUERY_ORDER_COURSES requests to
 * processQuery, and the JAX-RS annotations expose the same method at /ordertaker/api/ordercourses.
 * Inside processQuery the order matters: the parsed list is refreshed first, then the sync time is
 * stored unless the refresh returned FALSE, and only then is References.orderCourses read for the
 * reply.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodOrderCourseList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.OrderCourse;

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
public class OrderCoursesApi extends BaseApiModel<OrderCoursesApi> {

    @Override
    public ResponseApiClass onGet(RequestContext requestContext) {
        // This resource answers GET with null; only POST is handled.
        return null;
    }

    @Override
    public ResponseApiClass onPost(RequestContext requestContext) {

        // Any API query other than QUERY_ORDER_COURSES leaves this empty response as the result.
        ResponseApiClass result = new ResponseApiClass();

        switch (requestContext.getApiQuery()){
            case QUERY_ORDER_COURSES:
                result = processQuery(requestContext.getContentText());
                break;
        }

        return result;
    }

    /**
     * The example body documents the course-specific fields, such as timing, sort and flag fields,
     * on top of the guid, ident, code, name, altName and isDropped fields the other reference
     * lists share.
     */
    @Operation(summary = "Добавить список курсов заказов в базу",
            tags = "References",
            parameters = @Parameter(hidden = true),
            responses = @ApiResponse(description = "Ответ",
                    content = @Content(
                            schema = @Schema(name = "JSON", type = "string"),
                            mediaType = "application/json")),
            requestBody = @RequestBody(
                    content = @Content(
                            schema = @Schema(implementation = FoodOrderCourseList.class),
                            mediaType = "application/json",
                            examples = @ExampleObject("[\n" +
                                    "\t{\n" +
                                    "\t\t\"restaurant_id\": 1,\n" +
                                    "\t\t\"minutesToNext\": 0,\n" +
                                    "\t\t\"sortNum\": 0,\n" +
                                    "\t\t\"timeShiftSeconds\": 1800000,\n" +
                                    "\t\t\"isDelayCooking\": true,\n" +
                                    "\t\t\"isAllowTimes\": true,\n" +
                                    "\t\t\"isInputName\": false,\n" +
                                    "\t\t\"isManually\": true,\n" +
                                    "\t\t\"isDraft\": false,\n" +
                                    "\t\t\"guid\": \"{A23C6965-8267-45BE-9195-806701F276F8}\",\n" +
                                    "\t\t\"ident\": 1,\n" +
                                    "\t\t\"code\": 1,\n" +
                                    "\t\t\"name\": \"Готовить позже\",\n" +
                                    "\t\t\"altName\": \"Later\",\n" +
                                    "\t\t\"isDropped\": false\n" +
                                    "\t}\n" +
                                    "]")
                    ))
    )
    @POST
    @Path("/ordercourses")
    public ResponseApiClass processQuery(String jsonBody) {

        // This call sits before the try, so a parse exception propagates to the caller instead of
        // becoming an error response. A null list would throw on refreshReference below and be
        // caught there.
        FoodOrderCourseList queryRecords= parseQuery(jsonBody, FoodOrderCourseList.class);

        try{

            BaseResponseListApi responseData = new BaseResponseListApi();
            ReturnCodes updateResult = queryRecords.refreshReference();

            // The stored key is "api_last_courses". RefInfoApi strips "api_last_" from it, so that
            // listing reports this reference as "courses".
            if (!updateResult.equals(ReturnCodes.FALSE))
                FoodDbManager.foodDbManager.getDbManager().setParameter(
                        "api_last_courses",
                        LocalDateTime.now());

            // The whole shared map is returned, including courses that were not in this request.
            Iterator<Map.Entry<Integer, OrderCourse>> iterator = References.orderCourses.getIterator();

            while (iterator.hasNext()){

                OrderCourse nextItem = iterator.next().getValue();

                // The sign of the id carries the dropped flag: id 5 becomes -5 when isDropped is
                // true.
                responseData.add(
                        new BaseResponseApi(
                                nextItem.isDropped ? -nextItem.id : nextItem.id,
                                nextItem.guid));
            }

            return new ResponseApiClass(responseData);

        }catch (Exception e){
            // Errors are logged with their stack trace and returned as a ServiceData error holding
            // the exception message.
            Log.error("setOrderCourses >> " +  e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }
}
