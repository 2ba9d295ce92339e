/*
 * Maps one visit element of a query result by collecting the Order entries listed under its Orders
 * child into a list of VisitOrders.
 */
package core.rk7.models.xml.orderlistqry;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "RK7QueryResult", strict = false)
public class OrderVisits {

    /**
     * Starts as an empty list, so a visit with no Orders child leaves it empty rather than null.
     */
    @ElementList(entry = "Order", inline = true, required = false)
    @Path("Orders")
    public ArrayList<VisitOrders> orders= new ArrayList<>();

}
