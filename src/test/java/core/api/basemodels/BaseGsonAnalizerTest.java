/*
 * Registers BaseGsonAnalizer as the Gson type adapter for FoodOrder and checks that JSON lacking
 * the guid is rejected with a JsonParseException.
 */
package core.api.basemodels;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import core.api.models.core.orders.FoodOrder;

import org.junit.Test;

public class BaseGsonAnalizerTest {

    /** An order posted to the API without its required guid is refused with the field named. */
    @Test
    public void orderWithoutRequiredGuidIsRefused() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(FoodOrder.class, new BaseGsonAnalizer<FoodOrder>())
                .create();
        try {
            gson.fromJson("{\"state\": \"add\"}", FoodOrder.class);
            // Reaching this line means the order without a guid was accepted, which fails the
            // test.
            fail();
        } catch (JsonParseException e) {
            // The message is also the assertion text, so a mismatch prints what was actually
            // reported.
            assertTrue(e.getMessage(), e.getMessage().contains("guid for FoodOrder.extraGUID"));
        }
    }
}
