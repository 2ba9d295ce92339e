package core.helpers.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import core.models.OrderKey;
import core.models.settings.MainSettings;

import java.lang.reflect.Type;
import java.util.Map;

public class OrderModifierSerializer implements JsonSerializer<core.models.OrderModifier> {
    private static final String[] strings;
    private MainSettings settings;
    private Map<OrderKey, core.models.Order> orders;

    @Override
    public JsonElement serialize(final core.models.OrderModifier mod, Type tp, JsonSerializationContext jsonSerializationContext) {

        final JsonObject o = new JsonObject();
        o.addProperty(strings[1], mod.guid.asGUID());
        if (mod.openName != null && !mod.openName.isEmpty())
            o.addProperty(strings[4], mod.openName);
        else {
            final String safeName = mod.getNameByType(settings.takeOutSettings.nameType);
            if (safeName != null)
                o.addProperty(strings[2], safeName);
        }
        boolean resume;
        resume = true;
        int q = mod.getAmountOrBase(settings.isFastFood());
        if (q == 0) {
            resume = false;
            q = mod.getAmount(settings.isFastFood());
        }
        if (q == 0) q = 1000;
        o.addProperty(strings[0], q);

        if (mod.textColor != 536870911)
            o.addProperty(strings[5], mod.textColor);
        if (mod.bkgColor != 536870911)
            o.addProperty(strings[9], mod.bkgColor);
        if (mod.cleared || !resume)
            o.addProperty(strings[7], -1);

        try {
            if (mod.cleared || !resume) {
                o.addProperty(strings[3], strings[8]);
            } else
                o.addProperty(strings[10], OrderIdsBuilder.buildIdList(orders, settings, mod.line.getOrder(), mod.line, mod));
        } catch (Exception e) {
        }

        if (mod.revision > 1)
            o.addProperty(strings[6], mod.revision);
        return o;
    }

    public OrderModifierSerializer(Map<core.models.OrderKey, core.models.Order> orders, MainSettings settings) {
        this.settings = settings;
        this.orders = orders;
    }

    static {
        String[] decoded = new String[11];
        String encoded = "";
        int limit = 59;
        char length = '\b';
        int index = 0;
        int position = -1;
        outer:
        while (true) {
            int salt = 26;
            int start = position + 1;
            String chunk = encoded.substring(start, start + length);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int k = 0; count > k; k++) {
                    char ch = chars[k];
                    int keyIndex = k % 7;
                    chars[k] = (char) ((keyIndex != 0
                            ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 29 : 36 : 121 : 35 : 117 : 74 : 44) ^ salt
                            ^ ch);
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int next;
                if (mode != 0) {
                    decoded[index] = value;
                    position = start + length;
                    if (position < limit) {
                        length = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    limit = 14;
                    index = nextIndex;
                    next = -1;
                    length = '\u0007';
                    encoded = "";
                } else {
                    decoded[index] = value;
                    next = start + length;
                    if (next >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    length = encoded.charAt(next);
                    index = nextIndex;
                }
                salt = 32;
                start = next + 1;
                chunk = encoded.substring(start, start + length);
                mode = 0;
            }
        }
    }
}
