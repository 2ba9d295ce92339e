/*
 * Rebuilds five SQL texts for the order category statements in its static initializer from two
 * masked character runs split into length-prefixed chunks, which loadStatements hands to the
 * statement fields.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class OrderCategorySQL extends SQLQuery{
    private static final String[] statements;

    // Расшифровка текстов запросов из двух закодированных строк
    static {
        int indx = 0, start = 0, key = 68, magic = 291;
        char length = '\u00a0';
        boolean second = false;
        String[] strings = new String[5]; String el = "";
        while (true) {
            char[] charArray = el.substring(start, start + length).toCharArray();
            int lengthArr = charArray.length;
            for (int i = 0; i < lengthArr; i++) {
                char c = charArray[i];
                // Masks cycle every seven chars; positions 1 and 3 take the default 60, so i = 8
                // gives key ^ 60 ^ c.
                charArray[i] = ((char) (key ^ switch (i % 7) {
                    case 0 -> 102;
                    case 2 -> 4;
                    case 4 -> 29;
                    case 5 -> 48;
                    case 6 -> 118;
                    default -> 60;
                } ^ c));
            }
            strings[indx++] = new String(charArray).intern();
            int end = start + length;
            if (end < magic) {
                length = el.charAt(end);
                start = end + 1;
            }
            else if (!second) {
                second = true;
                magic = 129;
                length = '_';
                el = "";
                start = 0;
                key = 90;
            }
            else {
                break;
            }
        }
        statements = strings;
    }

    @Override
    public void loadStatements() {
        // The chunks are taken back to front: chunk 4 is the insert text and chunk 0 the delete
        // text.
        insertSql = statements[4];
        createSql = statements[3];
        updateSql = statements[2];
        selectSql = statements[1];
        deleteSql = statements[0];
    }
}
