/*
 * Row model whose three columns createRows fills; stats is not a column and runSync attaches it
 * afterwards.
 */
package core.shtable;

@TableInfo(
        alternateName = "210"
)
public class Result extends TableCache {
    @ColumnName(columnName = "215\\1")
    public int sequence;

    public Summary stats;
    @ColumnName(columnName = "242")
    public int count;
    @ColumnName(columnName = "1")
    public int key;
}
