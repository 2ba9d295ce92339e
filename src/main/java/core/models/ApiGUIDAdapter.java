/*
 * Gson adapter that writes an ApiGUID as one JSON string taken from asGUID() and reads it back
 * with ApiGUID.createFrom. A blank string on input becomes a null reference rather than a GUID.
 */
package core.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Сериализер для гуида, чтобы вгружать проще было
 */
public class ApiGUIDAdapter implements JsonSerializer<ApiGUID>, JsonDeserializer<ApiGUID> {
    @Override
    public JsonElement serialize(ApiGUID apiGUID, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(apiGUID.asGUID());
    }

    @Override
    public ApiGUID deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // A null element or an empty string yields null; any other text goes to
        // ApiGUID.createFrom. getAsString runs before that check, so the element must be a JSON
        // primitive.
        if (jsonElement == null || jsonElement.getAsString().equals("") || jsonElement.getAsString().equals(nullSentinel))
            return null;
        else
            return ApiGUID.createFrom(jsonElement.getAsString());
    }

    private static final String nullSentinel = "";
}
