package core.models;

import core.DbManager;
import core.References;
import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.dbsql.base.SQLQuery;
import core.models.references.BaseClass;
import core.models.references.Classification;
import core.models.references.MenuItem;
import core.models.references.OrderCourse;
import core.models.references.Station;
import core.models.settings.AppSettingsGroup;
import core.models.settings.MainSettings;
import core.models.settings.OrderSettings;
import core.models.settings.SettingsProfile;
import core.rk7.models.xml.Rk7CashFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import org.joda.time.LocalDateTime;

public class OrderLine {

    private static SQLQuery[] dbsqlBases;
    private static final String[] strings;
    public int bkgColor;
    private int cookMins;
    public boolean hasShIngredients;
    public transient boolean marked;
    public int classCode;
    public int menuCount;
    public transient String altName;
    public OrderLineList splitLines;
    public LocalDateTime fallbackTime;
    public String courseAltName;
    public int textColor;
    public int menuCode;
    public int variant;
    public LocalDateTime collectingTime;
    public long extraTime;
    public String className;
    public transient ApiGUID originalGuid;
    public String stationName;
    public transient int id;
    public ApiGUID sourceGuid;
    public boolean hasShRecipe;
    public transient String classAltName;
    public String name;
    public transient String shortName;
    public transient String altShortName;
    public transient ApiGUID altGuid;
    public int courseSortNum;
    public boolean hasRecipe;
    public String courseName;
    private transient Order order = null;
    private transient OrderLine parentLine = null;
    public transient Order ownerOrder = null;
    public boolean draft = false;
    public boolean delayed = false;
    public transient boolean active = true;
    public LocalDateTime savedTime;
    public transient long cachedSeconds;
    public boolean dropped;
    public transient EntryList extraState;
    public OrderLineList orderlines;
    public transient OrderItems pendingUpdates;
    public StateTimeline portions;
    public OrderModifierList modifiers;
    public ArrayList<Integer> savedIds;
    public volatile int dataVersion;
    public transient boolean copied;
    public transient ApiGUID pendingGuid;
    public volatile int revision;
    public boolean cancelled;
    public boolean isDraftSession;
    public boolean collecting;
    public boolean sent;
    public int sortIndex;
    public transient int ident;
    public transient ApiGUID guid;
    public transient ApiGUID dishGuid;
    public transient ApiGUID parentGuid;
    public int uniCode;
    public transient ApiGUID sessionGuid;
    public int unit;
    public int quantity;
    public int kdsState;
    public int oldQuantity;
    public boolean isSaved;
    public int lastQuantity;
    public int savedQuantity;
    public transient int streamIdent;
    public int course_ident;
    public LocalDateTime readyAt;
    public transient LocalDateTime remindTime;
    public boolean hasReadyTime;
    public LocalDateTime startServiceTime;

