package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseRefRowList;
import core.enums.ReturnCodes;
import core.models.references.Role;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

@Schema(title = "Список ролей")
public class FoodRoleList extends BaseRefRowList<FoodRole> {

    /**
     * Syncs cached roles with this list. Unknown idents are inserted, and changed rows replace the
     * cached ones and are updated. Equal rows are only marked checked. It returns FALSE if the
     * statement cannot start or a write fails, NEED_RESEND after any write, and TRUE otherwise.
     */
    public ReturnCodes refreshReference() {
        Role roleNew;
        Role role;
        boolean ok = true;
        ReturnCodes result = ReturnCodes.FALSE;
        try {
            if (!DbManager.dbManager.rsRole.startRefStatement())
                return ReturnCodes.FALSE;

            // Both this call and the loop below clear the check mark on every cached role.
            References.roles.setIsChecked(false);
            for (Map.Entry<Integer, Role> entry : References.roles.entrySet()) {
                entry.getValue().isChecked = false;
            }
            for (FoodRole v : this) {
                role = References.roles.get(v.ident);
                if (null == role) {
                    roleNew = new ClassConverter().convert(v, Role.class);
                    roleNew.isChecked = true;
                    References.roles.put(roleNew.ident, roleNew);
                    // After the first failed write, && skips every later database call, but the
                    // cache is still updated.
                    ok = ok && DbManager.dbManager.updateRole(roleNew, true);
                    result = ReturnCodes.NEED_RESEND;
                }
                else {
                    roleNew = new ClassConverter().convert(v, Role.class);
                    if (!role.equalsExt(roleNew)) {
                        roleNew.isChecked = true;
                        // Keeps the database id so the update targets the existing row.
                        roleNew.id = role.id;
                        // Only a flip of the dropped flag, in either direction, calls setDelDBRow.
                        if (roleNew.isDropped ^ role.isDropped)
                            ok = ok && DbManager.dbManager.rsRole.setDelDBRow(roleNew);
                        References.roles.put(roleNew.ident, roleNew);
                        ok = ok && DbManager.dbManager.updateRole(roleNew, false);
                        result = ReturnCodes.NEED_RESEND;
                    }
                    else role.isChecked = true;
                }
            }

            // Rows still flagged dropped go to setDelDBRow again, and all marks end false.
            for (Map.Entry<Integer, Role> entry : References.roles.entrySet()) {
                Role rs = entry.getValue();
                if (rs.isDropped) {
                    rs.isDropped = true;
                    ok = ok && DbManager.dbManager.rsRole.setDelDBRow(rs);
                    result = ReturnCodes.NEED_RESEND;
                }
                rs.isChecked = false;
            }
        } finally {
            // finishRefStatement is always called, so the statement is never left open.
            DbManager.dbManager.rsRole.finishRefStatement();
        }
        if (!ok) return ReturnCodes.FALSE;
        if (result == ReturnCodes.FALSE) result = ReturnCodes.TRUE;
        return result;
    }
}
