/*
 * Base for the API endpoint classes. Each instance owns one Gson configured for this API's JSON
 * and one ApiParams. processQuery(RequestContext) first parses the request URI into those
 * parameters, then hands the context to onPost or onGet, which subclasses override. Subclasses
 * call parseQuery to turn the request body into their model classes.
 */
package core.api.basemodels;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;

import core.api.ApiParams;
import core.api.MethodProceed;
import core.api.RequestContext;
import core.api.SkipField;
import core.api.models.core.orders.FoodOrder;
import core.api.models.core.orders.FoodOrderLine;
import core.api.models.core.orders.FoodOrderLines;
import core.api.models.core.orders.FoodOrderModifier;
import core.api.models.core.orders.FoodOrderModifiers;
import core.api.models.core.orders.FoodOrders;
import core.api.response.ResponseApiClass;
import core.helpers.adapters.BaseDateTimeAdapter;

import io.netty.handler.codec.http.HttpMethod;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Базовый класс для моделей API запросов,
 * обрабатывает параметры в URL и скармливает модели запроса сами параметры и тело запроса
 *
 */
public class BaseApiModel<T> implements MethodProceed {

	/**
	 * Nulls are written out and output is indented. Lenient parsing accepts loosely formed JSON.
	 * Joda date and time types go through BaseDateTimeAdapter, and the order model classes go
	 * through BaseGsonAnalizer.
	 */
	private Gson gson = new GsonBuilder()
							.serializeNulls()
							.setPrettyPrinting()
							.setLenient()
							.setExclusionStrategies(new ExclusionStrategy(){
						        public boolean shouldSkipClass(Class<?> clazz) {
						            return false;
						        }

						        public boolean shouldSkipField(FieldAttributes f) {
						            // A field is skipped only when it carries both @Expose and
						            // @SkipField; either annotation alone keeps it.
						            return (f.getAnnotation(Expose.class) != null) && (f.getAnnotation(SkipField.class) != null);
						        }
						    })
							.registerTypeAdapter(LocalDateTime.class, new BaseDateTimeAdapter<LocalDateTime>(LocalDateTime.class))
							.registerTypeAdapter(LocalDate.class, new BaseDateTimeAdapter<LocalDate>(LocalDate.class))
							.registerTypeAdapter(LocalTime.class, new BaseDateTimeAdapter<LocalTime>(LocalTime.class))
							.registerTypeAdapter(FoodOrders.class, new BaseGsonAnalizer<FoodOrders>())
							.registerTypeAdapter(FoodOrder.class, new BaseGsonAnalizer<FoodOrder>())
							.registerTypeAdapter(FoodOrderLines.class, new BaseGsonAnalizer<FoodOrderLines>())
							.registerTypeAdapter(FoodOrderLine.class, new BaseGsonAnalizer<FoodOrderLine>())
							.registerTypeAdapter(FoodOrderModifier.class, new BaseGsonAnalizer<FoodOrderModifier>())
							.registerTypeAdapter(FoodOrderModifiers.class, new BaseGsonAnalizer<FoodOrderModifiers>())
							
							.create();

	/**
	 * Refilled from the URI on each processQuery call, so it reflects the latest request handled
	 * by this instance.
	 */
	private ApiParams parameters = new ApiParams();

	/**
	 * Парсинг запроса
	 * 
	 * @param <C>
	 * @param json
	 * @param classOfT
	 * @return
	 */
	public <C> C parseQuery(String json, Class<C> classOfT) {
		C res = null;
		try {
			res = gson.fromJson(json, classOfT);
		} catch(Exception e) {
			e.printStackTrace();
			// A JsonParseException, which in Gson also covers syntax errors, is rethrown; any
			// other exception is printed and null is returned.
			if (e instanceof JsonParseException)
				throw e;
		}
		return res;
	}

	public JsonElement getElemFromJson(String json, String fieldName) {
		// Returns null when the top-level object has no field of that name.
		return gson.fromJson(json, JsonObject.class).get(fieldName);
	}

	public ResponseApiClass processQuery(RequestContext context) {
		parameters.parseURL(context.request.uri());
		// The URL is parsed before dispatch so the handlers see its parameters; methods other than
		// POST and GET yield null.
		if (context.request.method() == HttpMethod.POST)
			return onPost(context);
		else if (context.request.method() == HttpMethod.GET) 
			return onGet(context);
		return null;
	}



	@Override
	public ResponseApiClass onGet(RequestContext context) {
		return null;
	}



	@Override
	public ResponseApiClass onPost(RequestContext context) {
		return null;
	}


}
