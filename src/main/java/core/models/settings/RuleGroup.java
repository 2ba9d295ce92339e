package core.models.settings;

/**
 * An entry of MainSettings.scheduleEntries and of a label group (SettingsGroup.items). Nothing in
 * this checkout reads its content, so it holds no fields: it is copied and compared as a whole.
 */
public class RuleGroup {

    public RuleGroup() {
    }

    public RuleGroup(RuleGroup source) {
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }
}
