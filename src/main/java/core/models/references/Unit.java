/*
 * Builds a Unit row from an Rk7Unit through FromXmlUnit, since the converting constructor is
 * private. fullEquals compares rows field by field.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7Unit;

/**
 * Представляет подразделение из справочника системы
 */
public class Unit extends DBaseRefRow
{
    /**
     * Taken from the source's own restaurant_id, unlike cashgroup_id, which holds mainParentIdent.
     */
    public int restaurant_id;
    public int cashgroup_id;

    public Unit() {
        super();
    }

    private Unit(Rk7Unit xmlUnit) {
        this.fillFrom(xmlUnit);
    }

    public static Unit FromXmlUnit(Rk7Unit xmlUnit) {
        return new Unit(xmlUnit);
    }

    public void fillFrom(Rk7Unit xmlUnit)
    {
        this.ident = xmlUnit.ident;
        this.guid = new ApiGUID(xmlUnit.guid);
        this.code = xmlUnit.code;
        this.name = xmlUnit.name;
        this.altName = xmlUnit.altName;
        // Any status other than Rk7Status.Active marks the unit dropped.
        this.isDropped = xmlUnit.getStatus() != Rk7Status.Active;
        this.restaurant_id = xmlUnit.restaurant_id;
        this.cashgroup_id = xmlUnit.mainParentIdent;
    }

    public boolean fullEquals(Object compareTo)
    {
        if (compareTo == null)
            return false;

        // Only the exact same class matches.
        if (compareTo.getClass() != this.getClass())
            return false;

        Unit compare = (Unit)compareTo;
        // this.guid must be set. Both id fields are compared, and name and altName match only when
        // both are null or equals holds.
        return (compare.ident == this.ident
                && this.guid.equals(compare.guid)
                && compare.restaurant_id == this.restaurant_id
                && compare.cashgroup_id == this.cashgroup_id
                && compare.code == this.code
                //Строковые части
                && (this.name == null ? compare.name == null : this.name.equals(compare.name))
                && (this.altName == null ? compare.altName == null : this.altName.equals(compare.altName))
                //Основый флаг удаления справочника
                && compare.isDropped == this.isDropped
        );
    }
}
