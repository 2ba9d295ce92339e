/*
 * Each case fills a settings block, builds a copy with the copy constructor and checks that lists
 * come back sorted, null states come back as defaults, nested objects and arrays are new
 * instances, and equals or isSameAs react to every field the test changes.
 */
package core.models.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.enums.Enums.ScanMode;
import core.enums.SortEnums;

import java.util.Arrays;

import org.junit.Test;

/**
 * The copy and compare rules of the settings blocks a station's settings are built from (the
 * MainSettings copy itself cannot run: MainSettings has a hidden string table).
 */
public class SettingsCopyTest {

    @Test
    public void showOrderSettingsCopySortsListsFillsStatesAndKeepsItsOwnLimit() {
        ShowOrderSettings source = new ShowOrderSettings();
        source.orderIds.addAll(Arrays.asList(9, 2, 5));
        source.groups.addAll(Arrays.asList(CollectingState.taken, CollectingState.collecting));
        source.defaultState = null;
        source.hideState = null;
        source.maxParts.set(3);
        source.slotScope = AppSettingsEnums.ApplyScope.dish;

        ShowOrderSettings copy = new ShowOrderSettings(source);

        // Order ids arrive as 9, 2, 5 and leave sorted as 2, 5, 9.
        assertEquals(Arrays.asList(2, 5, 9), copy.orderIds);
        // Groups added as taken then collecting come back as collecting then taken.
        assertEquals(Arrays.asList(CollectingState.collecting, CollectingState.taken), copy.groups);
        // The states left null on the source are filled in: the default with newOrder, the hidden
        // one with taken.
        assertSame(CollectingState.newOrder, copy.defaultState);
        assertSame(CollectingState.taken, copy.hideState);
        assertSame(AppSettingsEnums.ApplyScope.dish, copy.slotScope);
        assertEquals(3, copy.maxParts.get());
        // The part limit is a fresh holder with the same value, so setting one does not move the
        // other.
        assertNotSame(source.maxParts, copy.maxParts);

        ShowOrderSettings again = new ShowOrderSettings(copy);
        assertTrue(copy.equals(again));
        again.maxParts.set(4);
        // Raising the copy's limit from 3 to 4 makes the two unequal, so equals covers the limit.
        assertFalse(copy.equals(again));
    }

    @Test
    public void orderSettingsCopyRebuildsTheStateMapAndSortsTheServiceIds() {
        OrderSettings source = new OrderSettings();
        source.collectingStates.put(CollectingState.collecting, true);
        source.collectingStates.put(CollectingState.collected, false);
        source.serviceIds.addAll(Arrays.asList(7, 1, 4));
        source.doneState = null;
        source.timeMode = AppSettingsEnums.GroupMode.byOrder;

        OrderSettings copy = new OrderSettings(source);

        // The state map is equal in content but a new map, which is why changing it below leaves
        // the source alone.
        assertEquals(source.collectingStates, copy.collectingStates);
        assertNotSame(source.collectingStates, copy.collectingStates);
        assertEquals(Arrays.asList(1, 4, 7), copy.serviceIds);
        assertSame(CollectingState.newOrder, copy.doneState);
        assertSame(AppSettingsEnums.GroupMode.byOrder, copy.timeMode);
        // hasAnyEnabled holds while one state maps to true, here collecting; once that entry is
        // set false none is left.
        assertTrue(copy.hasAnyEnabled());

        copy.collectingStates.put(CollectingState.collecting, false);
        assertFalse(copy.hasAnyEnabled());
        assertTrue(source.hasAnyEnabled());
    }

    @Test
    public void nestedListsAreCopiedAndComparedWholly() {
        SettingsGroup group = new SettingsGroup();
        group.name = "g";
        group.values = new Object[]{"12", "15"};
        group.items.addAll(Arrays.asList(new RuleGroup(), new RuleGroup(), new RuleGroup()));
        SettingsRoot root = new SettingsRoot();
        // The second group is itself a copy of the first, so the root holds two groups with three
        // rules each.
        root.groups.addAll(Arrays.asList(group, new SettingsGroup(group)));

        SettingsRoot copy = new SettingsRoot(root);

        assertEquals(2, copy.groups.size());
        assertEquals(3, copy.groups.get(1).items.size());
        assertSame(AppSettingsEnums.GroupType.DEFAULT, copy.groups.get(0).type);
        // getIds returns the values given as the object array, 12 and 15, in order.
        assertEquals(Arrays.asList("12", "15"), Arrays.asList(copy.groups.get(0).getIds()));

        ViewOrderSettings view = new ViewOrderSettings(SortEnums.SortKey.BY_TIME);
        view.indexes = new int[]{3, 1};
        ViewOrderSettings viewCopy = new ViewOrderSettings(view);
        assertTrue(view.isSameAs(viewCopy));
        // Changing one index of the copy breaks isSameAs, so the copy owns its own array and the
        // comparison reads its contents.
        viewCopy.indexes[0] = 2;
        assertFalse(view.isSameAs(viewCopy));

        SelectionState state = new SelectionState();
        state.selection = ScanMode.BY_STATE;
        state.indices = new int[]{5, 0};
        SelectionState stateCopy = new SelectionState(state);
        assertEquals(state, stateCopy);
        stateCopy.indices[1] = 1;
        assertNotEquals(state, stateCopy);
    }

    @Test
    public void backOfficeKeyWithoutTypeOrCodeIsHashedAndCompared() {
        SettingsKey key = new SettingsKey();
        SettingsKey same = new SettingsKey();
        // Two keys with every field left unset are equal and hash alike; setting a code on one
        // separates them.
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        same.code = "1";
        assertNotEquals(key, same);
    }

    @Test
    public void actionGroupFindsEveryKindOfActionAmongAllItsEntries() {
        ActionGroup group = new ActionGroup();
        group.actions.add(entry(AppSettingsEnums.ActionType.act_print, "zone"));
        group.actions.add(entry(AppSettingsEnums.ActionType.act_tag, "first"));
        group.actions.add(entry(AppSettingsEnums.ActionType.act_sound, "bell"));
        group.actions.add(entry(AppSettingsEnums.ActionType.act_tag, "second"));

        assertTrue(group.hasSoundAction());
        assertTrue(group.hasTagAction());
        assertFalse(group.hasStyleAction());
        assertFalse(group.hasStateAction());
        assertFalse(group.hasTimer());
        // Two tag entries exist; the finder returns the earlier one, first.
        assertEquals("first", group.findTagAction().label);
        // For a sound entry, textFor with the SOUND source gives its source name.
        assertEquals("bell", group.findSoundAction().textFor(AppSettingsEnums.TextSource.SOUND));

        ActionGroup copy = new ActionGroup(group);
        // Relabelling an entry of the copy leaves the source's entry unchanged, so entries are
        // copied one by one.
        copy.actions.get(1).label = "changed";
        assertEquals("first", group.findTagAction().label);
        assertEquals(4, copy.actions.size());
    }

    private static ActionEntry entry(AppSettingsEnums.ActionType type, String name) {
        ActionEntry entry = new ActionEntry();
        entry.actionType = type;
        if (type == AppSettingsEnums.ActionType.act_tag) {
            entry.label = name;
        } else {
            entry.sourceName = name;
        }
        return entry;
    }
}
