package core.helpers;

import core.enums.AppSettingsEnums;
import core.enums.NotifyEvent;
import core.models.settings.DisplaySettings;

/**
 * The parameters of a state message to a station: how it is announced (type) and what (value).
 */
public class NotifyConfig {
    public AppSettingsEnums.TextSource type;
    public String value;

    /** An order event, announced the way the station's display settings choose. */
    public NotifyConfig(NotifyEvent event, DisplaySettings settings) {
        this.type = settings.alertSound;
        this.value = event.name();
    }

    public NotifyConfig(AppSettingsEnums.TextSource type, String value) {
        this.type = type;
        this.value = value;
    }
}
