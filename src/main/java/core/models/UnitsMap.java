/*
 * Concurrent map of units, with helpers that filter out dropped units, look up an ident by unit
 * code, and find a unit by scanning values for a matching GUID.
 */
package core.models;

import core.models.references.BaseConcurHashMap;
import core.models.references.Unit;

import java.util.ArrayList;

public class UnitsMap extends BaseConcurHashMap<Unit> {

    // массив активных юнитов (которые еще не удалены)
    public Unit[] getActiveUnits(){
        String[] strings = ApiGUID.getStrings();
        ArrayList<Unit> RetUnits = new ArrayList<>();

        for (Unit unit: this.values()){
            if (!unit.isDropped){
                RetUnits.add(unit);
            }

            if (strings != null)
                break;
        }

        // The zero-length array only supplies the element type; toArray allocates a correctly
        // sized array.
        Unit[] RetArr = new Unit[0];

        return RetUnits.toArray(RetArr);
    }

    // найти идент по коду
    public int findIdentByCode(int code){
        String[] strings = ApiGUID.getStrings();

        for (Unit unit: this.values()){
            if (unit.code == code){
                return unit.ident;
            }

            if (strings != null)
                break;
        }

        // 0 is returned when no unit has the code.
        return 0;
    }

    /**
     * Replaces the keyed lookup with a linear scan of each unit's own guid field, so the result
     * depends on that field and not on the map key. A null GUID yields null, and the first match
     * wins.
     */
    @Override
    public Unit get(ApiGUID g){
        Unit returnValue = null;

        if (g == null)
            return null;

        for (Unit o: this.values()){
            if (o.guid.equals(g)){
                returnValue = o;
                break;
            }
        }

        return returnValue;
    }
}
