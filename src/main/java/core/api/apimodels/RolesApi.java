/*
 * Handles POST requests that replace the role reference list and answers with every role held in
 * References.roles. onPost picks the roles query from the request context and passes its body text
 * to processQuery. processQuery parses the text into a FoodRoleList, lets that list refresh the
 * reference and records the refresh time as a database parameter. It then lists References.roles
 * back to the caller. The same method also carries the Swagger description of the
 * /ordertaker/api/roles endpoint.
 */
package core.api.apimodels;

import core.References;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.references.FoodRoleList;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.ReturnCodes;
import core.helpers.Log;
import core.models.references.Role;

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
public class RolesApi extends BaseApiModel<RolesApi> {

	@Override
	public ResponseApiClass onPost(RequestContext context) {
		// Starts from an empty response, so any other query gets this empty object rather than
		// null.
		ResponseApiClass rac = new ResponseApiClass();
		String contentText = context.getContentText();
		switch(context.getApiQuery()) {
		case QUERY_ROLES:
			rac = processQuery(contentText);
			break;
		default:
			break;
		}
		return rac;
	}
	

	@Operation(summary = "Добавить список ролей в базу", tags = {"References"}, 
			responses = @ApiResponse(
					description = "Ответ", 
					content = @Content(
							mediaType = "application/json", 
							schema = @Schema(name="JSON", type="string")))
	, parameters = {
			@Parameter(hidden = true)
			}, requestBody = 
	@RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = FoodRoleList.class), 
	examples = {@ExampleObject("[\n" + 
			"  {\n" + 
			"    \"restaurant_id\": 2,\n" + 
			"    \"guid\": \"{CD8F407F-CF5C-4B1F-A7F3-069190F5D98A}\",\n" + 
			"    \"ident\": 100001,\n" + 
			"    \"code\": 1,\n" + 
			"    \"name\": \"Менеджеры\",\n" + 
			"    \"altName\": \"Managers\",\n" + 
			"    \"isDropped\": false\n" + 
			"  }\n" + 
			"]")})))
	@POST
	@Path("/roles")
	public ResponseApiClass processQuery(String text) {
		// Parsing sits outside the try, so a JsonParseException from parseQuery reaches the caller
		// instead of becoming a ServiceData error.
		FoodRoleList list = parseQuery(text, FoodRoleList.class);
		try {
			BaseResponseListApi ba = new BaseResponseListApi();
			// The time stamp is written for every refresh result except ReturnCodes.FALSE.
			if (!list.refreshReference().equals(ReturnCodes.FALSE))
				FoodDbManager.foodDbManager.getDbManager().setParameter("api_last_roles", LocalDateTime.now());

			for (Iterator<Map.Entry<Integer, Role>> iterator = References.roles.getIterator(); iterator.hasNext();) {
				Role x = iterator.next().getValue();
				// A dropped role is reported with its id negated, so id 7 becomes -7, while its
				// guid is sent unchanged.
				ba.add(new BaseResponseApi(x.isDropped ? -x.id : x.id, x.guid));
			}
			return new ResponseApiClass(ba);
		} catch (Exception e) {
			Log.error("setRoles >> " +e.getMessage(), e);
			// Any failure inside the try, such as a null list returned by parseQuery, becomes an
			// error ServiceData carrying the exception message.
			return new ResponseApiClass(new ServiceData(true, e.getMessage()));
		}
	}

	@Override
	public ResponseApiClass onGet(RequestContext context) {
		return null;
	}
	
	
	
}
