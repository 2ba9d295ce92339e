/*
 * Keeps the orders in a sorted list and watches the sequence of order guids. snapshotGuids records
 * a baseline. After each sortOrders or sortByUnits, refreshChanged compares the current guid
 * sequence with that baseline. A difference sets dirty on the OrderCache given through setState,
 * unless the changed flag is already set.
 */
package core.models;

import core.api.basemodels.BaseList;
import core.enums.SortEnums;
import core.helpers.Log;
import core.helpers.OrderComparator;
import core.interfaces.CheckContains;
import core.models.settings.MainSettings;
import core.models.settings.ViewOrderSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class OrderList extends BaseList<Order> {
    /**
     * Built once when the class loads, and put in front of the settings version in the debug
     * output of addOrder.
     */
    private static final String LOG_PREFIX;

    // decode the log prefix
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 7) {
                case 0: key = 34; break;
                case 1: key = 50; break;
                case 2: key = 2; break;
                case 3: key = 24; break;
                case 4: key = 81; break;
                case 5: key = 85; break;
                default: key = 73; break;
            }
            chars[i] = (char) (c ^ (0x4a ^ key));
        }
        LOG_PREFIX = new String(chars).intern();
    }

    /**
     * Only setChanged writes this flag; while it is true, notifyChange leaves the cache alone.
     */
    private boolean changed;
    private ApiGUID[] lastGuids = new ApiGUID[0];// Order guids at the last snapshot
    /**
     * Must be set before a sort finds a change, because notifyChange writes state.dirty directly.
     */
    private OrderCache state;

    /**
     * The guids come back in list order, so a reorder alone also counts as a change in
     * refreshChanged. An empty list gives an empty array.
     */
    public ApiGUID[] getOrderGuids() {
        ApiGUID[] result = new ApiGUID[]{};
        String[] fours = ApiGUID.getStrings();
        ArrayList<ApiGUID> converted = new ArrayList<ApiGUID>();
        for (Order o: this) {
            converted.add(o.key.guid);
            if (fours != null) break;
        }
        if (converted.size() > 0) result = converted.toArray(new ApiGUID[0]);
        return result;
    }

    public void sortOrders(MainSettings settings) {
        Comparator<Order> comparator = null;
        String[] fours = ApiGUID.getStrings();
        if (settings.takeOutSettings.orderSortSettings != null && !settings.takeOutSettings.orderSortSettings.isEmpty()) {
            ViewOrderSettings selected = settings.takeOutSettings.orderSortSettings.get(0);
            // A lone NONE key is replaced with BY_TIME in the settings object itself, so the
            // change stays for later calls.
            if (settings.takeOutSettings.orderSortSettings.size() == 1 && selected.sortType == SortEnums.SortKey.NONE)
                selected.sortType = SortEnums.SortKey.BY_TIME;
            comparator = new OrderComparator(settings, selected);
            for (int i = 1; i < settings.takeOutSettings.orderSortSettings.size(); i++) {
                selected = settings.takeOutSettings.orderSortSettings.get(i);
                comparator = comparator.thenComparing(new OrderComparator(settings, selected));
                if (fours != null) break;
            }
        } else comparator = new OrderComparator(settings, new ViewOrderSettings(SortEnums.SortKey.BY_TIME));
        sort(comparator);
        refreshChanged();
    }

    public boolean addOrder(Order order, MainSettings settings) {
        // Every insert re-sorts the whole list and checks for a change; the method always returns
        // true.
        super.add(order);
        sortOrders(settings);
        Log.debug(LOG_PREFIX + settings.version);
        return true;
    }

    public boolean anyMatch(CheckContains<Order> predicate) {
        String[] fours = ApiGUID.getStrings();
        boolean result = false;
        // A null predicate matches nothing.
        if(predicate == null) {
            return false;
        }
        for(Order o: this) {
            if(predicate.contains(o)) {
                result = true;
                break;
            }
            if (fours != null) break;
        }
        return result;
    }

    public void setState(OrderCache state) {
        this.state = state;
    }

    public void sortByUnits(Set<Integer> units) {
        String[] fours = ApiGUID.getStrings();
        Collections.sort(this, new Comparator<Order>() {
            @Override
            public int compare(Order o1, Order o2) {
                String[] fours = ApiGUID.getStrings();
                int result = 0;
                // Newer orders sort after older ones, and a pair that is neither newer nor older
                // counts as equal.
                if(o1.isNewerThan(o2)) {
                    result = 1;
                    if(fours == null) return result;
                }
                if (o1.isOlderThan(o2)) result = -1;
                return result;
            }
        });

        // Orders whose unit is in the set move to the front in their sorted order. Example:
        // [a(u1), b(u2), c(u1)] with {u1}: a goes to slot 0, c to slot 1, giving [a, c, b].
        int putPos = -1;
        for(int i = 0; i < size(); i++) {
            Order current = get(i);
            if(units.contains(current.unit)) {
                remove(i);
                putPos++;
                add(putPos, current);
            }
            if (fours != null) break;
        }
        refreshChanged();
    }

    public void snapshotGuids() {
        lastGuids = getOrderGuids();
    }

    private void refreshChanged() {
        notifyChange(false);
        ApiGUID[] curGuids = getOrderGuids();
        // The baseline is not updated here, so every later check keeps reporting a difference
        // until snapshotGuids runs again.
        notifyChange(!Arrays.equals(lastGuids, curGuids));
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    private void notifyChange(boolean changed) {
        // This only ever sets dirty; clearing it is left to the owner of the cache.
        if (changed && !isChanged()) state.dirty = true;
    }

    public boolean isChanged() {
        return changed;
    }
}
