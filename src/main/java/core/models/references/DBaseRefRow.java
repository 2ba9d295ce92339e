/*
 * Base row for reference data. It holds an external ident, guid, code, names and a drop flag, plus
 * a local id and check flag that are transient. equals compares only the external fields.
 * equalsExt compares public fields by reflection, skipping those marked SkipField or named by the
 * caller.
 */
package core.models.references;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import core.api.SkipField;
import core.helpers.Log;
import core.models.ApiGUID;
import core.utils.StringUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;

public class DBaseRefRow {
    @Expose
    @SerializedName("id")
    @SkipField
    public transient int id;
    @Expose
    @SkipField
    public transient boolean isChecked = false;
    @SerializedName("ident")
    @Schema(description = "Внешний идентификатор", required = true)
    public int ident;
    @SerializedName("guid")
    @Schema(description = "Внешний GUID", required = true, type = "string")
    public ApiGUID guid;
    @SerializedName("name")
    @Schema(description = "Наименование")
    public String name;
    @SerializedName("altName")
    @Schema(description = "Альтернативное наименование")
    public String altName;
    @SerializedName("code")
    @Schema(description = "Внешний код")
    public int code;
    @SerializedName("isDropped")
    @Schema(description = "удалено/удалить")
    public boolean isDropped;

    /**
     * id and isChecked are ignored, and the classes must match exactly, so rows of two different
     * subclasses are never equal even when these fields agree.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }
        DBaseRefRow other = (DBaseRefRow) obj;
        return !(this.ident != other.ident || this.code != other.code || this.isDropped != other.isDropped || !ApiGUID.isEquals(this.guid, other.guid) || !StringUtils.stringEquals(this.name, other.name) || !StringUtils.stringEquals(this.altName, other.altName));

    }

    public boolean equalsExt(Object obj, String... fieldName) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }

        // Stays false when no field is compared, for example when every public field is skipped.
        // Otherwise it holds the last comparison, because the loop stops at the first mismatch.
        // For two CashGroups that differ only in password, equalsExt(other, "password") returns
        // true.
        boolean equals=false;
        try {

            // getFields returns public fields, inherited ones included, so subclass fields such as
            // CashGroup's address are compared too. Because both objects share one class, getField
            // below finds every field.
            Field[] declaredFields = this.getClass().getFields();
            for (Field childField : declaredFields) {
                Field parentField = null;
                try {
                    parentField = obj.getClass().getField(childField.getName());
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                try {
                    // поля с аннотацией SkipField и поля из списка исключений не сравниваем
                    if (parentField != null && childField.getAnnotation(SkipField.class) == null
                            && !Arrays.asList(fieldName).contains(childField.getName())) {
                        equals = Objects.equals(childField.get(this), parentField.get(obj));
                        if (!equals) {
                            break;
                        }
                    }
                } catch (IllegalAccessException ex) {
                    Log.error(ex.getMessage(), ex);
                }
            }

        } catch ( Exception e ) {
            Log.error(e.getMessage(), e);
        }

        return equals;
    }

}
