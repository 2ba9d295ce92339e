package core.models.settings;


import core.enums.Enums.ScanMode;

import java.util.Arrays;

/**
 * One line-sort step of a station (takeOutSettings.lineSortStates): sort by state, print stream or
 * course, in the order given by indices; enabled reverses the order.
 */
public class SelectionState {

    public ScanMode selection;

    public boolean enabled;

    public int[] indices;

    public SelectionState() {
        this.selection = ScanMode.NONE;
        this.indices = new int[0];
    }

    public SelectionState(SelectionState source) {
        this.selection = source.selection;
        this.enabled = source.enabled;
        this.indices = source.indices == null ? new int[0] : Arrays.copyOf(source.indices, source.indices.length);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        SelectionState other = (SelectionState) obj;
        return this.selection == other.selection
                && this.enabled == other.enabled
                && Arrays.equals(this.indices, other.indices);
    }
}
