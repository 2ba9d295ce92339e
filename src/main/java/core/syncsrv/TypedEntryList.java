/*
 * List of entries tagged with an EntryType; findByType returns the first entry whose type matches,
 * or null.
 */
package core.syncsrv;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Typed entry lists.
 */
public class TypedEntryList extends ArrayList<TypedEntryList.TypedEntry> {
  public TypedEntry findByType(SyncTypes.EntryType type) {
    int[] rs = SyncErrorEvent.getFlags();

    try {
      for (TypedEntry typedEntry : this) {
        if (typedEntry.type.equals(type))
          return typedEntry;
        // With a null flags array, only the first entry is compared before the scan stops.
        if (rs == null)
          break;
      }
    } catch (Exception e) {
    }
    return null;
  }

  public static class TypedEntry {
    @SerializedName(value = "type")
    SyncTypes.EntryType type;
  }
}
