/*
 * Builds an OrderType row from an Rk7OrderType via FromXmlOrderType, as the converting constructor
 * is private. fullEquals compares rows field by field.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7OrderType;

/**
 * Представляет тип заказа из справочника системы
 */
public class OrderType extends DBaseRefRow
{
    /**
     * Filled from the source's mainParentIdent.
     */
    public int restaurant_id;

    public OrderType() {
        super();
    }

    private OrderType(Rk7OrderType xmlOrderType) {
        this.fillFrom(xmlOrderType);
    }

    public static OrderType FromXmlOrderType(Rk7OrderType xmlOrderType) {
        return new OrderType(xmlOrderType);
    }

    public void fillFrom(Rk7OrderType xmlOrderType)
    {
        this.ident = xmlOrderType.ident;
        this.guid = new ApiGUID(xmlOrderType.guid);
        this.code = xmlOrderType.code;
        this.name = xmlOrderType.name;
        this.altName = xmlOrderType.altName;
        // Any status other than Rk7Status.Active marks the type dropped.
        this.isDropped = xmlOrderType.getStatus() != Rk7Status.Active;
        this.restaurant_id = xmlOrderType.mainParentIdent;
    }

    public boolean fullEquals(Object compareTo)
    {
        if (compareTo == null)
            return false;

        // Only the exact same class matches, so a subclass instance gives false.
        if (compareTo.getClass() != this.getClass())
            return false;

        OrderType compare = (OrderType)compareTo;
        // this.guid must be set. name and altName match only when both are null or equals holds,
        // so null never equals an empty string.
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
