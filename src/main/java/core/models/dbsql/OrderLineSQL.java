/*
 * Holds the statements and names for order lines. A static initializer rebuilds seven texts from
 * two length-prefixed character runs. loadStatements assigns them to the create, insert, select
 * and update statements and to a view, table and key name; the table and key names are readable
 * through getters.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class OrderLineSQL extends SQLQuery {

    private static final String[] strings;
    String viewName;
    String tableName;
    String keyName;

    // Decodes the XOR-encoded string table used by loadStatements()
    static {
        String[] decoded = new String[7];
        String data = "";
        int dataLength = 1150;
        char chunkLength = '\u0145';
        int index = 0;
        int position = -1;
        // Each outer pass decodes one chunk of the first run with key 104; the inner loop repeats
        // only for the second run, whose chunks all use key 32.
        outer: while (true) {
            int key = 104;
            int start = position + 1;
            String chunk = data.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int j = 0; length > j; j++) {
                    char ch = chars[j];
                    int mod = j % 7;
                    // The nested conditional picks the mask by j % 7: j = 8 gives mod 1 and mask
                    // 112, which is XORed with the key and the char.
                    chars[j] = (char) ((mod != 0
                            ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 63 : 80 : 33 : 61 : 78 : 112 : 60) ^ key
                            ^ ch);
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int end;
                // pass is -1 for first-run chunks and 0 for second-run ones; the char right after
                // a chunk holds the next chunk's length.
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + chunkLength;
                    if (position < dataLength) {
                        chunkLength = data.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    // The first run is used up: switch to the second run's bound and first length;
                    // end = -1 makes the next start 0.
                    dataLength = 533;
                    index = nextIndex;
                    end = -1;
                    chunkLength = '%';
                    data = "";
                } else {
                    decoded[index] = value;
                    end = start + chunkLength;
                    // Reaching the second run's bound finishes decoding; decoded has seven slots
                    // and loadStatements reads every one of them.
                    if (end >= dataLength) {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = data.charAt(end);
                    index = nextIndex;
                }
                key = 32;
                start = end + 1;
                chunk = data.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

    @Override
    public void loadStatements() {
        this.createSql = strings[6];
        this.insertSql = strings[1];
        this.tableName = strings[2];
        this.selectSql = strings[5];
        this.updateSql = strings[0];
        this.viewName = strings[4];
        this.keyName = strings[3];
    }

    public String getTableName(){
        return tableName;
    }

    public String getKeyName(){
        return keyName;
    }
}
