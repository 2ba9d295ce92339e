/*
 * Turns an Rk7Employee XML record into an Employee reference row and compares two rows field by
 * field. fullEquals covers every field that fillFrom sets, so a caller can tell whether a fresh
 * copy differs from a stored one.
 */
package core.models.references;

import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7Employee;

/**
 * Представляет сотрудника из справочника системы
 */
public class Employee extends DBaseRefRow
{
    /**
     * Filled from the source's mainParentIdent and compared in fullEquals.
     */
    public int role_ident;
    public boolean kitchenEmployee;
    public String passData;

    public Employee() {
        super();
    }

    public Employee(Rk7Employee xmlEmployee) {
        this.fillFrom(xmlEmployee);
    }

    public static Employee FromXmlEmployee(Rk7Employee xmlEmployee) {
        return new Employee(xmlEmployee);
    }

    public void fillFrom(Rk7Employee xmlEmployee) {
        this.ident = xmlEmployee.ident;
        this.guid = new ApiGUID(xmlEmployee.guid);
        this.code = xmlEmployee.code;
        this.name = xmlEmployee.name;
        this.altName = xmlEmployee.altName;
        // Any status other than Rk7Status.Active marks the employee dropped.
        this.isDropped = xmlEmployee.getStatus() != Rk7Status.Active;
        this.role_ident = xmlEmployee.mainParentIdent;
        this.kitchenEmployee = xmlEmployee.kitchenEmployee;
        this.passData = xmlEmployee.passData;
    }

    public boolean fullEquals(Object compareTo)
    {
        if (compareTo == null)
            return false;

        // Only the exact same class matches, so a subclass instance gives false.
        if (compareTo.getClass() != this.getClass())
            return false;

        Employee compare = (Employee)compareTo;
        // this.guid must be set before the call. Strings count as equal when both are null or
        // equals holds, so null and an empty string differ.
        return (compare.ident == this.ident
                && this.guid.equals(compare.guid)
                && compare.role_ident == role_ident
                && compare.code == code
                //Булевые поля
                && compare.kitchenEmployee == kitchenEmployee
                //Строковые части
                && (this.passData == null ? compare.passData == null : this.passData.equals(compare.passData))
                && (this.name == null ? compare.name == null : this.name.equals(compare.name))
                && (this.altName == null ? compare.altName == null : this.altName.equals(compare.altName))
                //Основый флаг удаления справочника
                && compare.isDropped == this.isDropped);
    }

}
