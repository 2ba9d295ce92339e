package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseRefRowList;
import core.enums.ReturnCodes;
import core.models.references.Table;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

@Schema(title = "Список столов")
public class FoodTableList extends BaseRefRowList<FoodTable> {


    /**
     * Syncs cached tables with this list. New idents are inserted, and changed rows are replaced
     * and updated. Equal rows are just marked checked. It returns FALSE if the statement cannot
     * start or a write fails, NEED_RESEND after any write, and TRUE otherwise.
     */
    public ReturnCodes refreshReference() {
        Table tableNew;
        Table table;
        boolean ok = true;
        ReturnCodes result = ReturnCodes.FALSE;
        try {
            if (!DbManager.dbManager.rsTable.startRefStatement())
                return ReturnCodes.FALSE;

            // Cleared after the statement starts, so an early FALSE leaves marks unchanged.
            References.tables.setIsChecked(false);
            for (FoodTable v : this) {
                table = References.tables.get(v.ident);
                if (null == table) {
                    tableNew = new ClassConverter().convert(v, Table.class);
                    tableNew.isChecked = true;
                    References.tables.put(tableNew.ident, tableNew);
                    // Once ok is false, && skips this and later writes, while the cache still
                    // changes.
                    ok = ok && DbManager.dbManager.updateTable(tableNew, true);
                    result = ReturnCodes.NEED_RESEND;
                }
                else {
                    tableNew = new ClassConverter().convert(v, Table.class);
                    if (!table.equalsExt(tableNew)) {
                        tableNew.isChecked = true;
                        // Reuses the existing database id for the update.
                        tableNew.id = table.id;
                        // XOR: runs only when the dropped flag changed.
                        if (tableNew.isDropped ^ table.isDropped)
                            ok = ok && DbManager.dbManager.rsTable.setDelDBRow(tableNew);
                        References.tables.put(tableNew.ident, tableNew);
                        ok = ok && DbManager.dbManager.updateTable(tableNew, false);
                        result = ReturnCodes.NEED_RESEND;
                    }
                    else table.isChecked = true;
                }
            }

            // Cached rows flagged dropped are deleted again on every refresh, and all marks end
            // false.
            for (Map.Entry<Integer, Table> entry : References.tables.entrySet()) {
                Table tbl = entry.getValue();
                if (tbl.isDropped) {
                    ok = ok && DbManager.dbManager.rsTable.setDelDBRow(tbl);
                    result = ReturnCodes.NEED_RESEND;
                }
                tbl.isChecked = false;
            }
        } finally {
            // finishRefStatement is always called, so the statement is never left open.
            DbManager.dbManager.rsTable.finishRefStatement();
        }
        if (!ok) return ReturnCodes.FALSE;
        if (result == ReturnCodes.FALSE) result = ReturnCodes.TRUE;
        return result;
    }
}
