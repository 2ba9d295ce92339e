/*
 * Describes one node of a category tree: its serialized identity, position, selection and
 * expansion state, and its nested subcategories in items, plus transient display strings that Gson
 * does not serialize. applySettings copies three order settings onto the node and then walks down
 * every nested subcategory, so one call configures the whole subtree.
 */
package core.models;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.models.settings.OrderSettings;

public class Category
{
    @SerializedName("")
    public int categoryId;
    @SerializedName("")
    public String categoryName;
    @SerializedName("")
    public String description;
    @SerializedName("")
    public int level;
    @SerializedName("")
    public boolean selected = false;
    @SerializedName("")
    public int position;

    @SerializedName("")
    public boolean expanded = false;

    // настройки, переносимые из OrderSettings.
    private AppSettingsEnums.ReceiptType mode;
    private boolean fixedPrices = false;
    private boolean compact = false;

    @SerializedName("")
    public CategoryList items = new CategoryList();        // вложенные подкатегории

    // свойства, никуда не записываются.
    public transient String tag;
    public transient String label;
    public transient String footer;
    public transient String hint;
    public transient String note;

    /**
     * A null settings leaves the whole subtree unchanged, and a null items list stops the descent
     * at this node.
     */
    public void applySettings(OrderSettings settings) {
        if (settings == null) {
            return;
        }
        this.fixedPrices = settings.flagK;
        this.mode = settings.receiptType;
        this.compact = settings.flagC;
        if (this.items != null) {
            this.items.forEach(item -> item.applySettings(settings));
        }
    }
}
