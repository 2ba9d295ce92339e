/*
 * Deserializes JSON that may be either an array or an object into a JsonHolder and stores the
 * element in its value field. A static three-slot SQLQuery array is created at class load, can be
 * replaced through setCache, and is read on each call.
 */
package core.syncsrv;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import core.models.dbsql.base.SQLQuery;

import java.lang.reflect.Type;

/**
 * This class responsible for parsing JSON content that can be different in form and contain or not be
 * array section.
 */
public class JsonElementDeserializer implements JsonDeserializer<JsonHolder> {

  private static SQLQuery[] cache;

  static{
    if(getCache() == null){
      JsonElementDeserializer.setCache(new SQLQuery[3]);
    }
  }

  public JsonElementDeserializer(){
  }

  @Override
  public JsonHolder deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
    SQLQuery[] errors = JsonElementDeserializer.getCache();
    JsonHolder holder = new JsonHolder();
    // Only an exact JsonArray takes this branch; every other element goes to getAsJsonObject.
    if(json.getClass() == JsonArray.class){
      holder.value = json.getAsJsonArray();
      // While the cache is non-null, the array is returned as is.
      if(errors != null)
        return holder;
      SQLQuery.setReady(!SQLQuery.isReady());
    }
    holder.value = json.getAsJsonObject();
    return holder;
  }

  public static void setCache(SQLQuery[] cache) {
    JsonElementDeserializer.cache = cache;
  }

  public static SQLQuery[] getCache() {
    return cache;
  }

}
