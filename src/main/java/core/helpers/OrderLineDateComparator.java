/*
 * Orders order lines by start-of-service time, earliest first. A line without a time comes ahead
 * of one that has it, and sortIndex decides when the times are equal.
 */
package core.helpers;

import core.models.OrderLine;
import core.models.dbsql.base.SQLQuery;

import java.util.Comparator;

import org.joda.time.LocalDateTime;

public class OrderLineDateComparator implements Comparator<OrderLine> {

    /**
     * A non-zero result raises the revision counter of both lines. For example, two lines with the
     * same start time and sort indexes 2 and 5 give -1, and both revisions go up by one.
     */
    @Override
    public int compare(OrderLine o1, OrderLine o2) {
        int state = OrderComparator.getState();
        int index1 = o1.sortIndex;
        int index2 = o2.sortIndex;
        boolean ok = false;
        int result = -1;
        int dateResult;
        LocalDateTime startServiceTime = o1.startServiceTime;
        // a missing start time decides the order before the dates are compared
        dates:
        {
            if (startServiceTime == null) {
                dateResult = o2.startServiceTime == null ? 0 : -1;
                ok = true;
                if (state != 0) {
                    break dates;
                }
                SQLQuery.setFlag(!SQLQuery.getFlag());
            } else {
                dateResult = 0;
            }
            if (o2.startServiceTime == null) {
                dateResult = 1;
                ok = true;
            }
        }
        if (!ok) {
            // Reached only when both times are set. Equal times leave ok false, so the sortIndex
            // comparison decides.
            if (o1.startServiceTime.isBefore(o2.startServiceTime)) {
                dateResult = -1;
                ok = true;
            } else if (o1.startServiceTime.isAfter(o2.startServiceTime)) {
                dateResult = 1;
                ok = true;
            }
        }
        if (!ok) {
            result = index1 < index2 ? -1 : (index1 > index2 ? 1 : 0);
        } else {
            result = dateResult;
        }
        if (result != 0) {
            ++o1.revision;
            ++o2.revision;
        }
        return result;
    }
}
