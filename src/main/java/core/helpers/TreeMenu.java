/*
 * Defines MenuNode, a tree node that holds one MenuItem, set at construction and returned by
 * getData.
 */
package core.helpers;

import core.models.references.MenuItem;

/**
 * A tree of menu items.
 */
public class TreeMenu {

    public static class MenuNode {
        private final MenuItem data;

        public MenuNode(MenuItem data) {
            this.data = data;
        }

        public MenuItem getData() {
            return data;
        }
    }
}
