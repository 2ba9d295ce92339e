package core.enums;

/** The order events a station is notified of (sound and message settings). */
public enum NotifyEvent {
    NEW_ORDER, ORDER_PAID, ORDER_DELETED
}
