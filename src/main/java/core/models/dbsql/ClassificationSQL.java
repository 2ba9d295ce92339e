/*
 * Builds five SQL texts once, in a static initializer, by splitting two character runs into
 * length-prefixed chunks and unmasking each; loadStatements then copies them into the inherited
 * statement fields.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class ClassificationSQL extends SQLQuery{
    private static final String[] statements;

    // Расшифровка текстов запросов из двух закодированных строк
    static {
        // start and length frame the current chunk, magic bounds the current run and key is its
        // XOR key; strings has room for five chunks in all.
        int indx = 0, start = 0, key = 63, magic = 220;
        char length = '_';
        boolean second = false;
        String[] strings = new String[5]; String el = "";
        while (true) {
            char[] charArray = el.substring(start, start + length).toCharArray();
            int lengthArr = charArray.length;
            for (int i = 0; i < lengthArr; i++) {
                char c = charArray[i];
                // Each char is XORed with key and a mask chosen by i % 7; positions 3 and 6 fall
                // to the default 19.
                charArray[i] = ((char) (key ^ switch (i % 7) {
                    case 0 -> 61;
                    case 1 -> 81;
                    case 2 -> 42;
                    case 4 -> 92;
                    case 5 -> 24;
                    default -> 19;
                } ^ c));
            }
            strings[indx++] = new String(charArray).intern();
            int end = start + length;
            // The char after a chunk gives the next length; past the bound the second run starts
            // once, and a second overrun ends the loop.
            if (end < magic) {
                length = el.charAt(end);
                start = end + 1;
            }
            else if (!second) {
                second = true;
                magic = 293;
                length = '\u00f5';
                el = "";
                start = 0;
                key = 65;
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
        createSql = statements[0];
        updateSql = statements[2];
        selectSql = statements[4];
        deleteSql = statements[3];
    }
}
