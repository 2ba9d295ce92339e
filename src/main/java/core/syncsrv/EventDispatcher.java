/*
 * Keeps observers indexed by their class's simple name so a caller can deliver an update to one
 * named observer instead of broadcasting to all of them. A static suspended flag is shared by
 * every subclass and starts set. Callers read it to decide whether to stop early or carry on.
 */
package core.syncsrv;

import core.helpers.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class EventDispatcher extends Observable {
    /**
     * Keyed by getClass().getSimpleName(), so a second observer of the same class replaces the map
     * entry even though Observable's own list keeps both.
     */
    private final Map<String, Observer> observersByName = new HashMap<>();

    private static boolean suspended;

    static {
        // The flag defaults to false, so loading the class always leaves it suspended.
        if (isActive()) {
            setSuspended(true);
        }
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
        observersByName.remove(o.getClass().getSimpleName());
    }

    @Override
    public synchronized void deleteObservers() {
        super.deleteObservers();
        observersByName.clear();
    }

    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        observersByName.put(o.getClass().getSimpleName(), o);
    }

    public void notifyObserver(String observerName, Observable o, Object arg) {
        boolean state = isActive();

        Observer observer = findObserver(observerName);

        if (observer != null) {
            // Calls update directly and skips setChanged/notifyObservers, so no other registered
            // observer is touched.
            observer.update(o, arg);

            // While suspended, a found observer ends the call here; otherwise the registered names
            // are logged.
            if (!state) {
                return;
            }
        }

        Log.debug(Arrays.toString(observersByName.keySet().toArray(new String[0])));
    }

    /**
     * Map lookup by key, so a non-String argument finds nothing and returns null.
     */
    public Observer findObserver(Object observerName) {
        return observersByName.get(observerName);
    }

    public static void setSuspended(boolean mSuspended) {
        suspended = mSuspended;
    }

    public static boolean isActive() {
        return !isSuspended();
    }

    public static boolean isSuspended() {
        return suspended;
    }
}
