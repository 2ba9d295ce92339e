package core.models.settings;


import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;
import core.models.ApiGUID;

/**
 * A rule group of a station (MainSettings.menuCategories): when RuleMatcher matches an order, a
 * line or a modifier, the group's actions apply. Groups without repeat are dropped by
 * MainSettings.removeInvalidCategories.
 */
public class ActionGroup {

    public ApiGUID guid;

    public boolean repeat;

    /** Minutes after which a time rule of the group is checked again; 0 means no timer. */
    public int timer;

    public SettingsItemList actions;

    public ActionGroup() {
        this.actions = new SettingsItemList();
    }

    public ActionGroup(ActionGroup source) {
        this.guid = source.guid == null ? null : new ApiGUID(source.guid);
        this.repeat = source.repeat;
        this.timer = source.timer;
        this.actions = new SettingsItemList();
        for (ActionEntry entry : source.actions) {
            this.actions.add(new ActionEntry(entry));
        }
    }

    public boolean hasSoundAction() {
        return actions.hasType(AppSettingsEnums.ActionType.act_sound);
    }

    public boolean hasStyleAction() {
        return actions.hasType(AppSettingsEnums.ActionType.act_style);
    }

    public boolean hasStateAction() {
        return actions.hasType(AppSettingsEnums.ActionType.act_state);
    }

    public boolean hasTagAction() {
        return actions.hasType(AppSettingsEnums.ActionType.act_tag);
    }

    public boolean hasTimer() {
        return timer > 0;
    }

    /** The first sound action, or null. */
    public ActionEntry findSoundAction() {
        return findAction(AppSettingsEnums.ActionType.act_sound);
    }

    /** The first tag action, or null. */
    public ActionEntry findTagAction() {
        return findAction(AppSettingsEnums.ActionType.act_tag);
    }

    private ActionEntry findAction(AppSettingsEnums.ActionType type) {
        for (ActionEntry entry : actions) {
            if (entry.actionType == type) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        ActionGroup other = (ActionGroup) obj;
        return CommonHelper.objEquals(this.guid, other.guid)
                && this.repeat == other.repeat
                && this.timer == other.timer
                && CommonHelper.objEquals(this.actions, other.actions);
    }
}
