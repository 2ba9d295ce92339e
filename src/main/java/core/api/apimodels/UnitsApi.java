/*
 * Handles POST requests that replace the unit reference list and answers with every unit held in
 * References.units. onPost sends the units query's body text to processQuery. processQuery parses
 * the text into a FoodUnitList, lets it refresh the reference and saves the refresh time under
 * api_last_units. It then returns each unit's id and guid. The Swagger annotations on processQuery
 * document the /ordertaker/api/units endpoint with a sample body.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodUnitList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.Unit;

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
public class UnitsApi extends BaseApiModel<UnitsApi> {

	@Override
	public ResponseApiClass onPost(RequestContext context) {
		// Other queries fall through to this empty response rather than null.
		ResponseApiClass rac = new ResponseApiClass();
		switch(context.getApiQuery()) {
		case QUERY_UNITS:
			rac = processQuery(context.getContentText());
			break;
		default:
			break;
		}
		return rac;
	}
	

	@Operation(summary = "Добавить список касс в базу", tags = {"References"}, 
			responses = @ApiResponse(
					description = "Ответ", 
					content = @Content(
							mediaType = "application/json", 
							schema = @Schema(name="JSON", type="string")))
	, parameters = {
			@Parameter(hidden = true)
			}, requestBody = 
	@RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = FoodUnitList.class), 
	examples = {@ExampleObject("[\n" + 
			"  {\n" + 
			"    \"restaurant_id\": 1002478,\n" + 
			"    \"cashgroup_id\": 15028,\n" + 
			"    \"guid\": \"{7BD44D64-2BBB-4163-9153-F88E6B68C9FF}\",\n" + 
			"    \"ident\": 15030,\n" + 
			"    \"code\": 2,\n" + 
			"    \"name\": \"CASHRK762\",\n" + 
			"    \"altName\": \"\",\n" + 
			"    \"isDropped\": false\n" + 
			"  }\n" + 
			"]")})))
	@POST
	@Path("/units")
	public ResponseApiClass processQuery(String text) {
		// Outside the try, so a JsonParseException from parseQuery propagates instead of producing
		// a ServiceData error.
		FoodUnitList list = parseQuery(text, FoodUnitList.class);
		try {
			BaseResponseListApi ba = new BaseResponseListApi();
			// The refresh time is saved unless refreshReference returns ReturnCodes.FALSE.
			if (!list.refreshReference().equals(ReturnCodes.FALSE))
				FoodDbManager.foodDbManager.getDbManager().setParameter("api_last_units", LocalDateTime.now());

			for (Iterator<Map.Entry<Integer, Unit>> iterator = References.units.getIterator(); iterator.hasNext();) {
				Unit x = iterator.next().getValue();
				// A dropped unit's id is sent negated, so id 15030 becomes -15030, with the guid
				// kept as is.
				ba.add(new BaseResponseApi(x.isDropped ? -x.id : x.id, x.guid));
			}
			return new ResponseApiClass(ba);
		} catch (Exception e) {
			Log.error("setUnits >> " +e.getMessage(), e);
			// A failure here, including a null list from parseQuery, is returned as an error
			// ServiceData with the exception message.
			return new ResponseApiClass(new ServiceData(true, e.getMessage()));
		}
	}

	@Override
	public ResponseApiClass onGet(RequestContext context) {
		return null;
	}
	
	
	
}
