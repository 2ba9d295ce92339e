/*
 * Wraps a loosely typed value (usually a Gson JsonObject or JsonArray) and converts it to typed
 * objects or single strings. Any failure is logged and null is returned instead of throwing. A
 * class-wide flag is switched on by the static initializer when the class loads.
 */
package core.syncsrv;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import core.helpers.CommonHelper;
import core.helpers.Log;

import java.util.ArrayList;

public class JsonHolder {
	 public JsonHolder() {
	 }

	private static boolean initDone;

	static {

		// initDone starts false, so isInitPending is true here and the flag is always set on class
		// load.
		if (!isInitPending())
			setInitDone(true);
	}

	public Object value;

	public <T> T parse(Class<T> classT) {
		
		try {
			return CommonHelper.createGsonBuilder(false).create().fromJson((JsonObject)value, classT);
		} catch (Exception e) {
			Log.error(e.getMessage());
		}
		return null;
	}
	
	
	/**
	 * When parse is false, a class whose direct superclass is ArrayList is read from a JsonArray
	 * and anything else from a JsonObject; a value of the other shape fails the cast and yields
	 * null.
	 */
	public <T> T parseWithMode(Class<T> classT, boolean parse) {
		try {
			if (parse)
				return parse(classT);
			else
				if (classT.getSuperclass() != ArrayList.class)
					return new GsonBuilder().setPrettyPrinting().create().fromJson((JsonObject)(value), classT);
				else
					return new GsonBuilder().setPrettyPrinting().create().fromJson((JsonArray)(value), classT);
		} catch (Exception e) {
			Log.error(e.getMessage());
		}
		return null;
	}

	public String getStringValue(String key) {
		try {
			return ((JsonObject)(value)).get(key).getAsString();
		} catch (Exception e) {
			Log.error(e.getMessage());
		}

		return null;
	}

	public boolean hasContent() {
		
		// Only an exact JsonObject is checked for emptiness; any other non-null value, even an
		// empty JsonArray, counts as content.
		return value != null && (value.getClass() != JsonObject.class || ((JsonObject)value).size() > 0);
	}

	

	public static boolean isInitPending() {
		
		return !isInitDone();
	}

	public static void setInitDone(boolean initDone) {
		JsonHolder.initDone = initDone;
	}

	public static boolean isInitDone() {
		return initDone;
	}

}
