/*
 * Checks request routing: the route key RequestContext.getPath takes from a request URI, and the
 * model class ApiCore.modelFor picks for each ApiQueries value.
 */
package core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import core.api.apimodels.FoodPointApi;
import core.api.apimodels.MessageApi;
import core.api.apimodels.OrderApi;
import core.api.apimodels.RolesApi;

import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;

import org.junit.Test;

public class ApiCoreTest {

    /** The route key is the path after /ordertaker/api, upper-cased, without the query string. */
    @Test
    public void routeKeyIsThePathAfterTheApiPrefix() {
        // The mixed-case prefix in "/OrderTaker/Api/Orders?x=1" must still be stripped, leaving
        // "Orders" without "?x=1", which upper-cases to "ORDERS".
        assertEquals("ORDERS", RequestContext.getPath(
                new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, "/OrderTaker/Api/Orders?x=1")));
    }

    @Test
    public void everyQueryReachesItsModel() {
        // Any value but QUERY_UNKNOWN without a mapped model fails here with its name as the
        // message; QUERY_UNKNOWN itself must map to null.
        for (ApiQueries query : ApiQueries.values()) {
            if (query != ApiQueries.QUERY_UNKNOWN)
                assertNotNull(query.name(), ApiCore.modelFor(query));
        }
        assertEquals(RolesApi.class, ApiCore.modelFor(ApiQueries.QUERY_ROLES));
        assertEquals(OrderApi.class, ApiCore.modelFor(ApiQueries.QUERY_SET_ORDER));
        assertEquals(FoodPointApi.class, ApiCore.modelFor(ApiQueries.QUERY_ACTIVE_POINT));
        assertEquals(MessageApi.class, ApiCore.modelFor(ApiQueries.QUERY_MESSAGE));
        assertNull(ApiCore.modelFor(ApiQueries.QUERY_UNKNOWN));
    }
}
