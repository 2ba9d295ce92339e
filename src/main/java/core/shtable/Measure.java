/*
 * Row model for a measured value: createRows in SheetList fills label, amount and unit from the
 * columns named by their ColumnName annotations.
 */
package core.shtable;

@TableInfo(
        alternateName = "218"
)
public class Measure extends TableCache {
    @ColumnName(
            columnName = "210\\3"
    )
    public String label;
    @ColumnName(
            columnName = "53"
    )
    public double amount;
    @ColumnName(
            columnName = "210\\206\\3"
    )
    public String unit;

    @ColumnName(
            columnName = ""
    )
    public int precision;
}
