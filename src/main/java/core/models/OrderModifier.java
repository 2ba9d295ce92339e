package core.models;

import com.google.gson.annotations.SerializedName;

import core.References;
import core.api.basemodels.Required;
import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;
import core.models.references.Modifier;
import core.models.settings.MainSettings;
import core.rk7.models.xml.Rk7CashFormat;

import io.swagger.v3.oas.annotations.media.Schema;

public class OrderModifier {
    public transient int id;
    @Required
    @Schema(description = "Внешний GUID модификатора", required = true, type = "string")
    public transient ApiGUID guid;
    @Schema(description = "")
    public volatile int revision = 1;
    @Schema(description = "")
    public boolean cleared = false;
    @Schema(hidden = true)
    public transient boolean saveInCheck;
    public transient boolean detached = false;

    public transient int ident;
    public transient String openName;
    @Schema(description = "")
    public String name;
    public transient String altName;
    public transient String shortName;
    public transient String altShortName;
    @Schema(description = "")
    public int textColor;
    @Schema(description = "Цвет фона")
    public int bkgColor;

    @Schema(hidden = true)
    public boolean isSaved = false;// Already saved in check
    @Schema(hidden = true)
    public OrderLine line = null;// Line, where modifier is used in

    @SerializedName("quantity")
    @Required
    @Schema(description = "", required = true)
    public int quantity;
    @Schema(hidden = true)
    public int totalQuantity;
    @Schema(hidden = true)
    public int baseQuantity;
    @Schema(hidden = true)
    public int minQuantity;
    @Schema(hidden = true)
    public boolean isDefault;
    public int getAmount(boolean isTakeOut) {
        return isTakeOut ? quantity : baseQuantity;
    }

    public static OrderModifier copyOf(OrderModifier source) {
        if(source == null) return null;

        OrderModifier result = new OrderModifier();
        result.id = source.id;
        result.guid = new ApiGUID(source.guid);
        result.cleared = source.cleared;
        result.ident = source.ident;
        result.openName = source.openName;
        result.name = source.name;
        result.altName = source.altName;
        result.shortName = source.shortName;
        result.altShortName = source.altShortName;
        result.textColor = source.textColor;
        result.bkgColor = source.bkgColor;
        result.saveInCheck = source.saveInCheck;
        result.quantity = source.quantity;
        result.minQuantity = source.minQuantity;
        result.baseQuantity = source.baseQuantity;
        result.totalQuantity = source.totalQuantity;
        result.isSaved = source.isSaved;
        result.revision = source.revision;
        result.detached = source.detached;
        result.isDefault = source.isDefault;
        return result;
    }

    public OrderModifier() {}

    public int getAmountOrBase(boolean isTakeOut) {
        return isTakeOut ? quantity : baseQuantity;
    }

    public String getNameByType(AppSettingsEnums.NameType type) {
        if (type == null) type = AppSettingsEnums.NameType.name;
        switch(type) {
            case altName:
                if(altName == null || altName.isEmpty()) {
                    return name;// fallback to default name
                }
                return altName;
            case altShortName:
                if(altShortName == null || altShortName.isEmpty()) {
                    return name;// fallback to default name
                }
                return altShortName;
            case shortName:
                if(shortName == null || shortName.isEmpty()) {
                    return name;
                }
                return shortName;
            default:
                return name;
        }
    }

    public OrderModifier(Rk7CashFormat.Rk7CFDish modifier) {
        this();
        String[] fours = ApiGUID.getStrings();

        ident = modifier.id;
        openName = modifier.openName;
        if (openName != null) {
            String trueName = null;
            try {
                trueName = References.modifiers.get(modifier.id).name;
            } catch (Exception ie) {
                // keep the open name when the modifier can't be looked up
            }
            if (trueName != null && openName.equals(trueName)) {
                openName = null;
            }
        }
        guid = new ApiGUID(modifier.lineGuid);
        quantity = modifier.count * 1000;

        isSaved = modifier.isSaved;
        if (modifier.isSaved) {
            int baseCopy = baseQuantity;
            int totalCopy = totalQuantity;
            baseQuantity = quantity;
            totalQuantity = (totalCopy - baseCopy) + baseQuantity + (baseCopy - quantity);
        }
        if (totalQuantity < baseQuantity) totalQuantity = baseQuantity;

        if (minQuantity == 0) {
            minQuantity = quantity;
            if (fours == null) {
                isDefault = modifier.isDefault == 1;
                return;
            }
        }
        minQuantity = (minQuantity - quantity) + quantity;
        if (minQuantity < quantity) minQuantity = quantity;
        isDefault = modifier.isDefault == 1;
    }

