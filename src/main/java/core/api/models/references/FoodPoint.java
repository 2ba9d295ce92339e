/*
 * Reference row with an extra activity flag that can be converted into a Restaurant.
 */
package core.api.models.references;

import com.google.gson.annotations.SerializedName;

import core.api.ClassConverter;
import core.models.references.DBaseRefRow;
import core.models.references.Restaurant;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Параметры объекта")
public class FoodPoint extends DBaseRefRow {


    /**
     * Empty, non-static inner class, so an instance needs an enclosing FoodPoint.
     */
    @Schema(title = "Активация объекта")
    public class FoodPointActive {

    }

    /**
     * Gson reads and writes this under the JSON key "Active".
     */
    @Schema(description = "Флаг активности объекта")
    @SerializedName(value = "Active")
    public boolean active;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base fields must match first; then only the active flag is compared.
        if (!super.equals(o)) return false;
        FoodPoint foodPoint = (FoodPoint) o;
        return active == foodPoint.active;
    }

    /**
     * Builds a new Restaurant from this row through ClassConverter on each call.
     */
    public Restaurant toRestaurant() {
        return new ClassConverter().convert(this, Restaurant.class);
    }

}
