/*
 * Gson hook that turns one JSON object into a QueryTable. The head comes from a string member, and
 * the two header lists and the rows come from array members whose names are unpacked from the keys
 * table at class load. The arrays are read with a plain Gson into raw ArrayLists, so numbers
 * inside arrive as Double. assignField in SheetList relies on that when it rounds values for int
 * fields. The rows become a list of column lists, matching how createRows indexes them.
 */
package core.shtable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TableDeserializer implements JsonDeserializer<QueryTable> {
    @Override
    public QueryTable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            QueryTable sheet = new QueryTable();
            // A non-object element fails this cast and a missing member throws on access; any
            // failure is printed and null is returned in place of a sheet.
            JsonObject object = (JsonObject) json;
            sheet.head = object.get(keys[2]).getAsString();
            // A fresh default Gson is built on every call, so settings on the calling Gson, such
            // as other registered adapters, do not apply to these arrays.
            Gson gson = new GsonBuilder().create();
            sheet.originalHeaders = gson.fromJson(object.getAsJsonArray(keys[0]), ArrayList.class);
            sheet.fieldNames = gson.fromJson(object.getAsJsonArray(keys[1]), ArrayList.class);
            sheet.rows = gson.fromJson(object.getAsJsonArray(keys[3]), ArrayList.class);
            return sheet;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        // Four member names are unpacked; the second call continues at the index the first
        // returned.
        int[] mask = {18, 14, 118, 9, 103, 74, 42};
        String[] values = new String[4];
        int next = unpack(values, 0, "", 15, 8, mask, 45);
        unpack(values, next, "", 11, 4, mask, 38);
        keys = values;
    }

    // Fills values from a blob of length-prefixed encoded segments, returning the next free index
    private static int unpack(String[] values, int index, String blob, int blobLength, int firstLength, int[] mask, int key) {
        int position = -1;
        int length = firstLength;
        while (true) {
            int start = position + 1;
            char[] chars = blob.substring(start, start + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (mask[i % 7] ^ key ^ chars[i]);
            values[index++] = new String(chars).intern();
            position = start + length;
            if (position >= blobLength)
                return index;
            // The character after each segment is the next segment's length and is skipped before
            // the next segment starts.
            length = blob.charAt(position);
        }
    }

    private final static String[] keys;

}
