/*
 * Reconciles the shared order-type cache in References.orderTypes and its database table with the
 * rows of this list. Each incoming row is converted to an OrderType and compared with the cached
 * row of the same ident, and new or changed rows are written through updateOrderType. A second
 * pass then passes each dropped cached row to setDelDBRow and clears the checked marks. All writes
 * run between startRefStatement and finishRefStatement on rsOrderType.
 */
package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseRefRowList;
import core.enums.ReturnCodes;
import core.models.references.OrderType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

@Schema(title = "Список типов заказов")
public class FoodOrderTypeList extends BaseRefRowList<FoodOrderType> {

    /**
     * Syncs cached order types with this list. It returns FALSE if the statement cannot start or a write fails,
     * NEED_RESEND after any write, and TRUE otherwise.
     */
    public ReturnCodes refreshReference() {
        OrderType orderType;
        OrderType orderTypeNew;
        boolean ok = true;
        boolean isInsert;
        ReturnCodes result = ReturnCodes.FALSE;

        try {
            // Checked marks are cleared before the statement starts, so they stay cleared even
            // when the start fails.
            References.orderTypes.setIsChecked(false);
            // Returning here still runs the finally block, which calls finishRefStatement.
            if (!DbManager.dbManager.rsOrderType.startRefStatement())
                return ReturnCodes.FALSE;

            for (FoodOrderType v : this) {
                orderType =  References.orderTypes.get(v.ident);
                orderTypeNew = new ClassConverter().convert(v, OrderType.class);

                orderTypeNew.isChecked = true;
                isInsert = false;

                if (orderType == null) {
                    isInsert = true;
                }
                else {
                    // A row that is equal under equalsExt keeps the cached object, and any
                    // difference makes the converted row replace it.
                    if (!orderType.equalsExt(orderTypeNew)) {
                        // The cached id is carried over so the update targets the existing
                        // database row.
                        orderTypeNew.id = orderType.id;
                        // The XOR is true only when the dropped flag differs, for example cached
                        // false and incoming true, and then setDelDBRow runs before the update.
                        if (orderTypeNew.isDropped ^ orderType.isDropped) {
                            ok = DbManager.dbManager.rsOrderType.setDelDBRow(orderTypeNew) && ok;
                        }
                    }
                    else {
                        orderType.isChecked = true;
                        // Null marks the row as unchanged, so the write below is skipped.
                        orderTypeNew = null;
                    }
                }

                if (null != orderTypeNew) {
                    // The cache is replaced before the write, so it holds the new row even if the
                    // write fails.
                    References.orderTypes.put(orderTypeNew.ident, orderTypeNew);
                    // The write is attempted for every row, even after an earlier one failed.
                    ok = DbManager.dbManager.updateOrderType(orderTypeNew, isInsert) && ok;
                    // NEED_RESEND is set even when the write fails, and the ok check below turns
                    // that into FALSE.
                    result = ReturnCodes.NEED_RESEND;
                }
            }

            // This pass covers the whole cache, including rows absent from this list and rows
            // already written above.
            for (Map.Entry<Integer, OrderType> entry : References.orderTypes.entrySet()) {
                OrderType ot = entry.getValue();
                if (ot.isDropped) {
                    ok = DbManager.dbManager.rsOrderType.setDelDBRow(ot) && ok;
                    result = ReturnCodes.NEED_RESEND;
                }
                ot.isChecked = false;
            }
            if (!ok)
                return ReturnCodes.FALSE;



        } finally {
            DbManager.dbManager.rsOrderType.finishRefStatement();
        }
        // If result is still FALSE, no write ran, so success is reported as TRUE.
        if (result == ReturnCodes.FALSE) result = ReturnCodes.TRUE;
        return result;
    }
}
