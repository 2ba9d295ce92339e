/*
 * Row model with one id column, which runSync uses to request each component list.
 */
package core.shtable;

@TableInfo(
        alternateName = "106"
)
public class RefRow extends TableCache {
    @ColumnName(columnName = "1")
    public int refId;
}
