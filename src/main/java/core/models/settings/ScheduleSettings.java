package core.models.settings;

/**
 * Placeholder: ScheduleSettings and its Endpoint, Range and Cell are registered with a
 * ReflectiveJsonAdapter in CommonHelper.createGsonBuilder. No code in this checkout reads or writes
 * their content, so their fields are not known. The nested classes are inner classes, as the
 * adapter builds nested types through their enclosing instance.
 */
public class ScheduleSettings {

    public class Endpoint {
    }

    public class Range {
    }

    public class Cell {
    }
}
