/*
 * Produces five SQL texts for the modifier statements in a static initializer by unmasking
 * length-prefixed chunks from two character runs; loadStatements assigns them to the SQLQuery
 * fields.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class ModifierSQL extends SQLQuery{
    private static final String[] statements;

    // Расшифровка текстов запросов из двух закодированных строк
    static {
        // key, magic and the first length belong to the first run; the second branch below swaps
        // in the second run's values.
        int indx = 0, start = 0, key = 81, magic = 318;
        char length = '\u0086';
        boolean second = false;
        String[] strings = new String[5]; String el = "";
        while (true) {
            char[] charArray = el.substring(start, start + length).toCharArray();
            int lengthArr = charArray.length;
            for (int i = 0; i < lengthArr; i++) {
                char c = charArray[i];
                // The mask is picked by position modulo 7 and XORed with key and the char; for
                // example i = 10 gives case 3, so the char is XORed with key and 5.
                charArray[i] = ((char) (key ^ switch (i % 7) {
                    case 0 -> 72;
                    case 1 -> 98;
                    case 2 -> 68;
                    case 3 -> 5;
                    case 4 -> 35;
                    case 5 -> 124;
                    default -> 82;
                } ^ c));
            }
            strings[indx++] = new String(charArray).intern();
            int end = start + length;
            // While end stays under magic, the char at end is the next chunk's length, and the
            // next chunk starts one past that char.
            if (end < magic) {
                length = el.charAt(end);
                start = end + 1;
            }
            else if (!second) {
                second = true;
                magic = 326;
                length = '\u011a';
                el = "";
                start = 0;
                key = 6;
            }
            else {
                break;
            }
        }
        statements = strings;
    }

    @Override
    public void loadStatements() {
        // Chunk 2 is the insert text and chunk 1 the update text, the reverse of
        // ClassificationSQL's order.
        insertSql = statements[2];
        createSql = statements[0];
        updateSql = statements[1];
        selectSql = statements[4];
        deleteSql = statements[3];
    }
}
