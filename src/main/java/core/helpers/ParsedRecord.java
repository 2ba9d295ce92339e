package core.helpers;

import core.utils.StringUtils;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsedRecord {
    public String source;
    private static final String[] groupNames;

    static {
        String[] decoded = new String[7];
        String encoded = "";
        int limit = 79;
        char chunkLength = '\u0004';
        int offset = -1;
        int index = 0;
        outer:
        while (true) {
            int start = offset + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int key = 2;
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int pos = 0; count > pos; pos++) {
                    char ch = chars[pos];
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 90;
                            break;
                        case 1:
                            mask = 121;
                            break;
                        case 2:
                            mask = 20;
                            break;
                        case 3:
                            mask = 87;
                            break;
                        case 4:
                            mask = 61;
                            break;
                        case 5:
                            mask = 112;
                            break;
                        default:
                            mask = 59;
                    }
                    chars[pos] = (char) (ch ^ (mask ^ key));
                }
                String value = new String(chars).intern();
                int next;
                if (phase != 0) {
                    int nextIndex = index + 1;
                    decoded[index] = value;
                    offset = start + chunkLength;
                    if (offset < limit) {
                        chunkLength = encoded.charAt(offset);
                        index = nextIndex;
                        break;
                    }
                    limit = 91;
                    chunkLength = 'R';
                    encoded = "";
                    index = nextIndex;
                    next = -1;
                } else {
                    int nextIndex = index + 1;
                    decoded[index] = value;
                    next = start + chunkLength;
                    if (next >= limit) {
                        groupNames = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(next);
                    index = nextIndex;
                }
                key = 86;
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                phase = 0;
            }
        }
    }

    public String label;
    public String kind;
    public String description;
    public String flag;
    public String suffix;
    public int count;

    public ParsedRecord(String value) {
        if (StringUtils.isNullOrEmpty(value))
            return;

        source = value;

        String[] parts = parse(value);
        label = parts[0];
        kind = parts[1];
        description = parts[2];
        flag = parts[3];
        count = NumberUtils.toInt(parts[4]);
        suffix = parts[5];
    }

    public static String[] parse(String value) {
        String[] result = new String[6];

        String pattern = groupNames[5];
        String patternAlt = groupNames[4];

        try {
            Matcher matcher = Pattern.compile(value.contains("") ? pattern : patternAlt).matcher(value);
            if (matcher.find()) {
                result[0] = ParsedRecord.groupOrNull(matcher, groupNames[6]);
                result[1] = ParsedRecord.groupOrNull(matcher, groupNames[1]);
                result[2] = ParsedRecord.groupOrNull(matcher, groupNames[2]);
                String flag = ParsedRecord.groupOrNull(matcher, groupNames[3]);
                String[] flagParts = flag.split("");
                result[3] = flagParts[0];
                result[4] = flagParts.length > 1 ? flagParts[1] : "";
                result[5] = ParsedRecord.groupOrNull(matcher, groupNames[0]);
            }
        } catch (Exception err) {
            Log.error(err.getMessage());
        }

        return result;
    }

    private static String groupOrNull(Matcher matcher, String name) {
        String result = null;
        try {
            result = matcher.group(name);
        } catch (Exception e) {
        }
        return result;
    }
}