    // decodes the string table
    static {
        String[] decoded = new String[6];
        setDbsqlBases((SQLQuery[]) null);
        String encoded = "";
        int limit = 53;
        char chunkLength = '\u0006';
        int position = -1;
        int index = 0;
        outer:
        while (true) {
            int key = 76;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int charIndex = 0; length > charIndex; charIndex++) {
                    char ch = chars[charIndex];
                    int slot = charIndex % 7;
                    int mask = 4;
                    if (slot != 0) {
                        if (slot != 1) {
                            if (slot != 2) {
                                if (slot != 3) {
                                    mask = slot != 4 ? slot != 5 ? 39 : 91 : 92;
                                }
                            } else {
                                mask = 60;
                            }
                        } else {
                            mask = 102;
                        }
                    } else {
                        mask = 127;
                    }
                    chars[charIndex] = (char) (key ^ mask ^ ch);
                }
                String value = new String(chars).intern();
                int next = index + 1;
                int end;
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + chunkLength;
                    if (position < limit) {
                        chunkLength = encoded.charAt(position);
                        index = next;
                        break;
                    }
                    limit = 14;
                    encoded = "";
                    chunkLength = '\u0006';
                    index = next;
                    end = -1;
                } else {
                    decoded[index] = value;
                    end = start + chunkLength;
                    if (end >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(end);
                    index = next;
                }
                key = 78;
                start = end + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

    public OrderLine(Rk7CashFormat.Rk7CFDish dish, Rk7CashFormat.Rk7CFSession session, Rk7CashFormat userData, String parentLineGuid, int portionCount) {
        this((Order) null);
        int saveIndex = 0;
        String[] parm;

        this.ident = dish.id;
        this.guid = new ApiGUID(dish.lineGuid);
        this.dishGuid = new ApiGUID(dish.guid);
        this.parentGuid = ApiGUID.createFrom(parentLineGuid);
        parm = ApiGUID.getStrings();
        this.uniCode = session.uni;
        this.sessionGuid = new ApiGUID(session.lineGuid);
        this.unit = session.station.code;
        this.quantity = dish.quantity;
        this.cancelled = false;
        this.sent = false;
        this.kdsState = CollectingState.parseState(dish.kdsstate);
        this.isDraftSession = session.isDraft == 2 || session.isDraft == 3;
        if (this.quantity == 0 && dish.count > 0) {
            this.quantity = (dish.count * portionCount * 1000);
        }
        this.oldQuantity = dish.quantity;
        this.isSaved = dish.isSaved;
        if (this.isSaved) {
            this.lastQuantity = this.savedQuantity;
            this.savedQuantity = this.quantity;
        }
        MenuItem menuItem = References.menu.get(ident);
        if (menuItem == null) {
            this.streamIdent = 0;
            Log.error(strings[2]);
            if (parm != null) {
                this.streamIdent = menuItem.stream_ident;
            }
        } else {
            this.streamIdent = menuItem.stream_ident;
        }
        if (session.course != null) {
            this.course_ident = session.course.id;
            if (parm != null) {
                this.course_ident = 0;
            }
        } else {
            this.course_ident = 0;
        }
        remindBlock:
        {
            if (session.getRemindTime() == null) {
                this.readyAt = null;
                this.remindTime = session.getStartService();
                if (userData == null) {
                    break remindBlock;
                }
                if (userData.getDateTime() != null && this.course_ident != 0) {
                    this.readyAt = this.remindTime.plusMinutes(session.cookMins);
                    OrderCourse orderCourse = References.orderCourses.get(this.course_ident);
                    if (orderCourse != null) {
                        if (orderCourse.isManually && orderCourse.isDelayCooking && !orderCourse.isAllowTimes && orderCourse.timeShiftSeconds == 0) {
                            this.readyAt = null;
                        } else if (orderCourse.isDraft) {
                            this.readyAt = null;
                        }
                    }
                }
                if (parm == null) {
                    break remindBlock;
                }
            }
            this.remindTime = session.getRemindTime();
            if (dish.saved_time != null && this.remindTime.isBefore(dish.saved_time)) {
                this.readyAt = dish.saved_time.plusMinutes(session.cookMins);
                if (parm != null) {
                    this.readyAt = session.getRemindTime().plusMinutes(session.cookMins);
                }
            } else {
                this.readyAt = session.getRemindTime().plusMinutes(session.cookMins);
            }
        }
        this.hasReadyTime = !(session.getReadyTime() == null && session.getRemindTime() == null);
        this.startServiceTime = session.getStartService();
        if (dish.dishes != null) {
            do {
                if (saveIndex >= dish.dishes.size()) {
                    break;
                }
                OrderLine subLine = new OrderLine(dish.dishes.get(saveIndex), session, userData, dish.lineGuid, this.quantity / 1000);
                this.orderlines.addLine(subLine);
                saveIndex++;

            } while (parm == null);
        }
        if (dish.modifiers == null) {
            return;
        }
        int subItemIndex = 0;
        do {
            if (subItemIndex >= dish.modifiers.size()) {
                break;
            }
            OrderModifier modifier = new OrderModifier(dish.modifiers.get(subItemIndex));
            this.modifiers.add(modifier);
            subItemIndex++;
        } while (parm == null);
    }

    public static OrderLine copyWithSplits(OrderLine src) {
        String[] guids;
        guids = ApiGUID.getStrings();

        OrderLine line = copyOf(src);
        for (int i = 0; i < src.portions.size(); i++) {
            TimestampedRef s = new TimestampedRef(src.portions.get(i));
            line.portions.add(s);
            if (guids != null) {
                break;
            }
        }

        return line;
    }

    public boolean matchesLine(MainSettings mainSettings, Object changedLineObject) {
        boolean flag;
        String[] guids;
        guids = ApiGUID.getStrings();
        AppSettingsEnums.GroupMode mode = mainSettings.serviceSettings.byMode;
        AppSettingsEnums.GroupingMode displayMode = mainSettings.takeOutSettings.displayMode;
        if (changedLineObject == null) {
            return false;
        }
        if (changedLineObject.getClass() != this.getClass()) {
            return false;
        }
        OrderLine changedLine = (OrderLine) changedLineObject;
        if (this.orderlines.size() != changedLine.orderlines.size()) {
            return false;
        }
        boolean sameSaved = !(mainSettings.showOrderSettings.sortMode != AppSettingsEnums.SortMode.fastfood && this.isSaved != changedLine.isSaved);
        boolean sameBasics = this.ident == changedLine.ident && this.streamIdent == changedLine.streamIdent
                && this.cookMins == changedLine.cookMins
                && sameSaved
                && this.isDraftSession == changedLine.isDraftSession;
        if (!sameBasics) {
            return false;
        }
        if ((!mainSettings.isTakeOutEnabled())
                && (displayMode == AppSettingsEnums.GroupingMode.byPackage
                || displayMode == AppSettingsEnums.GroupingMode.byPackageAndClassification
                || mode == AppSettingsEnums.GroupMode.byPacket
                || mode == AppSettingsEnums.GroupMode.byPacketAndClassification)
                && !CommonHelper.objEquals(this.sessionGuid, changedLine.sessionGuid)) {
            return false;
        }
        for (int i = 0; i < orderlines.size(); i++) {
            flag = false;
            for (int j = 0; j < changedLine.orderlines.size(); j++) {
                if (orderlines.get(i).ident == changedLine.orderlines.get(j).ident && orderlines.get(i).matchesLine(mainSettings, changedLine.orderlines.get(j))) {
                    flag = true;
                    if (guids == null) {
                        break;
                    }
                }
                if (guids != null) {
                    break;
                }
            }
            if (!flag) {
                return false;
            }
            if (guids != null) {
                break;
            }
        }
        if (mainSettings.takeOutSettings.getHiddenIds().contains(streamIdent)) {
            return true;
        }
        if (modifiers.size() != changedLine.modifiers.size()) {
            return false;
        }
        for (int i = 0; i < modifiers.size(); i++) {
            flag = false;
            for (int j = 0; j < changedLine.modifiers.size(); j++) {
                if (modifiers.get(i).ident == changedLine.modifiers.get(j).ident && modifiers.get(i).isSameKey(changedLine.modifiers.get(j))) {
                    flag = true;
                    if (guids == null) {
                        break;
                    }
                }
                if (guids != null) {
                    break;
                }
            }
            if (!flag) {
                return false;
            }
            if (guids != null) {
                return true;
            }
        }
        return true;
    }

    public OrderLine(Order order) {

        this.ownerOrder = order;
        this.savedTime = null;
        this.cachedSeconds = 0;
        this.dropped = false;
        this.extraState = new EntryList();
        this.order = order;
        this.orderlines = new OrderLineList(this.order, this);
        this.pendingUpdates = new OrderItems();
        this.modifiers = new OrderModifierList();
        this.portions = new StateTimeline();
        this.savedIds = new ArrayList<>();
        this.dataVersion = 1;
        this.copied = false;
        this.pendingGuid = null;
        this.revision = 1;
        this.cancelled = false;
        this.isDraftSession = false;
        this.collecting = false;
        this.sent = false;
        this.sortIndex = 0;
    }

    public void copyFrom(LocalDateTime dateTime, OrderLine sourceLine, boolean z) {
        String[] guids;

        this.ident = sourceLine.ident;
        this.guid = new ApiGUID(sourceLine.guid);
        this.parentGuid = ApiGUID.createFrom(sourceLine.parentGuid);
        this.uniCode = sourceLine.uniCode;
        this.sessionGuid = new ApiGUID(sourceLine.sessionGuid);
        guids = ApiGUID.getStrings();
        this.sourceGuid = sourceLine.sourceGuid;
        this.unit = sourceLine.unit;
        this.quantity = sourceLine.quantity;
        this.dropped = sourceLine.dropped;
        this.readyAt = sourceLine.readyAt;
        this.hasReadyTime = sourceLine.hasReadyTime;
        if (!z) {
            this.cancelled = sourceLine.cancelled;
            this.sent = sourceLine.sent;
            this.altGuid = sourceLine.altGuid;
        }
        this.isDraftSession = sourceLine.isDraftSession;
        if (z) {
            if (!this.isSaved && sourceLine.isSaved) {
                this.savedTime = dateTime;
                if (guids != null) {
                    this.savedTime = sourceLine.savedTime;
                }
            }
        } else {
            this.savedTime = sourceLine.savedTime;
        }
        this.isSaved = this.isSaved || sourceLine.isSaved;
        if (z) {
            if (sourceLine.isSaved) {
                this.lastQuantity = sourceLine.quantity + (this.lastQuantity - this.savedQuantity) + (this.savedQuantity - sourceLine.quantity);
                this.savedQuantity = sourceLine.quantity;
            }
            if (this.lastQuantity < this.savedQuantity) {
                this.lastQuantity = this.savedQuantity;
                if (guids != null) {
                    this.lastQuantity = sourceLine.lastQuantity;
                    this.savedQuantity = sourceLine.savedQuantity;
                }
            }
        } else {
            this.lastQuantity = sourceLine.lastQuantity;
            this.savedQuantity = sourceLine.savedQuantity;
        }
        if (!z) {
            this.collectingTime = sourceLine.collectingTime;
            this.collecting = sourceLine.collecting;
            this.hasRecipe = sourceLine.hasRecipe;
            this.hasShRecipe = sourceLine.hasShRecipe;
            this.hasShIngredients = sourceLine.hasShIngredients;
        }
        this.startServiceTime = sourceLine.startServiceTime;
        this.courseSortNum = sourceLine.courseSortNum;
        this.courseName = sourceLine.courseName;
        this.courseAltName = sourceLine.courseAltName;
        this.course_ident = sourceLine.course_ident;
        this.streamIdent = sourceLine.streamIdent;
        this.remindTime = sourceLine.remindTime;

        if (z) {
            if (this.oldQuantity == 0) {
                this.oldQuantity = sourceLine.quantity;
                if (guids == null) {
                    this.variant = sourceLine.variant;
                    this.kdsState = sourceLine.kdsState;
                    this.sortIndex = sourceLine.sortIndex;
                    return;
                }
            }
            this.oldQuantity = this.oldQuantity - this.quantity + sourceLine.quantity + (this.quantity - sourceLine.quantity);
            if (this.oldQuantity < sourceLine.quantity) {
                this.oldQuantity = sourceLine.quantity;
                if (guids != null) {
                    this.oldQuantity = sourceLine.oldQuantity;
                }
            }
        } else {
            this.oldQuantity = sourceLine.oldQuantity;
        }
        this.variant = sourceLine.variant;
        this.kdsState = sourceLine.kdsState;
        this.sortIndex = sourceLine.sortIndex;
    }

    public int pendingStatus(MainSettings mainSettings, Order order, boolean z) {
        String[] guids;

        guids = ApiGUID.getStrings();
        final int NO_STATUS = CollectingState.removed.getValue();
        int status = NO_STATUS;
        if (this.splitLines != null && this.splitLines.size() > 0) {
            for (OrderLine splitLine : this.splitLines) {
                OrderLine otherLine = this.ownerOrder.findLine(splitLine.getCurrentGuid());
                if (otherLine != null && !otherLine.isRemoved(mainSettings)) {
                    boolean checkMin = true;
                    if (z && (otherLine.collecting || otherLine.kdsState == CollectingState.collecting.getValue())) {
                        if (status == NO_STATUS) {
                            status = CollectingState.collecting.getValue();
                            checkMin = guids != null;
                        } else {
                            checkMin = false;
                        }
                    }
                    if (checkMin && (status == NO_STATUS || otherLine.kdsState < status)) {
                        status = otherLine.kdsState;
                    }
                }
                if (guids != null) {
                    break;
                }
            }
            if (guids == null) {
                return status;
            }
        }
        OrderLine currentline = this.ownerOrder.findLine(getCurrentGuid());
        if (currentline == null) {
            return status;
        }
        if (currentline.isRemoved(mainSettings)) {
            return CollectingState.removed.getValue();
        }
        return (!z || !currentline.collecting) ? currentline.kdsState : CollectingState.collecting.getValue();
    }

    public int remainingQuantity(MainSettings mainSettings, ApiGUID portionGuid) {

        String[] guids;
        guids = ApiGUID.getStrings();
        //Определимся какое из значений Quantity мы будем использовать в формуле
        int q;
        int sq;
        if (mainSettings.showOrderSettings.sortMode == AppSettingsEnums.SortMode.fastfood) {
            q = this.oldQuantity;
            sq = this.quantity;
        } else {
            q = this.lastQuantity;
            sq = this.savedQuantity;
        }
        int resultValue = q - sq;
        if (resultValue > 0) {
            int mirror = 0;
            // берём количество первой порции с этим guid и kind == -1
            for (int i = 0; i < portions.size(); i++) {
                TimestampedRef portion = portions.get(i);
                if (CommonHelper.objEquals(portion.guid, portionGuid) && portion.kind == -1) {
                    mirror += portion.count;
                    if (guids == null) {
                        break;
                    }
                }
                if (guids != null) {
                    break;
                }
            }

            //Если такая порция нашлась, то вычитаем из результата
            if (mirror != 0) {
                resultValue -= mirror;
            }

            //Если количество стало меньше нуля, то обнуляем
            if (resultValue < 0) {
                resultValue = 0;
            }
        }
        return resultValue;
    }

    public void mergeFrom(MainSettings mainSettings, OrderLine orderLine, boolean shouldTrace) {
        String[] guids;
        guids = ApiGUID.getStrings();

        if (shouldTrace) {
            if (this.splitLines == null) {
                this.splitLines = new OrderLineList(this.order, this.parentLine);
                OrderLine backupLine = copyWithSplits(this);
                this.splitLines.addLine(backupLine);
            }
            this.splitLines.addLine(orderLine);
        }
        this.quantity += orderLine.quantity;
        this.oldQuantity += orderLine.oldQuantity;
        this.savedQuantity += orderLine.savedQuantity;
        this.lastQuantity += orderLine.lastQuantity;
        if (this.kdsState > orderLine.kdsState && orderLine.kdsState >= 0) {
            this.kdsState = orderLine.kdsState;
        }

        if (this.readyAt != null) {
            if (orderLine.readyAt != null && orderLine.readyAt.isAfter(this.readyAt)) {
                this.readyAt = orderLine.readyAt;
            }
        } else {
            this.readyAt = orderLine.readyAt;
        }
        if (this.savedTime != null) {
            if (orderLine.savedTime != null && orderLine.savedTime.isAfter(this.savedTime)) {
                this.savedTime = orderLine.savedTime;
            }
        } else {
            this.savedTime = orderLine.savedTime;
        }
        this.hasReadyTime = this.hasReadyTime || orderLine.hasReadyTime;

        if (this.startServiceTime != null) {
            if (orderLine.startServiceTime != null && orderLine.startServiceTime.isAfter(this.startServiceTime)) {
                this.startServiceTime = orderLine.startServiceTime;
            }
        } else {
            this.startServiceTime = orderLine.startServiceTime;
        }
        for (int subLineIndex = 0; subLineIndex < orderLine.orderlines.size(); subLineIndex++) {
            for (int j = 0; j < this.orderlines.size(); j++) {
                if (this.orderlines.get(j).ident == orderLine.orderlines.get(subLineIndex).ident) {
                    this.orderlines.get(j).mergeFrom(mainSettings, orderLine.orderlines.get(subLineIndex), true);
                }
                if (guids != null) {
                    break;
                }
            }
            if (guids != null) {
                break;
            }
        }
        this.portions.mergeFrom(orderLine.portions);
        if (!mainSettings.takeOutSettings.getHiddenIds().contains(this.streamIdent) && !mainSettings.takeOutSettings.groupModifiers) {
            return;
        }
        if (orderLine.isRemoved(mainSettings)) {
            return;
        }
        for (int modifierIndex = 0; modifierIndex < orderLine.modifiers.size(); modifierIndex++) {
            OrderModifier refItem = orderLine.modifiers.get(modifierIndex);
            int isFound = 0;
            for (int j = 0; j < this.modifiers.size(); j++) {
                OrderModifier o = this.modifiers.get(j);
                if (o.isSameKey(refItem)) {
                    o.quantity += refItem.quantity;
                    o.minQuantity += refItem.minQuantity;
                    o.baseQuantity += refItem.baseQuantity;
                    o.totalQuantity += refItem.totalQuantity;
                    isFound = 1;
                    if (guids == null) {
                        break;
                    }
                }
                if (guids != null) {
                    break;
                }
            }
            if (isFound == 0) {
                OrderModifier modifier1 = OrderModifier.copyOf(refItem);
                this.modifiers.add(modifier1);
            }
            if (guids != null) {
                return;
            }
        }
    }

    public void reSetIsPostponed_kludge() {
        String[] guids;
        guids = ApiGUID.getStrings();

        OrderCourse course;
        if (this.course_ident > 0) {
            course = References.orderCourses.get(this.course_ident);
        } else {
            course = null;
        }
        if (course != null) {
            this.draft = course.isDraft;
            this.delayed = course.isDelayCooking;
            this.courseSortNum = course.sortNum;
            this.courseName = course.name;
            this.courseAltName = course.altName;
            if (course.isDelayCooking || course.isManually && course.timeShiftSeconds != 0) {
                this.delayed = true;
            }
            if (course.isDelayCooking && !this.hasReadyTime) {
                this.readyAt = null;
            }
            if (this.readyAt == null) {
                return;
            }
            this.delayed = true;
            if (guids == null) {
                return;
            }
        }
        this.draft = false;
        this.delayed = false;
        this.courseSortNum = 0;

        if (this.readyAt != null && this.readyAt.isAfter(References.getCurrentDateTime())) {
            this.delayed = true;
        }
        this.courseName = null;
        this.courseAltName = null;
    }

    public String getDisplayName(AppSettingsEnums.NameType nameType) {
        if (nameType == null) {
            nameType = AppSettingsEnums.NameType.name;
        }
        switch (nameType) {
            case altName:
                if (this.altName == null || this.altName.isEmpty()) {
                    return this.name;
                }
                return this.altName;
            case altShortName:
                if (this.altShortName == null || this.altShortName.isEmpty()) {
                    return this.name;
                }
                return this.altShortName;
            case shortName:
                if (this.shortName == null || this.shortName.isEmpty()) {
                    return this.name;
                }
                return this.shortName;
            default:
                return this.name;
        }
    }

    public static OrderLine deepCopy(OrderLine srcLine) {
        String[] guids = ApiGUID.getStrings();
        OrderLine copiedItem = copyOf(srcLine);
        for (int i = 0; i < srcLine.modifiers.size(); i++) {
            OrderModifier srcModifier = srcLine.modifiers.get(i);
            OrderModifier newModifier = new OrderModifier();
            newModifier.copyFrom(srcModifier);
            newModifier.extraFill();
            newModifier.id = srcModifier.id;
            newModifier.revision = srcModifier.revision;
            copiedItem.modifiers.add(newModifier);
            if (guids != null) {
                break;
            }
        }
        for (int i2 = 0; i2 < srcLine.portions.size(); i2++) {
            TimestampedRef portionItem = new TimestampedRef(srcLine.portions.get(i2));
            copiedItem.portions.add(portionItem);
            if (guids != null) {
                break;
            }
        }
        for (int i3 = 0; i3 < srcLine.orderlines.size(); i3++) {
            OrderLine subItem = deepCopy(srcLine.orderlines.get(i3));
            copiedItem.orderlines.addLine(subItem);
            if (guids != null) {
                break;
            }
        }
        return copiedItem;
    }

    public void extraFill() {
        /*Получение блюда из справочника меню*/
        MenuItem menuItem = References.menu.get(this.ident);
        if (menuItem != null) {
            this.name = menuItem.name;
            this.altName = menuItem.altName;
            this.shortName = menuItem.shortName;
            this.altShortName = menuItem.altShortName;
            this.textColor = menuItem.textColor;
            this.bkgColor = menuItem.bkgColor;
            this.cookMins = menuItem.cookMins;
            this.dishGuid = menuItem.guid;
            this.menuCode = menuItem.code;

            if (streamIdent == 0) {
                streamIdent = menuItem.stream_ident;
            }

            /*Цвета RK7*/
            if (this.bkgColor == 536870911) {
                this.bkgColor = resolveBkgColor(menuItem, false, this.streamIdent);
            }
            if (this.textColor == 536870911) {
                this.textColor = resolveTextColor(menuItem, false, this.streamIdent);
            }
            this.hasRecipe = menuItem.hasRecipe();
            this.hasShRecipe = menuItem.hasShRecipe;
            this.hasShIngredients = menuItem.hasShIngredients;
        }
        this.reSetIsPostponed_kludge();
        //получаем из References.classifications
        Classification classification = References.classifications.get(this.streamIdent);
        if (classification != null) {
            this.classCode = classification.code;
            this.className = classification.name;
            this.classAltName = classification.altName;
        }
    }

    public static OrderLine copyOf(OrderLine srcLine) {
        OrderLine newLine = new OrderLine(srcLine.order);
        newLine.ownerOrder = srcLine.ownerOrder;
        newLine.id = srcLine.id;
        newLine.ident = srcLine.ident;
        newLine.guid = new ApiGUID(srcLine.guid);

        newLine.altGuid = srcLine.altGuid;
        newLine.parentGuid = srcLine.parentGuid;
        newLine.copied = srcLine.copied;
        newLine.uniCode = srcLine.uniCode;
        newLine.sessionGuid = srcLine.sessionGuid;
        newLine.unit = srcLine.unit;
        newLine.name = srcLine.name;
        newLine.altName = srcLine.altName;
        newLine.shortName = srcLine.shortName;
        newLine.altShortName = srcLine.altShortName;
        newLine.quantity = srcLine.quantity;
        String[] guidarray = ApiGUID.getStrings();
        newLine.oldQuantity = srcLine.oldQuantity;
        newLine.savedQuantity = srcLine.savedQuantity;
        newLine.lastQuantity = srcLine.lastQuantity;
        newLine.isSaved = srcLine.isSaved;
        newLine.savedTime = srcLine.savedTime;
        newLine.classCode = srcLine.classCode;
        newLine.streamIdent = srcLine.streamIdent;
        newLine.className = srcLine.className;
        newLine.classAltName = srcLine.classAltName;
        newLine.textColor = srcLine.textColor;
        newLine.bkgColor = srcLine.bkgColor;
        newLine.remindTime = srcLine.remindTime;
        newLine.extraTime = srcLine.extraTime;
        newLine.cookMins = srcLine.cookMins;
        newLine.dishGuid = srcLine.dishGuid;
        newLine.kdsState = srcLine.kdsState;
        newLine.stationName = srcLine.stationName;
        newLine.dataVersion = srcLine.dataVersion;
        newLine.marked = srcLine.marked;
        newLine.menuCode = srcLine.menuCode;
        newLine.course_ident = srcLine.course_ident;
        newLine.readyAt = srcLine.readyAt;
        newLine.startServiceTime = srcLine.startServiceTime;
        newLine.courseSortNum = srcLine.courseSortNum;
        newLine.courseName = srcLine.courseName;
        newLine.courseAltName = srcLine.courseAltName;
        newLine.draft = srcLine.draft;
        newLine.delayed = srcLine.delayed;
        newLine.hasReadyTime = srcLine.hasReadyTime;
        newLine.cancelled = srcLine.cancelled;
        newLine.isDraftSession = srcLine.isDraftSession;
        newLine.dropped = srcLine.dropped;
        newLine.collecting = srcLine.collecting;
        newLine.collectingTime = srcLine.collectingTime;
        newLine.hasRecipe = srcLine.hasRecipe;
        newLine.variant = srcLine.variant;
        newLine.hasShRecipe = srcLine.hasShRecipe;
        newLine.hasShIngredients = srcLine.hasShIngredients;
        newLine.sourceGuid = srcLine.sourceGuid;
        newLine.sent = srcLine.sent;
        newLine.sortIndex = srcLine.sortIndex;

        if (guidarray != null) {
            SQLQuery.setEnabled(!SQLQuery.isEnabled());
        }

        /*порции здесь не копируются*/
        return newLine;
    }

    public boolean equalsDeep(Object other, boolean z) {
        boolean flag;
        String[] guids;
        guids = ApiGUID.getStrings();

        if (other == null) {
            return false;
        }
        if (other.getClass() != getClass()) {
            return false;
        }
        OrderLine otherLine = (OrderLine) other;
        if (orderlines.size() != otherLine.orderlines.size()) {
            return false;
        }
        if (modifiers.size() != otherLine.modifiers.size()) {
            return false;
        }
        if (!(guid.equals(otherLine.guid) && ident == otherLine.ident && dropped == otherLine.dropped)) {
            return false;
        }
        if (!((parentGuid == null ? otherLine.parentGuid == null : parentGuid.equals(otherLine.parentGuid)) && uniCode == otherLine.uniCode)) {
            return false;
        }
        if (!(sessionGuid == null ? otherLine.sessionGuid == null : sessionGuid.equals(otherLine.sessionGuid))) {
            return false;
        }
        if (!(quantity == otherLine.quantity && streamIdent == otherLine.streamIdent && cookMins == otherLine.cookMins && unit == otherLine.unit)) {
            return false;
        }
        if (!((this.isSaved == otherLine.isSaved) && course_ident == otherLine.course_ident
                && ((!otherLine.isSaved) || otherLine.quantity == savedQuantity) & CommonHelper.objEquals(startServiceTime, otherLine.startServiceTime)
                && CommonHelper.objEquals(readyAt, otherLine.readyAt) && CommonHelper.objEquals(hasReadyTime, otherLine.hasReadyTime)
                && CommonHelper.objEquals(remindTime, otherLine.remindTime) && variant == otherLine.variant)) {
            return false;
        }
        for (int i = 0; i < orderlines.size(); i++) {
            flag = false;
            for (int i2 = 0; i2 < otherLine.orderlines.size(); i2++) {
                if (orderlines.get(i).guid.equals(otherLine.orderlines.get(i2).guid)) {
                    if (!orderlines.get(i).equalsDeep(otherLine.orderlines.get(i2), z)) {
                        return false;
                    }
                    flag = true;
                    if (guids == null) {
                        break;
                    }
                }
                if (guids != null) {
                    break;
                }
            }
            if (!flag) {
                return false;
            }
            if (guids != null) {
                break;
            }
        }
        for (int i3 = 0; i3 < modifiers.size(); i3++) {
            flag = false;
            for (int i4 = 0; i4 < otherLine.modifiers.size(); i4++) {
                if (modifiers.get(i3).guid.equals(otherLine.modifiers.get(i4).guid)) {
                    if (!modifiers.get(i3).isEquivalent(otherLine.modifiers.get(i4))) {
                        return false;
                    }
                    flag = true;
                    if (guids == null) {
                        break;
                    }
                }
                if (guids != null) {
                    break;
                }
            }
            if (!flag) {
                return false;
            }
            if (guids != null) {
                return true;
            }
        }
        return true;
    }

    public boolean hasSubLines() {
        return this.orderlines != null && this.orderlines.size() > 0;
    }

    public OrderModifier findMatchingModifier(OrderModifier orderModifier) {
        String[] guids;
        guids = ApiGUID.getStrings();
        for (int i = 0; i < this.modifiers.size(); i++) {
            OrderModifier modifier = this.modifiers.get(i);
            if (modifier.matches(orderModifier)) {
                modifier.detached = true;
                return modifier;
            }
            if (guids != null) {
                return null;
            }
        }
        return null;
    }

    /* Получение "свежей" версии строки,
     */
    public OrderLine findSourceLine(ApiGUID sourceGuid) {
        if (this.quantity > 0) {
            OrderLine sourceline = this.ownerOrder.findLine(getCurrentGuid());
            if (sourceline != null && !sourceline.pendingUpdates.hasItemWithGuid(sourceGuid)) {
                return sourceline;
            }
        }
        return null;
    }

    public boolean setActive(boolean active) {
        if (this.active == active) {
            return false;
        }
        this.active = active;
        return true;
    }

    public void updateStation() {
        this.kdsState = this.portions.stateWhoseSumMatches(this.quantity);
        if (this.collecting && this.kdsState == 3) {
            this.kdsState = this.portions.previousStateWithCount(this.quantity);
        }
        ApiGUID guidState = this.portions.guidOfLatestState(this.kdsState);
        if (guidState != null) {
            Station station = References.stations.get(guidState);
            if (station != null) {
                this.stationName = station.name;
            }
        }
    }

    public boolean isAvailable(boolean z) {
        if (z) {
            return (!this.isDraftSession && !this.draft);
        }
        return true;
    }

    public boolean hasNoQuantity(boolean z) {
        return getQuantityFor(z) == 0 && getDelta(z) == 0;
    }

    public int getQuantityFor(boolean z) {
        if (z) {
            return this.quantity;
        }
        return this.savedQuantity;
    }

    public int getCookMins() {
        String[] guidarray;
        guidarray = ApiGUID.getStrings();

        if (this.cookMins != 0 || this.orderlines.size() <= 0) {
            return this.cookMins;
        }
        int timer = -1;
        for (OrderLine ol : this.orderlines) {
            if (ol.cookMins < timer || timer < 0) {
                timer = ol.cookMins;
            }
            if (guidarray != null) {
                return timer;
            }
        }
        return timer;
    }

    public boolean markRemoved(int dbid, DbManager dbManager) {
        this.dataVersion++;
        this.cancelled = true;
        this.quantity = 0;
        this.savedQuantity = 0;
        dbManager.updateOrderLine(dbid, this, false);
        return true;
    }

    public boolean shouldPrint(MainSettings mainSettings, Set<Integer> set) {
        boolean isPrint;
        String[] guids;
        guids = ApiGUID.getStrings();

        int i = 0;
        if (mainSettings.serviceSettings.cashMode) {
            if (this.portions.size() > 0) {
                isPrint = false;
                while (i < this.portions.size()) {
                    if (this.portions.get(i).kind >= mainSettings.showOrderSettings.printState.getValue()) {
                        return true;
                    }
                    if (set.contains(this.streamIdent) && this.portions.get(i).kind >= mainSettings.showOrderSettings.groupPrintState.getValue()) {
                        return true;
                    }
                    if (this.portions.get(i).kind < 0) {
                        isPrint = true;
                    }
                    i++;
                    if (guids != null) {
                        break;
                    }
                }
            } else {
                isPrint = true;
            }
        } else if (isRemoved(mainSettings) || this.kdsState >= mainSettings.showOrderSettings.printState.getValue()) {
            isPrint = true;
        } else if (!set.contains(Integer.valueOf(this.streamIdent)) || this.kdsState > mainSettings.showOrderSettings.groupPrintState.getValue()) {
            isPrint = false;
        } else {
            isPrint = true;
        }
        return isPrint;
    }

    private <T> int resolveBkgColor(T itemObj, boolean z, int i) {
        int bkgColor;
        String[] guids;
        guids = ApiGUID.getStrings();

        if (itemObj == null) {
            return 536870911;
        }
        BaseClass baseClassItem = (BaseClass) itemObj;
        if (!baseClassItem.isDropped && baseClassItem.bkgColor != 536870911) {
            bkgColor = baseClassItem.bkgColor;
            if (guids != null) {
                bkgColor = resolveBkgColor(getParentItem(baseClassItem), true, i);
            }
        } else {
            bkgColor = resolveBkgColor(getParentItem(baseClassItem), true, i);
        }
        if (!z && bkgColor == 536870911 && itemObj.getClass() == MenuItem.class) {
            int code = this.streamIdent;
            if (code == 0) {
                code = i;
            }
            Classification classes = References.classifications.get(code);
            bkgColor = resolveBkgColor(getParentItem((BaseClass) classes), false, code);
        }
        return bkgColor;
    }

    public void pushUpdate(Order order, int i, int i2, ApiGUID[] extraGuids, int[] values, OrderExtra.Kind extraType) {
        String[] guids;

        guids = ApiGUID.getStrings();
        if (this.ownerOrder == null) {
            Log.debug(strings[4]);
            return;
        }
        OrderExtra newextra = new OrderExtra();
        newextra.setGuids(extraGuids);
        newextra.setValues(values);
        newextra.kind = extraType.toCode();
        newextra.orderId = this.ownerOrder.id;
        newextra.lineId = i2;

        this.ownerOrder.dbManager.startUpdateOrder();
        try {
            // If there were split lines - process all of them
            if (this.splitLines != null && this.splitLines.size() > 0) {
                for (OrderLine nextLine : this.splitLines) {
                    OrderLine currentLine = this.ownerOrder.findLine(nextLine.getCurrentGuid());
                    if (!currentLine.pendingUpdates.hasMatchingItem(i, i, extraType, extraGuids, values)) {
                        newextra.lineId = currentLine.id;
                        currentLine.pendingUpdates.add(newextra);
                        currentLine.pendingUpdates.addItemWithGuids(this.ownerOrder, currentLine.id, extraType, extraGuids, values, true, false);
                    }
                    if (guids != null) {
                        break;
                    }
                }
                if (guids == null) {
                    return;
                }
            }
            // Otherwise process the main line
            OrderLine currentLine = this.ownerOrder.findLine(getCurrentGuid());
            newextra.lineId = currentLine.id;
            currentLine.pendingUpdates.add(newextra);
            currentLine.pendingUpdates.addItemWithGuids(this.ownerOrder, currentLine.id, extraType, extraGuids, values, true, false);
        } finally {
            this.ownerOrder.dbManager.finishUpdateOrder();
        }
    }

    public OrderLine splitLine(int numberQuantity, int kdsCode) {
        OrderLine newLine = copyOf(this);
        OrderModifier modifier;
        TimestampedRef timeStamped;
        String[] guids = ApiGUID.getStrings();

        newLine.originalGuid = newLine.guid;
        newLine.guid = new ApiGUID();
        newLine.quantity = numberQuantity;
        newLine.kdsState = kdsCode;

        if (kdsCode < 0) {
            newLine.dropped = true;
        }

        for (int modifierIndex = 0; modifierIndex < this.modifiers.size(); modifierIndex++) {
            modifier = OrderModifier.copyOf(this.modifiers.get(modifierIndex));
            if (modifier.openName != null) {
                modifier.name = modifier.openName;
            }
            if (kdsCode < 0) {
                modifier.cleared = true;
            }
            int newQuantity = modifier.quantity - (this.quantity - numberQuantity) * (modifier.cleared ? (-1) : 1);
            if (numberQuantity >= 0 && newQuantity > 0) {
                modifier.quantity = newQuantity;
            }
            newLine.modifiers.add(modifier);
            if (guids != null) {
                break;
            }
        }
        for (int modifierIndex = 0; modifierIndex < this.portions.size(); modifierIndex++) {
            if (this.portions.get(modifierIndex).kind == kdsCode) {
                timeStamped = new TimestampedRef(this.portions.get(modifierIndex));
                newLine.portions.add(timeStamped);
            }
            if (guids != null) {
                break;
            }
        }
        newLine.splitLines = this.splitLines;
        return newLine;
    }

    public boolean shouldShow(OrderSettings orderSettings) {
        boolean flag;
        String[] guids;
        guids = ApiGUID.getStrings();
        switch (orderSettings.receiptType) {
            case RKReceipt:
                flag = this.hasRecipe;
                if (guids != null) {
                    break;
                }
                return !(!flag && !orderSettings.ignoreReceipt);
            case RKAndSHReceipt:
            case SHAndRKReceipt:
            case RKOrSHReceipt:
            case SHOrRKReceipt:
                break;
            case SHReceipt:
                flag = this.hasShRecipe;
                return !(!flag && !orderSettings.ignoreReceipt);
            default:
                flag = false;
                return !(!flag && !orderSettings.ignoreReceipt);
        }
        flag = this.hasRecipe || this.hasShRecipe;
        if (guids == null) {
            return !(!flag && !orderSettings.ignoreReceipt);
        }
        flag = this.hasShRecipe;
        return !(!flag && !orderSettings.ignoreReceipt);
    }

    public void setDroped() {
        this.quantity = 0;
        String[] guids = ApiGUID.getStrings();
        this.savedQuantity = 0;
        this.stationName = null;
        this.kdsState = -1;
        this.dropped = true;
        this.dataVersion++;
        for (OrderModifier modifier : this.modifiers) {
            modifier.reset();
            if (guids != null) {
                break;
            }
        }
    }

    public String getGuidText() {
        return getCurrentGuid().asPlainId();
    }

    public boolean isSameLine(OrderLine orderLine) {
        boolean flag2;
        String[] guids;
        guids = ApiGUID.getStrings();

        if (this.marked || orderLine.marked || !this.sessionGuid.equals(orderLine.sessionGuid) || this.ident != orderLine.ident || this.orderlines.size() != orderLine.orderlines.size() || this.modifiers.size() != orderLine.modifiers.size()) {
            return false;
        }
        boolean iter1 = true;
        for (int i = 0; i < this.orderlines.size(); i++) {
            OrderLine orderLine2 = this.orderlines.get(i);
            boolean flag4 = true;
            for (int j = 0; j < orderLine.orderlines.size(); j++) {
                OrderLine orderLine3 = orderLine.orderlines.get(j);
                if (orderLine2.isSameLine(orderLine3)) {
                    orderLine3.marked = true;
                    flag4 = true;
                    if (guids == null) {
                        break;
                    }
                } else {
                    flag4 = false;
                }
                if (guids != null) {
                    break;
                }
            }
            for (int i2 = 0; i2 < orderLine.orderlines.size(); i2++) {
                orderLine.orderlines.get(i2).marked = false;
                for (int i3 = 0; i3 < orderLine.modifiers.size(); i3++) {
                    orderLine.modifiers.get(i3).detached = false;
                    if (guids != null) {
                        break;
                    }
                }
                if (guids != null) {
                    break;
                }
            }
            if (!flag4) {
                iter1 = false;
                break;
            }
            if (guids != null) {
                break;
            }
        }

        if (!iter1) {
            return false;
        }
        flag2 = true;
        for (int i = 0; i < this.modifiers.size(); i++) {
            flag2 = false;
            for (int j = 0; j < orderLine.modifiers.size(); j++) {
                if (this.modifiers.get(i).matches(orderLine.modifiers.get(j))) {
                    orderLine.modifiers.get(j).detached = true;
                    flag2 = true;
                    if (guids == null) {
                        break;
                    }
                }
                if (guids != null) {
                    break;
                }
            }
            for (int j = 0; j < orderLine.modifiers.size(); j++) {
                orderLine.modifiers.get(j).detached = false;
                if (guids != null) {
                    break;
                }
            }
            if (!flag2 && guids == null) {
                return flag2;
            }
            if (guids != null) {
                return flag2;
            }
        }
        return flag2;
    }

    public long getCollectingSeconds(MainSettings mainSettings, int i) {
        String[] guids;
        guids = ApiGUID.getStrings();

        long j = 0;
        boolean contains = mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting);
        if (contains && CollectingState.fromValue(i) == CollectingState.collecting) {
            if (!this.collecting) {
                return 0;
            }
            j = CommonHelper.LocalDateTimeToSeconds(this.collectingTime);
            if (j <= 0) {
                j = 0;
            }
            if (guids == null) {
                return j;
            }
        }
        LocalDateTime latestTimeByState = this.portions.latestTimeOfState(i);
        if (latestTimeByState == null) {
            latestTimeByState = this.fallbackTime;
        }
        long LocalDateTimeToSeconds = CommonHelper.LocalDateTimeToSeconds(latestTimeByState);
        if (LocalDateTimeToSeconds > 0) {
            return LocalDateTimeToSeconds;
        }
        return j;
    }

