package core.helpers.adapters;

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
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import core.helpers.CryptHelper;
import core.helpers.Log;
import core.models.ApiGUID;
import core.utils.StringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class ReflectiveJsonAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T>  {

    @Override
    public T deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        String serializedName = null;
        try {
            T object = createInstance(type);

            Field[] fields = object.getClass().getFields();
            for(Field field : fields) {
            	serializedName = getSerializedName(field);
                if (StringUtils.isNullOrEmpty(serializedName)) {
                    continue;
                }

            	serializedName = decrypt(serializedName);

                if (field.getType() == boolean.class) {
                    boolean value = false;
                    if (((JsonObject)jsonElement).has(serializedName)) {
                        value = getBoolean(((JsonObject)jsonElement), serializedName);
                    } else {
                        continue;
                    }

                    setFieldValue(field, object, value);
                    continue;
                }

                if (field.getType() == String.class) {
                    String value = null;
                    if (((JsonObject)jsonElement).has(serializedName) ) {
                        value = getString(((JsonObject)jsonElement), serializedName );
                    } else {
                        continue;
                    }

                    setFieldValue(field, object, value);
                    continue;
                }

                if (field.getType() == int.class) {
                    int value = Integer.MIN_VALUE;

                    if (((JsonObject)jsonElement).has(serializedName)) {
                        value = getInt(((JsonObject)jsonElement), serializedName );
                    } else {
                        continue;
                    }

                    setFieldValue(field, object, value);
                    continue;
                }

                if (field.getType() == long.class) {
                    long value = Long.MIN_VALUE;

                    if (((JsonObject)jsonElement).has(serializedName)) {
                        value = getLong(((JsonObject)jsonElement), serializedName );
                    } else {
                        continue;
                    }

                    setFieldValue(field, object, value);
                    continue;
                }

                if (field.getType() == ApiGUID.class) {
                    String value = null;
                    if (((JsonObject)jsonElement).has( serializedName ) ) {
                        value = getString(((JsonObject)jsonElement), serializedName );
                    } else {
                        continue;
                    }

                    setFieldValue(field, object, ApiGUID.createFrom(value));
                    continue;
                }

                if (field.getType() == HashSet.class) {
                    HashSet<?> value = null;
                    if (((JsonObject)jsonElement).has(serializedName)) {
                        value = context.deserialize(getJsonArray(((JsonObject)jsonElement), serializedName), field.getGenericType());
                    } else {
                        continue;
                    }

                    setFieldValue(field, object, value);
                    continue;
                }

                if (field.getType() == ArrayList.class || field.getType().getSuperclass() == ArrayList.class || ( field.getType().getSuperclass() != null && field.getType().getSuperclass().getSuperclass() ==  ArrayList.class)) {
                    ArrayList<?> value = null;
                    if (((JsonObject)jsonElement).has(serializedName)) {
                        value = context.deserialize(getJsonArray(((JsonObject)jsonElement), serializedName), field.getGenericType());
                    } else {
                        continue;
                    }

                    setFieldValue(field, object, value);
                    continue;
                }

                if (field.getType().isEnum()) {
                    String value = null;
                    if (((JsonObject)jsonElement).has(serializedName)) {
                        value = getString(((JsonObject)jsonElement), serializedName);
                    } else {
                        continue;
                    }

                    boolean uppercase = false;
                    if (value != null) {
                        Annotation annotation = field.getType().getAnnotation(JsonAdapter.class);
                        if (annotation != null) {
                            JsonAdapter adapter = (JsonAdapter) annotation;
                            if (adapter.value().equals(UpperCaseAdapter.class)) {
                                value = value.toUpperCase();
                                uppercase = true;
                            }
                        }
                    }

                    Object primitive = null;
                    for (Object enumValue : field.getType().getEnumConstants()) {
                        String enumAsString = enumValue.toString();
                        if (uppercase) {
                            enumAsString = enumAsString.toUpperCase();
                        }

                        if (enumAsString.equals(value)) {
                            primitive = enumValue;
                            break;
                        }
                    }

                    if (primitive != null) {
                        setFieldValue(field, object, primitive);
                    }
                    continue;
                }

                if (field.getType().isArray()) {
                    if (((JsonObject)jsonElement).has(serializedName)) {
                        setFieldValue(field, object, context.deserialize(getJsonArray(((JsonObject)jsonElement), serializedName),field.getGenericType()));
                    }
                    continue;
                }

                if (field.getType() == Map.class) {
                    if (((JsonObject)jsonElement).has(serializedName)) {
                        setFieldValue(field, object, context.deserialize(getJsonObject(((JsonObject)jsonElement), serializedName),field.getGenericType()));
                    }
                    continue;
                }

                if (!field.getType().getName().startsWith(literals[2])) {
	                if (((JsonObject)jsonElement).has(serializedName)) {
	                    if ((((JsonObject)jsonElement).get(serializedName)).isJsonObject()) {
		                    setFieldValue(field, object, context.deserialize(getJsonObject(((JsonObject)jsonElement), serializedName),field.getGenericType()));
	                    } else {
		                    setFieldValue(field, object, context.deserialize(getPrimitive(((JsonObject)jsonElement), serializedName),field.getGenericType()));
	                    }
	                } else {
	                    continue;
	                }
                }
            }

            return object;
        } catch (Exception e)
        {
            Log.log.error(e.getMessage() + literals[3] + serializedName + "");
        }
        return null;
    }

	private JsonPrimitive getPrimitive(JsonObject object, String serializedName) {
		return object.get(serializedName).getClass() != JsonNull.class ? object.get(serializedName).getAsJsonPrimitive() : null;
	}

	private String getSerializedMethodName(Method method) {
        if (Modifier.isTransient(method.getModifiers())) { return ""; }

        SerializedName serializedName = method.getAnnotation(SerializedName.class);

        String valueName = serializedName != null ? serializedName.value() : "";

        return valueName;
	}

	@Override
    public JsonElement serialize(T object, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        String serializedName = null;
        try {

        	Object obj = createInstance(type);

            Field[] fields = obj.getClass().getFields();
            for(Field field : fields) {
                serializedName = getSerializedName(field);

                if (!StringUtils.isNullOrEmpty(serializedName)) {

                    if (field.getType() == boolean.class) {
                        jsonObject.addProperty(decrypt(serializedName), Boolean.valueOf(getFieldValue(field, object).toString()));
                        continue;
                    }

                    if (field.getType() == String.class || field.getType().isEnum()) {
                        Object rawValue = getFieldValue(field, object);
                        String value = toStringOrDefault(rawValue, null);
                        jsonObject.addProperty(decrypt(serializedName), value);
                        continue;
                    }

                    if (field.getType() == int.class) {
                        jsonObject.addProperty(decrypt(serializedName), getFieldValue(field, object).toString());
                        continue;
                    }

                    if (field.getType() == long.class) {
                        jsonObject.addProperty(decrypt(serializedName), getFieldValue(field, object).toString());
                        continue;
                    }

                    if (field.getType() == ArrayList.class || field.getType().getSuperclass() ==  ArrayList.class) {
                    	if (getFieldValue(field, object) == null) { continue; }

                    	JsonArray array = (JsonArray) context.serialize(getFieldValue(field, object), field.getGenericType());
                        jsonObject.add(decrypt(serializedName), array);
                        continue;
                    }

                    if (field.getType() == HashSet.class || field.getType().getSuperclass() == AbstractSet.class) {
                    	if (getFieldValue(field, object) == null) { continue; }

                    	JsonArray array = (JsonArray) context.serialize(getFieldValue(field, object), field.getGenericType());
                    	jsonObject.add(decrypt(serializedName), array);
                    	continue;
                    }

                    if (field.getType().isArray()) {
                    	if (getFieldValue(field, object) == null) { continue; }

                    	JsonArray array = (JsonArray) context.serialize(getFieldValue(field, object), field.getGenericType());
                    	jsonObject.add(decrypt(serializedName), array);
                    	continue;
                    }

                    if (field.getType() == Map.class) {
                    	if (getFieldValue(field, object) == null) { continue; }

                        jsonObject.add(decrypt(serializedName), context.serialize(getFieldValue(field, object), field.getGenericType()));
                        continue;
                    }

                    if (field.getType() == ApiGUID.class) {
                    	if (getFieldValue(field, object) == null) { continue; }

                    	jsonObject.addProperty(decrypt(serializedName), ((ApiGUID)getFieldValue(field, object)).asGUID());
                    	continue;
                    }

                    if (!field.getType().getName().startsWith(literals[1])) {
	                    if (!serializedName.equals(literals[0])) {
	                    	if (getFieldValue(field, object) == null) { continue; }

		                    jsonObject.add(decrypt(serializedName), context.serialize(getFieldValue(field,  object), field.getGenericType()));
	                    }
                    }
                }
            }

            Method[] methods =  obj.getClass().getDeclaredMethods();
            for (Method method : methods) {
            	serializedName = getSerializedMethodName(method);

                if (!StringUtils.isNullOrEmpty(serializedName)) {

                	Type returnType = method.getGenericReturnType();
			        Class<?> returnTypeClass = null;
			        if (returnType instanceof ParameterizedType) {
			            returnTypeClass = (Class<?>) ((ParameterizedType) returnType).getRawType();
			        } else if (returnType instanceof Class<?>) {
			            returnTypeClass = (Class<?>) returnType;
			        }

                    if (returnTypeClass == null) { continue; }

                    // The getter is invoked once and its result reused for every check below
                    Object result = method.invoke(object);

                    if (returnTypeClass == boolean.class) {
                        jsonObject.addProperty(decrypt(serializedName), Boolean.valueOf(result.toString()));
                        continue;
                    }

                    if (returnTypeClass == String.class || returnTypeClass.isEnum()) {
                        String value = toStringOrDefault(result, null);
                        jsonObject.addProperty(decrypt(serializedName), value);
                        continue;
                    }

                    if (returnTypeClass == int.class) {
                        jsonObject.addProperty(decrypt(serializedName), result.toString());
                        continue;
                    }

                    if (returnTypeClass == long.class) {
                        jsonObject.addProperty(decrypt(serializedName), result.toString());
                        continue;
                    }

                    if (returnTypeClass == ArrayList.class || returnTypeClass.getSuperclass() ==  ArrayList.class) {
                    	if (result == null) { continue; }

                    	JsonArray array = (JsonArray) context.serialize(result, returnTypeClass);
                        jsonObject.add(decrypt(serializedName), array);
                        continue;
                    }

                    if (returnTypeClass == HashSet.class || returnTypeClass.getSuperclass() == AbstractSet.class) {
                    	if (result == null) { continue; }

                    	JsonArray array = (JsonArray) context.serialize(result, returnTypeClass);
                    	jsonObject.add(decrypt(serializedName), array);
                    	continue;
                    }

                    if (returnTypeClass.isArray()) {
                    	if (result == null) { continue; }

                    	JsonArray array = (JsonArray) context.serialize(result, returnTypeClass);
                    	jsonObject.add(decrypt(serializedName), array);
                    	continue;
                    }

                    if (returnTypeClass == Map.class) {
                    	if (result == null) { continue; }

                        jsonObject.add(decrypt(serializedName), context.serialize(result, returnTypeClass));
                        continue;
                    }

                    if (returnTypeClass == ApiGUID.class) {
                    	if (result == null) { continue; }

                    	jsonObject.addProperty(decrypt(serializedName), ((ApiGUID)result).asGUID());
                    	continue;
                    }

                    if (!returnTypeClass.getName().startsWith(literals[2])) {
	                    if (!serializedName.equals(literals[4])) {
	                    	if (result == null) { continue; }

		                    jsonObject.add(decrypt(serializedName), context.serialize(result, returnTypeClass));
	                    }
                    }
                }
            }

        } catch (Exception e) {
            System.out.println(serializedName);
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    private static final String[] literals;

    // Decodes the class's string constants
    static {
        String[] decoded = new String[6];
        String encoded = "";
        int encodedLength = 21;
        char chunkLength = '\u0006';
        int index = 0;
        int position = -1;
        outer: while (true) {
            int key = 81;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int j = 0; length > j; j++) {
                    char ch = chars[j];
                    int mod = j % 7;
                    int mask = 91;
                    if (mod != 0) {
                        if (mod != 1) {
                            if (mod != 2) {
                                if (mod != 3) {
                                    if (mod != 4) {
                                        mask = mod != 5 ? 114 : 80;
                                    }
                                } else {
                                    mask = 115;
                                }
                            } else {
                                mask = 82;
                            }
                        } else {
                            mask = 33;
                        }
                    }
                    chars[j] = (char) (key ^ mask ^ ch);
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int next;
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + chunkLength;
                    if (position < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    encodedLength = 18;
                    encoded = "";
                    chunkLength = '\u0006';
                    index = nextIndex;
                    next = -1;
                } else {
                    decoded[index] = value;
                    next = start + chunkLength;
                    if (next >= encodedLength) {
                        literals = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(next);
                    index = nextIndex;
                }
                key = 84;
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

    private void setFieldValue(Field field, Object object, Object value) throws IllegalAccessException {
        if (!field.isAccessible()) {
            field.setAccessible(true);
            field.set(object, value);
            field.setAccessible(false);
        }else {
            field.set(object, value);
        }
    }

    private String getSerializedName(Field field) {
        if (Modifier.isTransient(field.getModifiers())) { return ""; }

        SerializedName serializedName = field.getAnnotation(SerializedName.class);

        String valueName = field.getName();
        if (serializedName != null) {
            valueName = serializedName.value();
        }
        return valueName;
    }

    private T createInstance(Type type) throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException {
        Object instance = null;
        Class<?> clazz = (Class<?>)type;
        Class<?> encloser =clazz.getEnclosingClass();
        if (encloser == null || Modifier.isStatic(clazz.getModifiers())) {
            Constructor<?> constructor = clazz.getConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } else {
            Constructor<?> constructor = clazz.getConstructor(encloser);
            constructor.setAccessible(true);
            instance = constructor.newInstance(encloser.newInstance());
        }
        return (T) instance;
    }

    private JsonObject getJsonObject(JsonObject jsonObject, String serializedName) {
        return (jsonObject.get(serializedName)).getClass() != JsonNull.class ? (jsonObject.get(serializedName)).getAsJsonObject() : null;
    }

    private JsonArray getJsonArray(JsonObject jsonObject, String serializedName) {
        return (jsonObject.get(serializedName)).getClass() != JsonNull.class ? (jsonObject.get(serializedName)).getAsJsonArray() : null;
    }

    private boolean getBoolean(JsonObject jsonObject, String serializedName) {
        return (jsonObject.get(serializedName)).getClass() != JsonNull.class ? (jsonObject.get(serializedName)).getAsBoolean() : false;
    }

    private int getInt(JsonObject jsonObject, String serializedName) {
        return (jsonObject.get(serializedName)).getClass() != JsonNull.class ? (jsonObject.get(serializedName)).getAsInt() : 0;
    }

    private long getLong(JsonObject jsonObject, String serializedName) {
        return (jsonObject.get(serializedName)).getClass() != JsonNull.class ? (jsonObject.get(serializedName)).getAsLong() : 0L;
    }

    private String getString(JsonObject jsonObject, String serializedName) {
    	if (jsonObject.get(serializedName).getClass() != JsonNull.class) {
        	try {
        		return (jsonObject.get(serializedName)).getAsString();
        	} catch (Exception e) {
        		return jsonObject.get(serializedName).toString();
        	}
        } else {
	        return null;
        }
    }

    private String decrypt(String value) {
    	try  {
    		return CryptHelper.getInstance().decryptString( value );
    	} catch (Exception e) {
    		Log.debug(literals[5] + value );

    		e.printStackTrace();
    		throw e;
    	}
    }

    private <V> V getFieldValue(Field field, Object object) throws IllegalAccessException {
        Object fieldValue;
        if (!field.isAccessible()) {
            field.setAccessible(true);
            fieldValue = field.get(object);
            field.setAccessible(false);
        }else {
            fieldValue = field.get(object);
        }
        return (V) fieldValue;
    }

    private String toStringOrDefault(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

}
