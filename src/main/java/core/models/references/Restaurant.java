/*
 * Turns an Rk7Restaurant into a Restaurant row. fullEquals compares rows over every field that
 * fillFrom sets.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7Restaurant;

/**
 * Представляет заведение из справочника системы
 */
public class Restaurant extends DBaseRefRow
{
    public Restaurant() {
        super();
    }

    public Restaurant(Rk7Restaurant xmlRestaurant) {
        this.fillFrom(xmlRestaurant);
    }

    public void fillFrom(Rk7Restaurant xmlRestaurant)
    {
        this.ident = xmlRestaurant.ident;
        this.guid = new ApiGUID(xmlRestaurant.guid);
        // The cast narrows fullCode to int, so a value outside the int range does not survive
        // intact.
        this.code = (int)xmlRestaurant.fullCode;
        this.name = xmlRestaurant.name;
        this.altName = xmlRestaurant.altName;
        // Any status other than Rk7Status.Active marks the restaurant dropped.
        this.isDropped = xmlRestaurant.getStatus() != Rk7Status.Active;
    }

    public boolean fullEquals(Object compareTo)
    {
        if (compareTo == null)
            return false;

        // Only the exact same class matches.
        if (compareTo.getClass() != this.getClass())
            return false;

        Restaurant compare = (Restaurant)compareTo;
        // this.guid must be set. name and altName match when both are null or equals holds.
        return (compare.ident == this.ident
                && this.guid.equals(compare.guid)
                && compare.code == this.code
                //Строковые части
                && (this.name == null ? compare.name == null : this.name.equals(compare.name))
                && (this.altName == null ? compare.altName == null : this.altName.equals(compare.altName))
                //Основый флаг удаления справочника
                && compare.isDropped == this.isDropped
        );
    }
}
