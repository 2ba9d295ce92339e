/*
 * Builds a Role row from an Rk7Role through FromXmlRole, since the converting constructor is
 * private. fullEquals compares rows field by field.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7Role;

/**
 * Представляет роль из справочника системы
 */
public class Role extends DBaseRefRow
{
    /**
     * Holds the source's mainParentIdent.
     */
    public int restaurant_id;

    public Role() {
        super();
    }

    private Role(Rk7Role xmlRole) {
        this.fillFrom(xmlRole);
    }

    public static Role FromXmlRole(Rk7Role xmlRole) {
        return new Role(xmlRole);
    }

    public void fillFrom(Rk7Role xmlRole)
    {
        this.ident = xmlRole.ident;
        this.guid = new ApiGUID(xmlRole.guid);
        this.code = xmlRole.code;
        this.name = xmlRole.name;
        this.altName = xmlRole.altName;
        // Any status other than Rk7Status.Active marks the role dropped.
        this.isDropped = xmlRole.getStatus() != Rk7Status.Active;
        this.restaurant_id = xmlRole.mainParentIdent;
    }

    public boolean fullEquals(Object compareTo)
    {
        // A null argument gives false. After the class check, the cast cannot fail.
        if (compareTo == null)
            return false;

        if (compareTo.getClass() != this.getClass())
            return false;

        Role compare = (Role)compareTo;
        // this.guid must be set. name and altName match only when both are null or equals holds,
        // so null never matches an empty string.
        return (compare.ident == this.ident
                && this.guid.equals(compare.guid)
                && compare.restaurant_id == this.restaurant_id
                && compare.code == this.code
                //Строковые части
                && (this.name == null ? compare.name == null : this.name.equals(compare.name))
                && (this.altName == null ? compare.altName == null : this.altName.equals(compare.altName))
                //Основый флаг удаления справочника
                && compare.isDropped == this.isDropped
        );
    }
}
