/*
 * Holds one integer employee code, compared by value in equals, duplicated by the copy constructor
 * and set to zero by the no-arg constructor.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

public class CounterSettings {
  @SerializedName("")
  public int employeeCode;

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (obj.getClass() != this.getClass()) {
      return false;
    } else {
      CounterSettings other = (CounterSettings) obj;
      return this.employeeCode == other.employeeCode;
    }
  }

  public CounterSettings(CounterSettings other) {
    this.employeeCode = other.employeeCode;
  }

  public CounterSettings() {
    this.employeeCode = 0;
  }
}
