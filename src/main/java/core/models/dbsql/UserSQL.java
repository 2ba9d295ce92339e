/*
 * Supplies the five SQL statements for users. A static block decodes them from two packed strings
 * into queries when the class initialises, and loadStatements copies them into statement fields
 * inherited from SQLQuery. The char loop has no condition of its own: its length check stores each
 * finished string and then picks the next segment, switches to the second string, or ends
 * decoding.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class UserSQL extends SQLQuery {
    private static final String[] queries;

    @Override
    public void loadStatements() {
        // Index 0 holds select and index 4 update, so the field order here must follow the decode
        // order.
        updateSql = queries[4];
        deleteSql = queries[3];
        insertSql = queries[1];
        createSql = queries[2];
        selectSql = queries[0];
    }

    static {
        // Decodes the packed SQL statements
        String[] extracted = new String[5];
        String obfuscated = "";
        int limit = 421;
        // The first segment is 0x10A chars long and has no length prefix.
        char length = '\u010a';
        int position = -1;
        int count = 0;
        outer:
        while (true) {
            // Key for the first packed string; the second uses 122.
            int key = 36;
            int start = position + 1;
            String chunk = obfuscated.substring(start, start + length);
            int firstPass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int j = 0;
                // Runs once per char plus once more: when j reaches the length, the finished
                // string is stored and control leaves through continue outer, break outer or the
                // break at the end.
                while (true) {
                    // 110 is the mask for slot 6, the only slot not assigned below.
                    int mask = 110;
                    if (charCount <= j) {
                        String value = new String(chars).intern();
                        int nextCount = count + 1;
                        int next;
                        if (firstPass != 0) {
                            extracted[count] = value;
                            position = start + length;
                            if (position < limit) {
                                length = obfuscated.charAt(position);
                                count = nextCount;
                                // Continuing the outer loop resets key to 36 and recomputes start
                                // from the new position.
                                continue outer;
                            }
                            // First string done: limit 135 and length 'n' belong to the second
                            // string, and next = -1 makes start 0.
                            limit = 135;
                            obfuscated = "";
                            count = nextCount;
                            length = 'n';
                            next = -1;
                        } else {
                            extracted[count] = value;
                            next = start + length;
                            // queries is assigned only when a second-stage segment ends at or past
                            // limit.
                            if (next >= limit) {
                                queries = extracted;
                                break outer;
                            }
                            length = obfuscated.charAt(next);
                            count = nextCount;
                        }
                        // The break below leaves the index loop, so the chunk loop converts the
                        // new segment with j back at 0.
                        key = 122;
                        start = next + 1;
                        chunk = obfuscated.substring(start, start + length);
                        firstPass = 0;
                        break;
                    }
                    char ch = chars[j];
                    int slot = j % 7;
                    if (slot != 0) {
                        if (slot != 1) {
                            if (slot == 2) {
                                mask = 45;
                            } else if (slot == 3) {
                                mask = 29;
                            } else if (slot != 4) {
                                if (slot == 5) {
                                    mask = 44;
                                }
                            } else {
                                mask = 79;
                            }
                        } else {
                            mask = 79;
                        }
                    } else {
                        mask = 32;
                    }
                    // Example: j = 8 gives slot 1 and mask 79, so with key 36 the char is XORed
                    // with 107.
                    chars[j] = (char) (ch ^ (key ^ mask));
                    j++;
                }
            }
        }
    }
}