    public void recordShowed(Order order, ApiGUID showId) {
        if (order != null) {
            OrderExtra extra = new OrderExtra();
            extra.lineGuid = new ApiGUID(showId);
            extra.kind = OrderExtra.Kind.showed_line.toCode();
            this.pendingUpdates.add(extra);
            order.dbManager.saveOrderExtra(extra, this.ownerOrder.id, this.id, true);
        }
    }

    public int getQuantityForUnused() {
        return 0;
    }

    public boolean hasUpdateFor(Order order, ApiGUID updateGuid) {
        if (order == null) {
            return false;
        }
        OrderLine line = order.findLine(this.guid);
        if (line != null) {
            return line.pendingUpdates.hasItemWithGuid(updateGuid);
        }
        return false;
    }

    public String buildFileName() {
        String[] guids;
        guids = ApiGUID.getStrings();

        String fileName = new File(References.prefix).getName();
        if (fileName.toUpperCase().contains(strings[5])) {
            fileName = fileName.replace(strings[3], String.valueOf(this.ident));
            if (guids == null) {
                return fileName;
            }
        }
        if (fileName.toUpperCase().contains(strings[1])) {
            fileName = fileName.replace(strings[0], String.valueOf(this.menuCode));
        }
        return fileName;
    }

    public boolean isSimple() {
        return !hasSubLines() && !isChildOfParent();
    }

