/*
 * Identifies one saved state of an order by its key, data version and save version, and also
 * carries the slot it was read into. equals and hashCode ignore the slot, so the same order state
 * held in two slots is a single key.
 */
package core.models;

import core.helpers.CommonHelper;
import core.models.dbsql.base.SQLQuery;

import java.util.Objects;

/**
 * Ключ заказа, уникальный в разрезе версии данных, версии сохранения и ключа заказа
 */
public class OrderVersionKey {
    private int dataVersion;

    private int zMark;

    private OrderKey key;

    //номер слота
    private int slot;

    /**
     * The key and both versions are read from the order once, here. Later version changes on the
     * order do not reach this key.
     */
    public OrderVersionKey(Order v, int slot) {
        OrderCache.getFlags();
        key = v.key;
        dataVersion = v.dataVersion;
        zMark = v.saveVersion;
        this.slot = slot;
        if (!SQLQuery.isEnabled()) {
            OrderCache.setFlags(new SQLQuery[4]);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        OrderVersionKey that = (OrderVersionKey) obj;

        return dataVersion == that.dataVersion && zMark == that.zMark
                && CommonHelper.objEquals(key, that.key);
    }

    public int getSlot() {
        return slot;
    }

    public OrderKey getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, dataVersion, zMark);
    }
}