    public boolean isEquivalent(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj.getClass() != getClass()) {
                return result;
            }

            OrderModifier equivalent = (OrderModifier) obj;
            if (guid.equals(equivalent.guid)) {
                boolean condition1 = true;
                if (ident != equivalent.ident) condition1 = false;
                if (condition1) {
                    String openName = this.openName;
                    boolean condition2 = false;
                    if (openName == null ? equivalent.openName == null : openName.equals(equivalent.openName)) {
                        condition2 = true;
                    }
                    if (condition2) {
                        boolean condition3 = false;
                        if (saveInCheck == equivalent.saveInCheck) condition3 = true;
                        if (condition3) {
                            boolean condition4 = false;
                            if (isSaved == equivalent.isSaved) condition4 = true;
                            if (condition4) {
                                boolean condition5 = false;
                                if (quantity == equivalent.quantity) condition5 = true;
                                if (condition5) {
                                    boolean condition6 = false;
                                    if (isDefault == equivalent.isDefault) condition6 = true;
                                    if (condition6) {
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public boolean isSameKey(Object obj) {
        boolean result = false;
        if(obj != null) {
            if (obj.getClass() != getClass()) {
                return result;
            }

            OrderModifier other = (OrderModifier) obj;
            boolean condition1 = false;
            if (this.ident == other.ident) condition1 = true;
            if (condition1) {
                boolean condition2 = false;
                if (CommonHelper.objEquals(this.openName, other.openName)) condition2 = true;
                if (condition2) {
                    boolean condition3 = false;
                    if (this.saveInCheck == other.saveInCheck) condition3 = true;
                    if (condition3) {
                        boolean condition4 = false;
                        if (this.isDefault == other.isDefault) condition4 = true;
                        if (condition4) result = true;
                    }
                }
            }
        }
        return result;
    }

    // 536870911 marks an unset color; the parent chain is walked until a set one is found
    private int resolveTextColor(int idIn, boolean recursive) {
        int borderColor = 536870911;
        String[] fours = ApiGUID.getStrings();
        Modifier parent = References.modifiers.get(idIn);
        if (parent != null) {
            boolean condition1 = true;
            if (parent.isDropped || parent.textColor == borderColor) condition1 = false;
            if (condition1) {
                borderColor = parent.textColor;
                if (fours == null) {
                    return borderColor;
                }
            }
            borderColor = resolveTextColor(parent.parent_ident, true);
        }
        return borderColor;
    }

    public void extraFill() {

        Modifier parent = References.modifiers.get(ident);
        if (parent != null) {
            name = parent.name;

            altName = parent.altName;
            shortName = parent.shortName;
            altShortName = parent.altShortName;

            textColor = parent.textColor;
            bkgColor = parent.bkgColor;
            saveInCheck = parent.saveInCheck;

            if(this.textColor == 536870911) this.textColor = resolveTextColor(ident, false);
            if(this.bkgColor == 536870911) this.bkgColor = resolveBkgColor(ident, false);
        }
    }

    public void copyFrom(OrderModifier other) {
        this.ident = other.ident;
        String[] fours = ApiGUID.getStrings();
        this.openName = other.openName;
        this.guid = new ApiGUID(other.guid);

        this.quantity = other.quantity;
        if (other.baseQuantity != 0) this.baseQuantity = other.baseQuantity;
        if (other.totalQuantity != 0) this.totalQuantity = other.totalQuantity;

        this.isSaved = this.isSaved || other.isSaved;
        if (other.isSaved) {
            int baseCopy = baseQuantity;
            int totalCopy = totalQuantity;
            baseQuantity = quantity;
            totalQuantity = (totalCopy - baseCopy) + baseQuantity + (baseCopy - quantity);
        }
        if (totalQuantity < baseQuantity) totalQuantity = baseQuantity;

        if (minQuantity == 0) {
            minQuantity = other.quantity;
            if (fours == null) {
                this.saveInCheck = other.saveInCheck;
                this.isDefault = other.isDefault;
                return;
            }
        }
        minQuantity = (minQuantity - quantity) + other.quantity;
        if (minQuantity < other.quantity) minQuantity = other.quantity;
        this.saveInCheck = other.saveInCheck;
        this.isDefault = other.isDefault;
    }

    public int getKeywordType() {
        String[] fours = ApiGUID.getStrings();
        // 1, 2 -> name contains the first or the second keyword
        // 3 -> name contains neither keyword
        // 4 -> empty name modifier
        String value;
        if (openName != null && !openName.isEmpty()) {
            value = openName;
            if (fours != null) value = name;
        } else {
            value = name;
        }
        if (value != null && !value.isEmpty()) {
            value = value.toUpperCase().trim();
            value = " " + value + " ";
            String keyword0 = keywords[0];
            if (value.contains(keyword0)) return 1;
            String keyword1 = keywords[1];
            if (value.contains(keyword1)) return 2;
            int result = 3;
            return result;
        }
        return 4;
    }

    private static final String[] keywords;
    // decode the two name keywords
    static {
        String[] decoded = new String[2];
        setFlag(70);
        int end = -1;
        char partLength = '\u0005';
        int index = 0;
        while (true) {
            int start = end + 1;
            end = partLength + start;
            final String keywordsCopy = "";
            char[] chars = keywordsCopy.substring(start, end).toCharArray();
            for (int i1 = 0, length = chars.length; length > i1; i1++) {
                char c = chars[i1];
                int xor;
                switch (i1 % 7) {
                    case 0: xor = 121; break;
                    case 1: xor = 124; break;
                    case 2: xor = 40;  break;
                    case 3: xor = 61;  break;
                    case 4: xor = 116; break;
                    case 5: xor = 41;  break;
                    default: xor = 114; break;
                }
                chars[i1] = (char) (c ^ (xor ^ 0x4b));
            }
            decoded[index++] = new String(chars).intern();
            if (end >= 14) break;
            partLength = "".charAt(end);
        }
        keywords = decoded;
    }

    public void setIdent() {
        Modifier modifier = References.modifiers.get(guid);
        if (modifier != null) ident = modifier.ident;
    }

    public boolean matches(OrderModifier o) {
        return !detached && !o.detached && (o.ident == ident);
    }

    private int resolveBkgColor(int idIn, boolean recursive) {
        int borderColor = 536870911;
        final String[] fours = ApiGUID.getStrings();
        Modifier parent = References.modifiers.get(idIn);
        if (parent != null) {
            boolean condition1 = true;
            if (parent.isDropped || parent.bkgColor == borderColor) condition1 = false;
            if (condition1) {
                borderColor = parent.bkgColor;
                if (fours == null) {
                    return borderColor;
                }
            }
            borderColor = resolveBkgColor(parent.parent_ident, true);
        }
        return borderColor;
    }

    public void reset() {
        quantity = 0;
        baseQuantity = 0;
        cleared = true;
        revision += 1;
    }

    public boolean isAllowed(MainSettings settings) {
        int amount = getAmountOrBase(settings.isFastFood());
        boolean result = amount == 0 || cleared;
        return result;
    }

    private static int flag;
    public static int getFlag() {
        return flag;
    }
    public static void setFlag(int flagIn) {
        flag = flagIn;
    }

    public static int getDefaultLimit() {
        int result = 0;
        if (getFlag() == 0) result = 20;
        return result;
    }
}
