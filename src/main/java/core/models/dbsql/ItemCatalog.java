/*
 * Holds a fixed list of eight item names, decoded from packed data when the list's anonymous class
 * first loads and then added in a fixed order. getItems returns all eight names or only the first,
 * depending on whether RestaurantSQL currently holds a key table. getItemsCopy returns every name
 * in a new list.
 */
package core.models.dbsql;

import java.util.ArrayList;

public class ItemCatalog {
    /**
     * Anonymous ArrayList subclass: its static block fills names once, then its instance
     * initializer adds those names, so the list holds exactly the eight decoded strings.
     */
    private static ArrayList<String> items = new ArrayList<String>() {
        private static final String[] names;

        static {
            // Decodes the packed item names
            String[] extracted = new String[8];
            String obfuscated = "";
            // End offset of the first packed string; reaching it switches decoding to the second
            // string.
            int limit = 372;
            // Each segment follows one char holding its length; this constant gives the length of
            // the very first segment, which has no prefix char.
            char length = ';';
            int position = -1;
            int count = 0;
            outer:
            while (true) {
                // position points at the length char before the current segment, so the segment
                // starts one past it; the initial -1 gives start 0.
                int start = position + 1;
                String chunk = obfuscated.substring(start, start + length);
                int key = 4;
                int firstPass = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    for (int j = 0; charCount > j; j++) {
                        char ch = chars[j];
                        // The mask repeats every seven chars: j = 9 gives slot 2, mask 100, so
                        // with key 4 that char is XORed with 96.
                        int slot = j % 7;
                        chars[j] = (char) ((slot != 0
                                ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 82 : 86 : 13 : 84 : 100 : 115 : 36)
                                ^ key ^ ch);
                    }
                    // Interning makes each decoded name the canonical instance, equal by reference
                    // to any identical literal.
                    String value = new String(chars).intern();
                    int next;
                    // firstPass is -1 while reading the first packed string and 0 once the second
                    // is in use; the branches differ in how they detect the end.
                    if (firstPass != 0) {
                        int nextCount = count + 1;
                        extracted[count] = value;
                        position = start + length;
                        // While the first string has more segments, read the next length and
                        // restart the outer loop, which resets key to 4.
                        if (position < limit) {
                            length = obfuscated.charAt(position);
                            count = nextCount;
                            break;
                        }
                        // First string done: load the second string's limit and first length, and
                        // set next to -1 so start becomes 0 below.
                        limit = 121;
                        count = nextCount;
                        next = -1;
                        length = '5';
                        obfuscated = "";
                    } else {
                        int nextCount = count + 1;
                        extracted[count] = value;
                        next = start + length;
                        // names is assigned only once the last second-stage segment has been
                        // stored.
                        if (next >= limit) {
                            names = extracted;
                            break outer;
                        }
                        length = obfuscated.charAt(next);
                        count = nextCount;
                    }
                    // Second-stage segments use key 71 instead of 4.
                    key = 71;
                    start = next + 1;
                    chunk = obfuscated.substring(start, start + length);
                    firstPass = 0;
                }
            }
        }

        {
            // List order differs from decode order, so list index 0 holds names[3].
            add(names[3]);
            add(names[2]);
            add(names[0]);
            add(names[6]);
            add(names[4]);
            add(names[5]);
            add(names[7]);
            add(names[1]);
        }
    };
    public static ArrayList<String> getItems() {
        ArrayList<String> ret = new ArrayList<>();
        // Reading the table initialises RestaurantSQL if needed, and its static block sets the
        // table to null.
        int[] keys = RestaurantSQL.getKeyTable();
        int i = 0;
        // With no key table the loop adds indices 0 through 7 in order; with one it returns a
        // one-element list.
        while (i < 8) {
            ret.add(items.get(i));
            i++;
            // stops after the first item once a key table is set
            if (keys != null) {
                break;
            }
        }
        return ret;
    }

    /**
     * The copy constructor gives the caller a separate list, so edits to it never reach the shared
     * items.
     */
    public static ArrayList<String> getItemsCopy() {
        return new ArrayList<>(items);
    }
}
