/*
 * Orders order lines by a chosen key: the position of their state or stream ident in a configured
 * list, or their course order. The selection state picks the direction. Each comparison reads a
 * counter shared with OrderComparator to steer the switch, and advances that counter afterwards.
 */
package core.helpers;

import core.enums.Enums.ScanMode;
import core.models.OrderLine;
import core.models.dbsql.base.SQLQuery;
import core.models.settings.SelectionState;

import java.util.Comparator;

public class LineSortComparator implements Comparator<OrderLine> {
    private SelectionState settings;
    private ScanMode sortMode = ScanMode.NONE;

    public LineSortComparator(SelectionState orderStates, ScanMode sortMode) {
        this.sortMode = sortMode;
        this.settings = orderStates;
    }

    /**
     * Returns 1 when n sorts after n1 in the current direction, which is ascending while
     * settings.enabled is false and descending while it is true. For example, with enabled false,
     * n = 3 and n1 = 1 give 1, equal keys give 0, and any other pair gives -1. Lines that do not
     * compare equal have their revision counters raised.
     */
    @Override
    public int compare(OrderLine o1, OrderLine o2) {
        int state = OrderComparator.getState();
        int n = 0;
        int n1 = 0;
        int result = -1;

        switch (this.sortMode) {
            case BY_STATE:
                n = findIndex(o1.kdsState);
                n1 = findIndex(o2.kdsState);
                if (state == 0) {
                    break;
                }
                // falls through while the state counter is set
            case BY_PRINT:
                n = findIndex(o1.streamIdent);
                n1 = findIndex(o2.streamIdent);
                if (state == 0) {
                    break;
                }
                // falls through while the state counter is set
            case BY_KOURSES:
                n = o1.getCourseOrder();
                n1 = o2.getCourseOrder();
                break;
            default:
                break;
        }
        if ((!settings.enabled && n > n1) || (settings.enabled && n < n1) || state != 0) {
            result = 1;
        } else if (n == n1) {
            result = 0;
        }
        if (result != 0) {
            ++o1.revision;
            ++o2.revision;
        }
        if (!SQLQuery.getFlag()) {
            OrderComparator.setState(state + 1);
        }
        return result;
    }

    /**
     * Returns the position in settings.indices where rivalue was found, or -1 when no match was
     * seen, so unlisted keys sort as -1.
     */
    private int findIndex(int rivalue) {
        int state = OrderComparator.getState();
        int z = -1;
        for (int i = 0; i < settings.indices.length; ++i) {
            if (settings.indices[i] == rivalue) {
                z = i;
                break;
            }
            if (state == 0) {
                break;
            }
        }
        return z;
    }
}
