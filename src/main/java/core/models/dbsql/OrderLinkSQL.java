/*
 * Builds five query strings once, when the class loads, by XORing length-prefixed chunks of two
 * packed strings, and loadStatements then copies them into the statement fields and the label of
 * each instance.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class OrderLinkSQL extends SQLQuery{

    String label;

    private static final String[] statements;

    // Расшифровка текстов запросов из двух закодированных строк
    static {
        // key is XORed into every char together with a mask picked by the char's position mod 7;
        // magic is the length of the packed string being read, so a chunk ending before it has a
        // next-length char right after it.
        int indx = 0, start = 0, key = 65, magic = 162;
        char length = '?';
        boolean second = false;
        String[] strings = new String[5]; String el = "";
        while (true) {
            char[] charArray = el.substring(start, start + length).toCharArray();
            int lengthArr = charArray.length;
            for (int i = 0; i < lengthArr; i++) {
                char c = charArray[i];
                charArray[i] = ((char) (key ^ switch (i % 7) {
                    case 0 -> 45;
                    case 1 -> 72;
                    case 2 -> 26;
                    case 3 -> 73;
                    case 4 -> 11;
                    case 5 -> 25;
                    default -> 80;
                } ^ c));
            }
            strings[indx++] = new String(charArray).intern();
            int end = start + length;
            // With a first chunk of 63 chars ('?'), end is 63, below 162, so the char at 63 gives
            // the next length and reading resumes at 64.
            if (end < magic) {
                length = el.charAt(end);
                start = end + 1;
            }
            else if (!second) {
                second = true;
                magic = 243;
                length = '\u00c8';
                el = "";
                start = 0;
                key = 32;
            }
            else {
                break;
            }
        }
        statements = strings;
    }

    @Override
    public void loadStatements() {
        insertSql = statements[1];
        createSql = statements[2];
        selectSql = statements[4];
        label = statements[0];
        deleteSql = statements[3];
    }
}
