/*
 * Reconciles the shared unit cache in References.units and its database table with the rows of
 * this list. Each incoming row is converted to a Unit and compared by ident with the cached row,
 * and only new or changed rows are written through updateUnit. A second pass passes each dropped
 * cached row to setDelDBRow and clears the checked marks, all between startRefStatement and
 * finishRefStatement on rsUnits.
 */
package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseRefRowList;
import core.enums.ReturnCodes;
import core.models.references.Unit;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

@Schema(title = "Список касс")
public class FoodUnitList extends BaseRefRowList<FoodUnit> {

    /**
     * Syncs cached units with this list. It returns FALSE if the statement cannot start
     * or a write fails, NEED_RESEND after any write, and TRUE otherwise.
     */
    public ReturnCodes refreshReference() {
        Unit unit;
        Unit unitNew;
        boolean ok = true;
        boolean isInsert;
        ReturnCodes result = ReturnCodes.FALSE;

        try {
            // Marks are cleared before the start check, so they stay cleared even when the start
            // fails.
            References.units.setIsChecked(false);
            // The finally block still calls finishRefStatement on this early return.
            if (!DbManager.dbManager.rsUnits.startRefStatement())
                return ReturnCodes.FALSE;

            for (FoodUnit v : this) {
                unit =  References.units.get(v.ident);
                unitNew = new ClassConverter().convert(v, Unit.class);

                unitNew.isChecked = true;
                isInsert = false;

                if (unit == null) {
                    isInsert = true;
                }
                else {
                    if (!unit.equalsExt(unitNew)) {
                        // The update reuses the cached row's database id.
                        unitNew.id = unit.id;
                        // True only when exactly one of the two rows is dropped, for example
                        // cached false and incoming true.
                        if (unitNew.isDropped ^ unit.isDropped) {
                            // The call comes before && ok, so it runs even after an earlier
                            // failure.
                            ok = DbManager.dbManager.rsUnits.setDelDBRow(unitNew) && ok;
                        }
                    }
                    else {
                        unit.isChecked = true;
                        // Null skips the write for a row that equalsExt finds unchanged.
                        unitNew = null;
                    }
                }

                if (null != unitNew) {
                    // The cache is replaced only after a successful write.
                    if (DbManager.dbManager.updateUnit(unitNew, isInsert))
                        References.units.put(unitNew.ident, unitNew);
                    else
                        ok = false;
                    // Set after the write attempt whether or not it succeeded, and a failure later
                    // yields FALSE through ok.
                    result = ReturnCodes.NEED_RESEND;
                }
            }

            // Runs over the whole cache, including cached rows absent from this list.
            for (Map.Entry<Integer, Unit> entry : References.units.entrySet()) {
                Unit u = entry.getValue();
                if (u.isDropped) {
                    ok = DbManager.dbManager.rsUnits.setDelDBRow(u) && ok;
                    result = ReturnCodes.NEED_RESEND;
                }
                // Resets every mark, so isChecked is true only while this method runs.
                u.isChecked = false;
            }



        } finally {
            DbManager.dbManager.rsUnits.finishRefStatement();
        }
        if (!ok) return ReturnCodes.FALSE;
        // No write happened, so the call reports TRUE.
        if (result == ReturnCodes.FALSE) result = ReturnCodes.TRUE;
        return result;
    }
}
