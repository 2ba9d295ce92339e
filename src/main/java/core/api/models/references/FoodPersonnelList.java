package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseRefRowList;
import core.enums.ReturnCodes;
import core.models.references.Employee;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

@Schema(title = "Список работников")
public class FoodPersonnelList extends BaseRefRowList<FoodPersonnel> {


    /**
     * Syncs cached employees with this list. Unknown idents are inserted, and changed rows replace
     * the cached ones and are updated. Equal rows are only marked checked. It returns FALSE if the
     * statement cannot start or a write fails, NEED_RESEND after any write, and TRUE otherwise.
     */
    public ReturnCodes refreshReference() {
        Employee employee;
        Employee employeeNew;
        boolean ok = true;
        ReturnCodes result = ReturnCodes.FALSE;

        try {
            if (!DbManager.dbManager.rsEmployee.startRefStatement())
                return ReturnCodes.FALSE;

            // Check marks are cleared only after the statement starts, so an early FALSE leaves
            // them as they were.
            References.employees.setIsChecked(false);
            for (FoodPersonnel v : this) {
                employee = References.employees.get(v.ident);
                if (null == employee) {
                    employeeNew = new ClassConverter().convert(v, Employee.class);
                    employeeNew.isChecked = true;
                    References.employees.put(employeeNew.ident, employeeNew);
                    // After the first failed write, && skips every later database call while the
                    // cache keeps changing.
                    ok = ok && DbManager.dbManager.updateEmployee(employeeNew, true);
                    result = ReturnCodes.NEED_RESEND;
                }
                else {
                    employeeNew = new ClassConverter().convert(v, Employee.class);
                    if (!employee.equalsExt(employeeNew)) {
                        employeeNew.isChecked = true;
                        // Keeps the existing database id so the update hits the same row.
                        employeeNew.id = employee.id;
                        // Fires only when the dropped flag changed, in either direction.
                        if (employeeNew.isDropped ^ employee.isDropped)
                            ok = ok && DbManager.dbManager.rsEmployee.setDelDBRow(employeeNew);
                        References.employees.put(employeeNew.ident, employeeNew);
                        ok = ok && DbManager.dbManager.updateEmployee(employeeNew, false);
                        result = ReturnCodes.NEED_RESEND;
                    }
                    else employee.isChecked = true;
                }
            }

            // Rows still flagged dropped are passed to setDelDBRow on every refresh, and all check
            // marks end false.
            for (Map.Entry<Integer, Employee> entry : References.employees.entrySet()) {
                Employee emp = entry.getValue();
                if (emp.isDropped) {
                    ok = ok && DbManager.dbManager.rsEmployee.setDelDBRow(emp);
                    result = ReturnCodes.NEED_RESEND;
                }
                emp.isChecked = false;
            }
        } finally {
            // finishRefStatement is always called, so the statement is never left open.
            DbManager.dbManager.rsEmployee.finishRefStatement();
        }
        if (!ok) return ReturnCodes.FALSE;
        if (result == ReturnCodes.FALSE) result = ReturnCodes.TRUE;
        return result;
    }
}
