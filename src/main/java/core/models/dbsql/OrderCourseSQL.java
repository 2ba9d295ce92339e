/*
 * Decodes five SQL texts for the order course statements once, at class load, from two character
 * runs of length-prefixed masked chunks; loadStatements assigns them to the inherited create,
 * insert, update, select and delete fields.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class OrderCourseSQL extends SQLQuery{
    private static final String[] statements;

    // Расшифровка текстов запросов из двух закодированных строк
    static {
        int indx = 0, start = 0, key = 98, magic = 224;
        char length = 'Z';
        boolean second = false;
        String[] strings = new String[5]; String el = "";
        while (true) {
            // Each pass decodes one chunk and stores it in strings at indx, so at most five chunks
            // may be read across both runs.
            char[] charArray = el.substring(start, start + length).toCharArray();
            int lengthArr = charArray.length;
            for (int i = 0; i < lengthArr; i++) {
                char c = charArray[i];
                // All seven cases are spelled out; i = 7 restarts at case 0, masking with key ^
                // 50.
                charArray[i] = ((char) (key ^ switch (i % 7) {
                    case 0 -> 50;
                    case 1 -> 75;
                    case 2 -> 25;
                    case 3 -> 121;
                    case 4 -> 111;
                    case 5 -> 39;
                    default -> 68;
                } ^ c));
            }
            strings[indx++] = new String(charArray).intern();
            int end = start + length;
            // Past magic the first time, the loop resets to the second run with key 101; past it
            // again, it stops.
            if (end < magic) {
                length = el.charAt(end);
                start = end + 1;
            }
            else if (!second) {
                second = true;
                magic = 264;
                length = '\u00f0';
                el = "";
                start = 0;
                key = 101;
            }
            else {
                break;
            }
        }
        statements = strings;
    }

    @Override
    public void loadStatements() {
        insertSql = statements[4];
        createSql = statements[2];
        updateSql = statements[0];
        selectSql = statements[1];
        deleteSql = statements[3];
    }
}
