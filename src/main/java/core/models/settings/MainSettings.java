/*
 * Holds a station's full app settings as a Gson-mapped tree of sub-settings objects and lists,
 * with a deep-copy constructor and field-by-field equality. prepareForExport mutates the tree in
 * place in a fixed order: sanitize corrects conflicting take-out and service options,
 * removeInvalidCategories prunes the action menu, applyDefaultLabels names default label groups
 * and fixOrderNameType switches numbering to order names. Log messages and the default label name
 * come from a static text table built once when the class loads.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.api.basemodels.BaseList;
import core.enums.AppSettingsEnums;
import core.enums.SortEnums;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.ApiGUID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MainSettings
{
    /**
     * Static, so one value is shared by all MainSettings objects; it is reset to null through
     * setSessionKey when the class loads.
     */
    private static String sessionKey = null;

    @SerializedName("")
    public SettingsRoot labelSettings;

    @SerializedName("")
    public SettingsProfile takeOutSettings;

    @SerializedName("")
    public FilterListSettings printSettings;

    @SerializedName("")
    public AppSettingsGroup layoutSettings;

    @SerializedName("")
    public ShowOrderSettings showOrderSettings;

    @SerializedName("")
    public OrderSettings serviceSettings;

    @SerializedName("")
    public CounterSettings paymentSettings;

    @SerializedName("")
    public BaseList<ActionGroup> menuCategories;

    @SerializedName("")
    public DisplaySettings displaySettings;

    @SerializedName("")
    public SettingGroupList itemGroups;

    /**
     * A set, so each feature code appears at most once. The copy constructor turns a null set into
     * an empty one.
     */
    @SerializedName("")
    public HashSet<AppSettingsEnums.EAppSettingsSecretCodes> secretCodes;

    @SerializedName("")
    public SettingsBundle taxSettings;

    @SerializedName("")
    public boolean enabled;

    @SerializedName("")
    public ArrayList<RuleGroup> scheduleEntries;

    @SerializedName("")
    public ApiGUID guid;

    @SerializedName("")
    public int version;

    @SerializedName("")
    public String checksum;

    /**
     * Gson skips transient fields, so this is never read from or written to JSON, yet the copy
     * constructor copies it and equals compares it.
     */
    public transient ApiGUID localGuid; //not persistent

    /**
     * Ten-slot text table filled by the static block. sanitize uses indexes 0-3 and 5-9 for its
     * log messages, and applyDefaultLabels uses index 4.
     */
    private static final String[] strings;

    static
    {
        String[] decoded = new String[10];

        setSessionKey(null);

        // Both calls write into the same array; the second starts at count, the first free slot
        // the first call returns, so their entries follow one another.
        int count = decodeStrings("", 594, 'D', 81, decoded, 0);
        decodeStrings("", 191, 'J', 108, decoded, count);

        strings = decoded;
    }

    // The first segment's length is given; every later segment is preceded by a char holding its length
    private static int decodeStrings(String packed, int end, int firstLength, int key, String[] target, int index)
    {
        int start = 0;
        int length = firstLength;
        while (true)
        {
            char[] chars = packed.substring(start, start + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                // Each char is XORed with a mask chosen by its position in the segment and then
                // with key. The position restarts at 0 for every segment.
                chars[i] = (char) (key ^ decodeCharAlt(chars[i], i));
            }
            target[index++] = new String(chars).intern();

            int next = start + length;
            // Once the segment just read reaches end, the method returns the next free index to
            // the caller.
            if (next >= end)
                return index;

            // Example: if the first segment covers chars 0-2, the char at index 3 gives the next
            // length, say 2. The next segment then covers 4-5, and the length char itself is
            // skipped.
            length = packed.charAt(next);
            start = next + 1;
        }
    }

    /**
     * Picks one of seven masks by i modulo 7, so the pattern repeats every seven positions. For
     * example, i = 9 gives 2 and uses the case 2 mask, while i = 6 or 13 falls through to the
     * final return.
     */
    private static char decodeCharAlt(final char ch, final int i)
    {
        switch (i % 7)
        {
            case 0:
                return (char) (82 ^ ch);
            case 1:
                return (char) (36 ^ ch);
            case 2:
                return (char) (39 ^ ch);
            case 3:
                return (char) (17 ^ ch);
            case 4:
                return (char) (39 ^ ch);
            case 5:
                return (char) (116 ^ ch);
        }
        return (char) (68 ^ ch);
    }


    /**
     * Corrects option combinations in place; takeOutSettings, serviceSettings and
     * showOrderSettings must all be non-null. Each correction made while take-out is active writes
     * one error log line.
     */
    public void sanitize()
    {
        // A null mode becomes byNone first, so the early return below also treats a null mode as
        // take-out off.
        if (takeOutSettings.mode == null)
            takeOutSettings.mode = AppSettingsEnums.TakeOutMode.byNone;

        if (serviceSettings.byMode == null)
            serviceSettings.byMode = AppSettingsEnums.GroupMode.byNone;

        // Done for every mode and before the sync step below, so the value copied there is never
        // onTakeOutTime.
        if (takeOutSettings.syncMode == AppSettingsEnums.TimingMode.onTakeOutTime)
        {
            takeOutSettings.syncMode = AppSettingsEnums.TimingMode.onReadyTime;
        }

        if (serviceSettings.timingMode == AppSettingsEnums.TimingMode.onTakeOutTime)
        {
            serviceSettings.timingMode = AppSettingsEnums.TimingMode.onReadyTime;
        }

        // the settings below are only corrected while take-out mode is active
        if (takeOutSettings.mode == AppSettingsEnums.TakeOutMode.byNone)
            return;

        if
        ((takeOutSettings.displayMode == AppSettingsEnums.GroupingMode.byPackage) ||
         (takeOutSettings.displayMode == AppSettingsEnums.GroupingMode.byPackageAndClassification))
        {
            takeOutSettings.displayMode = AppSettingsEnums.GroupingMode.byNone;
            Log.error(strings[8]);
        }

        if (showOrderSettings.showMode == AppSettingsEnums.ShowMode.wholeOrder)
        {
            showOrderSettings.showMode = AppSettingsEnums.ShowMode.showingOrderPart;
            Log.error(strings[9]);
        }

        if (showOrderSettings.showModePart == AppSettingsEnums.ShowMode.wholeOrder)
        {
            showOrderSettings.showModePart = AppSettingsEnums.ShowMode.showingOrderPart;
            Log.error(strings[2]);
        }

        if (serviceSettings.checkMode == AppSettingsEnums.ShowMode.wholeOrder)
        {
            serviceSettings.checkMode = AppSettingsEnums.ShowMode.showingOrderPart;
            Log.error(strings[6]);
        }

        if (takeOutSettings.optionEnabled)
        {
            takeOutSettings.optionEnabled = false;
            Log.error(strings[5]);
        }

        if (serviceSettings.optionEnabled)
        {
            serviceSettings.optionEnabled = false;
            Log.error(strings[1]);
        }

        // Service timing follows the take-out sync mode, never the reverse.
        if (takeOutSettings.syncMode != serviceSettings.timingMode)
        {
            serviceSettings.timingMode = takeOutSettings.syncMode;
            Log.error(strings[3]);
        }

        if (serviceSettings.byMode != AppSettingsEnums.GroupMode.byNone)
        {
            serviceSettings.byMode = AppSettingsEnums.GroupMode.byNone;
            Log.error(strings[7]);
        }

        // Only the byAll mode clears the number format; other active modes keep theirs.
        if ((takeOutSettings.mode == AppSettingsEnums.TakeOutMode.byAll) && (takeOutSettings.numberFormat != AppSettingsEnums.NumberFormat.none))
        {
            takeOutSettings.numberFormat = AppSettingsEnums.NumberFormat.none;
            Log.error(strings[0]);
        }

    }


    /**
     * Drops groups whose repeat flag is false, drops invisible actions from the groups that
     * remain, then drops any group left with no actions. Removing through Iterator.remove lets
     * elements be deleted during traversal without a ConcurrentModificationException.
     */
    public void removeInvalidCategories()
    {
        // remove all invalid action categories
        if (menuCategories != null)
        {
            Iterator itCat = menuCategories.iterator();
            ActionGroup c;
            while (itCat.hasNext())
            {
                c = (ActionGroup) itCat.next();
                if (!c.repeat)
                {
                    itCat.remove();
                }
                else
                {
                    // Example: a repeating group whose two actions are both invisible loses both
                    // here and is then removed itself by the size check. actions must be non-null.
                    Iterator itAction = c.actions.iterator();
                    ActionEntry a;
                    while (itAction.hasNext())
                    {
                        a = (ActionEntry)itAction.next();
                        if (!a.visible)
                        {
                            itAction.remove();
                        }
                    }

                    if (c.actions.size() == 0)
                    {
                        itCat.remove();
                    }
                }
            }
        }
    }


    public boolean isFastFood()
    {
        return (showOrderSettings.sortMode == AppSettingsEnums.SortMode.fastfood);
    }

    /**
     * Renames only DEFAULT-type groups, to table entry 4; a null labelSettings or groups list
     * makes this a no-op.
     */
    public void applyDefaultLabels ()
    {
        if (labelSettings != null && labelSettings.groups != null)
        {
            for (SettingsGroup group : labelSettings.groups)
            {
                if(group.type == AppSettingsEnums.GroupType.DEFAULT)
                    group.name = strings[4];
            }
        }
    }

    /**
     * Returns null when menuCategories is null or empty, but an empty set when groups exist
     * without matching actions, so callers must handle both. Repeated labels collapse into one
     * entry.
     */
    public Set<String> getActTags()
    {
        Set<String> uniqueApplicationSet = new HashSet<String>();
        if (menuCategories == null || menuCategories.size() == 0)
            return null;

        for (ActionGroup actionGroup: menuCategories)
        {
            for (ActionEntry actionEntry: actionGroup.actions)
            {
                if( actionEntry.actionType == AppSettingsEnums.ActionType.act_tag && actionEntry.label != null && !actionEntry.label.isEmpty())
                    uniqueApplicationSet.add(actionEntry.label);
            }
        }
        return uniqueApplicationSet;
    }

    /**
     * Since equals also requires equal checksums, equal objects share a hash; a null checksum
     * hashes to 0.
     */
    @Override
    public int hashCode()
    {
        return checksum == null ? 0 : checksum.hashCode();
    }

    //if any of the secret codes such as units or order type then force to order name option is set
    public void fixOrderNameType()
    {
        if(secretCodes != null && (secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_ordername_units)
                || secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_ordername_ordertypes)))
        {
            // Only SEQ_NUM is switched; any other numbering source stays as it is.
            if(takeOutSettings.numberSource == SortEnums.NumberingScheme.SEQ_NUM)
                takeOutSettings.numberSource = SortEnums.NumberingScheme.ORDER_NAME;
        }
    }

    /**
     * Copies GUIDs through ApiGUID.createFrom, each sub-settings object through its own copy
     * constructor, and each list element by element into new containers. source.menuCategories,
     * itemGroups and scheduleEntries must be non-null.
     */
    public MainSettings(MainSettings source)
    {
        this.guid = ApiGUID.createFrom(source.guid);
        this.version = source.version;
        this.checksum = source.checksum;
        this.enabled = source.enabled;
        this.localGuid = ApiGUID.createFrom(source.localGuid);

        this.layoutSettings = new AppSettingsGroup(source.layoutSettings);
        this.showOrderSettings = new ShowOrderSettings(source.showOrderSettings);
        this.serviceSettings = new OrderSettings(source.serviceSettings);
        this.paymentSettings = new CounterSettings(source.paymentSettings);
        this.labelSettings = new SettingsRoot(source.labelSettings);
        this.takeOutSettings = new SettingsProfile(source.takeOutSettings);
        this.printSettings = new FilterListSettings(source.printSettings);
        this.displaySettings = new DisplaySettings(source.displaySettings);

        this.menuCategories = new BaseList<>();
        for(int i = 0; i<source.menuCategories.size(); i++)
        {
            ActionGroup obj = new ActionGroup(source.menuCategories.get(i));
            this.menuCategories.add(obj);
        }

        this.itemGroups = new SettingGroupList();
        for(int i = 0; i<source.itemGroups.size(); i++)
        {
            ZoneSettings obj = new ZoneSettings(source.itemGroups.get(i));
            this.itemGroups.add(obj);
        }

        this.secretCodes = new HashSet<>();
        if(source.secretCodes != null)
            this.secretCodes.addAll(source.secretCodes);

        this.taxSettings = new SettingsBundle(source.taxSettings);

        this.scheduleEntries = new ArrayList<>();
        for(int i = 0; i<source.scheduleEntries.size(); i++)
        {
            RuleGroup obj = new RuleGroup(source.scheduleEntries.get(i));
            this.scheduleEntries.add(obj);
        }

    }

    /**
     * Creates every sub-settings object and empty collection, so the methods here can dereference
     * them, and turns enabled on. guid, localGuid and checksum stay null and version stays 0.
     */
    public MainSettings()
    {
        this.labelSettings = new SettingsRoot();
        this.takeOutSettings = new SettingsProfile();
        this.printSettings = new FilterListSettings();
        this.layoutSettings = new AppSettingsGroup();
        this.showOrderSettings = new ShowOrderSettings();
        this.serviceSettings = new OrderSettings();
        this.paymentSettings = new CounterSettings();

        this.menuCategories = new BaseList<>();
        this.displaySettings = new DisplaySettings();
        this.itemGroups = new SettingGroupList();

        this.secretCodes = new HashSet<>();
        this.taxSettings  = new SettingsBundle();
        this.enabled = true;
        this.scheduleEntries = new ArrayList<>();
    }

    /**
     * menuCategories and scheduleEntries must match element by element in the same order, while
     * itemGroups may be in any order. this.displaySettings must be non-null because its equals is
     * called directly.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (obj.getClass() != getClass())
        {
            return false;
        }

        MainSettings other = (MainSettings) obj;

        if(this.version != other.version)
            return false;
        if(!CommonHelper.objEquals(this.guid, other.guid))
            return false;
        if(!CommonHelper.objEquals(this.checksum, other.checksum))
            return false;
        if(!(this.enabled == other.enabled))
            return false;
        if(!CommonHelper.objEquals(this.localGuid, other.localGuid))
            return false;

        if(!(CommonHelper.objEquals(this.layoutSettings, other.layoutSettings)))
            return false;
        if(!(CommonHelper.objEquals(this.showOrderSettings, other.showOrderSettings)))
            return false;
        if(!(CommonHelper.objEquals(this.serviceSettings, other.serviceSettings)))
            return false;
        if(!(CommonHelper.objEquals(this.paymentSettings, other.paymentSettings)))
            return false;
        if(!(CommonHelper.objEquals(this.takeOutSettings, other.takeOutSettings)))
            return false;
        if(!(CommonHelper.objEquals(this.printSettings, other.printSettings)))
            return false;

        if(!(CommonHelper.objEquals(this.labelSettings, other.labelSettings)))
            return false;
        if(!(CommonHelper.objEquals(this.secretCodes, other.secretCodes)))
            return false;
        if(!(CommonHelper.objEquals(this.taxSettings, other.taxSettings)))
            return false;
        if(!(this.displaySettings.equals(other.displaySettings)))
            return false;

        if(!(this.menuCategories.size() == other.menuCategories.size()))
            return false;
        for(int i = 0; i< this.menuCategories.size(); i++)
        {
            if(!(this.menuCategories.get(i).equals(other.menuCategories.get(i)))) {
                return false;
            }
        }

        if(!(this.itemGroups.size() == other.itemGroups.size()))
            return false;
        // With equal sizes, each group here only needs some group in other for which matches
        // succeeds.
        for (ZoneSettings entry : this.itemGroups)
        {
            boolean flag = false;
            for(int i = 0; i< other.itemGroups.size(); i++)
            {
                if (entry.matches(other.itemGroups.get(i))) {
                    flag = true;
                    break;
                }
            }
            if (!flag)
            {
                return false;
            }
        }

        if(!(this.scheduleEntries.size() == other.scheduleEntries.size()))
            return false;
        for(int i = 0; i< this.scheduleEntries.size(); i++)
        {
            if(!(this.scheduleEntries.get(i).equals(other.scheduleEntries.get(i)))) {
                return false;
            }
        }

        return true;
    }


    /**
     * Readies these settings (a copy of a station's) for sending to the station: corrects the
     * take-out options, drops invalid action groups, names the default labels and forces order
     * names where the feature codes ask for it.
     */
    public void prepareForExport() {
        sanitize();
        removeInvalidCategories();
        applyDefaultLabels();
        fixOrderNameType();
    }

    /**
     * Treats null like byNone, which agrees with sanitize replacing a null mode with byNone.
     */
    public boolean isTakeOutEnabled() {
        return !(takeOutSettings.mode == null || takeOutSettings.mode == AppSettingsEnums.TakeOutMode.byNone);

    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String sessionKey) {
        MainSettings.sessionKey = sessionKey;
    }
}
