/*
 * Maps modifiers (Rk7Modifier) and modifier groups (Rk7ModiGroup) onto one Modifier type, with
 * isCategory false for modifiers and true for groups. Each fillFrom overwrites every mapped field
 * in place, and fullEquals compares all of them, so a refreshed copy can be checked against a
 * stored one.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7ModiGroup;
import core.rk7.models.xml.Rk7Modifier;
import core.utils.StringUtils;

/**
 * Представляет модификатор из справочника системы
 */
public class Modifier extends BaseClass
{
    public int restaurant_id;
    public boolean isCategory;
    /**
     * True when the source's saveInCheck is above 0. Groups always get false.
     */
    public boolean saveInCheck;
    public String shortName;
    public String altShortName;

    public Modifier() {
        super();
    }

    public Modifier(Rk7Modifier modifier) {
        this.fillFrom(modifier);
    }

    public Modifier(Rk7ModiGroup modifierGroup) {
        this.fillFrom(modifierGroup);
    }

    public static Modifier FromXmlModifier(Rk7Modifier modifier) {
        return new Modifier(modifier);
    }

    public static Modifier FromXmlModiGroup(Rk7ModiGroup modifierGroup) {
        return new Modifier(modifierGroup);
    }

    public void fillFrom(Rk7Modifier modifier) {
        this.ident = modifier.ident;
        this.guid = new ApiGUID(modifier.guid);
        this.code = modifier.code;
        this.name = modifier.name;
        this.altName = modifier.altName;
        // Any status other than Rk7Status.Active marks the modifier dropped.
        this.isDropped = modifier.getStatus() != Rk7Status.Active;
        this.restaurant_id = modifier.restaurant_id;
        // Any positive value, e.g. 1 or 2, gives true; 0 or a negative value gives false.
        this.saveInCheck = modifier.saveInCheck > 0;
        this.parent_ident = modifier.mainParentIdent;
        this.shortName = modifier.shortName;
        this.altShortName = modifier.altShortName;
        this.isCategory = false;
        this.textColor = modifier.textColor;
        this.bkgColor = modifier.bkgColor;
    }

    public void fillFrom(Rk7ModiGroup modifierGroup) {
        this.ident = modifierGroup.ident;
        this.guid = new ApiGUID(modifierGroup.guid);
        this.code = modifierGroup.code;
        this.name = modifierGroup.name;
        this.altName = modifierGroup.altName;
        this.isDropped = modifierGroup.getStatus() != Rk7Status.Active;
        this.restaurant_id = modifierGroup.restaurant_id;
        // Groups have no save flag or short names, so they get false and empty strings. This keeps
        // fullEquals from matching on stale modifier values when an object is refilled.
        this.saveInCheck = false;
        this.parent_ident = modifierGroup.mainParentIdent;
        this.isCategory = true;
        this.textColor = modifierGroup.textColor;
        this.bkgColor = modifierGroup.bkgColor;
        this.shortName = "";
        this.altShortName = "";
    }

    public boolean fullEquals(Object compareTo)
    {
        if (compareTo == null)
            return false;

        if (compareTo.getClass() != this.getClass())
            return false;

        Modifier compare = (Modifier)compareTo;
        // this.guid must be set. Short names go through StringUtils.stringEquals, while name and
        // altName use the inline null check, under which two nulls match and null never matches a
        // non-null string.
        return (compare.ident == this.ident
                && this.guid.equals(compare.guid)
                && compare.restaurant_id == restaurant_id
                && compare.isCategory == isCategory
                && compare.parent_ident == parent_ident
                && compare.saveInCheck == saveInCheck
                && compare.code == code
                && compare.textColor == textColor
                && compare.bkgColor == bkgColor
                //Строковые части
                && StringUtils.stringEquals(this.shortName, compare.shortName)
                && StringUtils.stringEquals(this.altShortName, compare.altShortName)
                && (this.name == null ? compare.name == null : this.name.equals(compare.name))
                && (this.altName == null ? compare.altName == null : this.altName.equals(compare.altName))
                //Основый флаг удаления справочника
                && compare.isDropped == this.isDropped
        );
    }
}
