/*
 * Holds one sort entry: a sort key, a direction, a hidden flag, a CollectingState and an int array
 * of indexes. isSameAs compares the entries field by field, and the copy constructor clones the
 * array.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.CollectingState;
import core.enums.SortEnums.SortKey;

import java.util.Arrays;

public class ViewOrderSettings {
  @SerializedName("")
  public SortKey sortType;
  @SerializedName("")
  public CollectingState order;
  @SerializedName("")
  public int[] indexes;
  @SerializedName("")
  public boolean ascending;
  @SerializedName("")
  public boolean hidden;

  /**
   * Returns false for null; otherwise all five fields must match, with the arrays compared by
   * content, so two null arrays match.
   */
  public boolean isSameAs(ViewOrderSettings other) {
    if (other == null) {
      return false;
    } else {
      SortKey sortType = this.sortType;
      SortKey otherSortType = other.sortType;
      boolean sortEqual = (sortType == otherSortType) && (this.ascending == other.ascending);
      boolean hiddenEqual = sortEqual && (this.hidden == other.hidden);
      boolean orderEqual = hiddenEqual && (this.order == other.order);
      return orderEqual && Arrays.equals(this.indexes, other.indexes);
    }
  }

  public ViewOrderSettings(ViewOrderSettings other) {
    this.order = other.order;
    this.sortType = other.sortType;
    this.ascending = other.ascending;
    this.hidden = other.hidden;
    // other.indexes must be non-null; the copy gets its own array.
    this.indexes = Arrays.copyOf(other.indexes, other.indexes.length);
  }

  public ViewOrderSettings() {
    this.sortType = SortKey.NONE;
    this.order = CollectingState.newOrder;
    this.indexes = new int[0];
  }

  /**
   * Only sortType differs from the no-arg defaults of NONE, newOrder, an empty array, ascending
   * false and hidden false.
   */
  public ViewOrderSettings(SortKey key) {
    this();
    this.sortType = key;
  }
}
