/*
 * Named list type whose elements are ServerConfig objects.
 */
package core.helpers;

import java.util.ArrayList;

public class ItemList extends ArrayList<ServerConfig> {
}
