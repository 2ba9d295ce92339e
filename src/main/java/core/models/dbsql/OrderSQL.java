/*
 * Supplies the five SQL statements for orders. A static block decodes them from two packed strings
 * into queries when the class initialises, and loadStatements copies them into statement fields
 * inherited from SQLQuery. The decoder reads length-prefixed segments and XORs each char with a
 * seven-slot mask and a key that differs per string.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class OrderSQL extends SQLQuery {
    private static final String[] queries;

    @Override
    public void loadStatements() {
        // Array slots do not follow field order: index 0 is the delete statement and index 4 the
        // insert one.
        deleteSql = queries[0];
        selectSql = queries[1];
        updateSql = queries[2];
        createSql = queries[3];
        insertSql = queries[4];
    }

    static {
        // Decodes the packed SQL statements
        String[] extracted = new String[5];
        String obfuscated = "";
        int limit = 406;
        char length = 'n';
        int position = -1;
        int count = 0;
        outer:
        while (true) {
            // First-string key, reset on every pass of the outer loop; the second string uses 51.
            int key = 71;
            int start = position + 1;
            String chunk = obfuscated.substring(start, start + length);
            int firstPass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                for (int j = 0; charCount > j; j++) {
                    char ch = chars[j];
                    int slot = j % 7;
                    // The slot picks one of seven masks; j = 7 wraps back to slot 0 and mask 123.
                    chars[j] = (char) ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 63 : 70 : 82 : 30 : 44 : 14 : 123) ^ key
                            ^ ch);
                }
                String value = new String(chars).intern();
                int nextCount = count + 1;
                int next;
                // On the first string, reaching 406 loads the second string's limit of 135 and
                // first length, and next = -1 makes start 0.
                if (firstPass != 0) {
                    extracted[count] = value;
                    position = start + length;
                    if (position < limit) {
                        length = obfuscated.charAt(position);
                        count = nextCount;
                        break;
                    }
                    limit = 135;
                    count = nextCount;
                    next = -1;
                    length = '#';
                    obfuscated = "";
                } else {
                    extracted[count] = value;
                    next = start + length;
                    // Decoding ends when a second-stage segment ends at or past limit, and only
                    // then is queries assigned.
                    if (next >= limit) {
                        queries = extracted;
                        break outer;
                    }
                    length = obfuscated.charAt(next);
                    count = nextCount;
                }
                key = 51;
                start = next + 1;
                chunk = obfuscated.substring(start, start + length);
                firstPass = 0;
            }
        }
    }
}
