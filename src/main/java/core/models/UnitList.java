/*
 * An ArrayList of TrackingRecord items whose add simply passes each record to ArrayList.
 */
package core.models;

public class UnitList extends java.util.ArrayList<TrackingRecord> {
	@Override
    public boolean add(TrackingRecord record) {
		return super.add(record);
	}
}
