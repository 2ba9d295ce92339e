package core.models;

import com.google.gson.annotations.JsonAdapter;

import core.helpers.Log;
import core.utils.StringUtils;

import java.util.Objects;
import java.util.Random;
import java.util.UUID;

@JsonAdapter(value=ApiGUIDAdapter.class)
public class ApiGUID
{
    private UUID uuid = null;
    private static String[] strings;
    private static final String[] si;
    // builds the string table
    static {
        String[] decoded = new String[6];
        setStrings(null);
        String s = "";
        int limit = 11;
        char len = '\u0002';
        int pos = -1;
        int i = 0;
        clinit_0:
        while (true) {
            int flag = 44;
            int start = pos + 1;
            String s1 = s.substring(start, start + len);
            int pass = -1;
            while (true) {
                char[] chars = s1.toCharArray();
                for (int x = 0,chr=chars.length; chr > x; x++) {
                    chars[x] = (char) ((chars[x]) ^ (flag ^ (((x % 7) == 0) ? 80 : ((((x % 7) == 1) || ((x % 7) == 2)) ? 126 : (((x % 7) == 3) ? 118 : ((((x % 7) == 4) ? 47 : (((x % 7) == 5) ? 43 : 32))))))));
                }
                String s2 = new String(chars).intern();
                int next;
                if (pass != 0) {
                    decoded[i++] = s2;
                    pos = start + len;
                    if (pos < limit) {
                        len = s.charAt(pos);
                        break;
                    }
                    s = "";
                    limit = 5;
                    len = '\u0002';
                    next = -1;
                } else {
                    decoded[i++] = s2;
                    next = start + len;
                    if (next >= limit) {
                        si = decoded;
                        break clinit_0;
                    }
                    len = s.charAt(next);
                }
                start = next + 1;
                s1 = s.substring(start, start + len);
                flag = 3;
                pass = 0;
            }
        }
    }

    public ApiGUID(String str)
    {
        if (StringUtils.isNullOrEmpty(str)) return;
        String str1 = str.replace("", "").replace("", "");
        try {
            this.uuid = UUID.fromString(str1);
        } catch (Exception ex) {
            Log.debug(str1);
            Log.error(ex.getMessage());
        }
        if (this.uuid != null && this.uuid.getLeastSignificantBits() == 0L && this.uuid.getMostSignificantBits() == 0L) {
            this.uuid = UUID.randomUUID();
        }

    }

    // hex letters are replaced by table entries, digits get random padding
    public String wrapWithNoise(String prefix, String sufix) {
        String[] e = ApiGUID.getStrings();
        String guid = asPlainId();
        String wrapped = "";
        Random rnd = new Random();
        for (int u = 0; u < guid.length(); u++) {
            char[] carr = new char[] {guid.charAt(u)};
            switch (carr[0]) {
                case 65:
                    wrapped = ApiGUID.si[0] + wrapped;
                    if (e == null) break;
                case 66:
                    wrapped = ApiGUID.si[4] + wrapped;
                    if (e == null) break;
                case 67:
                    wrapped = ApiGUID.si[1] + wrapped;
                    if (e == null) break;
                case 68:
                    wrapped = ApiGUID.si[5] + wrapped;
                    if (e == null) break;
                case 69:
                    wrapped = ApiGUID.si[2] + wrapped;
                    if (e == null) break;
                case 70:
                    wrapped = ApiGUID.si[3] + wrapped;
                    if (e == null) break;
                default:
                    wrapped = (String) (carr[0] + wrapped);
                    int rn = (rnd.nextInt(8) + 2);
                    wrapped = rn + wrapped;
                    if (rn == 9) {
                        wrapped = String.valueOf(rnd.nextInt(10)) + wrapped;
                        if (e == null) break;
                    }
                    if (rn == 7) {
                        wrapped = String.valueOf(rnd.nextInt(10)) + String.valueOf(rnd.nextInt(10)) + wrapped;
                        if (e == null) break;
                    }
                    if (rn == 4) {
                        wrapped = String.valueOf(rnd.nextInt(10)) + String.valueOf(rnd.nextInt(10))
                                + String.valueOf(rnd.nextInt(10)) + String.valueOf(rnd.nextInt(10)) + wrapped;
                    }
            }
            if (e != null) break;
        }
        return (prefix + wrapped + sufix);
    }

    public ApiGUID()
    {
        this.uuid = UUID.randomUUID();
    }

    @Override
    public boolean equals(Object obj)
    {
        if ((obj == null) || (obj.getClass() != getClass()))
            return false;
        ApiGUID op = (ApiGUID)obj;
        return Objects.equals(this.uuid, op.uuid);
    }

    public ApiGUID(ApiGUID id) {
        this.uuid = id.uuid;
    }

    public static ApiGUID createFrom(String str) {
        return StringUtils.isNullOrEmpty(str) ? null : nullIfEmpty(new ApiGUID(str));
    }

    public static ApiGUID createFrom(ApiGUID id) {
        return id == null ? null : nullIfEmpty(new ApiGUID(id));
    }

    public String asGUID()
    {
        if (this.uuid == null) {
            return null;
        }
        return "" + this.uuid.toString().toUpperCase() + "";
    }

    @Override
    public String toString()
    {
        return Objects.toString(this.uuid, null);
    }

    public static boolean isEquals(ApiGUID guid1, ApiGUID guid2) {
        if ((guid1 == null) && (guid2 == null)) {
            return true;
        }

        if ((guid1 == null) || (guid2 == null))
        {
            return false;
        }

        return guid1.equals(guid2);
    }

    public void increment() {
        long l = this.uuid.getMostSignificantBits();
        long l0 = this.uuid.getLeastSignificantBits() + 1L;
        this.uuid = new UUID(l, l0);
    }

    private static ApiGUID nullIfEmpty(ApiGUID id) {
        return id.uuid == null ? null : id;
    }

    public String asPlainId() {
        return toString().replace("", "").replace("", "").replace("", "").toUpperCase();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.uuid);
    }

    public static void setStrings(String[] strings) {
        ApiGUID.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }
}
