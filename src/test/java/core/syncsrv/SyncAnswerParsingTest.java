/*
 * Checks that sync server answers read by this Gson keep the holder payload as parsed JSON. An
 * array payload can then be mapped into an ItemList of cash servers, and an object payload gives
 * its values by key.
 */
package core.syncsrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import core.helpers.ItemList;

import org.junit.Test;

/**
 * Answers of the sync server are parsed with the JsonHolder deserializer that SyncHttpClient
 * registers: the payload may be an object or an array, and SyncEventDispatcher reads a MidInfo
 * payload as the list of cash servers.
 */
public class SyncAnswerParsingTest {

    /**
     * JUnit 4 makes a new instance of the class for each test method, so each test gets its own
     * Gson and no parsing state carries over between tests.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JsonHolder.class, new JsonElementDeserializer()).create();

    @Test
    public void midInfoArrayPayloadBecomesTheListOfCashServers() {
        SyncErrorEvent event = gson.fromJson(
                "{\"type\":\"MidInfo\",\"holder\":[{\"host\":\"10.0.0.5\",\"port\":4545},{\"host\":\"cash2\",\"port\":80}]}",
                SyncErrorEvent.class);

        assertTrue(SyncErrorEvent.isValid(event));
        // The array is kept as a JsonArray in holder.value, and parseWithMode maps it onto
        // ItemList only when called here.
        assertTrue(event.holder.value instanceof JsonArray);
        ItemList items = event.holder.parseWithMode(ItemList.class, false);
        // The payload has two elements, so there are two items: index 0 keeps the dotted host
        // string as written, and index 1 gives port 80.
        assertEquals(2, items.size());
        assertEquals("10.0.0.5", items.get(0).getHost());
        assertEquals(80, items.get(1).getPort());
    }

    @Test
    public void objectPayloadGivesItsValuesAndEmptyObjectHasNoContent() {
        SyncErrorEvent update = gson.fromJson(
                "{\"type\":\"UpdateRequest\",\"holder\":{\"url\":\"http://host/update.apk\"}}", SyncErrorEvent.class);
        SyncErrorEvent empty = gson.fromJson("{\"type\":\"Settings\",\"holder\":{}}", SyncErrorEvent.class);

        assertEquals(SyncEventType.UpdateRequest, update.type);
        assertTrue(update.holder.hasContent());
        assertEquals("http://host/update.apk", update.holder.getStringValue("url"));
        // An empty object {} counts as no content, and a Settings answer without any error field
        // reports no error.
        assertFalse(empty.holder.hasContent());
        assertFalse(empty.hasError());
    }
}
