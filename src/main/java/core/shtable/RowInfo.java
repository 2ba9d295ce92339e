/*
 * Row model with two text columns, which runSync copies into a PageRow's resolvedName and, if
 * empty, its name.
 */
package core.shtable;

@TableInfo(
        alternateName = "217"
)
public class RowInfo extends TableCache {
    @ColumnName(columnName = "21")
    public String label;

    @ColumnName(columnName = "32")
    public String summary;
}
