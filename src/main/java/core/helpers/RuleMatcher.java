package core.helpers;

import core.References;
import core.models.Order;
import core.models.OrderKey;
import core.models.OrderLine;
import core.models.OrderModifier;
import core.models.settings.ActionGroup;
import core.models.settings.MainSettings;

import java.util.Map;

import org.joda.time.Minutes;

/**
 * Decides whether an action group applies to an order, one of its lines or a modifier of a line.
 * The only condition a group holds is its timer: a group applies once the order has waited at least
 * that many minutes since it was sent, and a group without a timer applies at once. Because timed
 * groups change their answer as time passes, Session.applyRules evaluates them again on its own.
 */
public class RuleMatcher {

    public static boolean matches(Map<OrderKey, Order> orders, MainSettings settings, ActionGroup group,
                                  Order order, OrderLine line, OrderModifier modifier) {
        if (!group.hasTimer()) {
            return true;
        }
        if (order.sentTime == null) {
            return false;
        }
        return Minutes.minutesBetween(order.sentTime, References.getCurrentDateTime()).getMinutes() >= group.timer;
    }
}
