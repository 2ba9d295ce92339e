package core.models.settings;

import com.google.gson.annotations.SerializedName;

public class CounterSettings {
  @SerializedName("")
  public int value;

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (obj.getClass() != this.getClass()) {
      return false;
    } else {
      CounterSettings other = (CounterSettings) obj;
      return this.value == other.value;
    }
  }

  public CounterSettings(CounterSettings other) {
    this.value = other.value;
  }

  public CounterSettings() {
    this.value = 0;
  }
}
