/*
 * Unpacks four query strings once at class load by XORing each char of two packed strings chunk by
 * chunk, and loadStatements assigns them to the create, insert, select and delete fields; no
 * update statement is set.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class RkStateSQL extends SQLQuery {
    private static final String[] statements;

    // Расшифровка текстов запросов из двух закодированных строк
    static {
        int indx = 0, start = 0, key = 24, magic = 131;
        char length = 'f';
        boolean second = false;
        String[] strings = new String[4]; String el = "";
        while (true) {
            char[] charArray = el.substring(start, start + length).toCharArray();
            int lengthArr = charArray.length;
            for (int i = 0; i < lengthArr; i++) {
                char c = charArray[i];
                // The mask cycles every seven chars, so char 9 gets the case-2 mask, 52, XORed
                // with the key, which is 24 in the first string and 98 in the second.
                charArray[i] = ((char) (key ^ switch (i % 7) {
                    case 0 -> 77;
                    case 1 -> 121;
                    case 2 -> 52;
                    case 3 -> 19;
                    case 4 -> 16;
                    case 5 -> 80;
                    default -> 32;
                } ^ c));
            }
            // The array holds four entries; a fifth chunk would throw
            // ArrayIndexOutOfBoundsException here.
            strings[indx++] = new String(charArray).intern();
            int end = start + length;
            // The first chunk has 'f', 102 chars, ending below 131, so the char after it sets the
            // next length.
            if (end < magic) {
                length = el.charAt(end);
                start = end + 1;
            }
            else if (!second) {
                second = true;
                magic = 219;
                length = '%';
                el = "";
                start = 0;
                key = 98;
            }
            else {
                break;
            }
        }
        statements = strings;
    }

    /**
     * Загрузка sql запросов в поля
     * @see SQLQuery#loadStatements()
     */
    @Override
    public void loadStatements() {
        insertSql = statements[1];
        createSql = statements[0];
        selectSql = statements[2];
        deleteSql = statements[3];
    }
}
