/*
 * Decodes five strings once at class load, and loadStatements assigns them to the fields, key,
 * text, table name and create slots. Chunks of the first packed string, 286 chars long, are XORed
 * with salt 48, and those of the second, 85 chars long, with salt 78, each together with a mask
 * picked by char position mod 7.
 */
package core.models.dbsql;

public class SeqByStreamSQL extends core.models.dbsql.base.SQLQuery
{
    @Override
    public void loadStatements()
    {
        String[] strings = SeqByStreamSQL.strings;
        tableName = strings[3];
        createSql = strings[4];
        keySql = strings[1];
        text = strings[2];
        fieldsSql = strings[0];

    }
    private final static String[] strings;
    String text;
    // Decodes the obfuscated string table
    static
    {
        // Five slots; a sixth chunk would throw ArrayIndexOutOfBoundsException when stored.
        String[] decoded = new String[5];
        String encoded = "";
        int limit = 286;
        char chunkLength = '\u00c0';
        int position = -1;
        int index = 0;
        outer: while (true) {
            int salt = 48;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int j = 0; length > j; j++) {
                    char current = chars[j];
                    int column = j % 7;
                    // Columns 0 to 6 give 63, 80, 124, 9, 33, 113 and 120; since XOR is its own
                    // inverse, applying the same masks and salt again gives back the packed chars.
                    chars[j] = (char) ((column != 0
                            ? column != 1 ? column != 2 ? column != 3 ? column != 4 ? column != 5 ? 120 : 113 : 33 : 9 : 124 : 80 : 63) ^ salt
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
                    limit = 85;
                    index = nextIndex;
                    end = -1;
                    chunkLength = '\u001b';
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
                salt = 78;
                start = end + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

}
