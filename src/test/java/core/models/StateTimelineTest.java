package core.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A line's portions (OrderLine.portions) say how many units stand in which state at which
 * station. The cook job (Session.distributeQuantity), the split of a line by state
 * (Order.splitLines), the unpark job (Session.updateParkedLines) and OrderLineList.fillDurations
 * read them through these rules. State 3 is the collecting state, -1 a removed part held by a
 * station.
 */
public class StateTimelineTest {

    private static TimestampedRef ref(int kind, int count) {
        TimestampedRef ref = new TimestampedRef();
        ref.kind = kind;
        ref.count = count;
        return ref;
    }

    private static StateTimeline timeline(int... kindAndCount) {
        StateTimeline timeline = new StateTimeline();
        for (int i = 0; i < kindAndCount.length; i += 2) {
            timeline.add(ref(kindAndCount[i], kindAndCount[i + 1]));
        }
        return timeline;
    }

    @Test
    public void splitWalksStatesDownwardSkippingEmptyAndOptionallyCollecting() {
        StateTimeline portions = timeline(1, 2, 2, 1, 3, 1, 4, 0);

        // state 4 holds nothing, so the walk starts at collecting state 3
        assertEquals(3, portions.maxStateBelow(Integer.MAX_VALUE, false));
        // without the collecting feature state 3 is passed over
        assertEquals(2, portions.maxStateBelow(Integer.MAX_VALUE, true));
        assertEquals(1, portions.maxStateBelow(2, true));
        // below the lowest state the walk ends at 0
        assertEquals(0, portions.maxStateBelow(1, true));
    }

    @Test
    public void lineStateIsTheHighestStateHoldingTheWholeQuantity() {
        // two stations hold 1 and 2 units in state 2, one station 3 units in state 1
        StateTimeline portions = timeline(1, 3, 2, 1, 2, 2);

        assertEquals(3, portions.sumCountByState(2));
        assertEquals(3, portions.sumCountByState(1));
        assertEquals(0, portions.sumCountByState(4));
        assertEquals(2, portions.stateWhoseSumMatches(3));
        // no state holds all 4 units: the line stays at 0
        assertEquals(0, portions.stateWhoseSumMatches(4));
        // a collecting line at 3 falls back to the state below with the same count
        assertEquals(2, timeline(1, 3, 2, 3, 3, 3).previousStateWithCount(3));
    }

    @Test
    public void collectingFallbackFindsTheStateBelowWhenTheLargestComesFirst() {
        assertEquals(2, timeline(3, 3, 1, 3, 2, 3).previousStateWithCount(3));
    }

    @Test
    public void unparkDropsTheLastStateAndFallsBack() {
        StateTimeline portions = timeline(1, 2, 2, 2, 3, 2);

        assertEquals(3, portions.lastState());
        // the base state ignores the collecting entry
        assertEquals(2, portions.lastActiveState());
        portions.removeLast();
        assertEquals(2, portions.lastState());
        portions.removeLast();
        portions.removeLast();
        assertEquals(0, portions.lastState());
        assertEquals(0, portions.lastActiveState());
    }

    @Test
    public void countsAreClampedToTheLineAndHeldQuantities() {
        StateTimeline portions = timeline(1, 5, 2, 2, -1, 4);

        portions.clampCounts(null, 3, 1);

        assertEquals(3, portions.get(0).count);
        assertEquals(2, portions.get(1).count);
        assertEquals(1, portions.get(2).count);
    }
}
