package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodTableList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.Table;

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

/**
 * Handles POST requests that replace the table reference list and answers with every table held in
 * References.tables. onPost routes the tables query's body text to processQuery. processQuery
 * parses the text into a FoodTableList, lets it refresh the reference and stores the refresh time
 * under api_last_tables. It then reports each table's id and guid. The Swagger annotations on
 * processQuery describe the /ordertaker/api/tables endpoint and its sample body.
 */
@Path("/ordertaker/api")
public class TablesApi extends BaseApiModel<TablesApi> {

	@Override
	public ResponseApiClass onPost(RequestContext context) {
		// An empty response is the default, so queries other than the tables query get it instead
		// of null.
		ResponseApiClass rac = new ResponseApiClass();
		switch(context.getApiQuery()) {
		case QUERY_TABLES:
			rac = processQuery(context.getContentText());
			break;
		default:
			break;
		}
		return rac;
	}
	

	@Operation(summary = "Добавить список столов в базу", tags = {"References"}, 
			responses = @ApiResponse(
					description = "Ответ", 
					content = @Content(
							mediaType = "application/json", 
							schema = @Schema(name="JSON", type="string")))
	, parameters = {
			@Parameter(hidden = true)
			}, requestBody = 
	@RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = FoodTableList.class), 
	examples = {@ExampleObject("[\n" + 
			"	{\n" + 
			"		\"restaurant_id\": 1,\n" + 
			"		\"isPostponed\": false,\n" + 
			"		\"guid\": \"{B82E89AD-128E-4331-8C42-4FCB8B48EEBE}\",\n" + 
			"		\"ident\": 1003983,\n" + 
			"		\"code\": 10000,\n" + 
			"		\"name\": \"10\",\n" + 
			"		\"altName\": null,\n" + 
			"		\"isDropped\": false\n" + 
			"	}\n" + 
			"]")})))
	@POST
	@Path("/tables")
	public ResponseApiClass processQuery(String text) {
		// Called before the try, so a JsonParseException thrown by parseQuery is not turned into a
		// ServiceData error and goes to the caller.
		FoodTableList list = parseQuery(text, FoodTableList.class);
		try {
			BaseResponseListApi ba = new BaseResponseListApi();
			// Only a ReturnCodes.FALSE result skips saving the refresh time.
			if (!list.refreshReference().equals(ReturnCodes.FALSE))
				FoodDbManager.foodDbManager.getDbManager().setParameter("api_last_tables", LocalDateTime.now());

			for (Iterator<Map.Entry<Integer, Table>> iterator = References.tables.getIterator(); iterator.hasNext();) {
				Table x = iterator.next().getValue();
				// Dropped tables are marked by a negative id, so a dropped table with id 12 is
				// sent as -12.
				ba.add(new BaseResponseApi(x.isDropped ? -x.id : x.id, x.guid));
			}
			return new ResponseApiClass(ba);
		} catch (Exception e) {
			Log.error("setTables >> " +e.getMessage(), e);
			// Exceptions in the try, including the one raised when parseQuery returned null, are
			// answered with an error ServiceData holding the message.
			return new ResponseApiClass(new ServiceData(true, e.getMessage()));
		}
	}

	@Override
	public ResponseApiClass onGet(RequestContext context) {
		return null;
	}
	
	
	
}
