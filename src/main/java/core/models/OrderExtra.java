package core.models;

import org.joda.time.LocalDateTime;

/**
 * A marker kept on an order (Order.payments) or on a line (OrderLine.pendingUpdates) and stored
 * in the order extras table: which station showed a line, sounded or printed something. The three
 * guid slots and the three int slots are matched by OrderItems.hasMatchingItem.
 */
public class OrderExtra {

    public enum Kind {
        showed_line(0),
        sound_state(1),
        print_state(2);

        private final int code;

        Kind(int code) {
            this.code = code;
        }

        public int toCode() {
            return code;
        }

        public static Kind fromCode(int code) {
            for (Kind kind : values()) {
                if (kind.code == code) {
                    return kind;
                }
            }
            return null;
        }
    }

    public int id;
    public int orderId;
    public int lineId;
    public int kind;
    public ApiGUID lineGuid;
    public ApiGUID sessionGuid;
    public ApiGUID itemGuid;
    public int code;
    public int flags;
    public int amount;
    public LocalDateTime updatedAt;

    public OrderExtra() {
    }

    public OrderExtra(OrderExtra source) {
        this.id = source.id;
        this.orderId = source.orderId;
        this.lineId = source.lineId;
        this.kind = source.kind;
        this.lineGuid = source.lineGuid;
        this.sessionGuid = source.sessionGuid;
        this.itemGuid = source.itemGuid;
        this.code = source.code;
        this.flags = source.flags;
        this.amount = source.amount;
        this.updatedAt = source.updatedAt;
    }

    // Fills the guid slots from the first three entries.
    public void setGuids(ApiGUID[] guids) {
        if (guids == null) {
            return;
        }
        if (guids.length >= 1)
            lineGuid = guids[0];
        if (guids.length >= 2)
            sessionGuid = guids[1];
        if (guids.length >= 3)
            itemGuid = guids[2];
    }

    // Fills the int slots from the first three entries.
    public void setValues(int[] values) {
        if (values == null) {
            return;
        }
        if (values.length >= 1)
            code = values[0];
        if (values.length >= 2)
            flags = values[1];
        if (values.length >= 3)
            amount = values[2];
    }
}