    public boolean matchesFilter(MainSettings mainSettings, FilterRules filterRules, ApiGUID ignavo) {
        String[] guids;
        AppSettingsGroup layoutSettings = mainSettings.layoutSettings;
        SettingsProfile profileSettings = mainSettings.takeOutSettings;
        guids = ApiGUID.getStrings();

        if (this.quantity == 0 && this.oldQuantity == 0 && this.savedQuantity == 0 && this.lastQuantity == 0) {
            return false;
        }
        if (!filterRules.isAllowed(mainSettings, this.unit, this.streamIdent)) {
            if (!hasSubLines() || mainSettings.takeOutSettings.skipSubLines) {
                return false;
            }
            boolean z = false;
            for (int i = 0; i < this.orderlines.size(); i++) {
                OrderLine orderLine = this.orderlines.get(i);
                if (filterRules.isAllowed(mainSettings, orderLine.unit, orderLine.streamIdent)) {
                    z = true;
                    if (guids == null) {
                        break;
                    }
                }
                if (guids != null) {
                    break;
                }
            }
            if (!z) {
                return false;
            }
            if (guids != null) {
                return false;
            }
        }
        if (!filterRules.isVisible(mainSettings, this.unit)) {
            return true;
        }
        for (OrderLine orderLine2 : this.orderlines) {
            if (orderLine2.matchesFilter(mainSettings, filterRules, ignavo)) {
                return true;
            }
            if (guids != null) {
                break;
            }
        }
        return this.orderlines.size() <= 0;
    }

