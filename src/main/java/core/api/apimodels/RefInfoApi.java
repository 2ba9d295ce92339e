/*
 * Answers GET with the last refresh time of each reference, as recorded by the POST endpoints
 * under "api_last_" keys. onGet dispatches QUERY_REFINFO to processQuery, which JAX-RS also maps
 * to /ordertaker/api/refinfo. That method reads the records from FoodDbManager.getRefInfo and
 * turns each one into an InfoResponseApi entry.
 */
package core.api.apimodels;

import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodRefInfo;
import core.api.response.BaseResponseListApi;
import core.api.response.InfoResponseApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.helpers.Log;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("/ordertaker/api")
public class RefInfoApi extends BaseApiModel<RefInfoApi> {

    @Override
    public ResponseApiClass onGet(RequestContext requestContext) {

        // Any API query other than QUERY_REFINFO returns this empty response.
        ResponseApiClass result = new ResponseApiClass();

        switch (requestContext.getApiQuery()){
            case QUERY_REFINFO:
                result = processQuery();
                break;
        }

        return result;
    }

    @Operation(summary = "Получить время обновления справочников",
            tags = "Functions",
            parameters = @Parameter(hidden = true),
            responses = @ApiResponse(description = "Ответ",
                    content = @Content(
                            schema = @Schema(name = "JSON", type = "string"),
                            mediaType = "application/json"))
    )
    @GET
    @Path("/refinfo")
    public ResponseApiClass processQuery() {

        try{

            BaseResponseListApi responseData = new BaseResponseListApi();

            // One entry is produced per record returned by getRefInfo.
            for (FoodRefInfo refInfo : FoodDbManager.foodDbManager.getRefInfo()) {
                // String.replace removes every "api_last_" occurrence, so "api_last_courses" is
                // listed as "courses". The second argument is always null, and the stored time is
                // passed through.
                responseData.add(
                        new InfoResponseApi(refInfo.table.replace("api_last_",""),
                                null, refInfo.dateTime));
            }

            return new ResponseApiClass(responseData);

        }catch (Exception e){
            // Failures are logged with their stack trace and returned as a ServiceData error with
            // the exception message.
            Log.error("get RefInfo >> " +  e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }

    @Override
    public ResponseApiClass onPost(RequestContext requestContext) {
        // POST is not handled here and returns null.
        return null;
    }
}
