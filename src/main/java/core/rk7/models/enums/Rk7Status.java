package core.rk7.models.enums;

/**
 * Status of a cash server reference item. The ordinal is the numeric Status attribute of the item.
 */
public enum Rk7Status {
    Deleted,
    Draft,
    Inactive,
    Active
}
