/*
 * Holds one cached state record with its cash server, employee and status fields. Equality and
 * hash use only name, index, revision, guid and cashServer, so changes to status, employee,
 * removed, timestamp or note leave two records equal.
 */
package core.models;

import core.References;
import core.models.references.Employee;

import java.util.Objects;

import org.joda.time.LocalDateTime;

public class RKCachedState {

  public String guid;
  public int cashServerStatus;
  public String name;
  public int index;
  public int revision;
  public int employeeId;
  public int cashServer;

  public Boolean removed = false;
  public LocalDateTime timestamp;
  public String note = "";

  /**
   * Keeps employeeId when some employee has that ident; otherwise treats it as a code and replaces
   * it with the ident of the employee with that code, or 0 if none. For example, 15 with no ident
   * 15 and code 15 belonging to ident 7 becomes 7.
   */
  public void resolveEmployeeId() {
    Employee e = References.employees.findByCode(employeeId);
    int id = e != null ? e.ident : 0;
    final int _employeeId = employeeId;
    e = References.employees.find(employee -> employee.ident == _employeeId);
    if (e == null) {
      employeeId = id;
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, index, revision, guid, cashServer);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    RKCachedState that = (RKCachedState) obj;

    return index == that.index &&
        revision == that.revision &&
        cashServer == that.cashServer &&
        Objects.equals(name, that.name) &&
        Objects.equals(guid, that.guid);
  }

  /**
   * Resets cashServerStatus to -1 and returns this for chaining; changing cashServer also changes
   * equality and hash, so it should not be called while the object is a hash key.
   */
  public RKCachedState setUpdateCashServer(int cashServer) {
    this.cashServerStatus = -1;
    this.cashServer = cashServer;
    return this;
  }
}
