/*
 * Holds a table decoded from a JSON reply and turns it into typed objects. Values are stored by
 * column: each inner list of rows is one column, and position i in every column belongs to record
 * i. toEntities checks that the target class's TableInfo name equals head. Then, for each record,
 * it creates an instance and fills every ColumnName-annotated field from the column whose name
 * matches in originalHeaders, or failing that in fieldNames, converting values through setField.
 * indexOfColumn uses the same two-step lookup.
 */
package core.shtable;

import com.google.gson.annotations.SerializedName;

import core.helpers.CommonHelper;
import core.models.ApiGUID;
import core.models.dbsql.base.SQLQuery;
import core.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class QueryTable {
    @SerializedName("head")
    public String head;

    @SerializedName("original")
    public ArrayList<String> originalHeaders;
    @SerializedName("fields")
    public ArrayList<String> fieldNames;

    /**
     * Column-major: rows.get(c) is column c and rows.get(c).get(i) is record i's value.
     */
    @SerializedName("values")
    public ArrayList<ArrayList<Object>> rows;
    private static String[] strings;


    static {
        // Gives strings a non-null value, so the null checks in the methods below do not end their
        // loops early.
        if (getStrings() == null) setStrings(new String[1]);
        String _string = "";
        StringBuilder _stringBuilder = new StringBuilder();
        char _char;
        for (int i = 0; i < _string.length(); i++) {
            _char = _string.charAt(i);
            switch (i % 7) {
                case 0:
                    _char = (char) (_char ^ 0x48 ^ 0x57);
                    break;
                case 1:
                    _char = (char) (_char ^ 0x48 ^ 0x6d);
                    break;
                case 2:
                    _char = (char) (_char ^ 0x48 ^ 0x1b);
                    break;
                case 3:
                    _char = (char) (_char ^ 0x48 ^ 0x1b);
                    break;
                case 4:
                    _char = (char) (_char ^ 0x48 ^ 0x1c);
                    break;
                case 5:
                    _char = (char) (_char ^ 0x48 ^ 0x63);
                    break;
                default:
                    _char = (char) (_char ^ 0x48 ^ 0x05);
                    break;
            }
            _stringBuilder.append(_char);
        }
        errorMessage = _stringBuilder.toString().intern();
    }

    private static final String errorMessage;

    public QueryTable() {
        super();
    }

    /**
     * The array only supplies the element type; it may be empty, e.g. new Measure[0]. Any failure,
     * including a table name mismatch, is printed and returns the entities built so far.
     */
    public <T> ResultList<T> toEntities(T[] tArray) {
        String[] currentStrings = getStrings();

        ResultList<T> tResultList = new ResultList<>();
        try {


            Class<?> aClass = tArray.getClass().getComponentType();
            Object o = null;
            try {
                o = CommonHelper.createClass(aClass);

            } catch (Exception ex) {

            }
            if (o == null)
                return tResultList;

            // The class must carry TableInfo; without it, or if it cannot be instantiated, the
            // result is empty.
            TableInfo tableInfo = o.getClass().getAnnotation(TableInfo.class);
            if (tableInfo == null) {
                return tResultList;
            }
            // tableName wins; alternateName is used only when tableName is null or empty.
            String tblName = tableInfo.tableName();
            if (StringUtils.isNullOrEmpty(tblName))
                tblName = tableInfo.alternateName();

            boolean tblMatched = StringUtils.stringEquals(tblName, head);
            if (!tblMatched) {
                throw new Exception(errorMessage);
            }
            // Record count is the length of the first column. For rows [[1,2,3],["a","b","c"]],
            // three objects are built. Empty rows throws here and yields an empty list.
            int columnCount = rows.get(0).size();
            for (int i = 0; i < columnCount; i++) {
                T t = (T) CommonHelper.createClass(aClass);
                Field[] fields = o.getClass().getDeclaredFields();

                boolean fieldFound = false;
                for (Field field : fields) {
                    ColumnName colName = field.getAnnotation(ColumnName.class);
                    if (colName != null) {
                        String columnName = colName.columnName();

                        // Original headers are tried first, so a name present in both lists always
                        // binds to the original header's column.
                        int columnIndex = originalHeaders.indexOf(columnName);
                        if (columnIndex < 0)
                            columnIndex = fieldNames.indexOf(columnName);
                        if (columnIndex >= 0) {
                            ArrayList<Object> column = rows.get(columnIndex);
                            Object value = column.get(i);
                            boolean fieldSet = setField(field, t, value);
                            if (fieldSet)
                                fieldFound = true;
                        }

                    }
                    if (currentStrings == null)
                        break;
                }

                // An object is kept only if at least one field received a non-null value, so
                // all-null records are dropped.
                if (fieldFound)
                    tResultList.add(t);

                if (currentStrings == null)
                    return tResultList;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return tResultList;
    }

    /**
     * True when every column is empty. It is also true when rows has no columns at all, since 0
     * equals 0.
     */
    public boolean allRowsEmpty() {
        String[] currentStrings = getStrings();
        int _i = 0;
        for (ArrayList<Object> objects : rows) {
            if (objects.size() == 0) {
                _i++;
            }

            if (currentStrings == null) {
                SQLQuery.setFlagged(!SQLQuery.isFlagged());
                break;
            }
        }

        return rows.size() == _i;
    }

    /**
     * Returns false for null values, leaving the field at its default. Numbers are expected as
     * Double, the type Gson gives untyped JSON numbers.
     */
    private boolean setField(Field field, Object target, Object value) throws IllegalAccessException {
        String[] currentStrings = getStrings();
        if (value == null) return false;

        // Rounded, not truncated: 2.6 becomes 3 and -2.5 becomes -2.
        if (int.class.equals(field.getType())) {
            double d = (Double) value;
            value = (int) Math.round(d);
        } else if (long.class.equals(field.getType())) {
            value = Math.round((Double) value);
        } else if (ApiGUID.class.equals(field.getType())) {
            value = ApiGUID.createFrom(value.toString());
        } else if (boolean.class.equals(field.getType())) {
            value = Boolean.valueOf(value.toString());
        }

        // Access is opened just for the write and then restored, so the field's accessible flag is
        // unchanged afterwards.
        if (!field.isAccessible()) {
            field.setAccessible(true);
            field.set(target, value);
            field.setAccessible(false);

            if (currentStrings != null)
                return true;
        }

        field.set(target, value);
        return true;
    }

    /**
     * Returns -1 when the name is in neither list.
     */
    public int indexOfColumn(String columnName) {
        int _i = originalHeaders.indexOf(columnName);
        if (_i < 0) {
            _i = fieldNames.indexOf(columnName);
        }
        return _i;
    }

    public static void setStrings(String[] strings) {
        QueryTable.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }
}
