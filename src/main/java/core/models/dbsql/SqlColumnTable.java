/*
 * Supplies the SQL text for one table to the inherited SQLQuery fields, drawn from a four-entry
 * string array. The static initializer builds that array once, when the class is initialized, by
 * XOR-decoding length-prefixed chunks from two character segments. loadStatements then copies the
 * array entries into tableName, createSql, keySql and fieldsSql, so it can only see the finished
 * array.
 */
package core.models.dbsql;

public class SqlColumnTable extends core.models.dbsql.base.SQLQuery
{
    @Override
    public void loadStatements()
    {
        // The array order is create SQL, table name, key SQL, fields SQL, which is why the indices
        // below are not sequential.
        String[] strings = SqlColumnTable.strings;
        tableName = strings[1];
        createSql = strings[0];
        keySql = strings[2];
        fieldsSql = strings[3];

    }
    /**
     * Assigned only once, after the last chunk of the second segment has been decoded.
     */
    private final static String[] strings;
    // Decodes the obfuscated string table
    static
    {
        String[] decoded = new String[4];
        String encoded = "";
        // The limit is where the current segment ends; each chunk is preceded by a character
        // giving its length.
        int limit = 247;
        char chunkLength = '\u00e1';
        int position = -1;
        int index = 0;
        outer: while (true) {
            // The first segment uses salt 47 and the second uses salt 54, set at the switch below.
            int salt = 47;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            // A pass of -1 marks the first segment and 0 marks the second, which selects the
            // branch taken after each chunk.
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int j = 0;
                while (true) {
                    // The default key 30 is used for column 6, the only column the branches below
                    // leave unset.
                    int key = 30;
                    if (length <= j) {
                        String value = new String(chars).intern();
                        int nextIndex = index + 1;
                        int end;
                        if (pass != 0) {
                            decoded[index] = value;
                            // This steps past the chunk to its successor's length character and
                            // keeps reading while that position is still inside the segment.
                            position = start + chunkLength;
                            if (position < limit) {
                                chunkLength = encoded.charAt(position);
                                index = nextIndex;
                                continue outer;
                            }
                            // On leaving the first segment, the limit, source and first chunk
                            // length are reset for the second segment.
                            limit = 158;
                            encoded = "";
                            index = nextIndex;
                            chunkLength = '\u001e';
                            end = -1;
                        } else {
                            decoded[index] = value;
                            end = start + chunkLength;
                            // Reaching the limit here ends the second segment, so the filled array
                            // is published and decoding stops.
                            if (end >= limit) {
                                strings = decoded;
                                break outer;
                            }
                            chunkLength = encoded.charAt(end);
                            index = nextIndex;
                        }
                        salt = 54;
                        start = end + 1;
                        chunk = encoded.substring(start, start + chunkLength);
                        pass = 0;
                        break;
                    }
                    char current = chars[j];
                    // The key repeats every 7 characters; for example j = 8 gives column 1, key
                    // 78, and with salt 47 the mask 47 ^ 78 = 97.
                    int column = j % 7;
                    if (column != 0) {
                        if (column != 1) {
                            if (column != 2) {
                                if (column != 3) {
                                    if (column != 4) {
                                        if (column == 5) {
                                            key = 104;
                                        }
                                    } else {
                                        key = 76;
                                    }
                                } else {
                                    key = 122;
                                }
                            } else {
                                key = 39;
                            }
                        } else {
                            key = 78;
                        }
                    } else {
                        key = 29;
                    }
                    // XOR with the combined salt and key mask decodes each character in place.
                    chars[j] = (char) (current ^ (salt ^ key));
                    j++;
                }
            }
        }
    }

}
