/*
 * Converts Joda LocalDate, LocalDateTime and LocalTime values to and from JSON strings for Gson,
 * with each adapter instance bound to one target class. The constructor builds three formatters
 * from patterns in a static table that the class initializer fills once. read picks a formatter by
 * the bound class, and write picks one by the runtime class of the value. A static tag, cleared
 * during class initialization, is shared with the other adapters in this package through getTag
 * and setTag.
 */
package core.helpers.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import core.helpers.Log;

import java.io.IOException;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.base.AbstractPartial;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormat;

public class BaseDateTimeAdapter<T extends AbstractPartial> extends TypeAdapter<T> {
    /**
     * Compared by identity in read, so it must be exactly LocalDateTime, LocalDate or LocalTime,
     * not a subclass, for any parsing to happen; any other class reads as null.
     */
    Class<T> type;
    private final DateTimeFormatter timeFormatter;
    private final DateTimeFormatter dateFormatter;
    private final DateTimeFormatter dateTimeFormatter;
    /**
     * Static, so one setTag call changes behaviour for every instance and for the other classes
     * here that read it.
     */
    private static String tag;
    /**
     * The constructor reads slot 0 as the time pattern, 1 as the date-time pattern and 3 as the
     * date pattern; read uses slot 2 as a suffix for date-time input.
     */
    private static final String[] strings;

    // Decodes the encoded string table holding the formatter patterns.
    static {
        String[] decoded = new String[4];
        // Runs before any instance exists, so every adapter starts with the tag cleared.
        setTag(null);
        String encoded = "";
        int limit = 28;
        char length = '\b';
        int position = -1;
        int index = 0;
        outer: while (true) {
            int key = 111;
            int start = position + 1;
            String chunk = encoded.substring(start, start + length);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int j = 0; count > j; j++) {
                    char ch = chars[j];
                    int mod = j % 7;
                    chars[j] = (char) ((mod != 0
                            ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 99 : 61 : 106 : 35 : 62 : 22 : 55) ^ key
                            ^ ch);
                }
                String value = new String(chars).intern();
                int next = index + 1;
                int end;
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + length;
                    if (position < limit) {
                        length = encoded.charAt(position);
                        index = next;
                        break;
                    }
                    limit = 20;
                    index = next;
                    end = -1;
                    length = '\t';
                    encoded = "";
                } else {
                    decoded[index] = value;
                    end = start + length;
                    if (end >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    length = encoded.charAt(end);
                    index = next;
                }
                key = 64;
                start = end + 1;
                chunk = encoded.substring(start, start + length);
                pass = 0;
            }
        }
    }

    public BaseDateTimeAdapter(Class<T> type) {
        dateFormatter = DateTimeFormat.forPattern(strings[3]);
        dateTimeFormatter = DateTimeFormat.forPattern(strings[1]);
        timeFormatter = DateTimeFormat.forPattern(strings[0]);
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T read(JsonReader reader) throws IOException {
        String min;
        T return_value = null;
        try {
            // An exhausted reader yields null without consuming anything.
            if (reader.hasNext()) {
                // A JSON null is consumed so the reader stays positioned for the next token.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return return_value;
                }
                min = reader.nextString();
                // Parse failures are logged by message and swallowed, so malformed text
                // deserializes to null instead of aborting the whole Gson read.
                try {
                    if (type == LocalDateTime.class ) {
                        min = min.contains("") ?
                                min : min + strings[2];
                        return (T) LocalDateTime.parse(min, dateTimeFormatter);
                    }
                    if (type == LocalDate.class ) {
                        return (T) LocalDate.parse(min, dateFormatter);
                    }
                    if (type == LocalTime.class ) {
                        return (T) LocalTime.parse(min, timeFormatter);
                    }
                } catch (Exception ex) {
                    Log.error(ex.getMessage());
                }
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
        }

        return return_value;
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        // With the tag null, each matching branch returns right after writing one value.
        String tag = getTag();
        if (value instanceof LocalDateTime) {
            writer.value(value.toString(dateTimeFormatter));
            if (tag == null) {
                return;
            }
        }
        if (value instanceof LocalDate) {
            writer.value(value.toString(dateFormatter));
            if (tag == null) {
                return;
            }
        }

        if (value instanceof LocalTime) {
            writer.value(value.toString(timeFormatter));
            if (tag == null) {
                return;
            }
        }
        // Null matches none of the instanceof checks above, so this is the only branch that writes
        // anything for it.
        if (value == null) {
            writer.nullValue();
        }
    }

    public static String getTag() {
        return tag;
    }


    public static void setTag(String tag) {
        BaseDateTimeAdapter.tag = tag;
    }
}
