/*
 * Test observers named like the real ones are registered on an EventDispatcher, and the cases
 * check which of them receives an event sent by name.
 */
package core.syncsrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

/**
 * The sync dispatchers hand each answer to one observer, found by the simple name of its class
 * (LicenseObserver, UpdateInstaller, SettingsHelper, RabbitConnectionManager).
 */
public class EventDispatcherTest {

    /**
     * Named UpdateInstaller so the dispatcher matches it by simple class name; it records every
     * argument it is handed.
     */
    static class UpdateInstaller implements Observer {
        final List<Object> received = new ArrayList<>();

        @Override
        public void update(Observable o, Object arg) {
            received.add(arg);
        }
    }

    /**
     * A subclass with a different simple name: it does not receive the UpdateInstaller event, so
     * matching goes by exact name, not by type.
     */
    static class SettingsHelper extends UpdateInstaller {
    }

    @Test
    public void notifyObserverReachesOnlyTheObserverOfThatName() {
        EventDispatcher dispatcher = new EventDispatcher();
        UpdateInstaller installer = new UpdateInstaller();
        SettingsHelper settings = new SettingsHelper();
        dispatcher.addObserver(installer);
        dispatcher.addObserver(settings);
        Object event = new Object();

        dispatcher.notifyObserver("UpdateInstaller", dispatcher, event);

        assertEquals(1, installer.received.size());
        assertSame(event, installer.received.get(0));
        assertEquals(0, settings.received.size());
        // Notifying one observer leaves both registered.
        assertEquals(2, dispatcher.countObservers());
    }

    @Test
    public void removedObserverIsNoLongerFound() {
        EventDispatcher dispatcher = new EventDispatcher();
        UpdateInstaller installer = new UpdateInstaller();
        dispatcher.addObserver(installer);

        dispatcher.deleteObserver(installer);
        dispatcher.notifyObserver("UpdateInstaller", dispatcher, new Object());

        // Once deleted, the observer is no longer found by name and gets nothing.
        assertNull(dispatcher.findObserver("UpdateInstaller"));
        assertEquals(0, installer.received.size());
    }
}
