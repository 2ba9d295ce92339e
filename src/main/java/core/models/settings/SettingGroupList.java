/*
 * A typed BaseList of ZoneSettings with no members of its own.
 */
package core.models.settings;

import core.api.basemodels.BaseList;

public class SettingGroupList extends BaseList<ZoneSettings> {
}
