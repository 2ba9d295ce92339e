/*
 * Maps a query result whose DishRest elements sit directly under the root into an Rk7RefBaseList
 * of Rk7DishRest.
 */
package core.rk7.models.xml.queries;

import core.interfaces.Rk7RefBaseList;
import core.rk7.models.xml.Rk7DishRest;
import core.rk7.models.xml.Rk7QueryResult;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "RK7QueryResult", strict = false)
public class Rk7GetDishRests
        extends Rk7QueryResult{

    /**
     * Has no initializer, so it is null when no DishRest element is present.
     */
    @ElementList(entry = "DishRest", inline = true, required = false)
    public Rk7RefBaseList<Rk7DishRest> dishes;

}
