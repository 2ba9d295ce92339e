/*
 * Supplies the style block for the HTML log layout in this package. It appends fourteen lines from
 * a static table, filled once by the class initializer, in a fixed order, with the platform line
 * separator between them. When the shared tag from BaseDateTimeAdapter is set, each call also
 * flips the flag held by SQLQuery.
 */
package core.helpers.adapters;

import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.html.CssBuilder;

import core.models.dbsql.base.SQLQuery;

public class LogBackCssBuilder implements CssBuilder {
    /**
     * Fourteen slots, and addCss appends each of them exactly once in a permuted order, not in
     * index order.
     */
    private static final String[] cssLines;

    // Decodes the encoded string table holding the CSS lines.
    static {
        String[] decoded = new String[14];
        String encoded = "";
        int limit = 655;
        char length = '[';
        int index = 0;
        int position = -1;
        outer: while (true) {
            int key = 39;
            int start = position + 1;
            String chunk = encoded.substring(start, start + length);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int j = 0; count > j; j++) {
                    char ch = chars[j];
                    int mod = j % 7;
                    chars[j] = (char) ((mod != 0
                            ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 120 : 115 : 116 : 112 : 9 : 72 : 71)
                            ^ key ^ ch);
                }
                String value = new String(chars).intern();
                int next = index + 1;
                int end;
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + length;
                    if (position < limit) {
                        length = encoded.charAt(position);
                        index = next;
                        break;
                    }
                    limit = 69;
                    index = next;
                    end = -1;
                    length = '%';
                    encoded = "";
                } else {
                    decoded[index] = value;
                    end = start + length;
                    if (end >= limit) {
                        cssLines = decoded;
                        break outer;
                    }
                    length = encoded.charAt(end);
                    index = next;
                }
                key = 60;
                start = end + 1;
                chunk = encoded.substring(start, start + length);
                pass = 0;
            }
        }
    }

    @Override
    public void addCss(StringBuilder sbuf) {

        // The first three lines have no separator after the last one; the second append begins
        // with a separator. The output reads slots 11, 7, 5, 3, 0, 6, 1, 13, 9, 12, 10, 4, 2, 8,
        // with a separator after the final slot.
        sbuf.append(cssLines[11] + CoreConstants.LINE_SEPARATOR
                + cssLines[7] + CoreConstants.LINE_SEPARATOR
                + cssLines[5]);
        String tag = BaseDateTimeAdapter.getTag();
        sbuf.append(CoreConstants.LINE_SEPARATOR + cssLines[3] + CoreConstants.LINE_SEPARATOR
                + cssLines[0] + CoreConstants.LINE_SEPARATOR
                + cssLines[6] + CoreConstants.LINE_SEPARATOR
                + cssLines[1] + CoreConstants.LINE_SEPARATOR
                + cssLines[13] + CoreConstants.LINE_SEPARATOR
                + cssLines[9] + CoreConstants.LINE_SEPARATOR
                + cssLines[12] + CoreConstants.LINE_SEPARATOR
                + cssLines[10] + CoreConstants.LINE_SEPARATOR
                + cssLines[4] + CoreConstants.LINE_SEPARATOR
                + cssLines[2] + CoreConstants.LINE_SEPARATOR
                + cssLines[8] + CoreConstants.LINE_SEPARATOR);
        // A toggle, not a set: building the header twice with the tag set leaves the flag where it
        // started.
        if (tag != null)
            SQLQuery.setFlag(!SQLQuery.getFlag());
    }
}
