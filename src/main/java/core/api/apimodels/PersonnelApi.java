/*
 * Loads a JSON list of employees into the shared employee reference and replies with every cached
 * employee's id and guid. onPost routes QUERY_PERSONNEL to processQuery, which the JAX-RS
 * annotations also map to /ordertaker/api/personnel. processQuery first parses the body and calls
 * refreshReference on the list. When that call does not return FALSE, it records the time under
 * "api_last_personal". It then iterates References.employees to build the reply.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodPersonnelList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.Employee;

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
public class PersonnelApi extends BaseApiModel<PersonnelApi> {

    @Override
    public ResponseApiClass onGet(RequestContext requestContext) {
        // GET is not supported for personnel and returns null.
        return null;
    }

    @Override
    public ResponseApiClass onPost(RequestContext requestContext) {

        ResponseApiClass result = new ResponseApiClass();
        // The body is read before the switch, so it is fetched even for queries this class does
        // not handle.
        String contentText = requestContext.getContentText();

        // Unmatched API queries keep the empty response created above.
        switch (requestContext.getApiQuery()){
            case QUERY_PERSONNEL:
                result = processQuery(contentText);
                break;
        }

        return result;
    }

    @Operation(summary = "Добавить список работников в базу",
            tags = "References",
            parameters = @Parameter(hidden = true),
            responses = @ApiResponse(description = "Ответ",
                    content = @Content(
                            schema = @Schema(name = "JSON", type = "string"),
                            mediaType = "application/json")),
            requestBody = @RequestBody(
                    content = @Content(
                            schema = @Schema(implementation = FoodPersonnelList.class),
                            mediaType = "application/json",
                            examples = @ExampleObject("[\n" +
                                    "\t{\n" +
                                    "\t\t\"role_ident\": 1002480,\n" +
                                    "\t\t\"passData\": \"E1255CB931C87929656D40390F672941\",\n" +
                                    "\t\t\"kitchenEmployee\": true,\n" +
                                    "\t\t\"guid\": \"{C3E54747-9913-4086-B4ED-572BA4325959}\",\n" +
                                    "\t\t\"ident\": 1000015,\n" +
                                    "\t\t\"code\": 10,\n" +
                                    "\t\t\"name\": \"Вася\",\n" +
                                    "\t\t\"altName\": \"\",\n" +
                                    "\t\t\"isDropped\": false\n" +
                                    "\t}\n" +
                                    "]")
                    ))
    )
    @POST
    @Path("/personnel")
    public ResponseApiClass processQuery(String jsonBody) {

        // Parsing happens before the try, so its exceptions reach the caller directly. A null
        // result throws at refreshReference and is caught below.
        FoodPersonnelList queryRecords= parseQuery(jsonBody, FoodPersonnelList.class);
        // Built outside the try, unlike the other reference endpoints, though it is still only
        // returned on success.
        BaseResponseListApi responseData = new BaseResponseListApi();

        try{

            ReturnCodes updateResult = queryRecords.refreshReference();

            // Any code other than FALSE stamps the time. RefInfoApi later lists this entry as
            // "personal" after removing the "api_last_" prefix.
            if (!updateResult.equals(ReturnCodes.FALSE))
                FoodDbManager.foodDbManager.getDbManager().setParameter(
                        "api_last_personal",
                        LocalDateTime.now());

            // All cached employees are returned, not just the ones sent in this request.
            Iterator<Map.Entry<Integer, Employee>> iterator = References.employees.getIterator();

            while (iterator.hasNext()){

                Employee nextItem = iterator.next().getValue();

                // A dropped employee's id is sent negated: id 1000015 dropped becomes -1000015.
                responseData.add(
                        new BaseResponseApi(
                                nextItem.isDropped ? -nextItem.id : nextItem.id,
                                nextItem.guid));
            }

            return new ResponseApiClass(responseData);

        }catch (Exception e){
            // Logs only the exception message here, without the exception object. The reply is a
            // ServiceData error with that message.
            Log.error("setPersonnel >> " +  e.getMessage());
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }
}
