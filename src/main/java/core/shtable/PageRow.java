/*
 * Row model for one component: createRows fills quantity, name and groupId from columns, while
 * runSync in SyncManager later sets the transient dbId and resolvedName.
 */
package core.shtable;

@TableInfo(
        alternateName = "365#1"
)
public class PageRow extends TableCache {
    @ColumnName(columnName = "210\\1")
    public int quantity;
    @ColumnName(columnName = "215\\217\\21")
    public String name;
    public transient int dbId;
    @ColumnName(columnName = "215\\1")
    public int groupId;
    public transient String resolvedName;
}
