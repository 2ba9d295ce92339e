package core.helpers.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.enums.SortEnums;
import core.helpers.CommonHelper;
import core.models.Order;
import core.models.OrderKey;
import core.models.OrderLine;
import core.models.settings.BaseItemSettings;
import core.models.settings.MainSettings;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Класс для упаковки объектов класса Order (и Orderlines) в JSON
 */
public class OrderJsonSerializer implements JsonSerializer<Order> {
    private boolean summaryOnly = false;
    private MainSettings settings;
    private Map<OrderKey, Order> orders;
    private Pattern phonePattern;
    private Pattern tailPattern;
    private Pattern extraPattern;
    public OrderJsonSerializer(Map<OrderKey, Order> orders,MainSettings settings,boolean sumOnly) {
        super();
        this.settings = settings;
        this.summaryOnly = sumOnly;
        this.orders = orders;
        this.phonePattern= Pattern.compile(ds[21]);
        this.extraPattern=Pattern.compile(ds[32]);
        this.tailPattern=Pattern.compile(ds[34]);
    }

    @Override
    public JsonElement serialize(Order order, Type typeOfSrc, JsonSerializationContext context) {
        final String rfx = BaseDateTimeAdapter.getTag();
        JsonObject data = new JsonObject();
        //================  shortInfo ==============
        if (summaryOnly == true) {
            data.addProperty(ds[17],order.key.guid.asGUID());
            data.addProperty(ds[47], order.getFormattedNumber(settings));
            data.addProperty(ds[37], CommonHelper.LocalDateTimeToSeconds(order.sentTime));
            if (order.minDisplayNum<0) {
                data.addProperty(ds[6],ds[8]);
                if (rfx != null) data.addProperty(ds[5], CollectingState.fromValue(order.minDisplayNum).getValue());
            } else {
                data.addProperty(ds[5], CollectingState.fromValue(order.minDisplayNum).getValue());
            }
           if (settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_eq_dk_comment)) {
               String text=null;
               if (order.orderlines.size()>0) {
                   text=order.orderlines.get(0).getCourseDisplayName(settings.takeOutSettings.courseFormat);
               }
                if (text==null) text="";
                data.addProperty(ds[25],text);
               if (rfx == null) return data;
           }
            data.addProperty(ds[12],order.getTextField(settings.takeOutSettings.summaryFormat));
            if (rfx == null) return data;
        }
        data.addProperty(ds[44],order.getState(settings));
        data.addProperty(ds[14],order.key.guid.asGUID());
        data.addProperty(ds[24],order.cashgroup_ident);
        switch (settings.takeOutSettings.numberSource) {
            case BACK_GEN_3C:
            case BACK_GEN_2C: data.addProperty(ds[41],rfx == null ? order.orderSeqNum : order.backNumber);
                break;
            case BACK_GEN:  data.addProperty(ds[41],rfx == null ? order.visitNum : order.backNumber);
                break;
            default: data.addProperty(ds[41],order.backNumber);
        }

