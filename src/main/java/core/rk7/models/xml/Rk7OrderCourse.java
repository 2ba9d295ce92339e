/*
 * Order course entry whose flags and timings are read as integers; each boolean getter treats only
 * 1 as true, so a missing attribute reads as false.
 */
package core.rk7.models.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7OrderCourse extends Rk7RefBase {
    public @Attribute(name = "DelayCooking", required = false) int isDelayCooking;
    public @Attribute(name = "AllowTimes", required = false) int isAllowTimes;
    public @Attribute(name = "MinutesToNext", required = false) int minutesToNext;
    /**
     * Raw SortNum value; no ordering is applied here.
     */
    public @Attribute(name = "SortNum", required = false) int sortNum;
    /**
     * Kept exactly as the TimeShift integer, with no unit conversion done.
     */
    public @Attribute(name = "TimeShift", required = false) int timeShiftSeconds;
    public @Attribute(name = "InputName", required = false) int isInputName;
    public @Attribute(name = "Manually", required = false) int isManually;
    public @Attribute(name = "Draft", required = false) int isDraft;


    public boolean getIsDelayCooking() {
        return isDelayCooking == 1;
    }
    public boolean getIsAllowTimes() {
        return isAllowTimes == 1;
    }
    public boolean getIsInputName() {
        return isInputName == 1;
    }
    public boolean getIsManually() {
        return isManually == 1;
    }
    public boolean getIsDraft() {
        return isDraft == 1;
    }
}
