/*
 * Reads a query result that has Visit elements directly under its root, and offers the orders of
 * every visit as one flat list.
 */
package core.rk7.models.xml.orderlistqry;

import core.rk7.models.xml.Rk7QueryResult;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "RK7QueryResult", strict = false)
public class Rk7OrderList
        extends Rk7QueryResult{

    /**
     * Starts empty and is only filled when Visit elements are present, so getOrders can loop over
     * it without a null check.
     */
    @ElementList(entry= "Visit", inline = true, required = false)
    public ArrayList<OrderVisits> visits = new ArrayList<>();

    /**
     * Builds a new list on each call, keeping visit order and then each visit's own order order:
     * visits holding 2 and 1 orders yield 3 entries. Adding to or removing from the result does
     * not change visits.
     */
    public ArrayList<VisitOrders> getOrders()
    {
        ArrayList<VisitOrders> ords = new ArrayList<>() ;
        for (OrderVisits ordVis: visits)
            for (VisitOrders vOrd:ordVis.orders)
            {
                ords.add(vOrd);
            }

        return ords;
    }
}
