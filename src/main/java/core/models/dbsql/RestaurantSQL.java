/*
 * Holds seven decoded SQL strings for restaurants and a shared static key table. The static block
 * clears the key table, then decodes the strings from two packed strings with length-prefixed
 * segments and a per-char XOR mask. loadStatements fills four inherited statement fields, and
 * three getters return the remaining strings. ItemCatalog reads the key table to decide how many
 * items to return.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class RestaurantSQL extends SQLQuery {
    private static final String[] sqlStrings;
    /**
     * Static and shared by all callers; ItemCatalog.getItems returns one item instead of eight
     * while it is non-null.
     */
    private static int[] keyTable;

    public String getSetActivePoint() {
        return sqlStrings[0];
    }

    @Override
    public void loadStatements() {

        // Only insert, select, update and delete are set here; indices 0, 2 and 6 are reached
        // through the getters.
        insertSql = sqlStrings[1];

        selectSql = sqlStrings[5];

        updateSql = sqlStrings[4];

        deleteSql = sqlStrings[3];
    }

    public String getActivePoint() {
        return sqlStrings[6];
    }

    public String getSelectSQLFull() {
        return sqlStrings[2];
    }
    public static int[] getKeyTable() {
        return keyTable;
    }

    /**
     * Stores the given reference and replaces any earlier table; passing null brings back the full
     * item list.
     */
    public static void setKeyTable(int[] table) {
        keyTable = table;
    }

    static {
        // Decodes the packed SQL statements
        String[] extracted = new String[7];
        // Runs before decoding so the table starts out null.
        setKeyTable(null);
        String obfuscated = "";
        int limit = 365;
        char length = 'B';
        int count = 0;
        int position = -1;
        outer:
        while (true) {
            // Key for the first packed string; the second uses 12.
            int key = 126;
            int start = position + 1;
            String chunk = obfuscated.substring(start, start + length);
            int firstPass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                for (int j = 0; charCount > j; j++) {
                    char ch = chars[j];
                    int slot = j % 7;
                    chars[j] = (char) ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 15 : 16 : 93 : 59 : 46 : 122 : 77) ^ key
                            ^ ch);
                }
                String value = new String(chars).intern();
                int nextCount = count + 1;
                int next;
                if (firstPass != 0) {
                    extracted[count] = value;
                    position = start + length;
                    if (position < limit) {
                        length = obfuscated.charAt(position);
                        count = nextCount;
                        break;
                    }
                    // First string finished: 234 is the end offset of the second string, and 0xBF
                    // is the length of its first segment.
                    limit = 234;
                    count = nextCount;
                    next = -1;
                    length = '\u00bf';
                    obfuscated = "";
                } else {
                    extracted[count] = value;
                    next = start + length;
                    // sqlStrings is assigned only after the last second-stage segment is stored.
                    if (next >= limit) {
                        sqlStrings = extracted;
                        break outer;
                    }
                    length = obfuscated.charAt(next);
                    count = nextCount;
                }
                key = 12;
                start = next + 1;
                chunk = obfuscated.substring(start, start + length);
                firstPass = 0;
            }
        }
    }
}
