package core.models.settings;

/**
 * Placeholder: the type of the SlotSettings slots. No code in this checkout reads or writes its content, so its fields are not
 * known; the class exists so that the settings types resolve.
 */
public class TagEntry {
}
