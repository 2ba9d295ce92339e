package core.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * Core reads the stations' style sheet from the settings table into CommonHelper.cssModel;
 * OrderIdsBuilder then sends, per style number, which element (column) gets which properties,
 * all as numbers.
 */
public class CssModelTest {

    @Test
    public void styleSheetBecomesNumberedStyleMap() {
        CssModel model = new CssModel(".style5 .item { color: red; background-color: blue }\n"
                + ".style7 .item .header { color: green }\n"
                + ".style5 .item .header { font-weight: bold }");

        // .ITEM is always element 1; properties are numbered in the order first seen
        assertEquals(Arrays.asList(1, 2), model.getSimplyMap().get(5).get(1));
        assertEquals(Arrays.asList(3), model.getSimplyMap().get(5).get(2));
        assertEquals(Arrays.asList(1), model.getSimplyMap().get(7).get(2));
        assertEquals(Arrays.asList("COLOR", "BACKGROUND-COLOR"), model.getModelMap().get(5, ".ITEM"));
    }

    @Test
    public void noStyleSheetGivesNoMap() {
        assertNull(new CssModel("").getSimplyMap());
        assertNull(new CssModel(null).getModelMap());
    }
}
