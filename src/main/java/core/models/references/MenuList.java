/*
 * Concurrent map of menu items with tree helpers: an item is a child of a node when its
 * parent_ident equals the node's ident, and a root when it is 0.
 */
package core.models.references;

import core.helpers.TreeMenu;

/**
 * Список блюд
 */
public class MenuList extends BaseConcurHashMap<MenuItem>
{
//region Static Methods
    private static boolean isChildOf(TreeMenu.MenuNode node, MenuItem compareItem)
    {
        return compareItem.parent_ident == node.getData().ident;
    }

    private static boolean isRootItem(MenuItem compareItem)
    {
        return compareItem.parent_ident == 0;
    }

    public enum MenuType {
        FULL,
        NON_STOPPED,
        STOPPED
    }
//endregion Static Methods
}
