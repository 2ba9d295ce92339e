package core.models.settings;


import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.utils.StringUtils;

/**
 * One action of an action group: print to the zone named sourceName, set the state sourceType,
 * set the tag label, apply the style duration, or sound the alert sourceName.
 */
public class ActionEntry {

    public AppSettingsEnums.ActionType actionType;

    public CollectingState sourceType;

    public String sourceName;

    public String label;

    public boolean visible;

    /** The style id of an act_style action. */
    public int duration;

    public ActionEntry() {
    }

    public ActionEntry(ActionEntry source) {
        this.actionType = source.actionType;
        this.sourceType = source.sourceType;
        this.sourceName = source.sourceName;
        this.label = source.label;
        this.visible = source.visible;
        this.duration = source.duration;
    }

    /** The text this action gives for an alert of the given source: the sound name for SOUND. */
    public String textFor(AppSettingsEnums.TextSource source) {
        if (source == AppSettingsEnums.TextSource.SOUND) {
            return sourceName;
        }
        return label;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        ActionEntry other = (ActionEntry) obj;
        return this.actionType == other.actionType
                && this.sourceType == other.sourceType
                && StringUtils.stringEquals(this.sourceName, other.sourceName)
                && StringUtils.stringEquals(this.label, other.label)
                && this.visible == other.visible
                && this.duration == other.duration;
    }
}
