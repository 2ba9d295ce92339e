/*
 * Groups the GUIDs of an order, its guest, employee, cashier and parent with the order and table
 * idents and a flags word. It supports value comparison and a copy constructor that rebuilds each
 * GUID through ApiGUID.createFrom.
 */
package core.models;

import core.helpers.CommonHelper;

/**
 * Идентификаторы заказа
 */
public class OrderGuidSet {
    public ApiGUID orderGuid, guestGuid, employeeGuid, cashierGuid;

    public ApiGUID parentGuid;

    public int flags;

    public int orderIdent, tableIdent;

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;

        // An exact class match is required, so a subclass instance never equals a base instance.
        if(obj == null || obj.getClass() != this.getClass())
            return false;

        OrderGuidSet other = (OrderGuidSet) obj;

        // All three ints and all five GUIDs must match. CommonHelper.objEquals handles the GUIDs
        // because unset ones stay null.
        if(this.orderIdent == other.orderIdent &&
           this.tableIdent == other.tableIdent &&
           this.flags == other.flags &&
            CommonHelper.objEquals(this.orderGuid, other.orderGuid) &&
            CommonHelper.objEquals(this.guestGuid, other.guestGuid) &&
            CommonHelper.objEquals(this.employeeGuid, other.employeeGuid) &&
            CommonHelper.objEquals(this.cashierGuid, other.cashierGuid) &&
            CommonHelper.objEquals(this.parentGuid, other.parentGuid)) {

            retVal = true;
        }

        return retVal;
    }

    public OrderGuidSet(){

    }

    /**
     * aSet must not be null. Idents and flags are copied directly, and each GUID goes through
     * ApiGUID.createFrom.
     */
    public OrderGuidSet(OrderGuidSet aSet){
        this.orderIdent = aSet.orderIdent;
        this.tableIdent = aSet.tableIdent;

        this.flags = aSet.flags;

        this.orderGuid = ApiGUID.createFrom(aSet.orderGuid);
        this.guestGuid = ApiGUID.createFrom(aSet.guestGuid);
        this.employeeGuid = ApiGUID.createFrom(aSet.employeeGuid);
        this.cashierGuid = ApiGUID.createFrom(aSet.cashierGuid);
        this.parentGuid = ApiGUID.createFrom(aSet.parentGuid);
    }

}
