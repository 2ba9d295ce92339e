/*
 * Builds a Table row from an Rk7Table through FromXmlTable, since the converting constructor is
 * private. fullEquals compares rows over every field that fillFrom sets, including the postponed
 * flag.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7Table;

/**
 * Представляет стол из справочника системы
 */
public class Table extends DBaseRefRow
{
    /**
     * Holds the source's mainParentIdent.
     */
    public int restaurant_id;
    public boolean isPostponed;

    public Table() {
        super();
    }

    private Table(Rk7Table xmlTable) {
        this.fillFrom(xmlTable);
    }

    public static Table FromXmlTable(Rk7Table xmlTable) {
        return new Table(xmlTable);
    }

    public void fillFrom(Rk7Table xmlTable)
    {
        this.ident = xmlTable.ident;
        this.guid = new ApiGUID(xmlTable.guid);
        this.code = xmlTable.code;
        this.name = xmlTable.name;
        this.altName = xmlTable.altName;
        // Any status other than Rk7Status.Active marks the table dropped.
        this.isDropped = xmlTable.getStatus() != Rk7Status.Active;
        this.restaurant_id = xmlTable.mainParentIdent;
        // Only exactly 1 gives true; 0, 2 or any other value gives false.
        this.isPostponed = xmlTable.isPostponedTable == 1;
    }

    public boolean fullEquals(Object compareTo)
    {
        if (compareTo == null)
            return false;

        // Only the exact same class matches.
        if (compareTo.getClass() != this.getClass())
            return false;

        Table compare = (Table)compareTo;
        // this.guid must be set. name and altName match when both are null or equals holds, and
        // isPostponed is checked last.
        return (compare.ident == this.ident
                && this.guid.equals(compare.guid)
                && compare.restaurant_id == this.restaurant_id
                && compare.code == this.code
                //Строковые части
                && (this.name == null ? compare.name == null : this.name.equals(compare.name))
                && (this.altName == null ? compare.altName == null : this.altName.equals(compare.altName))
                //Основый флаг удаления справочника
                && compare.isDropped == this.isDropped
                && compare.isPostponed == this.isPostponed
        );
    }
}
