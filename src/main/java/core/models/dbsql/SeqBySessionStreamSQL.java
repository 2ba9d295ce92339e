/*
 * Decodes five strings once at class load, and loadStatements maps them to the table name, create,
 * base, key and fields statements. Each of two packed strings is cut into chunks whose lengths sit
 * in the char after each chunk, and every char is XORed with a salt, 66 for the first string and 7
 * for the second, plus a mask picked by position mod 7.
 */
package core.models.dbsql;

public class SeqBySessionStreamSQL extends core.models.dbsql.base.SQLQuery
{
    @Override
    public void loadStatements()
    {
        String[] strings = SeqBySessionStreamSQL.strings;
        tableName = strings[0];
        createSql = strings[3];
        baseSql = strings[1];
        keySql = strings[4];
        fieldsSql = strings[2];

    }
    private final static String[] strings;
    // Decodes the obfuscated string table
    static
    {
        String[] decoded = new String[5];
        String encoded = "";
        int limit = 220;
        char chunkLength = '\u0017';
        int position = -1;
        int index = 0;
        outer: while (true) {
            int salt = 66;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int j = 0; length > j; j++) {
                    char current = chars[j];
                    int column = j % 7;
                    // Masks for columns 0 to 6 are 15, 79, 96, 75, 94, 88 and 46; char 7 wraps to
                    // column 0 and takes 15.
                    chars[j] = (char) ((column != 0
                            ? column != 1 ? column != 2 ? column != 3 ? column != 4 ? column != 5 ? 46 : 88 : 94 : 75 : 96 : 79 : 15) ^ salt
                            ^ current);
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int end;
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + chunkLength;
                    if (position < limit) {
                        chunkLength = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    // The second string is 101 chars long and starts with a chunk of 58 (':'), so
                    // its first length char sits at 58 and the next chunk starts at 59.
                    limit = 101;
                    index = nextIndex;
                    end = -1;
                    chunkLength = ':';
                    encoded = "";
                } else {
                    decoded[index] = value;
                    end = start + chunkLength;
                    if (end >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(end);
                    index = nextIndex;
                }
                start = end + 1;
                chunk = encoded.substring(start, start + chunkLength);
                // Set after the chunk is cut, which cutting does not depend on; the new salt
                // applies from the next decode on.
                salt = 7;
                pass = 0;
            }
        }
    }

}