        if (settings.takeOutSettings.numberSource == SortEnums.NumberingScheme.ORDER_NAME ||
                settings.takeOutSettings.numberSource == SortEnums.NumberingScheme.SEQ_NUM) {
            String on = order.getOrderName(settings);
            if (on != null) data.addProperty(ds[3],on);
        }
        if (settings.takeOutSettings.showWaiter && order.waiterName != null)
            data.addProperty(ds[4],order.waiterName);
        if (settings.takeOutSettings.showCustomer) {
            String cn = order.getCategoryName(settings.takeOutSettings.categoryNameType);
            if (cn != null) data.addProperty(ds[31],cn);
        }
        data.addProperty(ds[18],order.categoryIdent);
        if (settings.takeOutSettings.showType) {
            String tn = order.getTypeName(settings.takeOutSettings.typeNameType);
            if (tn != null) data.addProperty(ds[26],tn);
        }
        data.addProperty(ds[40],order.unit);
        if (settings.takeOutSettings.showTable) {
            if (order.tableName != null) data.addProperty(ds[33],order.tableName);
        }
        if (this.settings.takeOutSettings.showComment ||
                settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_bk_style)) {
            String msg = null;
            if (order.comment != null && !order.comment.isEmpty()) msg=order.comment;
            if (order.unSavedComment != null && !order.unSavedComment.isEmpty()) {
                if (msg == null) {
                    msg=order.unSavedComment;
                    if (rfx != null) msg=msg+CommonHelper.separator+order.unSavedComment;
                } else {
                    msg=msg+CommonHelper.separator+order.unSavedComment;
                }
            }
            if (msg != null) {
                if (settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_bk_style)) {
                    Matcher m = phonePattern.matcher(msg);
                    String phoneNum = "";
                    while (true) {
                        if (!m.find()) {
                            phoneNum = "";
                            break;
                        }
                        phoneNum=m.group();
                        String raw = phoneNum.replace("","");
                        raw=raw.replace("","");
                        raw=raw.replace("","");
                        raw=raw.replace(" ","");
                        raw=raw.replace("","");
                        if (raw.length() == 11 || rfx != null) {
                            if (raw.startsWith(ds[19])) {
                                msg=msg.replace(phoneNum,"");
                                if (rfx == null) continue;
                            }
                            msg=msg.replace(phoneNum,"");
                            break;
                        }
                    }
                    Matcher m2 = this.extraPattern.matcher(msg);
                    String nikName="";
                    if (m2.find()) {
                        nikName=m2.group();
                        msg=msg.replace(nikName,"");
                    }
                    Matcher m3 = this.tailPattern.matcher(msg);
                    String tail="";
                    if (m3.find()) {
                        tail=m3.group();
                        msg=msg.replace(tail,"");
                    }
                    if (order.categoryIdent==1182300) {
                        nikName="";
                    }
                    data.addProperty(ds[27],phoneNum);
                    data.addProperty(ds[22],nikName);
                    data.addProperty(ds[7],tail);
                    if (rfx != null)data.addProperty(ds[36],msg);
                } else {
                    data.addProperty(ds[36],msg);
                }
            }
        }
        data.addProperty(ds[2],order.isPaid);
        if (order.price > 0) {
            String spad=String.valueOf( order.price / 100L);
            if ((order.price % 100L) > 0) {
                spad=String.format(ds[23],order.price / 100.0);
            }
            if (settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_bk_style)) {
                spad =spad+ds[43];
            }
            data.addProperty(ds[15], spad);
        }
        String fca;
        long fcv;
        BaseItemSettings fc=settings.takeOutSettings.firstItem;
        fcv = order.computeDelta(settings,settings.takeOutSettings.firstItem,null);
        if (fc.visibility == SortEnums.TimeSource.state
                && fcv == 0 && rfx == null)
            fca=SortEnums.TariffKind.none.toString();
        else fca= fc.tariffKind.toString();
        data.addProperty(ds[0],fca.toLowerCase());
        data.addProperty(ds[16],fcv);
        BaseItemSettings sc=settings.takeOutSettings.secondItem;
        String sca;
        long scv=order.computeDelta(settings,settings.takeOutSettings.secondItem,null);
        if (sc.visibility == SortEnums.TimeSource.state && scv == 0 && rfx == null)
            sca=SortEnums.TariffKind.none.toString();
        else sca= sc.tariffKind.toString();
        data.addProperty(ds[42],sca.toLowerCase());
        data.addProperty(ds[35],scv);
        BaseItemSettings tc=settings.takeOutSettings.thirdItem;
        String tca;
        long tcv=order.computeDelta(settings,settings.takeOutSettings.thirdItem,null);
        if (tc.visibility == SortEnums.TimeSource.state && tcv == 0 && rfx == null)
            tca=SortEnums.TariffKind.none.toString();
        else tca= tc.tariffKind.toString();
        data.addProperty(ds[28],tca.toLowerCase());
        data.addProperty(ds[45],tcv);
        if (order.minDisplayNum!=0) data.addProperty(ds[5],order.minDisplayNum);
        if (settings.takeOutSettings.displayStyle == AppSettingsEnums.DisplayStyle.simple) {
            data.addProperty(ds[38], order.formatPattern(settings.takeOutSettings.simpleFormat,settings));
        }
        try {
            String bigly = OrderIdsBuilder.buildIdList(this.orders,this.settings,order,null,null);
            data.addProperty(ds[11],bigly);
        } catch (Exception x) {
        }
        if (settings.serviceSettings.codeType == AppSettingsEnums.CodeType.qrCode &&
                settings.serviceSettings.codeTarget != AppSettingsEnums.CodeTarget.onlyDishes) {
            data.addProperty(ds[30],order.getPlainGuid());
        }
        if (order.routeName != null) data.addProperty(ds[13],order.routeName);
        if (order.dataVersion>1) data.addProperty(ds[10],order.dataVersion);
        data.addProperty(ds[39],order.saveVersion);
        if (order.park_num != null)
            data.addProperty(ds[1],order.park_num);
        if (settings.takeOutSettings.numberDisplay != AppSettingsEnums.NumberDisplay.none) {
            data.addProperty(ds[9], order.getFormattedNumber(settings));
        }
        if (settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_pincode)) {
            String onm=order.getGuidCode(settings);
            if (!onm.isEmpty()) {
                long pti;
                if (order.paidTime == null) {
                    pti = CommonHelper.LocalDateTimeToSeconds(order.sentTime);
                    if (rfx != null) pti = CommonHelper.LocalDateTimeToSeconds(order.paidTime);
                } else {
                    pti = CommonHelper.LocalDateTimeToSeconds(order.paidTime);
                }
                data.addProperty(ds[29],pti);
                data.addProperty(ds[46],onm);
            }
        }
        int cnt=0;
        for (int kk=0; kk<order.orderlines.size();kk++) {
            if (order.orderlines.get(kk).quantity!=0 &&
                    !order.orderlines.get(kk).copied)
                cnt++;
            if (rfx != null) break;
        }
        if (cnt > 0) {
            JsonArray arr=new JsonArray();
            data.add(ds[20],arr);
            for (OrderLine l : order.orderlines) {
                if (l.quantity == 0) continue;
                if (l.copied && rfx == null) continue;
                arr.add(context.serialize(l));
                if (rfx != null) break;
            }
        }
        return data;
    }


    static private final String[] ds;
    // декодирование строковых ключей
    static {
        String[] strings = new String[48];
        String encoded = "";
        int limit = 505;
        char len = '\r';
        int count = 0;
        int pos = -1;
        outer: while (true) {
            int key = 41;
            int start = pos + 1;
            String part = encoded.substring(start, start + len);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int length = chars.length;
                for (int ix = 0; length > ix; ix++) {
                    char ch = chars[ix];
                    int mod = ix % 7;
                    chars[ix] = (char) ((mod != 0
                            ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 56 : 78 : 114 : 11 : 44 : 30 : 80) ^ key
                            ^ ch);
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
                    limit = 16;
                    count = next;
                    end = -1;
                    len = '\u0007';
                    encoded = "";
                } else {
                    strings[count] = decoded;
                    end = start + len;
                    if (end >= limit) {
                        ds = strings;
                        break outer;
                    }
                    len = encoded.charAt(end);
                    count = next;
                }
                key = 38;
                start = end + 1;
                part = encoded.substring(start, start + len);
                stage = 0;
            }
        }
    }
}
