/*
 * Decodes five strings once at class load, and loadStatements hands them to the table name,
 * create, key and fields statements and the package-private text field. The first packed string is
 * read with salt 36, starting with a 60-char chunk ('<'), and the second with salt 96; each char
 * is XORed with the salt and a mask chosen by its position mod 7.
 */
package core.models.dbsql;

public class SeqByPackageSQL extends core.models.dbsql.base.SQLQuery
{
    @Override
    public void loadStatements()
    {
        // The local of the same name reads the static array, so every instance gets the same five
        // entries.
        String[] strings = SeqByPackageSQL.strings;
        tableName = strings[4];
        createSql = strings[1];
        keySql = strings[2];
        text = strings[0];
        fieldsSql = strings[3];

    }
    private final static String[] strings;
    String text;
    // Decodes the obfuscated string table
    static
    {
        String[] decoded = new String[5];
        String encoded = "";
        int limit = 158;
        int index = 0;
        int position = -1;
        char chunkLength = '<';
        outer: while (true) {
            int salt = 36;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int j = 0; length > j; j++) {
                    char current = chars[j];
                    int column = j % 7;
                    // Column 0 takes 74, then 59, 60, 100, 45, 63 and 116 for columns 1 to 6; for
                    // example char 10 has column 3 and is XORed with 100 and the salt.
                    chars[j] = (char) (current ^ ((column != 0
                            ? column != 1 ? column != 2 ? column != 3 ? column != 4 ? column != 5 ? 116 : 63 : 45 : 100 : 60 : 59 : 74) ^ salt));
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int end;
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + chunkLength;
                    // A chunk ending before limit, 158 in the first string, has its next length in
                    // the char at position, and reading resumes one past it.
                    if (position < limit) {
                        chunkLength = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    limit = 227;
                    chunkLength = '\u00c8';
                    encoded = "";
                    index = nextIndex;
                    end = -1;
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
                salt = 96;
                start = end + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

}
