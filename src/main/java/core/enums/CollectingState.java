package core.enums;

/**
 * The state of a dish or order on the kitchen displays (OrderLine.kdsState, Order.minDisplayNum).
 * The value is the number stored in kdsState; the name is the state text the cash server keeps in
 * the dish's kdsstate attribute. A negative value marks a removed line or order.
 */
public enum CollectingState {
    removed(-1),
    newOrder(0),
    cooking(1),
    cooked(2),
    collecting(3),
    collected(4),
    taken(5);

    private final int value;

    CollectingState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The state text sent to the cash server. */
    public String getCode() {
        return name();
    }

    /** The state with this kdsState value, or null. */
    public static CollectingState fromValue(int value) {
        for (CollectingState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }

    /** The highest kdsState value. */
    public static int getMaxCode() {
        return taken.value;
    }

    /** The kdsState value of a cash server state text; a missing or unknown text is a new order. */
    public static int parseState(String code) {
        for (CollectingState state : values()) {
            if (state.name().equals(code)) {
                return state.value;
            }
        }
        return newOrder.value;
    }
}
