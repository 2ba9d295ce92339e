/*
 * Reconciles the shared printer-purpose cache in References.printers and its database table with
 * the rows of this list. Each incoming row is converted and compared with the cached row of the
 * same ident. Unlike the other reference lists, deletes go by ident and also remove the row from
 * the cache. Writes return the row id, and a second pass deletes dropped cached rows, all inside
 * one rsPrinterPurps statement.
 */
package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseRefRowList;
import core.enums.ReturnCodes;
import core.models.references.PrinterPurpose;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

@Schema(title = "Список принтеров назначения")
public class FoodPrinterPurposeList  extends BaseRefRowList<FoodPrinterPurpose> {

    /**
     * Syncs cached printer purposes. A row whose dropped flag changed is deleted by ident and
     * removed from the cache instead of being updated. It returns FALSE if the statement cannot
     * start or a write fails, NEED_RESEND after any write, and TRUE otherwise.
     */
    public ReturnCodes refreshReference() {
        PrinterPurpose ppNew;
        PrinterPurpose pp;
        boolean ok = true;
        ReturnCodes result = ReturnCodes.FALSE;
        boolean isInsert;

        try {
            // Marks are cleared before the start check, so a failed start still leaves them
            // cleared.
            References.printers.setIsChecked(false);
            if (!DbManager.dbManager.rsPrinterPurps.startRefStatement())
                return ReturnCodes.FALSE;

            for (FoodPrinterPurpose v : this) {
                pp = References.printers.get(v.ident);
                // The converted row is built up front and marked checked even if it is later
                // discarded as unchanged.
                ppNew = new ClassConverter().convert(v, PrinterPurpose.class);

                ppNew.isChecked = true;

                isInsert = false;

                if (pp == null) isInsert = true;
                else {
                    if (!pp.equalsExt(ppNew)) {
                        // Keeps the database id of the cached row for the update.
                        ppNew.id = pp.id;
                        // Example: if the cached row is dropped and the incoming row is not, the
                        // row is deleted and removed here, then written and cached again below
                        // with isInsert false. If the incoming row is dropped, it is deleted and
                        // nothing more is written for it.
                        if (ppNew.isDropped ^ pp.isDropped) {
                            // Because of &&, the delete is skipped once ok is already false.
                            ok = ok && DbManager.dbManager.rsPrinterPurps.setDelDBRow(ppNew.ident);
                            References.printers.remove(ppNew.ident);
                        }
                    }
                    else {
                        pp.isChecked = true;
                        // Null means unchanged, so no write follows.
                        ppNew = null;
                    }
                }
                // Dropped incoming rows are never written or cached, and they do not set
                // NEED_RESEND here.
                if (ppNew != null && !ppNew.isDropped) {
                    ppNew.id = DbManager.dbManager.updatePrinterPurpose(ppNew, isInsert);
                    // An id of zero or below counts as a failed write; the row is still cached on
                    // the next line.
                    ok &= ppNew.id > 0;
                    References.printers.put(ppNew.ident, ppNew);
                    result = ReturnCodes.NEED_RESEND;
                }
            }

            // Dropped rows left in the cache are deleted by ident and removed, and every remaining
            // mark is reset.
            for (Map.Entry<Integer, PrinterPurpose> entry : References.printers.entrySet()) {
                PrinterPurpose prp = entry.getValue();
                if (prp.isDropped) {
                    ok = ok && DbManager.dbManager.rsPrinterPurps.setDelDBRow(prp.ident);
                    References.printers.remove(prp.ident);
                    result = ReturnCodes.NEED_RESEND;
                }
                prp.isChecked = false;
            }
        } finally {
            DbManager.dbManager.rsPrinterPurps.finishRefStatement();
        }
        // The finally block has already closed the statement when FALSE is returned here.
        if (!ok) return ReturnCodes.FALSE;
        if (result == ReturnCodes.FALSE) result = ReturnCodes.TRUE;
        return result;
    }
}