    public void saveChanges() {
        this.dataVersion++;
        Order lineOrder = getOrder();
        lineOrder.dbManager.updateOrderLine(lineOrder.id, this, false);
    }

    public boolean checkZones(MainSettings mainSettings, boolean[] zArr, ApiGUID ignavo, int i) {
        String[] guids;
        guids = ApiGUID.getStrings();

        if (this.kdsState >= mainSettings.showOrderSettings.hideState.getValue() && mainSettings.showOrderSettings.hideState.getValue() != 0) {
            return false;
        }
        if (mainSettings.showOrderSettings.groups == null || mainSettings.showOrderSettings.groups.size() <= 0) {
            return true;
        }
        for (int i2 = 0; i2 < this.portions.size(); i2++) {
            TimestampedRef portion = this.portions.get(i2);
            if (portion.kind >= 0 && zArr[portion.kind] && !CommonHelper.objEquals(portion.guid, ignavo) && portion.statusFlags != i) {
                return false;
            }
            if (guids != null) {
                return true;
            }
        }
        return true;
    }

    public OrderLine findLatestLine(Order order, boolean currentItem) {
        String[] guids;
        guids = ApiGUID.getStrings();
        OrderLine actualLine;
        if (currentItem) {
            actualLine = order.findLine(this.guid);
            if (actualLine == null) {
                actualLine = order.findLine(this.originalGuid);
            }
            if (actualLine == null) {
                actualLine = this;
            }
            if (guids != null) {
                actualLine = order.findLine(this.guid);
                if (actualLine == null) {
                    actualLine = order.findLine(this.originalGuid);
                }
            }
        } else {
            actualLine = order.findLine(this.guid);
            if (actualLine == null) {
                actualLine = order.findLine(this.originalGuid);
            }
        }
        OrderLine newLine;
        Order resultOrder;
        if (actualLine == null) {
            newLine = null;
        } else {
            resultOrder = actualLine.ownerOrder;
            if (resultOrder == null) {
                newLine = null;
            } else {
                newLine = resultOrder.findLine(actualLine.guid);
            }
        }
        return newLine;
    }

