/*
 * Builds an OrderCourse row from an Rk7OrderCourse through FromXmlOrderCourse, the only public way
 * in since the converting constructor is private. fillFrom copies identity, timing, ordering and
 * the five boolean flags, which the source exposes through getters. fullEquals compares every one
 * of those fields, so a changed flag or timing value is noticed.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7OrderCourse;

/**
 * Представляет курс заказа из справочника системы
 */
public class OrderCourse extends DBaseRefRow
{
    /**
     * Taken from the source's mainParentIdent.
     */
    public int restaurant_id;

    public int minutesToNext;

    public int sortNum;

    /**
     * Copied from timeShiftSeconds as is, with no unit conversion.
     */
    public int timeShiftSeconds;

    public boolean isDelayCooking;

    public boolean isAllowTimes;

    public boolean isInputName;

    public boolean isManually;

    public boolean isDraft;

    public OrderCourse() {
        super();
    }

    private OrderCourse(Rk7OrderCourse xmlOrderCourse) {
        this.fillFrom(xmlOrderCourse);
    }

    public static OrderCourse FromXmlOrderCourse(Rk7OrderCourse xmlOrderCourse) {
        return new OrderCourse(xmlOrderCourse);
    }

    public void fillFrom(Rk7OrderCourse xmlOrderCourse)
    {
        this.ident = xmlOrderCourse.ident;
        this.guid = new ApiGUID(xmlOrderCourse.guid);
        this.code = xmlOrderCourse.code;
        this.name = xmlOrderCourse.name;
        this.altName = xmlOrderCourse.altName;
        // Any status other than Rk7Status.Active marks the course dropped.
        this.isDropped = xmlOrderCourse.getStatus() != Rk7Status.Active;
        this.restaurant_id = xmlOrderCourse.mainParentIdent;
        this.minutesToNext = xmlOrderCourse.minutesToNext;
        this.sortNum = xmlOrderCourse.sortNum;
        this.timeShiftSeconds = xmlOrderCourse.timeShiftSeconds;
        // The flags come from getter methods rather than fields, so any conversion the source
        // applies happens there.
        this.isDelayCooking = xmlOrderCourse.getIsDelayCooking();
        this.isAllowTimes = xmlOrderCourse.getIsAllowTimes();
        this.isInputName = xmlOrderCourse.getIsInputName();
        this.isManually = xmlOrderCourse.getIsManually();
        this.isDraft = xmlOrderCourse.getIsDraft();
    }

    public boolean fullEquals(Object compareTo)
    {
        // A null argument gives false rather than an exception.
        if (compareTo == null)
            return false;

        if (compareTo.getClass() != this.getClass())
            return false;

        OrderCourse compare = (OrderCourse)compareTo;
        // this.guid must be set. The numeric fields and flags compare with ==, and name and
        // altName match only when both are null or equals holds.
        return (compare.ident == this.ident
                && this.guid.equals(compare.guid)
                && compare.restaurant_id == this.restaurant_id
                && compare.code == this.code
                && compare.minutesToNext == this.minutesToNext
                && compare.sortNum == this.sortNum
                && compare.timeShiftSeconds == this.timeShiftSeconds
                && compare.isDelayCooking == this.isDelayCooking
                && compare.isAllowTimes == this.isAllowTimes
                && compare.isInputName == this.isInputName
                && compare.isManually == this.isManually
                && compare.isDraft == this.isDraft
                //Строковые части
                && (this.name == null ? compare.name == null : this.name.equals(compare.name))
                && (this.altName == null ? compare.altName == null : this.altName.equals(compare.altName))
                //Основый флаг удаления справочника
                && compare.isDropped == this.isDropped
        );
    }
}
