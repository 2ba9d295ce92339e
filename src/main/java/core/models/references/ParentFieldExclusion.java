/*
 * Gson exclusion rule that skips any field named parent in any letter case, such as Parent, so
 * Gson leaves it out. No class is skipped.
 */
package core.models.references;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

class ParentFieldExclusion implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes attributes) {
        return attributes.getName().toLowerCase().equals("parent");
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