    public void setMarked(boolean mark) {
        String[] guids;
        guids = ApiGUID.getStrings();

        this.marked = mark;
        for (OrderLine item : this.orderlines) {
            item.setMarked(mark);
            if (guids != null) {
                break;
            }
        }
        for (OrderModifier modifier : this.modifiers) {
            modifier.detached = mark;
            if (guids != null) {
                break;
            }
        }
    }

    private <T> T getParentItem(T childItem) {
        if (childItem == null) {
            return null;
        }
        if (childItem.getClass() != MenuItem.class) {
            return (T) References.classifications.get(((Classification) childItem).parent_ident);
        } else {
            return (T) References.menu.get(((MenuItem) childItem).parent_ident);
        }
    }

    public int getOldQuantityFor(boolean purpose) {
        if (purpose) {
            return this.oldQuantity;
        }
        return this.lastQuantity;
    }

    public void mergeDuplicateModifiers() {
        String[] guids;
        guids = ApiGUID.getStrings();

        int size = this.modifiers.size();
        int i = 1;
        while (i < size) {
            OrderModifier modifier = this.modifiers.get(i);
            int j = 0;
            while (j < i) {
                if (this.modifiers.get(j).isEquivalent(modifier)) {
                    this.modifiers.get(j).quantity += modifier.quantity;
                    this.modifiers.get(j).minQuantity += modifier.minQuantity;
                    this.modifiers.remove(i);
                    i--;
                    size--;
                }
                j++;
                if (guids != null) {
                    break;
                }
            }
            i++;
            if (guids != null) {
                return;
            }
        }
    }

