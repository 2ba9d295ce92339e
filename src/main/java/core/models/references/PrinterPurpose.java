/*
 * Reference row for a printer purpose built from an Rk7PrinterPurpose. It adds itemIdent and
 * starts unchecked; code and dropped state are not copied from the source.
 */
package core.models.references;

import com.google.gson.annotations.SerializedName;

import core.models.ApiGUID;
import core.rk7.models.xml.Rk7PrinterPurpose;

public class PrinterPurpose extends DBaseRefRow {
    @SerializedName("itemIdent")
    public int itemIdent;
    public PrinterPurpose() {
        this.isChecked = false;
    }

    public PrinterPurpose(Rk7PrinterPurpose printerPurpose) {
        ident = printerPurpose.ident;
        itemIdent = printerPurpose.itemIdent;
        guid = new ApiGUID(printerPurpose.guid);
        name = printerPurpose.name;
        altName = printerPurpose.altName;
        isChecked = false;
    }
}
