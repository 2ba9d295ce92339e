/*
 * A classification row with a parent ident and colours, filled from the RK7 XML model. Its
 * fullEquals reports whether any compared field differs.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7Classification;

public class Classification extends BaseClass
{

    public int restaurant_id;

    public Classification() {
    }

    public Classification(Rk7Classification classif) {
        this.fillFrom(classif);
    }

    public static Classification FromXmlClassification(Rk7Classification classif) {
        return new Classification(classif);
    }

    public void fillFrom(Rk7Classification classif) {
        this.ident = classif.ident;
        // Builds a new ApiGUID with its constructor from the XML guid, whereas CashGroup uses
        // ApiGUID.createFrom.
        this.guid = new ApiGUID(classif.guid);
        this.code = classif.code;
        this.name = classif.name;
        this.altName = classif.altName;
        // Any status other than Active marks the row as dropped.
        this.isDropped = classif.getStatus() != Rk7Status.Active;
        this.restaurant_id = classif.restaurant_id;
        this.parent_ident = classif.mainParentIdent;
        this.textColor = classif.textColor;
        this.bkgColor = classif.bkgColor;
    }

    // возвращает true, если объекты отличаются
    public boolean fullEquals(Object obj) {
        // A null argument, or one of another class, counts as different, so the method returns
        // true for it.
        if (obj == null) {
            return true;
        }
        if (obj.getClass() != this.getClass()) {
            return true;
        }
        Classification other = (Classification) obj;

        // Compares ident, guid, restaurant_id, parent_ident, code, both colours, name, altName and
        // isDropped. For example, two rows that differ only in bkgColor return true.
        return (this.ident != other.ident || !this.guid.equals(other.guid) || this.restaurant_id != other.restaurant_id || this.parent_ident != other.parent_ident || this.code != other.code || this.textColor != other.textColor || this.bkgColor != other.bkgColor || (this.name == null ? other.name != null : !this.name.equals(other.name)) || (this.altName == null ? other.altName != null : !this.altName.equals(other.altName)) || this.isDropped != other.isDropped);

    }
}
