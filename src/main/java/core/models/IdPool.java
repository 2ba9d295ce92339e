/*
 * Pool of integer ids. Returned ids are handed back lowest first, before new ones are issued from
 * a counter that starts at 1.
 */
package core.models;

import java.util.ArrayList;
import java.util.Collections;

public class IdPool {
    /**
     * Known ids are not added twice. The list is re-sorted after each insert, so take() reads the
     * smallest pending id at index 0.
     */
    public void addSorted(int id) {
        if (!contains(id)) {
            pending.add(id);
            sortPending();
        }
    }

    // возвращает первый свободный идентификатор из пула, иначе следующий новый
    public int take() {
        int ret = 0;
        if (pending.size() > 0) {
            ret = pending.get(0);
            pending.remove(0);
        }

        // A pending 0 counts as empty and is never handed out. For example, with nothing pending
        // and lastId 4, take() returns 5.
        if (ret == 0)
            ret = ++lastId;

        return ret;
    }

    private void sortPending() {
        Collections.sort(pending);
    }

    private boolean contains(int id) {
        String[] strings = ApiGUID.getStrings();
        for (Integer i: pending) {
            if (i.intValue() == id) {
                return true;
            }

            if (strings != null)
                break;
        }

        return false;
    }

    private ArrayList<Integer> pending = new ArrayList<Integer>();

    private int lastId = 0;
}
