/*
 * Builds an OrderCategory row from an Rk7OrderCategory through the FromXmlOrderCategory factory,
 * since the converting constructor is private. fullEquals compares rows across every field that
 * fillFrom sets.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7OrderCategory;

/**
 * Представляет категорию заказа из справочника системы
 */
public class OrderCategory extends DBaseRefRow
{
    /**
     * Holds the source's mainParentIdent, not a separate restaurant field.
     */
    public int restaurant_id;

    public OrderCategory() {
        super();
    }

    private OrderCategory(Rk7OrderCategory xmlOrderCategory) {
        this.fillFrom(xmlOrderCategory);
    }

    public static OrderCategory FromXmlOrderCategory(Rk7OrderCategory xmlOrderCategory) {
        return new OrderCategory(xmlOrderCategory);
    }

    public void fillFrom(Rk7OrderCategory xmlOrderCategory)
    {
        this.ident = xmlOrderCategory.ident;
        this.guid = new ApiGUID(xmlOrderCategory.guid);
        this.code = xmlOrderCategory.code;
        this.name = xmlOrderCategory.name;
        this.altName = xmlOrderCategory.altName;
        // Any status other than Rk7Status.Active marks the category dropped.
        this.isDropped = xmlOrderCategory.getStatus() != Rk7Status.Active;
        this.restaurant_id = xmlOrderCategory.mainParentIdent;
    }

    public boolean fullEquals(Object compareTo)
    {
        if (compareTo == null)
            return false;

        // Only the exact same class matches; subclasses and other row types give false.
        if (compareTo.getClass() != this.getClass())
            return false;

        OrderCategory compare = (OrderCategory)compareTo;
        // this.guid must be set. name and altName match when both are null or equal, so null and
        // an empty string differ.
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
