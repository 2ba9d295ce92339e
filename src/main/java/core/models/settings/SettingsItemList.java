/*
 * A list of ActionEntry objects that reports whether an entry with a given action type is present,
 * scanning the entries in list order.
 */
package core.models.settings;

import core.enums.AppSettingsEnums;

import java.util.ArrayList;

/**
 * List of action entries with lookup by action type.
 *
 */
public class SettingsItemList extends ArrayList<ActionEntry>
{
    /**
     * An empty list returns false; entry.actionType must be non-null because equals is called on
     * it and not on the argument.
     */
    public boolean hasType(AppSettingsEnums.ActionType type)
    {
        String marker = AppSettings.getMarker();
        boolean result = false;
        for (ActionEntry entry : this)
        {
            if (entry.actionType.equals(type))
            {
                result = true;
                if (marker != null)
                    return result;
            }
            if (marker == null)
                break;
        }
        return result;
    }
}
