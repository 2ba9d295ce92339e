/*
 * Cash configuration row for one cash group of a restaurant, holding a file name and three
 * parameter values. It is built either empty or from an RK7 config item, and it is compared by
 * value.
 */
package core.models;

import core.models.references.DBaseRefRow;
import core.rk7.models.xml.Rk7CashConfigItem;

import java.util.Objects;

public class CashConfig extends DBaseRefRow {

    public long restaurantId;

    public int cashGroupId;

    public String fileName;

    public String paramStr;

    public int paramInt;

    public String paramText;

    public boolean active;

    /**
     * A new empty row starts inactive.
     */
    public CashConfig(){
        this.active = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        // Equality also needs the inherited row fields to match. active is not compared, so two
        // rows that differ only in that flag are equal.
        if (!super.equals(obj))
            return false;

        CashConfig other = (CashConfig) obj;

        // сравниваем все значимые поля
        return (this.restaurantId == other.restaurantId &&
                this.cashGroupId == other.cashGroupId &&
                this.paramInt == other.paramInt &&
                Objects.equals(this.fileName, other.fileName) &&
                Objects.equals(this.paramStr, other.paramStr) &&
                Objects.equals(this.paramText, other.paramText)
        );
    }

    @Override
    public int hashCode() {
        // The hash uses the same six fields that equals compares, so equal rows hash alike.
        // Leaving out the super fields keeps this consistent, because they only narrow equality
        // further.
        int h = Objects.hash(this.restaurantId, this.cashGroupId, this.fileName, this.paramStr, this.paramInt, this.paramText);

        return h;
    }

    /**
     * Copies the RK7 item's params by position, so params needs at least three entries: index 0
     * gives the string parameter, 1 the integer and 2 the text. active is not set here and keeps
     * the default false.
     */
    public CashConfig(Rk7CashConfigItem o){
        this.fileName = o.fileName;
        this.paramStr = o.params.get(0).valStr;
        this.paramInt = o.params.get(1).valInt;
        this.paramText = o.params.get(2).valStr;

        this.restaurantId = o.restaurant_id;
        this.cashGroupId = o.cashgroup_id;
    }
}
