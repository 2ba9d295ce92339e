/*
 * Supplies the five SQL statements for tables. A static block decodes them from two packed strings
 * into queries when the class initialises, and loadStatements copies them into statement fields
 * inherited from SQLQuery. Each segment's length comes from the char before it, and each char is
 * XORed with a key and a mask picked by its position modulo seven.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class TableSQL extends SQLQuery {
    private static final String[] queries;

    @Override
    public void loadStatements() {
        // Index order differs from field order: create comes from index 4 and select from index 3.
        updateSql = queries[0];
        deleteSql = queries[1];
        insertSql = queries[2];
        createSql = queries[4];
        selectSql = queries[3];
    }

    static {
        // Decodes the packed SQL statements
        String[] extracted = new String[5];
        String obfuscated = "";
        int limit = 235;
        char length = '\u0017';
        int position = -1;
        int count = 0;
        outer:
        while (true) {
            // Key for the first packed string; the second switches to 99.
            int key = 20;
            int start = position + 1;
            String chunk = obfuscated.substring(start, start + length);
            int firstPass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                for (int j = 0; charCount > j; j++) {
                    char ch = chars[j];
                    int slot = j % 7;
                    // 3 is kept only for slot 4, because the slot-4 test sets nothing; j = 11
                    // gives slot 4 and mask 3, and every other slot overwrites it below.
                    int mask = 3;
                    if (slot != 0) {
                        if (slot != 1) {
                            if (slot != 2) {
                                if (slot != 3) {
                                    if (slot != 4) {
                                        mask = slot != 5 ? 104 : 84;
                                    }
                                } else {
                                    mask = 100;
                                }
                            } else {
                                mask = 52;
                            }
                        } else {
                            mask = 55;
                        }
                    } else {
                        mask = 114;
                    }
                    // XOR is its own inverse, so applying the same key and mask again restores the
                    // stored char.
                    chars[j] = (char) (key ^ mask ^ ch);
                }
                String value = new String(chars).intern();
                int nextCount = count + 1;
                int next;
                if (firstPass != 0) {
                    extracted[count] = value;
                    position = start + length;
                    // While the first string has more segments, read the next length and restart
                    // the outer loop with key 20.
                    if (position < limit) {
                        length = obfuscated.charAt(position);
                        count = nextCount;
                        break;
                    }
                    // Switch to the second string: end offset 304 and first segment length 0x105;
                    // next = -1 makes start 0.
                    limit = 304;
                    count = nextCount;
                    next = -1;
                    length = '\u0105';
                    obfuscated = "";
                } else {
                    extracted[count] = value;
                    next = start + length;
                    // queries is assigned only when a second-stage segment ends at or past limit.
                    if (next >= limit) {
                        queries = extracted;
                        break outer;
                    }
                    length = obfuscated.charAt(next);
                    count = nextCount;
                }
                key = 99;
                start = next + 1;
                chunk = obfuscated.substring(start, start + length);
                firstPass = 0;
            }
        }
    }
}
