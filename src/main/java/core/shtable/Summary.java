/*
 * Holds four totals and a list of Measure rows for one goods item and renders them as text.
 * describeRows formats one line per measure, and describeTotals joins the four totals with label
 * strings. Both build their text from the messages array, which the static block unpacks at class
 * load. They also read and change the shared lookup array and SQLQuery's toggled flag.
 */
package core.shtable;

import core.models.dbsql.base.SQLQuery;

import java.util.Locale;

@TableInfo(
        alternateName = "210#1"
)
public class Summary extends TableCache {
    /**
     * Shared by every instance; the static block starts it as a three-element array and
     * describeRows may replace it.
     */
    private static int[] lookup;

    @ColumnName(
            columnName = "22"
    )
    public double upper;
    @ColumnName(
            columnName = "20"
    )
    public double base;
    @ColumnName(
            columnName = "23"
    )
    public double extra;
    @ColumnName(
            columnName = "21"
    )
    public double middle;

    public ResultList<Measure> items;

    /**
     * An empty string is returned when items is null.
     */
    public String describeRows() {
        int[] values = getLookup();
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for ( Measure item : items ) {
                int precision = 0;
                // Whole-number amounts keep precision 0, and the value is spliced into the format
                // string between two message fragments.
                if ( item.amount % 1.0 != 0.0 ) {
                    String val = String.valueOf( item.amount );
                    precision = val.length() - val.indexOf("") - 1;
                }

                // Locale.getDefault decides the decimal separator, so the same amount can render
                // as 1.5 or 1,5.
                sb.append( String.format(
                    Locale.getDefault(),
                    messages[1] + precision + messages[6],
                    item.label, item.amount, item.unit
                    ) );
                if (values == null)
                    break;
            }
        }
        String result = sb.toString();
        // Every call while SQLQuery is toggled replaces lookup with a new five-element array.
        if (SQLQuery.isToggled()) {
            setLookup(new int[5]);
        }
        return result;
    }

    public String describeTotals() {
        int[] values = getLookup();
        String result = "";
        // The text is built only when the four values sum above zero; for example, values 3, -1, 0
        // and 0 still produce text because the sum is 2.
        if (middle + base + upper + extra > 0) {
            result = messages[4] + middle + messages[5] + messages[0] + base + messages[3]
                    + messages[7] + upper + messages[3] + messages[2] + extra + messages[3];
        }
        // When lookup is null, each call flips SQLQuery's toggled flag.
        if (values == null)
        SQLQuery.setToggled(!SQLQuery.isToggled());
        return result;
    }

    public static void setLookup(int[] lookup) {
        Summary.lookup = lookup;
    }

    public static int[] getLookup() {
        return lookup;
    }

    static {
        // lookup is set before the messages are unpacked, so it is never null after class load
        // unless setLookup is called with null.
        setLookup(new int[3]);
        int[] mask = {108, 80, 1, 110, 49, 11, 87};
        String[] msg = new String[8];
        // The second call starts writing at the index the first call returned, so the two blobs
        // fill consecutive slots of the eight.
        int next = unpack(msg, 0, "", 45, 8, mask, 121);
        unpack(msg, next, "", 17, 5, mask, 68);
        messages = msg;
    }

    // Fills values from a blob of length-prefixed encoded segments, returning the next free index
    private static int unpack(String[] values, int index, String blob, int blobLength, int firstLength, int[] mask, int key) {
        int position = -1;
        int length = firstLength;
        while (true) {
            int start = position + 1;
            char[] chars = blob.substring(start, start + length).toCharArray();
            // The mask index restarts at zero for every segment, so segments decode independently.
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (mask[i % 7] ^ key));
            values[index++] = new String(chars).intern();
            position = start + length;
            if (position >= blobLength)
                return index;
            // The character right after a segment holds the next segment's length as its numeric
            // value, and start skips past it; for example, with firstLength 3, the segment is
            // chars 0 to 2, char 3 is the next length, and the next segment starts at 4.
            length = blob.charAt(position);
        }
    }

    private static final String[] messages;
}
