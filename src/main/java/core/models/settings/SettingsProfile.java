package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.References;
import core.enums.AppSettingsEnums;
import core.enums.ItemEnums.SeqType;
import core.helpers.CommonHelper;
import core.models.ApiGUID;
import core.models.dbsql.base.SQLQuery;
import core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SettingsProfile {
    @SerializedName("")
    public BaseItemSettings primaryLayout;
    @SerializedName("")
    public BaseItemSettings secondaryLayout;
    @SerializedName("")
    public BaseItemSettings tertiaryLayout;
    @SerializedName("")
    public ApiGUID targetGuid;
    @SerializedName("")
    public ApiGUID parentGuid;
    @SerializedName("")
    public ApiGUID ownerGuid;
    @SerializedName("")
    public AppSettingsEnums.SortMode sortMode;
    @SerializedName("")
    public AppSettingsEnums.SaveMode saveMode;
    @SerializedName("")
    public boolean flagA;
    @SerializedName("")
    public boolean flagB;
    @SerializedName("")
    public boolean flagC;
    @SerializedName("")
    public boolean flagD;
    @SerializedName("")
    public AppSettingsEnums.SyncMode syncMode;
    @SerializedName("")
    public AppSettingsEnums.DisplayMode displayMode;
    @SerializedName("")
    public AppSettingsEnums.NameFormat nameFormat1;
    @SerializedName("")
    public AppSettingsEnums.NameFormat nameFormat2;
    @SerializedName("")
    public AppSettingsEnums.NameFormat nameFormat3;
    @SerializedName("")
    public AppSettingsEnums.NameFormat nameFormat4;
    @SerializedName("")
    public AppSettingsEnums.NameFormat nameFormat5;
    @SerializedName("")
    public AppSettingsEnums.NameFormat nameFormat6;
    @SerializedName("")
    public AppSettingsEnums.StyleMode styleMode;
    @SerializedName("")
    public String template;
    @SerializedName("")
    public ArrayList<SelectionState> entries;
    @SerializedName("")
    public ArrayList<ViewOrderSettings> orders;
    @SerializedName("")
    public boolean loaded;
    @SerializedName("")
    public boolean enabled;
    @SerializedName("")
    public boolean flagE;
    @SerializedName("")
    public boolean flagF;
    @SerializedName("")
    public boolean flagG;
    @SerializedName("")
    public SeqType seqType;
    @SerializedName("")
    public boolean flagH;
    @SerializedName("")
    public boolean flagI;
    @SerializedName("")
    public boolean flagJ;
    @SerializedName("")
    public boolean flagK;
    @SerializedName("")
    public boolean flagL;
    @SerializedName("")
    public boolean flagM;
    @SerializedName("")
    public boolean flagN;
    @SerializedName("")
    public boolean flagO;
    @SerializedName("")
    public boolean flagP;
    @SerializedName("")
    public boolean flagQ;
    @SerializedName("")
    public boolean flagR;
    @SerializedName("")
    public boolean flagS;
    @SerializedName("")
    public boolean flagT;
    @SerializedName("")
    public AppSettingsEnums.ProfileMode mode;
    @SerializedName("")
    public boolean flagU;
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
    private Set<Integer> ids;
    private static final String[] defaultStrings;

    // Decodes the string table: segments of the source string, each XOR-ed with a rotating 7-byte key.
    static {
        String[] stringArray = new String[2];
        String stringsEncoder = "";
        int index = -1;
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

                cc[i] = (char)(ch ^ (key ^ 0x5c));
            }

            String decoded = (new String(cc)).intern();
            size = slot + 1;
            stringArray[slot] = decoded;
            if (index >= 139) {
                break;
            }

            segmentLength = stringsEncoder.charAt(index);
            slot = size;
        }

        defaultStrings = stringArray;
    }

    public SettingsProfile(SettingsProfile other) {
        this.enabled = other.enabled;
        String token = AppSettings.getFlowToken();
        this.flagE = other.flagE;
        this.flagF = other.flagF;
        this.flagG = other.flagG;
        this.seqType = other.seqType == null ? SeqType.SEQ_NUM : other.seqType;
        this.sortMode = other.sortMode == null ? AppSettingsEnums.SortMode.none : other.sortMode;
        this.saveMode = other.saveMode == null ? AppSettingsEnums.SaveMode.savingComment : other.saveMode;
        this.flagH = other.flagH;
        this.flagI = other.flagI;
        this.flagJ = other.flagJ;
        this.flagK = other.flagK;
        this.flagL = other.flagL;
        this.flagM = other.flagM;
        this.flagN = other.flagN;
        this.flagO = other.flagO;
        this.flagP = other.flagP;
        this.flagQ = other.flagQ;
        this.flagR = other.flagR;
        this.flagS = other.flagS;
        this.flagT = other.flagT;
        this.mode = other.mode;
        this.flagU = other.flagU;
        this.pattern = other.pattern;
        this.flagV = other.flagV;
        this.flagW = other.flagW;
        this.flagX = other.flagX;
        this.flagY = other.flagY;
        this.flagZ = other.flagZ;
        this.nameFormat1 = other.nameFormat1;
        this.nameFormat2 = other.nameFormat2;
        this.nameFormat3 = other.nameFormat3;
        this.nameFormat4 = other.nameFormat4;
        this.nameFormat5 = other.nameFormat5;
        this.nameFormat6 = other.nameFormat6;
        this.entries = new ArrayList<>();
        if (other.entries != null) {
            for (int i = 0; i < other.entries.size(); ++i) {
                SelectionState entry = new SelectionState(other.entries.get(i));
                this.entries.add(entry);
                if (token == null) {
                    SQLQuery.require(!SQLQuery.isConnected());
                    break;
                }
            }
        }

        this.orders = new ArrayList<>();
        if (other.orders != null) {
            for (int i = 0; i < other.orders.size(); ++i) {
                ViewOrderSettings order = new ViewOrderSettings(other.orders.get(i));
                this.orders.add(order);
                if (token == null) {
                    break;
                }
            }
        }

        this.primaryLayout = other.primaryLayout != null ? other.primaryLayout : new BaseItemSettings();
        this.secondaryLayout = other.secondaryLayout != null ? other.secondaryLayout : new BaseItemSettings();
        this.tertiaryLayout = other.tertiaryLayout != null ? other.tertiaryLayout : new BaseItemSettings();
        this.targetGuid = other.targetGuid == null ? null : new ApiGUID(other.targetGuid);
        this.parentGuid = other.parentGuid == null ? null : new ApiGUID(other.parentGuid);
        this.ownerGuid = other.ownerGuid == null ? null : new ApiGUID(other.ownerGuid);
        this.flagAa = other.flagAa;
        this.flagA = other.flagA;
        this.flagB = other.flagB;
        this.flagC = other.flagC;
        this.flagD = other.flagD;
        this.syncMode = other.syncMode;
        this.displayMode = other.displayMode;
        this.styleMode = other.styleMode != null ? other.styleMode : AppSettingsEnums.StyleMode.modern;
        this.template = other.template != null ? other.template : defaultStrings[1];
        this.flagAb = other.flagAb;
        this.resetIds();
        this.loaded = other.loaded;
    }

    public SettingsProfile() {
        this.primaryLayout = new BaseItemSettings();
        this.secondaryLayout = new BaseItemSettings();
        this.tertiaryLayout = new BaseItemSettings();
        this.targetGuid = null;
        this.parentGuid = null;
        this.ownerGuid = null;
        this.sortMode = AppSettingsEnums.SortMode.latinLetter;
        this.saveMode = AppSettingsEnums.SaveMode.savingComment;
        this.flagA = false;
        this.flagB = false;
        this.flagC = false;
        this.flagD = false;
        this.syncMode = AppSettingsEnums.SyncMode.always;
        this.displayMode = AppSettingsEnums.DisplayMode.byNone;
        this.nameFormat1 = AppSettingsEnums.NameFormat.name;
        this.nameFormat2 = AppSettingsEnums.NameFormat.name;
        this.nameFormat3 = AppSettingsEnums.NameFormat.name;
        this.nameFormat4 = AppSettingsEnums.NameFormat.name;
        this.nameFormat5 = AppSettingsEnums.NameFormat.name;
        this.nameFormat6 = AppSettingsEnums.NameFormat.name;
        this.styleMode = AppSettingsEnums.StyleMode.modern;
        this.template = defaultStrings[0];
        this.entries = new ArrayList<>();
        this.orders = new ArrayList<>();
        this.resetIds();
        this.loaded = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != this.getClass()) {
            return false;
        }

        SettingsProfile other = (SettingsProfile) obj;
        return this.flagE == other.flagE && this.enabled == other.enabled && this.flagF == other.flagF
                && this.flagG == other.flagG && this.seqType == other.seqType && this.sortMode == other.sortMode
                && this.saveMode == other.saveMode && this.flagH == other.flagH && this.flagI == other.flagI
                && this.flagJ == other.flagJ && this.flagK == other.flagK && this.flagL == other.flagL
                && this.flagM == other.flagM && this.flagN == other.flagN && this.flagO == other.flagO
                && this.flagP == other.flagP && this.flagQ == other.flagQ && this.flagR == other.flagR
                && this.flagS == other.flagS && this.flagT == other.flagT && this.flagU == other.flagU
                && this.flagV == other.flagV && CommonHelper.objEquals(this.mode, other.mode)
                && StringUtils.stringEquals(this.pattern, other.pattern) && this.flagW == other.flagW
                && this.flagX == other.flagX && this.flagY == other.flagY && this.flagZ == other.flagZ
                && this.flagAa == other.flagAa && this.flagA == other.flagA && this.flagB == other.flagB
                && this.flagC == other.flagC && this.flagD == other.flagD
                && CommonHelper.objEquals(this.nameFormat1, other.nameFormat1)
                && CommonHelper.objEquals(this.nameFormat2, other.nameFormat2)
                && CommonHelper.objEquals(this.nameFormat3, other.nameFormat3)
                && CommonHelper.objEquals(this.nameFormat4, other.nameFormat4)
                && CommonHelper.objEquals(this.nameFormat5, other.nameFormat5)
                && CommonHelper.objEquals(this.nameFormat6, other.nameFormat6)
                && CommonHelper.objEquals(this.styleMode, other.styleMode)
                && StringUtils.stringEquals(this.template, other.template)
                && CommonHelper.objEquals(this.displayMode, other.displayMode)
                && CommonHelper.objEquals(this.syncMode, other.syncMode)
                && CommonHelper.objEquals(this.primaryLayout, other.primaryLayout)
                && CommonHelper.objEquals(this.secondaryLayout, other.secondaryLayout)
                && CommonHelper.objEquals(this.tertiaryLayout, other.tertiaryLayout)
                && CommonHelper.objEquals(this.targetGuid, other.targetGuid)
                && CommonHelper.objEquals(this.parentGuid, other.parentGuid)
                && CommonHelper.objEquals(this.ownerGuid, other.ownerGuid)
                && CommonHelper.objEquals(this.entries, other.entries)
                && CommonHelper.objEquals(this.orders, other.orders)
                && this.flagAb == other.flagAb && this.loaded == other.loaded;
    }

    public Set<Integer> getHiddenIds() {
        String token = AppSettings.getFlowToken();
        if (this.ids.isEmpty()) {
            if (this.pattern != null && !this.pattern.isEmpty()) {
                HashSet<Integer> set = new HashSet<>();
                Iterator<Integer> iterator = StringUtils.addParsedInts(StringUtils.splitTrimmed(this.pattern, ""), set).iterator();

                while (iterator.hasNext()) {
                    int code = iterator.next();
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

        return this.ids;
    }

    private void resetIds() {
        this.ids = new HashSet<>();
    }
}
