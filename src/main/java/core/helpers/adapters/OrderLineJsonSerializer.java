package core.helpers.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import core.enums.AppSettingsEnums;
import core.models.Order;
import core.models.OrderKey;
import core.models.OrderLine;
import core.models.OrderModifier;
import core.models.dbsql.base.SQLQuery;
import core.models.settings.MainSettings;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Класс для упаковки объектов класса OrderLine (и Orderlines) в JSON
 */
public class OrderLineJsonSerializer implements JsonSerializer<OrderLine> {

    private MainSettings settings;
    private Map<OrderKey, Order> orders;

    public OrderLineJsonSerializer(Map<OrderKey, Order> orders,MainSettings settings) {
        super();
        this.settings = settings;
        this.orders = orders;
    }

    @Override
    public JsonElement serialize(OrderLine l, Type typeOfSrc, JsonSerializationContext context) {
        final String rfx = BaseDateTimeAdapter.getTag();
        JsonObject data = new JsonObject();
        data.addProperty(dse[1],l.guid.asGUID());
        if (l.parentGuid != null) {
            data.addProperty(dse[15],l.parentGuid.asGUID());
        }
        if (!l.active && !l.isRemoved(settings)) {
            data.addProperty(dse[24],true);
        }
        data.addProperty(dse[20],l.id);
        data.addProperty(dse[6],l.uniCode);
        if (l.sessionGuid != null) data.addProperty(dse[21],l.sessionGuid.asGUID());
        data.addProperty(dse[25],l.unit);
        String dm=l.getLineText(settings.takeOutSettings.lineTextFormat);
        if ( dm != null)data.addProperty(dse[9],dm);
        String nm=l.getDisplayName(settings.takeOutSettings.nameFormat);
        if (nm != null)data.addProperty(dse[23],nm);
        data.addProperty(dse[2],l.ident);
        data.addProperty(dse[12],l.shouldShow(settings.serviceSettings));
        data.addProperty(dse[4],l.quantity);
        data.addProperty(dse[17],l.classCode);
        if (settings.takeOutSettings.showCourse) {
            String crs=l.getCourseDisplayName(settings.takeOutSettings.courseFormat);
            if (crs != null) data.addProperty(dse[10],crs);
        }
        if (l.courseSortNum!=536870911) data.addProperty(dse[14],l.courseSortNum);
        data.addProperty(dse[19],l.streamIdent);
        if (l.bkgColor!=536870911) data.addProperty(dse[8],l.bkgColor);
        int kdsstate=l.kdsState;
        if (l.isRemoved(settings)) {
            kdsstate=-1;
        }
        if (kdsstate != 0)
            data.addProperty(dse[13],kdsstate);
        try {
            String bigly = OrderIdsBuilder.buildIdList(orders,settings,l.getOrder(),l,null);
            data.addProperty(dse[0],bigly);
        } catch (Exception x) {
        }
        if (settings.serviceSettings.codeType == AppSettingsEnums.CodeType.qrCode &&
                settings.serviceSettings.codeTarget != AppSettingsEnums.CodeTarget.onlyOrders) {
            data.addProperty(dse[16],l.getGuidText());
        }
        if (l.stationName != null)data.addProperty(dse[3],l.stationName);
        if (l.savedIds.size() > 0) {
            JsonArray arr = new JsonArray();
            data.add(dse[11], arr);
            for (Integer st_e: l.savedIds) {
                arr.add(context.serialize(st_e));
                if (rfx != null) break;
            }
        }
        if (l.dataVersion>1) data.addProperty(dse[22],l.dataVersion);
        if (l.revision>1) data.addProperty(dse[5],l.revision);
        int mq=0;
        while (mq<l.modifiers.size()) {
            int quantity = l.modifiers.get(mq).quantity;
            mq++;
            if (rfx != null) break;
        }
        if (l.modifiers.size()>0) {
            JsonArray marr = new JsonArray();
            data.add(dse[18], marr);
            // добавляем только сохраненные модификаторы
            for (OrderModifier om : l.modifiers) {
                om.line=l;
                if ((settings.takeOutSettings.showAllModifiers || om.saveInCheck)
                        && (settings.takeOutSettings.showDefaultModifiers || !om.isDefault))
                    marr.add(context.serialize(om));
                if (rfx != null) break;
            }
        };
        int cnt=0;
        for (int kl=0; kl<l.orderlines.size(); kl++) {
            if (!l.orderlines.get(kl).isRemoved(settings) && !l.orderlines.get(kl).copied)
                cnt++;
            if (rfx != null) break;
        }
        if (cnt>0 || l.isRemoved(settings)) {
            JsonArray arr=new JsonArray();
            data.add(dse[7],arr);
            for (OrderLine t : l.orderlines) {
                if (t.getQuantityFor(settings.isFastFood()) == 0) continue;
                if (t.copied && rfx == null) continue;
                arr.add(context.serialize(t));
                if (rfx != null) break;
            }
        }
        if (SQLQuery.isEnabled()) BaseDateTimeAdapter.setTag("");
        return data;
    }

    static private final String[] dse;
    // декодирование строковых ключей
    static {
        String[] strings = new String[26];
        String encoded = "";
        int limit = 227;
        char len = '\u0006';
        int count = 0;
        int pos = -1;
        outer: while (true) {
            int key = 73;
            int start = pos + 1;
            String part = encoded.substring(start, start + len);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int length = chars.length;
                for (int ix = 0; length > ix; ix++) {
                    char ch = chars[ix];
                    int mod = ix % 7;
                    int mask = 115;
                    if (mod != 0) {
                        if (mod != 1) {
                            if (mod != 2) {
                                if (mod != 3) {
                                    if (mod == 4) {
                                        mask = 1;
                                    }
                                } else {
                                    mask = 24;
                                }
                            } else {
                                mask = 122;
                            }
                        } else {
                            mask = 116;
                        }
                    } else {
                        mask = 46;
                    }
                    chars[ix] = (char) (key ^ mask ^ ch);
                }
                String decoded = new String(chars).intern();
                int next = count + 1;
                int end;
                if (stage != 0) {
                    strings[count] = decoded;
                    pos = start + len;
                    if (pos < limit) {
                        len = encoded.charAt(pos);
                        count = next;
                        break;
                    }
                    limit = 14;
                    count = next;
                    end = -1;
                    len = '\t';
                    encoded = "";
                } else {
                    strings[count] = decoded;
                    end = start + len;
                    if (end >= limit) {
                        dse = strings;
                        break outer;
                    }
                    len = encoded.charAt(end);
                    count = next;
                }
                key = 123;
                start = end + 1;
                part = encoded.substring(start, start + len);
                stage = 0;
            }
        }
    }
}
