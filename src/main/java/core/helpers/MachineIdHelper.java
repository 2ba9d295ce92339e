/*
 * Builds two machine identifiers from settings stored through DbManager and from properties of the
 * running platform. getMachineId reads a stored id, lets loadStoredId fetch or create a prefix,
 * and joins the two. getFingerprint gathers a platform-specific value, appends encoded system
 * property text, and can put the same prefix in front. cachedPrefix and checkFlags are static
 * state shared with callers, and getFingerprint can replace checkFlags, which affects later
 * getMachineId calls.
 */
package core.helpers;

import core.DbManager;
import core.models.dbsql.base.SQLQuery;
import core.utils.StringUtils;

import org.joda.time.LocalDateTime;

public class MachineIdHelper {
    /**
     * Prefix read or created by loadStoredId. It stays empty until getMachineId has run, so
     * getFingerprint(true) only adds it after that.
     */
    public static String cachedPrefix = "";

    /**
     * Returns cachedPrefix followed by the stored id. The stored id is reread from the setting
     * labels[7] on every call and also kept in CommonHelper.storedId. When the prefix is still
     * empty and checkFlags is non-null, as it is by default, only the stored id is returned.
     */
    public static String getMachineId() {
        DbManager dbManager = DbManager.dbManager;

        CommonHelper.storedId = dbManager.readStringSetting(MachineIdHelper.labels[7]);
        int[] checks = getCheckFlags();

        String str = CommonHelper.storedId;
        // Must run before the prefix check below, because it refreshes cachedPrefix from the
        // settings and may create it.
        loadStoredId(str);
        boolean isNullOrEmpty = StringUtils.isNullOrEmpty(cachedPrefix);
        if (isNullOrEmpty) {
            str = CommonHelper.storedId;
            if (checks != null) {
                return str;
            }
            SQLQuery.setFlag(!SQLQuery.getFlag());
        }
        str = cachedPrefix + "" + CommonHelper.storedId;

        return str;
    }

    /**
     * Returns a platform-derived value. On Android this is the reflected secondary value, and with
     * non-null checkFlags nothing more is appended. Elsewhere it is the output of
     * CommandRunner.run when the lowercased property labels[0] contains one of the listed markers,
     * followed by the Base64 of the uppercased property labels[3]. When flag is set, a non-empty
     * cachedPrefix goes in front.
     */
    public static String getFingerprint(boolean flag) {
        String s1 = "";

        int[] checks = getCheckFlags();
        fingerprint:
        {
            if (CommonHelper.isAndroid()) {
                s1 = ReflectionHelper.getSecondaryValue();
                if (checks != null)
                    break fingerprint;
            }
            String s = System.getProperty(MachineIdHelper.labels[0]).toLowerCase();
            osCheck:
            {
                if (s.contains(MachineIdHelper.labels[8])) {
                    s1 = CommandRunner.run();
                    if (checks != null)
                        break osCheck;
                }
                if (s.contains(MachineIdHelper.labels[4]) ||
                        s.contains(MachineIdHelper.labels[6]) ||
                        s.contains(MachineIdHelper.labels[5])) {
                    s1 = CommandRunner.run();
                }
            }
            s1 = s1 + "" + Base64Helper.encodeString(System.getProperty(MachineIdHelper.labels[3]).toUpperCase());
        }
        if (flag && !StringUtils.isNullOrEmpty(cachedPrefix)) {
            s1 = cachedPrefix + "" + s1;
        }

        // While the SQLQuery flag is false, checkFlags is replaced by a new four-element array,
        // which stays non-null for later calls.
        if (!SQLQuery.getFlag()) {
            int[] flags = new int[4];
            setCheckFlags(flags);
        }

        return s1;
    }

    /**
     * Loads cachedPrefix from the setting labels[2]. When neither the passed stored id nor that
     * prefix has text, it creates a prefix by encrypting the current local date-time, formatted
     * with DbManager's formatter, and saves it under labels[1]. Errors are logged, and
     * cachedPrefix keeps whatever it was last assigned.
     */
    private static void loadStoredId(String storedId) {
        try {
            DbManager dbManager = DbManager.dbManager;
            String[] names = MachineIdHelper.labels;
            cachedPrefix = dbManager.readStringSetting(names[2]);
            if (StringUtils.isNullOrEmpty(storedId) && StringUtils.isNullOrEmpty(cachedPrefix)) {
                cachedPrefix = CryptHelper.getInstance().encryptString(LocalDateTime.now().toString(DbManager.dbManager.formatter));
                String name = names[1];
                DbManager.dbManager.setStringParameter(name, cachedPrefix);
            }
        }
        catch (Exception e) {
            Log.error(e.getMessage());
        }
    }

    /**
     * Setting keys, property names and platform markers used above, filled once by the static
     * initializer.
     */
    private static final String[] labels;

    static {
        // decipher strings
        String[] decoded = new String[9];
        char chunkLength = 7;
        String encoded = "";
        int limit = 38;
        int end = -1;
        int count = 0;
        // Decodes length-prefixed chunks, XORing each character with a seven-value key cycled by
        // position and with a mask that differs between the first and second sections. When the
        // second section ends, the table is published and cachedPrefix is reset to empty.
        outer:
        while (true) {
            int start = end + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int mask = 12;
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int keyIndex = j % 7;
                    chars[j] = (char) (chars[j] ^ ((keyIndex == 0 ? 29 : keyIndex == 1 ? 80 : keyIndex == 2 ? 116
                            : keyIndex == 3 ? 114 : keyIndex == 4 ? 120 : keyIndex == 5 ? 33 : 85) ^ mask));
                }
                String value = new String(chars).intern();
                int next = count + 1;
                int nextEnd;
                if (phase != 0) {
                    decoded[count] = value;
                    end = start + chunkLength;
                    if (end < limit) {
                        chunkLength = encoded.charAt(end);
                        count = next;
                        break;
                    }
                    chunkLength = 8;
                    encoded = "";
                    count = next;
                    limit = 12;
                    nextEnd = -1;
                } else {
                    decoded[count] = value;
                    nextEnd = start + chunkLength;
                    if (nextEnd >= limit) {
                        labels = decoded;
                        cachedPrefix = "";
                        break outer;
                    }
                    chunkLength = encoded.charAt(nextEnd);
                    count = next;
                }
                start = nextEnd + 1;
                chunk = encoded.substring(start, start + chunkLength);
                mask = 33;
                phase = 0;
            }
        }
    }

    /**
     * Shared flag array. It starts as a non-null two-element array and is swapped by
     * setCheckFlags, including from getFingerprint.
     */
    private static int[] checkFlags = new int[2];

    public static void setCheckFlags(int[] checkFlags) {
        MachineIdHelper.checkFlags = checkFlags;
    }

    public static int[] getCheckFlags() {
        return MachineIdHelper.checkFlags;
    }
}
