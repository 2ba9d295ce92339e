package core.enums;

/** How a cash group is connected. Stored in the database by ordinal. */
public enum CashGroupProtocol {
    RK7, EXTERNAL
}
