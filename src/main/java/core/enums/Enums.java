package core.enums;

public class Enums {

    /** The key lines of an order are sorted by. */
    public enum ScanMode {
        NONE, BY_STATE, BY_PRINT, BY_KOURSES
    }
}
