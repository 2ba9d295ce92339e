/*
 * Map of printer purposes whose get(ApiGUID) scans all values for a guid match. It returns the
 * first hit, or null on a null guid or no match.
 */
package core.models.references;

import core.models.ApiGUID;

public class PrintersMap extends BaseConcurHashMap<PrinterPurpose>
{
    @Override
    public PrinterPurpose get(ApiGUID findGuid)
    {
        PrinterPurpose result = null;
        if (findGuid == null)
            return null;

        for(PrinterPurpose printerPurpose: this.values())
        {
            if (printerPurpose.guid.equals(findGuid)) {
                result = printerPurpose;
                break;
            }
        }
        return result;
    }
}
