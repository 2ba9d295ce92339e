/*
 * Holds the parsed sheets and turns one of them into typed row objects by reflection. createRows
 * picks the sheet named by the target class's TableInfo and builds one object per row index. For
 * each row it copies every ColumnName-annotated field from the matching column through
 * assignField, which converts the raw value to the field's type. findByName resolves sheets
 * case-insensitively, and isEmpty reports whether every sheet has only empty rows.
 */
package core.shtable;

import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.ApiGUID;
import core.models.dbsql.base.SQLQuery;
import core.utils.StringUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class SheetList extends ArrayList<QueryTable> {

    /**
     * The array argument only carries the element type; its contents are never read, so callers
     * can pass a zero-length array.
     */
    public <T> ResultList<T> createRows(T[] columns) {
        String head = "";
        String field = "";
        String[] cache = QueryTable.getStrings();
        ResultList<T> models = new ResultList<T>();
        try {
            // A throwaway skeleton instance is built so that the class's annotations and declared
            // fields can be read.
            Class<?> cls = columns.getClass().getComponentType();
            Object skeleton = null;
            try {
                skeleton = CommonHelper.createClass(cls);
            } catch (Exception ex) {
            }
            // If the class cannot be instantiated, an empty list is returned and nothing is
            // logged.
            if (skeleton == null)
                return models;
            TableInfo info1 = skeleton.getClass().getAnnotation(TableInfo.class);
            if (info1 == null)
                return models;
            // A non-empty tableName wins; otherwise alternateName, such as "218" for Measure,
            // selects the sheet.
            String tableName = StringUtils.isNullOrEmpty(info1.tableName())
                ? info1.alternateName()
                : info1.tableName();
            // With no usable name the first sheet is taken, and an empty list then throws, which
            // the catch below logs before returning the empty result.
            QueryTable sheet = !StringUtils.isNullOrEmpty(tableName) ? findByName(tableName) : this.get(0);
            if (sheet == null)
                return models;
            // Rows are stored column by column, so rows.get(column).get(row) is one cell, and the
            // row count comes from the first column's length.
            int count = sheet.rows.get(0).size();
            for (int i = 0; i < count; i++) {
                boolean fill = false;
                // Each row gets a fresh instance, so objects never share field values.
                Object obj = CommonHelper.createClass(cls);
                for (Field property : skeleton.getClass().getDeclaredFields()) {
                    ColumnName name = property.getAnnotation(ColumnName.class);
                    if (name != null) {
                        head = property.getName();
                        field = name.columnName();
                        // A column missing from this sheet leaves the field at its default value.
                        int ndx = sheet.indexOfColumn(field);
                        if (ndx >= 0) {
                            if (assignField(property, obj, sheet.rows.get(ndx).get(i)))
                                fill = true;
                        }
                        if (cache != null)
                            continue;
                    }
                    TableInfo sheetInfo = property.getAnnotation(TableInfo.class);
                    if (sheetInfo != null) {
                        if (sheetInfo.targetType() != Object.class) {
                            // A field annotated with TableInfo and a targetType is filled with the
                            // whole sheet of that name, converted to entities; a missing sheet
                            // throws and is logged by the catch below.
                            Object items = findByName(sheetInfo.alternateName()).toEntities( (Object[]) Array.newInstance(sheetInfo.targetType(), 0));
                            if (assignField(property, obj, items))
                                fill = true;
                        }
                    }
                    if (cache == null)
                        break;
                }
                // A row is kept only when at least one field received a non-null value, so fully
                // blank rows are dropped.
                if (fill)
                    models.add((T)obj);
                if (cache == null)
                    break;
            }
        } catch (Exception ex) {
            // head and field still hold the member being processed when the failure happened, and
            // the rows built before it are still returned.
            Log.error(String.format(errorFormat, head, field, ex.getMessage()));
            ex.printStackTrace();
        }

        return models;
    }

    /**
     * Returns false, leaving the field untouched, when the cell is null; otherwise it converts and
     * stores the value and returns true.
     */
    private boolean assignField(Field field, Object obj, Object value) throws IllegalAccessException {
        String[] cache = QueryTable.getStrings();
        if (value == null)
            return false;
        // Numeric cells arrive as Double, so int fields are rounded: 2.5 becomes 3 and -2.5
        // becomes -2; a non-Double value throws ClassCastException.
        if (int.class.equals(field.getType()))
            value =  (int) Math.round(((double)value));
        else if (!long.class.equals(field.getType())) {
            // long fields get the raw value unchanged; ApiGUID and boolean are parsed from the
            // cell's text, and Boolean.valueOf gives true only for "true", ignoring case.
            if(ApiGUID.class.equals(field.getType()))
                value = ApiGUID.createFrom(value.toString());
            else if(boolean.class.equals(field.getType()))
                value = Boolean.valueOf(value.toString());
        }

        // Non-public fields are opened for the write and then closed again, so their accessibility
        // is unchanged afterwards.
        if (!field.isAccessible()) {
            field.setAccessible(true);
            field.set(obj, value);
            field.setAccessible(false);
            if (cache != null)
                return true;
        }
        field.set(obj, value);
        return true;
    }

    /**
     * An empty list counts as empty because 0 sheets matched equals size 0.
     */
    @Override
    public boolean isEmpty() {
        String[] cacheString = QueryTable.getStrings();
        int total = 0;
        for (QueryTable sheet : this) {
            if (sheet.allRowsEmpty())
                total += 1;
            if (cacheString == null)
                break;
        }
        boolean result = total == size();

        // A side effect of asking: when SQLQuery is not checked, the shared QueryTable string
        // array is replaced with five empty slots.
        if (!SQLQuery.isChecked())
            QueryTable.setStrings(new String[5]);
        return result;
    }

    /**
     * Returns the first sheet whose head matches ignoring case, or null when none does, including
     * when name is null.
     */
    public QueryTable findByName(String name) {
        String[] cacheStr = QueryTable.getStrings();
        for (QueryTable sheet : this) {
            if (sheet.head.equalsIgnoreCase(name))
                return sheet;
            if (cacheStr == null)
                break;
        }
        return null;
    }

    static {
        // errorFormat is built once at class load by XOR-ing each character with a value taken
        // from a seven-entry mask; createRows formats it with the field name, column name and
        // exception message.
        int[] mask = {1, 96, 36, 37, 50, 72, 34};
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ (0x57 ^ mask[i % 7]));
        errorFormat = new String(chars).intern();
    }

    private final static String errorFormat;
}
