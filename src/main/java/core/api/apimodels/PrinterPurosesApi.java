/*
 * Receives a JSON list of printer purposes, applies it to the shared printer reference, and
 * returns the id and guid of each cached entry. onPost dispatches QUERY_PRINTERS to processQuery,
 * which JAX-RS also exposes at /ordertaker/api/printers. The steps run in a fixed order. First
 * comes refreshReference on the parsed list. Next, a timestamp under "api_last_printerpurpose" is
 * written unless the result is FALSE. Last, References.printers is iterated for the reply.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodPrinterPurposeList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.PrinterPurpose;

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
public class PrinterPurosesApi extends BaseApiModel<PrinterPurosesApi> {

    @Override
    public ResponseApiClass onGet(RequestContext requestContext) {
        // No GET handling; the method returns null.
        return null;
    }

    @Override
    public ResponseApiClass onPost(RequestContext requestContext) {

        // Returned as-is when the API query is anything other than QUERY_PRINTERS.
        ResponseApiClass result = new ResponseApiClass();

        switch (requestContext.getApiQuery()){
            case QUERY_PRINTERS:
                result = processQuery(requestContext.getContentText());
                break;
        }

        return result;
    }

    @Operation(summary = "Добавить список принтеров назначений в базу",
            tags = "References",
            parameters = @Parameter(hidden = true),
            responses = @ApiResponse(description = "Ответ",
                    content = @Content(
                            schema = @Schema(name = "JSON", type = "string"),
                            mediaType = "application/json")),
            requestBody = @RequestBody(
                    content = @Content(
                            schema = @Schema(implementation = FoodPrinterPurposeList.class),
                            mediaType = "application/json",
                            examples = @ExampleObject("[\n" +
                                    "\t{\n" +
                                    "\t\t\"itemIdent\": 1,\n" +
                                    "\t\t\"guid\": \"{B5EED9A8-A871-4CE3-9474-FDF8D9504D45}\",\n" +
                                    "\t\t\"ident\": 1,\n" +
                                    "\t\t\"code\": 0,\n" +
                                    "\t\t\"name\": \"Для чеков\",\n" +
                                    "\t\t\"altName\": \"Receipts\",\n" +
                                    "\t\t\"isDropped\": false\n" +
                                    "\t}\n" +
                                    "]")
                    ))
    )
    @POST
    @Path("/printers")
    public ResponseApiClass processQuery(String jsonBody) {

        // Outside the try, so a parse exception is not converted to an error response here. A null
        // list throws on the next line's dereference inside the try and is caught.
        FoodPrinterPurposeList queryRecords= parseQuery(jsonBody, FoodPrinterPurposeList.class);

        try{

            BaseResponseListApi responseData = new BaseResponseListApi();
            ReturnCodes updateResult = queryRecords.refreshReference();

            // Every return code except FALSE records the current time for this reference.
            if (!updateResult.equals(ReturnCodes.FALSE))
                FoodDbManager.foodDbManager.getDbManager().setParameter(
                        "api_last_printerpurpose",
                        LocalDateTime.now());

            // Reads the entire shared printer map after the refresh, so entries absent from the
            // request are included too.
            Iterator<Map.Entry<Integer, PrinterPurpose>> iterator = References.printers.getIterator();

            while (iterator.hasNext()){

                PrinterPurpose nextItem = iterator.next().getValue();

                // Negation flags dropped entries: id 4 with isDropped true is reported as -4,
                // while a live entry keeps its positive id.
                responseData.add(
                        new BaseResponseApi(
                                nextItem.isDropped ? -nextItem.id : nextItem.id,
                                nextItem.guid));
            }

            return new ResponseApiClass(responseData);

        }catch (Exception e){
            // Logs the error with its stack trace and returns a ServiceData error carrying the
            // exception message.
            Log.error("setPrinterPurposes >> " +  e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }
}
