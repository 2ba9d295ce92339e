/*
 * Converts objects to and from JSON through their public fields, found by reflection. deserialize
 * builds an instance with createClass, checks @Required fields, fills each public field whose JSON
 * name is present and, for list types, adds each array element. serialize writes each non-null
 * public field under a key that CryptHelper derives from the field's JSON name. Both directions
 * take that JSON name from @SerializedName when present, else from the Java field name.
 */
package core.api.basemodels;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import core.helpers.CryptHelper;
import core.helpers.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Сериализация/десериализация по публичным полям, имена полей при сериализации расшифровываются
 *
 * @param <T>
 */
public class BaseGsonAnalizer<T> implements JsonSerializer<T>, JsonDeserializer<T> {


	/**
	 * Needs a public no-argument constructor, or, for a class with an enclosing class, a public
	 * constructor taking that class, which gets a fresh enclosing instance. Failing that, a direct
	 * ArrayList subclass is built with its first public constructor, passing false for Boolean, 0
	 * for int, float and double, and null for the rest. Anything else yields null.
	 */
	@SuppressWarnings("unchecked")
	private T createClass(Type typeOfT) throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException {
		T result = null;
		Class<?> cl = (Class<?>) typeOfT;
		Class<?> enclosingClass = cl.getEnclosingClass();
		try {
			if (enclosingClass == null) {
				Constructor<?> cons = ((Class<?>) typeOfT).getConstructor();
				cons.setAccessible(true);
				result = (T) cons.newInstance();
			} else {
				Constructor<?> cons = ((Class<?>) typeOfT).getConstructor(enclosingClass);
				cons.setAccessible(true);
				result = (T) cons.newInstance(enclosingClass.newInstance());
			}
		} catch (NoSuchMethodException e) {
			if (cl.getSuperclass() == ArrayList.class) {
				Constructor<?>[] constructors = cl.getConstructors();
				if (constructors.length > 0) {
					Constructor<?> cons = constructors[0];
					Object[] params = new Object[cons.getParameterTypes().length];
					Class<?>[] parameterTypes = cons.getParameterTypes();
					for (int i = 0; i < parameterTypes.length; i++) {
						if (parameterTypes[i] == Boolean.class) {
							params[i] = false;
						} else if (parameterTypes[i] == Integer.TYPE ||
								parameterTypes[i] == Float.TYPE ||
								parameterTypes[i] == Double.TYPE) {
							params[i] = 0;
						} else {
							params[i] = null;
						}
					}
					result = (T) cons.newInstance(params);
				}
			}
		}
		return result;
	}


	@Override
	public JsonElement serialize(T src, Type typeOfT, JsonSerializationContext context) {
		JsonObject obj = new JsonObject();
		Object thisObj = src;
		
		String name = null;
		try {
			// A new instance is created only to learn the runtime class; its public fields,
			// inherited ones included, are what get written.
			Class<?> cl = createClass(typeOfT).getClass();
			for (Field field : cl.getFields()) {
				name = getFieldName(field); 
				
				// Null fields are left out of the output even though the Gson this is registered
				// with serializes nulls.
				if (getField(field, thisObj) != null) {
					obj.add(getTrueName(name), context.serialize(getField(field, thisObj), field.getGenericType()));
				}
			}
		} catch (Exception e) {
			System.out.println(name);
			e.printStackTrace();
			// On any failure the last field name is printed and null is returned for this object.
			return null;
		}
		
		
		return obj;
	}

	private void checkMissingRequired(JsonElement json, Field field) {
		if (field.getAnnotation(Required.class) != null) {
			try {
				String className = field.getDeclaringClass().getSimpleName();
				String name = getFieldName(field);
				// Only an absent key fails the check; a key present with a JSON null passes.
				if ((((JsonObject)json).get(name)) == null) {
					throw new JsonParseException(String.format("Missing field in JSON: %s for %s.%s", name, className, field.getName()));
				}
			} catch (IllegalArgumentException e) {
				Log.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		String name = null;
		try {
			T obj = createClass(typeOfT);
			Object thisObj = obj;

			Class<?> cl = thisObj.getClass();

			for (Field field : cl.getFields()) {
				checkMissingRequired(json, field);

				name = getFieldName(field); 
				if (((JsonObject)json).has(name)) {

					// JSON primitives and arrays are deserialized to the field's generic type;
					// nested objects and JSON null both arrive as null, so the field is set to
					// null.
					setField(field, thisObj, context.deserialize(((JsonObject)json).get(name).isJsonPrimitive() ? getJsonPrimitive(((JsonObject)json), name) : (((JsonObject)json).get(name).isJsonArray() ? getJsonArray(((JsonObject)json), name) : null), field.getGenericType()));
				}
			}

			// For list types the element type comes from the generic superclass, so
			// ArrayList<FoodOrder> gives FoodOrder. Elements that deserialize to null are dropped.
			if (json.isJsonArray()) {
				Type listType = ((ParameterizedType) thisObj.getClass().getGenericSuperclass()).getActualTypeArguments()[0];

				for (JsonElement element : json.getAsJsonArray()) {
					Object action = context.deserialize(element, listType);
					if (action != null)
						((ArrayList) thisObj).add(action);
				}
			}

			return obj;

		} catch (Exception e) {
			Log.log.error(e.getMessage() + " (" + name + ")");
			// Missing required fields and other parse errors propagate; any other exception is
			// logged with the last field name and null is returned.
			if (e instanceof JsonParseException)
				throw (JsonParseException)e;
		}

		return null;
	}


	private void setField(Field field, Object obj, Object value) throws IllegalAccessException {
		// Access is opened only for this call and then restored.
		if (!field.isAccessible()) {
			field.setAccessible(true);
			field.set(obj, value);
			field.setAccessible(false);
		} else
			field.set(obj, value);
	}

	private <TF> TF getField(Field field, Object obj) throws IllegalAccessException {
		TF value;
		if (!field.isAccessible()) {
			field.setAccessible(true);
			value = (TF) field.get(obj);
			field.setAccessible(false);
		} else {
			value = (TF) field.get(obj);
		}
		return value;
	}



	/**
	 * A failure here is logged and rethrown, and serialize then returns null.
	 */
	private String getTrueName(String obfName) {
		try {
			return CryptHelper.getInstance().decryptString(obfName);
		}
		catch (Exception e) {
			Log.debug("True Name: " + obfName);
			e.printStackTrace();
			throw e;
		}
	}


	private JsonArray getJsonArray(JsonObject json, String objectName) {
		if (json.get(objectName).getClass() != JsonNull.class) 
			return json.get(objectName).getAsJsonArray();
		else
			return null;
	}

	private JsonPrimitive getJsonPrimitive(JsonObject json, String objectName) {
		if (json.get(objectName).getClass() != JsonNull.class) 
			return json.get(objectName).getAsJsonPrimitive();
		else
			return null;
	}


	private String getFieldName(Field field) 
	{
		String name = field.getName();
		SerializedName serializedName = field.getAnnotation(SerializedName.class);
		if (serializedName != null)
			name = serializedName.value();

		return name;

	}


}