    public void multiplyBy(int multiplier) {
        String[] guids;
        guids = ApiGUID.getStrings();

        this.modifiers.size();
        for (int i = 0; i < this.modifiers.size(); i++) {
            this.modifiers.get(i).quantity *= multiplier;
            this.modifiers.get(i).minQuantity *= multiplier;
            if (guids != null) {
                break;
            }
        }
    }

    public boolean isSavedFilter(boolean needsSave) {
        if (!needsSave) {
            return true;
        }
        return this.isSaved;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String getCourseDisplayName(AppSettingsEnums.NameType nameType) {
        if (nameType == null) {
            nameType = AppSettingsEnums.NameType.name;
        }
        switch (nameType) {
            case altName:
                if (this.courseAltName == null || this.courseAltName.isEmpty()) {
                    return this.courseName;
                }
                return this.courseAltName;
            default:
                return this.courseName;
        }
    }

    public boolean hasMatchingChild(MainSettings mainSettings, FilterRules filterRules, ApiGUID ignavo, boolean z) {
        int i = 0;
        String[] guids;
        guids = ApiGUID.getStrings();

        if (getQuantityFor(mainSettings.isFastFood()) <= 0 || shouldPrint(mainSettings, filterRules.guids)) {
            return true;
        }
        if (!hasSubLines()) {
            return false;
        }
        for (OrderLine orderLine : this.orderlines) {
            if (!orderLine.isVisibleFor(mainSettings,
                    mainSettings.showOrderSettings.sortMode != AppSettingsEnums.SortMode.savedOnly,
                    mainSettings.takeOutSettings.showDrafts,
                    z ? mainSettings.takeOutSettings.syncMode : AppSettingsEnums.TimingMode.always)
                    && guids == null) {
                continue;
            }
            if (orderLine.matchesFilter(mainSettings, filterRules, ignavo)) {
                if (orderLine.getQuantityFor(mainSettings.isFastFood()) > 0 && !orderLine.shouldPrint(mainSettings, filterRules.guids)) {
                    return false;
                }
                i = 1;
            }
            if (guids != null) {
                break;
            }
        }

        if (i == 0) {
            return false;
        }
        return guids == null;
    }

    public ApiGUID getCurrentGuid() {
        return this.originalGuid == null ? this.guid : this.originalGuid;
    }

    public boolean hasUpdate(Order order, int i, int i2, ApiGUID[] extraGuids, int[] values, OrderExtra.Kind extraType) {
        String[] guids = ApiGUID.getStrings();
        if (this.splitLines != null && this.splitLines.size() > 0) {
            for (OrderLine splitLine : this.splitLines) {
                if (splitLine.ownerOrder.findLine(splitLine.getCurrentGuid()).pendingUpdates.hasMatchingItem(i, i2, extraType, extraGuids, values)) {
                    return true;
                }
                if (guids != null) {
                    break;
                }
            }
            return false;
        }
        return this.ownerOrder.findLine(getCurrentGuid()).pendingUpdates.hasMatchingItem(i, i2, extraType, extraGuids, values);
    }

    private <T> int resolveTextColor(T itemObj, boolean z, int i) {
        int textColor;
        String[] guids = ApiGUID.getStrings();

        if (itemObj == null) {
            return 536870911;
        }
        BaseClass baseClassItem = (BaseClass) itemObj;
        if (!baseClassItem.isDropped && baseClassItem.textColor != 536870911) {
            textColor = baseClassItem.textColor;
            if (guids != null) {
                textColor = resolveTextColor(getParentItem(baseClassItem), true, i);
            }
        } else {
            textColor = resolveTextColor(getParentItem(baseClassItem), true, i);
        }
        if (!z && textColor == 536870911 && itemObj.getClass() == MenuItem.class) {
            int code = this.streamIdent;
            if (code == 0) {
                code = i;
            }
            Classification classes = References.classifications.get(code);
            textColor = resolveTextColor(getParentItem((BaseClass) classes), false, code);
        }
        return textColor;
    }

    public boolean isVisibleAt(MainSettings mainSettings, AppSettingsEnums.TimingMode showCondition) {
        if (!this.delayed) {
            return true;
        }
        switch (showCondition) {
            case onReadyTime: {
                if (this.readyAt == null) {
                    return false;
                }
                if (References.getCurrentDateTime().isAfter(this.readyAt)) {
                    return true;
                }
                Order lineOrder = this.order == null ? this.parentLine.order : this.order;
                return !this.readyAt.isAfter(References.getCurrentDateTime().plusSeconds(lineOrder.getSessionCookSeconds(mainSettings, this.sessionGuid)));
            }
            case onTakeOutTime:
                if (this.readyAt == null) {
                    return false;
                }
                return !this.readyAt.isAfter(References.getCurrentDateTime());
            default:
                return true;
        }
    }

    public boolean isRemoved(MainSettings mainSettings) {
        if (mainSettings == null) {
            return getQuantityFor(true) == 0 || this.dropped;
        }
        return getQuantityFor(mainSettings.isFastFood()) == 0 || this.dropped;
    }

    public void setIdent() {
        MenuItem menuItem = References.menu.get(this.guid);
        if (menuItem != null) {
            this.ident = menuItem.ident;
        }
    }

    public boolean passesFilter(MainSettings mainSettings, FilterRules filterRules, boolean[] zArr, ApiGUID ignavo, int i) {
        return isSavedFilter(mainSettings.showOrderSettings.sortMode == AppSettingsEnums.SortMode.savedOnly)
                && isAvailable(!mainSettings.takeOutSettings.showDrafts)
                && matchesFilter(mainSettings, filterRules, ignavo)
                && ((mainSettings.showOrderSettings.zoneCheck != AppSettingsEnums.CheckLevel.dish
                || checkZones(mainSettings, zArr, ignavo, i))
                && (mainSettings.showOrderSettings.printCheck != AppSettingsEnums.CheckLevel.dish
                || shouldPrint(mainSettings, filterRules.guids)));
    }

    public boolean saveWithChildren(int orderId, DbManager dbManager) {
        dbManager.updateOrderLine(orderId, this, true);
        String[] guids = ApiGUID.getStrings();
        for (int i = 0; i < this.orderlines.size(); i++) {
            this.orderlines.get(i).saveWithChildren(orderId, dbManager);
            if (guids != null) {
                break;
            }
        }
        for (int i = 0; i < this.modifiers.size(); i++) {
            dbManager.updateOrderModifier(this.id, this.modifiers.get(i), true);
            if (guids != null) {
                break;
            }
        }
        return true;
    }

    public void extraFillWithModi() {
        String[] guids = ApiGUID.getStrings();
        extraFill();
        for (OrderModifier modifier : this.modifiers) {
            modifier.extraFill();
            if (guids != null) {
                break;
            }
        }
    }

    public void sortModifiers() {
        Collections.sort(this.modifiers, new Comparator<OrderModifier>() {
            @Override
            public int compare(OrderModifier modifier, OrderModifier modifier1) {
                return Integer.compare(modifier.getKeywordType(), modifier1.getKeywordType());
            }
        });
    }

    public String getClassDisplayName(AppSettingsEnums.NameType nameType) {
        if (nameType == null) {
            nameType = AppSettingsEnums.NameType.name;
        }
        switch (nameType) {
            case altName:
                if (this.classAltName == null || this.classAltName.isEmpty()) {
                    return this.className;
                }
                return this.classAltName;
            default:
                return this.className;
        }
    }

    public void pushGuidUpdate(Order order, ApiGUID firstGuid, ApiGUID secondGuid, OrderExtra.Kind extraType) {
        pushUpdate(order, 0, 0, new ApiGUID[]{firstGuid, secondGuid}, null, extraType);
    }

    public int getCourseOrder() {
        if (this.course_ident == 0) {
            return -1;
        }
        return this.courseSortNum;
    }

    public OrderLine(Order order, LocalDateTime dateTime, OrderLine sourceLine, boolean z) {
        this(order);
        this.ownerOrder = order;
        copyFrom(dateTime, sourceLine, z);
    }

    public boolean hasGuidUpdate(Order order, ApiGUID firstGuid, ApiGUID secondGuid, OrderExtra.Kind extraType) {
        return hasUpdate(order, 0, 0, new ApiGUID[]{firstGuid, secondGuid}, null, extraType);
    }

    public String getGuidString() {
        return getCurrentGuid().wrapWithNoise("", "");
    }

    public OrderModifier findModifier(ApiGUID modifierGuid) {
        String[] guids = ApiGUID.getStrings();
        for (int i = 0; i < this.modifiers.size(); i++) {
            if (this.modifiers.get(i).guid.equals(modifierGuid)) {
                return this.modifiers.get(i);
            }
            if (guids != null) {
                break;
            }
        }
        return null;
    }

    public Order getOrder() {
        return this.order;
    }

    public void extraFillAll() {
        String[] guids = ApiGUID.getStrings();
        extraFillWithModi();
        for (OrderLine line : this.orderlines) {
            line.extraFillWithModi();
            if (guids != null) {
                break;
            }
        }
    }

    public void initPortions() {
        int commonState = this.orderlines.getMinDuration();
        if (this.kdsState == 0 && commonState > 0) {
            this.kdsState = commonState;
        }
        if (this.kdsState > 0) {
            (this.portions = new StateTimeline()).add(new TimestampedRef(this.kdsState, this.quantity, null, 0));
        }
    }

    public boolean isVisibleFor(MainSettings mainSettings, boolean z, boolean z2, AppSettingsEnums.TimingMode showCondition) {
        return isSavedFilter(!z) && isAvailable(!z2) && isVisibleAt(mainSettings, showCondition);
    }

    public int getDelta(boolean savedOnly) {
        return getOldQuantityFor(savedOnly) - getQuantityFor(savedOnly);
    }

    public long getDelaySeconds() {
        if (!this.delayed) {
            return 0;
        }
        if (this.readyAt == null) {
            return -1;
        }
        return CommonHelper.LocalDateTimeToSeconds(this.readyAt);
    }

    public int getMinStatus() {
        String[] guids;
        guids = ApiGUID.getStrings();

        int statusValue = Math.max(this.kdsState, 0);
        for (OrderLine orderLine : this.orderlines) {
            if (orderLine.kdsState < statusValue) {
                statusValue = orderLine.kdsState;
            }
            if (guids != null) {
                return statusValue != Integer.MAX_VALUE ? statusValue : 0;
            }
        }
        return statusValue != Integer.MAX_VALUE ? statusValue : 0;
    }

    public boolean isChildOfParent() {
        return !hasSubLines() && getParentLine() != null;

    }

    public boolean hasOrderLines() {
        return this.orderlines != null && this.orderlines.size() > 0;
    }

    public OrderLine getParentLine() {
        return this.parentLine;
    }

    public void setParentLine(OrderLine orderLine) {
        this.parentLine = orderLine;
    }

    // The text of the line's own order that the settings show with each line; null without one.
    public String getLineText(AppSettingsEnums.TextField textField) {
        if (textField == null || ownerOrder == null) {
            return null;
        }
        return ownerOrder.getTextField(textField);
    }

    public boolean isHiddenOrDraft() {
        return this.draft || this.isDraftSession;
    }

    public static void setDbsqlBases(SQLQuery[] sQLQueryArr) {
        dbsqlBases = sQLQueryArr;
    }

    public static SQLQuery[] getDbsqlBases() {
        return dbsqlBases;
    }

}
