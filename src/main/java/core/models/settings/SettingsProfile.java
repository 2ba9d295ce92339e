/*
 * Stores a profile of settings as public Gson-annotated fields: boolean switches, enum choices,
 * format strings, two sort lists, three item settings and three GUIDs. A profile is built either
 * by the no-arg constructor, which sets defaults, or by the copy constructor. The copy constructor
 * copies a source field by field and replaces several null enums and a null simpleFormat with
 * fixed fallbacks. equals compares every public field, and getHiddenIds lazily turns the pattern
 * string into a cached set of classification ids held in a private field that neither constructor
 * copies. A static block fills the two-entry string table whose entries serve as the simpleFormat
 * default and fallback.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.References;
import core.enums.AppSettingsEnums;
import core.enums.SortEnums;
import core.enums.SortEnums.NumberingScheme;
import core.helpers.CommonHelper;
import core.models.ApiGUID;
import core.models.dbsql.base.SQLQuery;
import core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SettingsProfile {
    /**
     * Never null after either constructor; the copy constructor hands over the source's own
     * instance for each of the three items, so an edit made through one profile shows in the
     * other.
     */
    @SerializedName("")
    public BaseItemSettings firstItem;
    @SerializedName("")
    public BaseItemSettings secondItem;
    @SerializedName("")
    public BaseItemSettings thirdItem;
    /**
     * Null unless set; the copy constructor builds a new ApiGUID from each of the three source
     * GUIDs and keeps null as null.
     */
    @SerializedName("")
    public ApiGUID targetGuid;
    @SerializedName("")
    public ApiGUID parentGuid;
    @SerializedName("")
    public ApiGUID ownerGuid;
    /**
     * The no-arg constructor sets latinLetter, but the copy constructor falls back to none for a
     * null source value, so the two paths disagree on the default.
     */
    @SerializedName("")
    public AppSettingsEnums.NumberFormat numberFormat;
    @SerializedName("")
    public AppSettingsEnums.TextField lineTextFormat;
    @SerializedName("")
    public boolean showWaiter;
    @SerializedName("")
    public boolean showCustomer;
    @SerializedName("")
    public boolean showType;
    @SerializedName("")
    public boolean showTable;
    /** The time condition (collect time type) passed to OrderLine.isVisibleFor and isVisibleAt. */
    @SerializedName("")
    public AppSettingsEnums.TimingMode syncMode;
    @SerializedName("")
    public AppSettingsEnums.GroupingMode displayMode;
    @SerializedName("")
    public AppSettingsEnums.NameType nameType;
    @SerializedName("")
    public AppSettingsEnums.NameType nameFormat;
    @SerializedName("")
    public AppSettingsEnums.NameType typeNameType;
    @SerializedName("")
    public AppSettingsEnums.NameType categoryNameType;
    @SerializedName("")
    public AppSettingsEnums.NameType customerFormat;
    @SerializedName("")
    public AppSettingsEnums.NameType courseFormat;
    @SerializedName("")
    public AppSettingsEnums.ItemStyle itemStyle;
    /**
     * A fresh profile starts with defaultStrings[0], yet a copy of a profile whose value is null
     * takes defaultStrings[1].
     */
    @SerializedName("")
    public String simpleFormat;
    /**
     * Both sort lists are never null after either constructor; the copy constructor turns a null
     * source list into an empty one and clones each element.
     */
    @SerializedName("")
    public ArrayList<SelectionState> lineSortStates;
    @SerializedName("")
    public ArrayList<ViewOrderSettings> orderSortSettings;
    @SerializedName("")
    public boolean loaded;
    @SerializedName("")
    public boolean enabled;
    @SerializedName("")
    public boolean showComment;
    @SerializedName("")
    public boolean showCourse;
    @SerializedName("")
    public boolean showAllModifiers;
    /**
     * Left null by the no-arg constructor; the copy constructor replaces null with SEQ_NUM.
     */
    @SerializedName("")
    public NumberingScheme numberSource;
    @SerializedName("")
    public boolean showDefaultModifiers;
    /** Passed as the showDelayed argument of OrderLine.isVisibleFor and Order.hasLineVisibleFor. */
    @SerializedName("")
    public boolean showDrafts;
    @SerializedName("")
    public boolean showEmptyParts;
    @SerializedName("")
    public boolean holdEnabled;
    @SerializedName("")
    public boolean groupModifiers;
    @SerializedName("")
    public boolean skipSubLines;
    @SerializedName("")
    public boolean allowPartial;
    @SerializedName("")
    public boolean keepHierarchy;
    @SerializedName("")
    public boolean sharedLines;
    @SerializedName("")
    public boolean resetStates;
    @SerializedName("")
    public boolean calcDurations;
    @SerializedName("")
    public boolean mergeSession;
    @SerializedName("")
    public boolean optionEnabled;
    /** How take-out orders are split into parts (byDish, byPackage, ...); the split, the grouping and the order lookup switch on it. */
    @SerializedName("")
    public AppSettingsEnums.TakeOutMode mode;
    /** How split parts are numbered (SEQ_NUM, BACK_GEN, BACK_GEN_2C, BACK_GEN_3C); BACK_GEN also gives the numbers of dropped parts back. */
    @SerializedName("")
    public SortEnums.NumberingScheme numberMode;
    @SerializedName("")
    public AppSettingsEnums.TakeOutGrouping grouping;
    @SerializedName("")
    public AppSettingsEnums.DisplayStyle displayStyle;
    @SerializedName("")
    public AppSettingsEnums.NumberDisplay numberDisplay;
    @SerializedName("")
    public AppSettingsEnums.TextField summaryFormat;
    @SerializedName("")
    public boolean flagU;
    /**
     * Integer codes read by getHiddenIds; once that method has filled the id cache, later changes
     * to this string are not seen until resetIds runs, which only the constructors call.
     */
    @SerializedName("")
    public String pattern;
    @SerializedName("")
    public boolean flagV;
    @SerializedName("")
    public boolean flagW;
    @SerializedName("")
    public boolean flagX;
    @SerializedName("")
    public boolean flagY;
    @SerializedName("")
    public boolean flagZ;
    @SerializedName("")
    public boolean flagAa;
    @SerializedName("")
    public boolean flagAb;
    /**
     * Cache of classification ids built from pattern; private, left out of equals, and replaced
     * with a fresh empty set by both constructors.
     */
    private Set<Integer> ids;
    /**
     * Two entries filled once by the static block: slot 0 is the fresh-profile simpleFormat, slot
     * 1 the copy fallback.
     */
    private static final String[] defaultStrings;

    // Decodes the string table: segments of the source string, each XOR-ed with a rotating 7-byte key.
    static {
        String[] stringArray = new String[2];
        String stringsEncoder = "";
        // index holds the offset of the length char after the last segment; starting at -1 makes
        // the first segment begin at offset 0.
        int index = -1;
        // Only the first segment's length is fixed here; with 'E' (69) the first segment spans
        // offsets 0 to 68 and index becomes 69, where the next length char sits.
        int segmentLength = 'E';

        int slot = 0;
        while (true) {
            int start = index + 1;
            index = start + segmentLength;
            char[] cc = stringsEncoder.substring(start, index).toCharArray();

            int size = cc.length;
            for (int i = 0; size > i; i++) {
                char ch = cc[i];
                int key;
                switch (i % 7) {
                    case 0:
                        key = 18;
                        break;

                    case 1:
                        key = 69;
                        break;

                    case 2:
                        key = 28;
                        break;

                    case 3:
                        key = 20;
                        break;

                    case 4:
                        key = 55;
                        break;

                    case 5:
                        key = 85;
                        break;

                    default:
                        key = 46;
                }

                // The mask applied is key ^ 0x5c rather than key alone, chosen per char by its
                // position i % 7 within the segment.
                cc[i] = (char)(ch ^ (key ^ 0x5c));
            }

            String decoded = (new String(cc)).intern();
            size = slot + 1;
            stringArray[slot] = decoded;
            // The loop ends once a segment ends at or beyond offset 139; since the array has two
            // slots, the data must end within two segments or the third write throws
            // ArrayIndexOutOfBoundsException.
            if (index >= 139) {
                break;
            }

            // Reading the length from charAt(index) and starting the next segment at index + 1
            // skips the length char itself.
            segmentLength = stringsEncoder.charAt(index);
            slot = size;
        }

        defaultStrings = stringArray;
    }

    /**
     * Copies every public field of other, which must be non-null. Sort lists are cloned entry by
     * entry and GUIDs rebuilt, but the three item settings are shared, and several fields that are
     * null in the source get fallbacks instead of staying null.
     */
    public SettingsProfile(SettingsProfile other) {
        this.enabled = other.enabled;
        String token = AppSettings.getFlowToken();
        this.showComment = other.showComment;
        this.showCourse = other.showCourse;
        this.showAllModifiers = other.showAllModifiers;
        // numberSource, numberFormat and lineTextFormat fall back to SEQ_NUM, none and
        // savingComment when null in the source.
        this.numberSource = other.numberSource == null ? NumberingScheme.SEQ_NUM : other.numberSource;
        this.numberFormat = other.numberFormat == null ? AppSettingsEnums.NumberFormat.none : other.numberFormat;
        this.lineTextFormat = other.lineTextFormat == null ? AppSettingsEnums.TextField.savingComment : other.lineTextFormat;
        this.showDefaultModifiers = other.showDefaultModifiers;
        this.showDrafts = other.showDrafts;
        this.showEmptyParts = other.showEmptyParts;
        this.holdEnabled = other.holdEnabled;
        this.groupModifiers = other.groupModifiers;
        this.skipSubLines = other.skipSubLines;
        this.allowPartial = other.allowPartial;
        this.keepHierarchy = other.keepHierarchy;
        this.sharedLines = other.sharedLines;
        this.resetStates = other.resetStates;
        this.calcDurations = other.calcDurations;
        this.mergeSession = other.mergeSession;
        this.optionEnabled = other.optionEnabled;
        // mode, displayStyle and summaryFormat are copied as they are, including null.
        this.mode = other.mode;
        this.numberMode = other.numberMode == null ? SortEnums.NumberingScheme.SEQ_NUM : other.numberMode;
        this.grouping = other.grouping == null ? AppSettingsEnums.TakeOutGrouping.byNone : other.grouping;
        this.displayStyle = other.displayStyle;
        this.numberDisplay = other.numberDisplay == null ? AppSettingsEnums.NumberDisplay.none : other.numberDisplay;
        this.summaryFormat = other.summaryFormat;
        this.flagU = other.flagU;
        this.pattern = other.pattern;
        this.flagV = other.flagV;
        this.flagW = other.flagW;
        this.flagX = other.flagX;
        this.flagY = other.flagY;
        this.flagZ = other.flagZ;
        this.nameType = other.nameType;
        this.nameFormat = other.nameFormat;
        this.typeNameType = other.typeNameType;
        this.categoryNameType = other.categoryNameType;
        this.customerFormat = other.customerFormat;
        this.courseFormat = other.courseFormat;
        this.lineSortStates = new ArrayList<>();
        if (other.lineSortStates != null) {
            for (int i = 0; i < other.lineSortStates.size(); ++i) {
                // Each SelectionState is rebuilt by its copy constructor, so editing a sort state
                // in the copy leaves the source untouched.
                SelectionState entry = new SelectionState(other.lineSortStates.get(i));
                this.lineSortStates.add(entry);
                if (token == null) {
                    SQLQuery.require(!SQLQuery.isConnected());
                    break;
                }
            }
        }

        this.orderSortSettings = new ArrayList<>();
        if (other.orderSortSettings != null) {
            for (int i = 0; i < other.orderSortSettings.size(); ++i) {
                // The ViewOrderSettings copy constructor also clones the indexes array, so no
                // array is shared with the source list.
                ViewOrderSettings order = new ViewOrderSettings(other.orderSortSettings.get(i));
                this.orderSortSettings.add(order);
                if (token == null) {
                    break;
                }
            }
        }

        this.firstItem = other.firstItem != null ? other.firstItem : new BaseItemSettings();
        this.secondItem = other.secondItem != null ? other.secondItem : new BaseItemSettings();
        this.thirdItem = other.thirdItem != null ? other.thirdItem : new BaseItemSettings();
        this.targetGuid = other.targetGuid == null ? null : new ApiGUID(other.targetGuid);
        this.parentGuid = other.parentGuid == null ? null : new ApiGUID(other.parentGuid);
        this.ownerGuid = other.ownerGuid == null ? null : new ApiGUID(other.ownerGuid);
        this.flagAa = other.flagAa;
        this.showWaiter = other.showWaiter;
        this.showCustomer = other.showCustomer;
        this.showType = other.showType;
        this.showTable = other.showTable;
        this.syncMode = other.syncMode;
        this.displayMode = other.displayMode;
        this.itemStyle = other.itemStyle != null ? other.itemStyle : AppSettingsEnums.ItemStyle.modern;
        this.simpleFormat = other.simpleFormat != null ? other.simpleFormat : defaultStrings[1];
        this.flagAb = other.flagAb;
        // The cache is not carried over: the copy gets its own empty set, so ids added to one
        // profile's set never show in the other's.
        this.resetIds();
        this.loaded = other.loaded;
    }

    /**
     * Sets defaults for most fields; numberSource, mode, displayStyle, summaryFormat and pattern
     * stay null and every boolean stays false. Copying a fresh profile therefore turns
     * numberSource from null into SEQ_NUM, and the copy no longer equals the original.
     */
    public SettingsProfile() {
        this.firstItem = new BaseItemSettings();
        this.secondItem = new BaseItemSettings();
        this.thirdItem = new BaseItemSettings();
        this.targetGuid = null;
        this.parentGuid = null;
        this.ownerGuid = null;
        this.numberFormat = AppSettingsEnums.NumberFormat.latinLetter;
        this.lineTextFormat = AppSettingsEnums.TextField.savingComment;
        this.showWaiter = false;
        this.showCustomer = false;
        this.showType = false;
        this.showTable = false;
        this.syncMode = AppSettingsEnums.TimingMode.always;
        this.displayMode = AppSettingsEnums.GroupingMode.byNone;
        this.nameType = AppSettingsEnums.NameType.name;
        this.nameFormat = AppSettingsEnums.NameType.name;
        this.typeNameType = AppSettingsEnums.NameType.name;
        this.categoryNameType = AppSettingsEnums.NameType.name;
        this.customerFormat = AppSettingsEnums.NameType.name;
        this.courseFormat = AppSettingsEnums.NameType.name;
        this.itemStyle = AppSettingsEnums.ItemStyle.modern;
        this.simpleFormat = defaultStrings[0];
        this.lineSortStates = new ArrayList<>();
        this.orderSortSettings = new ArrayList<>();
        this.resetIds();
        this.loaded = false;
        this.numberMode = SortEnums.NumberingScheme.SEQ_NUM;
        this.grouping = AppSettingsEnums.TakeOutGrouping.byNone;
        this.numberDisplay = AppSettingsEnums.NumberDisplay.none;
    }

    /**
     * Matches only the exact same class, then compares every public field: primitives and some
     * enums with ==, strings through StringUtils.stringEquals, the rest through
     * CommonHelper.objEquals. The private id cache is left out, so two profiles that differ only
     * in whether getHiddenIds has run still compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != this.getClass()) {
            return false;
        }

        SettingsProfile other = (SettingsProfile) obj;
        return this.showComment == other.showComment && this.enabled == other.enabled && this.showCourse == other.showCourse
                && this.showAllModifiers == other.showAllModifiers && this.numberSource == other.numberSource && this.numberFormat == other.numberFormat
                && this.lineTextFormat == other.lineTextFormat && this.showDefaultModifiers == other.showDefaultModifiers && this.showDrafts == other.showDrafts
                && this.showEmptyParts == other.showEmptyParts && this.holdEnabled == other.holdEnabled && this.groupModifiers == other.groupModifiers
                && this.skipSubLines == other.skipSubLines && this.allowPartial == other.allowPartial && this.keepHierarchy == other.keepHierarchy
                && this.sharedLines == other.sharedLines && this.resetStates == other.resetStates && this.calcDurations == other.calcDurations
                && this.mergeSession == other.mergeSession && this.optionEnabled == other.optionEnabled && this.flagU == other.flagU
                && this.flagV == other.flagV && CommonHelper.objEquals(this.mode, other.mode)
                && StringUtils.stringEquals(this.pattern, other.pattern) && this.flagW == other.flagW
                && this.flagX == other.flagX && this.flagY == other.flagY && this.flagZ == other.flagZ
                && this.flagAa == other.flagAa && this.showWaiter == other.showWaiter && this.showCustomer == other.showCustomer
                && this.showType == other.showType && this.showTable == other.showTable
                && CommonHelper.objEquals(this.nameType, other.nameType)
                && CommonHelper.objEquals(this.nameFormat, other.nameFormat)
                && CommonHelper.objEquals(this.typeNameType, other.typeNameType)
                && CommonHelper.objEquals(this.categoryNameType, other.categoryNameType)
                && CommonHelper.objEquals(this.customerFormat, other.customerFormat)
                && CommonHelper.objEquals(this.courseFormat, other.courseFormat)
                && CommonHelper.objEquals(this.itemStyle, other.itemStyle)
                && StringUtils.stringEquals(this.simpleFormat, other.simpleFormat)
                && CommonHelper.objEquals(this.displayMode, other.displayMode)
                && CommonHelper.objEquals(this.syncMode, other.syncMode)
                && CommonHelper.objEquals(this.firstItem, other.firstItem)
                && CommonHelper.objEquals(this.secondItem, other.secondItem)
                && CommonHelper.objEquals(this.thirdItem, other.thirdItem)
                && CommonHelper.objEquals(this.targetGuid, other.targetGuid)
                && CommonHelper.objEquals(this.parentGuid, other.parentGuid)
                && CommonHelper.objEquals(this.ownerGuid, other.ownerGuid)
                && CommonHelper.objEquals(this.lineSortStates, other.lineSortStates)
                && CommonHelper.objEquals(this.orderSortSettings, other.orderSortSettings)
                && this.flagAb == other.flagAb && this.loaded == other.loaded
                && this.numberMode == other.numberMode && this.grouping == other.grouping
                && this.displayStyle == other.displayStyle && this.numberDisplay == other.numberDisplay
                && this.summaryFormat == other.summaryFormat;
    }

    /**
     * Returns the classification ids named by pattern, building them on any call that finds the
     * cache empty.
     */
    public Set<Integer> getHiddenIds() {
        String token = AppSettings.getFlowToken();
        // The cache also stays empty when pattern is null or empty or no code maps to an id, so in
        // those cases the parse is repeated on every call.
        if (this.ids.isEmpty()) {
            if (this.pattern != null && !this.pattern.isEmpty()) {
                // Parsed codes go into a HashSet first, so a code written twice is looked up only
                // once.
                HashSet<Integer> set = new HashSet<>();
                Iterator<Integer> iterator = StringUtils.addParsedInts(StringUtils.splitTrimmed(this.pattern, ""), set).iterator();

                while (iterator.hasNext()) {
                    int code = iterator.next();
                    // Example: if pattern yields codes 5 and 7, code 5 maps to id 12 and code 7
                    // maps to 0, the 0 is dropped and the cache ends as {12}.
                    int id = References.getClassificationIdByCode(code);
                    if (id != 0) {
                        this.ids.add(id);
                    }

                    if (token == null) {
                        break;
                    }
                }
            }
        }

        // The internal set itself is returned, so a caller that adds or removes ids changes what
        // later calls return.
        return this.ids;
    }

    private void resetIds() {
        this.ids = new HashSet<>();
    }
}
