package core.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollectingStateTest {

    /** The state text sent to the cash server (Session) reads back as the same kdsState (OrderLine). */
    @Test
    public void cashServerStateTextRoundTrips() {
        for (CollectingState state : CollectingState.values()) {
            assertEquals(state.getValue(), CollectingState.parseState(state.getCode()));
            assertSame(state, CollectingState.fromValue(state.getValue()));
        }
    }

    /** A dish without a state, or with one the server does not know, is a new order. */
    @Test
    public void missingOrUnknownStateTextIsNewOrder() {
        assertEquals(CollectingState.newOrder.getValue(), CollectingState.parseState(null));
        assertEquals(CollectingState.newOrder.getValue(), CollectingState.parseState("cooking-now"));
        assertNull(CollectingState.fromValue(CollectingState.getMaxCode() + 1));
    }

    /**
     * Sessions size their per-state arrays getMaxCode() + 1 and walk states 1..taken, and the
     * collecting feature moves orders shown at state 3 or lower to collecting (3).
     */
    @Test
    public void stateValuesFitTheStateArrays() {
        boolean[] flags = new boolean[CollectingState.getMaxCode() + 1];
        for (CollectingState state : CollectingState.values()) {
            if (state != CollectingState.removed) {
                flags[state.getValue()] = true;
            }
        }
        for (boolean flag : flags) {
            assertTrue(flag);
        }
        assertTrue(CollectingState.removed.getValue() < 0);
        assertEquals(3, CollectingState.collecting.getValue());
        assertTrue(CollectingState.collected.getValue() > CollectingState.collecting.getValue());
        assertEquals(CollectingState.getMaxCode(), CollectingState.taken.getValue());
    }
}
