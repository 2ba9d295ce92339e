package core.helpers;

import core.models.Order;
import core.models.OrderLine;
import core.models.OrderLineList;
import core.models.settings.MainSettings;
import core.models.settings.ZoneSettings;

/**
 * Composes the printout of an order for a print zone: a header, then the lines, then finish hands
 * it on. This checkout holds no printer transport (the cash server's print command is not in it),
 * so finish writes the printout to the log.
 */
public class OrderPrinter {

    private final ZoneSettings zone;
    private final StringBuilder document = new StringBuilder();

    public OrderPrinter(ZoneSettings zone) {
        this.zone = zone;
    }

    /** The header: zone, printer type and group size, and the order's number. */
    public void print(MainSettings settings, ZoneSettings zone, Order order, int printerType, int groupSize) {
        document.append(zone.title).append(' ').append(printerType).append('/').append(groupSize).append('\n');
        document.append(order.getFormattedNumber(settings)).append('\n');
    }

    /** One row per line: its name and quantity. */
    public void print(MainSettings settings, ZoneSettings zone, OrderLineList lines, boolean withSublines) {
        for (OrderLine line : lines) {
            document.append(line.name).append(" x ").append(line.quantity).append('\n');
        }
    }

    public void finish(boolean send) {
        if (send) {
            Log.info(zone.title + '\n' + document);
        }
        document.setLength(0);
    }
}
