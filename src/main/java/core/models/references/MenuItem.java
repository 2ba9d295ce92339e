/*
 * Maps both dishes (Rk7MenuItem) and menu groups (Rk7MenuGroup) onto one MenuItem type, with
 * isCategory set to false or true so callers can tell them apart. Each fillFrom overwrites the
 * mapped fields in place, so it can refresh an existing object. fullEquals then checks whether two
 * rows differ in any compared field, and hasRecipe reports whether recipe text is present.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7MenuGroup;
import core.rk7.models.xml.Rk7MenuItem;
import core.utils.StringUtils;

/**
 * Представляет блюдо из справочника системы
 */
public class MenuItem extends BaseClass
{
    public int stream_ident;
    public boolean isCategory;
    public boolean isCombo;
    public int restaurant_id;
    public int cookMins;

    public String shortName;
    public String altShortName;
    public boolean isActive;

    public String recipe;
    public String images;
    /**
     * isStopped, hasShRecipe, hasShIngredients and limited are set by neither fillFrom nor
     * compared by fullEquals, so a change in them alone leaves fullEquals true.
     */
    public boolean isStopped;
    public boolean hasShRecipe;
    public boolean hasShIngredients;
    public int limited;

    public MenuItem() {
        super();
    }

    public MenuItem(Rk7MenuItem xmlMenuItem) {
        this.fillFrom(xmlMenuItem);
    }

    public MenuItem(Rk7MenuGroup xmlMenuGroup) {
        this.fillFrom(xmlMenuGroup);
    }

    public static MenuItem FromXmlMenuItem(Rk7MenuItem xmlMenuItem) {
        return new MenuItem(xmlMenuItem);
    }

    public static MenuItem FromXmlMenuGroup(Rk7MenuGroup xmlMenuGroup) {
        return new MenuItem(xmlMenuGroup);
    }

    public void fillFrom(Rk7MenuItem xmlMenuItem) {
        this.ident = xmlMenuItem.ident;
        this.guid = new ApiGUID(xmlMenuItem.guid);
        this.code = xmlMenuItem.code;
        this.name = xmlMenuItem.name;
        this.altName = xmlMenuItem.altName;
        this.shortName = xmlMenuItem.shortName;
        this.altShortName = xmlMenuItem.altShortName;
        // Any status other than Rk7Status.Active marks the dish dropped. isActive is read
        // separately from the source's isActive().
        this.isDropped = xmlMenuItem.getStatus() != Rk7Status.Active;
        this.stream_ident = xmlMenuItem.stream_ident;
        this.cookMins = xmlMenuItem.cookMins;
        // parent_ident comes from mainParentIdent, the same source field the group fill uses, so
        // dishes and groups share one parent field.
        this.parent_ident = xmlMenuItem.mainParentIdent;
        this.restaurant_id = xmlMenuItem.restaurant_id;
        this.isCategory = false;
        this.isCombo = xmlMenuItem.isCombo();
        this.textColor = xmlMenuItem.textColor;
        this.bkgColor = xmlMenuItem.bkgColor;
        this.isActive = xmlMenuItem.isActive();
        this.recipe = xmlMenuItem.Instruct;
        this.images = xmlMenuItem.LargeImagePath;
    }

    public void fillFrom(Rk7MenuGroup xmlMenuGroup) {
        this.ident = xmlMenuGroup.ident;
        this.guid = new ApiGUID(xmlMenuGroup.guid);
        this.code = xmlMenuGroup.code;
        this.name = xmlMenuGroup.name;
        this.altName = xmlMenuGroup.altName;
        // Groups carry no short names, cooking stream, cook time or combo flag, so these are set
        // to empty strings, 0 and false. This keeps a refilled object from holding dish values
        // that fullEquals would compare.
        this.shortName = "";
        this.altShortName = "";
        this.isDropped = xmlMenuGroup.getStatus() != Rk7Status.Active;
        this.stream_ident = 0;
        this.cookMins = 0;
        this.isCombo = false;
        this.parent_ident = xmlMenuGroup.mainParentIdent;
        this.restaurant_id = xmlMenuGroup.restaurant_id;
        this.isCategory = true;
        // isActive, recipe and images are not assigned here and keep whatever values the object
        // already holds.
        this.textColor = xmlMenuGroup.textColor;
        this.bkgColor = xmlMenuGroup.bkgColor;
    }

    public boolean fullEquals(Object compareTo)
    {
        if (compareTo == null)
            return false;

        if (compareTo.getClass() != this.getClass())
            return false;

        MenuItem compare = (MenuItem)compareTo;
        // this.guid must be set. Each string matches when both are null or equals holds, so null
        // and an empty string count as different. isActive, images and recipe are compared as
        // well.
        return (compare.ident == this.ident
                && this.guid.equals(compare.guid)
                && compare.stream_ident == stream_ident
                && compare.isCategory == isCategory
                && compare.isCombo == isCombo
                && compare.parent_ident == parent_ident
                && compare.restaurant_id == restaurant_id
                && compare.cookMins == cookMins
                && compare.code == code
                && compare.textColor == textColor
                && compare.bkgColor == bkgColor
                //Строковые части
                 && (this.name == null ? compare.name == null : this.name.equals(compare.name))
                && (this.altName == null ? compare.altName == null : this.altName.equals(compare.altName))
                && (this.shortName == null ? compare.shortName == null : this.shortName.equals(compare.shortName))
                && (this.altShortName == null ? compare.altShortName == null : this.altShortName.equals(compare.altShortName))
                //Основый флаг удаления справочника
                && compare.isDropped == this.isDropped && compare.isActive == this.isActive
                 && (this.images == null ? compare.images == null : this.images.equals(compare.images))
                 && (this.recipe == null ? compare.recipe == null : this.recipe.equals(compare.recipe))
            );
    }

    /**
     * True only when recipe is neither null nor empty as StringUtils.isNullOrEmpty judges it.
     * Group rows get no recipe from fillFrom.
     */
    public boolean hasRecipe() {
        return !StringUtils.isNullOrEmpty(this.recipe);
    }
}
