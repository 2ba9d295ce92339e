/*
 * Holds sibling categories, with a pass that drops entries lacking subcategories and a lookup that
 * returns the first entry at a given position, or null.
 */
package core.models;

import java.util.ArrayList;

public class CategoryList extends ArrayList<Category>
{
    public void removeEmpty() {
        for(int i = 0; i < this.size(); i++) {
            // Stepping i back after a removal keeps the element that shifted into slot i from
            // being skipped.
            if (this.get(i).items.size() == 0) {
                this.remove(this.get(i));
                i--;
            }
        }
    }

    public Category findByPosition(int position) {
        for (Category item2 : this) {
            if (item2.position == position) {
                return item2;
            }
        }
        return null;
    }
}
