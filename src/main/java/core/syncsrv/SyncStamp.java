/*
 * Holds the last sync state (a timestamp, a date, a revision and an optional payload) and persists
 * it as encrypted JSON in a database string setting. save serializes the whole object with the
 * Gson built here, encrypts it and stores it. load reads, decrypts and parses the setting, then
 * copies the fields back through update. Stamping alone writes nothing, so callers such as
 * SyncEventDispatcher call stampNow and then save. A static suspended flag, set when the class
 * loads, changes how a null timestamp is handled.
 */
package core.syncsrv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import core.DbManager;
import core.helpers.CryptHelper;
import core.helpers.adapters.BaseDateTimeAdapter;
import core.helpers.adapters.ReflectiveJsonAdapter;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class SyncStamp {
    private static boolean suspended;
    private static final String[] strings;
    @SerializedName("")
    public String payload;
    @SerializedName("")
    public LocalDateTime timestamp;
    @SerializedName("")
    public LocalDate date;
    @SerializedName("")
    public int revision;
    private final String dataKey = strings[1];
    /**
     * Per-instance Gson with adapters for this class and the two Joda date types, so dates
     * round-trip through save and load. HTML escaping is off, so characters such as < and = are
     * written literally before encryption.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(SyncStamp.class, new ReflectiveJsonAdapter<>())
            .registerTypeAdapter(LocalDate.class, new BaseDateTimeAdapter<>(LocalDate.class))
            .registerTypeAdapter(LocalDateTime.class, new BaseDateTimeAdapter<>(LocalDateTime.class))
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .create();

    static {
        String[] decoded = new String[4];
        // Runs at class load, so the flag is already set before any instance exists.
        setSuspended(true);
        // decodes the class's string table
        String encoded = "";
        int limit = 21;
        char length = '\n';
        int position = -1;
        int index = 0;
        outer: while (true) {
            int start = position + 1;
            String chunk = encoded.substring(start, start + length);
            int key = 19;
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int k = 0; count > k; k++) {
                    char ch = chars[k];
                    int slot = k % 7;
                    int mask = 5;
                    if (slot != 0) {
                        if (slot != 1) {
                            if (slot != 2) {
                                if (slot != 3) {
                                    if (slot != 4) {
                                        if (slot == 5) {
                                            mask = 107;
                                        }
                                    } else {
                                        mask = 64;
                                    }
                                } else {
                                    mask = 63;
                                }
                            } else {
                                mask = 123;
                            }
                        } else {
                            mask = 39;
                        }
                    } else {
                        mask = 53;
                    }
                    chars[k] = (char) (ch ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                int next;
                if (pass != 0) {
                    int nextIndex = index + 1;
                    decoded[index] = value;
                    position = start + length;
                    if (position < limit) {
                        length = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    length = '\t';
                    encoded = "";
                    limit = 19;
                    index = nextIndex;
                    next = -1;
                } else {
                    int nextIndex = index + 1;
                    decoded[index] = value;
                    next = start + length;
                    if (next >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    length = encoded.charAt(next);
                    index = nextIndex;
                }
                key = 91;
                start = next + 1;
                chunk = encoded.substring(start, start + length);
                pass = 0;
            }
        }
    }

    /**
     * The timestamp goes through setTimestamp last, so a null there is handled after date and
     * revision are stored.
     */
    public void update(LocalDateTime timestamp, LocalDate date, int revision) {
        this.date = date;
        this.revision = revision;
        setTimestamp(timestamp);
    }

    /**
     * Only changes the field; call save to persist it.
     */
    public void stampNow() {
        timestamp = LocalDateTime.now();
    }

    public void load() {
        // A missing setting leaves the current fields as they are.
        String json = DbManager.dbManager.readStringSetting(strings[2]);
        if (json == null) {
            return;
        }
        // Decryption or JSON errors are not caught here and propagate to the caller.
        SyncStamp syncStamp = gson.fromJson(CryptHelper.getInstance().decrypt(json), SyncStamp.class);
        if (syncStamp == null) {
            return;
        }
        // Going through update means a stored null timestamp is handled like any other null passed
        // to setTimestamp.
        update(syncStamp.timestamp, syncStamp.date, syncStamp.revision);
        payload = syncStamp.payload;
    }

    public void setTimestamp(LocalDateTime timestamp) {
        boolean originalState = isSuspended();

        // While the class flag is set, as the static block leaves it, a null argument keeps the
        // current time just stamped.
        if (timestamp == null) {
            stampNow();

            if (originalState) {
                return;
            }
        }

        this.timestamp = timestamp;
    }

    public void updateParsed(LocalDateTime timestamp, String date, int revision) {
        LocalDate localDate = null;

        // Any failure, including a null or unparsable date string, leaves localDate null, and
        // update still runs with it.
        try {
            localDate = LocalDate.parse(date.substring(0, date.indexOf("")), DateTimeFormat.forPattern(strings[0]));
        } catch (Exception ignored) {}

        update(timestamp, localDate, revision);
    }

    /**
     * The timestamp is left as it is, so the time of the last sync survives a reset of its data.
     */
    public void reset() {
        date = null;
        payload = null;
        revision = 0;
    }

    public LocalDateTime getTimestamp() {
        try {
            return timestamp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serializes the whole object, payload included, and encrypts it before storing; load expects
     * this stored form.
     */
    public void save() {
        DbManager.dbManager.setStringParameter(strings[3], CryptHelper.getInstance().encryptString(gson.toJson(this)));
    }

    public static void setSuspended(boolean mSuspended) {
        suspended = mSuspended;
    }

    public static boolean isActive() {
        return !isSuspended();
    }

    public static boolean isSuspended() {
        return suspended;
    }
}
