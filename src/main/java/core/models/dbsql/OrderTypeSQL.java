/*
 * Recovers five statement strings once at class load, and loadStatements places them in the
 * create, select, delete, update and insert fields. Two packed strings are read as chunks, each
 * chunk's length taken from the char right after the previous chunk, and each char is XORed with a
 * key and a seven-step positional mask. The first string is read through the outer loop with key
 * 27, the second through the inner loop with key 116.
 */
package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

public class OrderTypeSQL extends SQLQuery {

    private static final String[] strings;

    // Decodes the XOR-encoded string table used by loadStatements()
    static {
        String[] decoded = new String[5];
        String data = "";
        int dataLength = 782;
        char chunkLength = '\u0151';
        int position = -1;
        int index = 0;
        outer: while (true) {
            int key = 27;
            int start = position + 1;
            String chunk = data.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int j = 0; length > j; j++) {
                    char ch = chars[j];
                    int mod = j % 7;
                    // Starts at 4 because no branch assigns it when mod is 4; the remainders 0, 1,
                    // 2, 3, 5 and 6 pick 36, 57, 115, 44, 112 and 109.
                    int mask = 4;
                    if (mod != 0) {
                        if (mod != 1) {
                            if (mod != 2) {
                                if (mod != 3) {
                                    if (mod != 4) {
                                        mask = mod != 5 ? 109 : 112;
                                    }
                                } else {
                                    mask = 44;
                                }
                            } else {
                                mask = 115;
                            }
                        } else {
                            mask = 57;
                        }
                    } else {
                        mask = 36;
                    }
                    chars[j] = (char) (key ^ mask ^ ch);
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int end;
                // pass is -1 only on the first inner round of each outer round, that is for each
                // chunk of the first string; once that string is used up, this branch switches
                // data, limit and length and falls through to the key-116 path.
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + chunkLength;
                    if (position < dataLength) {
                        chunkLength = data.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    dataLength = 1076;
                    index = nextIndex;
                    // An end of -1 makes start 0 below, so the second string is read from its
                    // first char.
                    end = -1;
                    chunkLength = '\u0297';
                    data = "";
                } else {
                    decoded[index] = value;
                    end = start + chunkLength;
                    if (end >= dataLength) {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = data.charAt(end);
                    index = nextIndex;
                }
                key = 116;
                start = end + 1;
                chunk = data.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

    @Override
    public void loadStatements() {
        this.createSql = strings[0];
        this.insertSql = strings[4];
        this.deleteSql = strings[2];
        this.selectSql = strings[1];
        this.updateSql = strings[3];
    }
}
