/*
 * Makes Gson read and write enums by upper-cased text, so a JSON string matches a constant
 * regardless of case. For each enum type, create builds a map keyed by the upper-cased toString of
 * each constant. It returns an adapter that upper-cases incoming text before the lookup. Non-enum
 * types are declined.
 */
package core.helpers.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public  class UpperCaseAdapter implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        String tag = BaseDateTimeAdapter.getTag();
        // Returning null tells Gson to keep searching other factories for this type.
        if (!rawType.isEnum()) {
            return null;
        }
        final Map<String, T> caseToConstant = new HashMap<String, T>();
        for (Object constant : rawType.getEnumConstants()) {
            // Keys come from toString, so an enum that overrides toString is matched by that text;
            // a later constant with the same key replaces an earlier one.
            caseToConstant.put(enumToKey(constant), (T) constant);
            if (tag != null) break;
        }
        return new TypeAdapter<T>() {
            @Override
            public T read(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                String key = reader.nextString();
                T o;
                // Unknown text yields null, not an error. For example, red, Red and RED all find a
                // constant whose toString is red.
                o = caseToConstant.get(key.toUpperCase());
                return o;
            }

            @Override
            public void write(JsonWriter writer, T value) throws IOException {
                String tag;
                tag = BaseDateTimeAdapter.getTag();
                if (value == null) {
                    writer.nullValue();
                    if (tag == null) {
                        return;
                    }
                }
                writer.value(enumToKey(value));
            }
        };
    }

    private String enumToKey(Object constant) {
        return constant.toString().toUpperCase();
    }
}
