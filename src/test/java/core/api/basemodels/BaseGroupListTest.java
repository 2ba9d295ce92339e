package core.api.basemodels;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import core.api.models.references.FoodMenuList;

import org.junit.Test;

public class BaseGroupListTest {

    /** A menu posted to the API: a dropped top-level folder drops what lies in it, at every depth. */
    @Test
    public void droppedTopLevelFolderDropsItsItems() {
        FoodMenuList menu = new Gson().fromJson("[{\"ident\": 1, \"isDropped\": true},"
                + " {\"ident\": 2, \"parent_ident\": 1}, {\"ident\": 3, \"parent_ident\": 2}]", FoodMenuList.class);
        menu.markDropped();
        assertTrue(menu.get(1).isDropped);
        assertTrue(menu.get(2).isDropped);
    }
}
