/*
 * Reads and writes food points (restaurants), the active point, order removal and API reference
 * timestamps through JDBC. Reads run statements from SQLHelper.restaurantSQL and map rows with
 * loadStdRow, closing the result set in finally. Each write takes the shared DbManager write lock
 * first and always passes its statement to commitAndFree in finally. That call's result is
 * combined with the write's own outcome.
 */
package core.api;

import core.DbManager;
import core.api.models.references.FoodPoint;
import core.api.models.references.FoodPointList;
import core.api.models.references.FoodRefInfo;
import core.helpers.Log;
import core.models.ApiGUID;
import core.models.Order;
import core.models.OrderLine;
import core.models.OrderModifier;
import core.models.dbsql.base.SQLHelper;
import core.models.references.DBaseRefRow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.joda.time.LocalDateTime;

public class FoodDbManager {

    public FoodDbManager() {}

    /**
     * Shared instance field; it is not assigned in this class.
     */
    public static FoodDbManager foodDbManager;

    public DbManager getDbManager() {
        return DbManager.dbManager;
    }

    /**
     * Maps the columns shared by reference rows. isDropped is true when END_DATE is non-null, and
     * ACTIVE is not read here.
     */
    private void loadStdRow(DBaseRefRow doc, ResultSet rs) throws SQLException {
        doc.id = rs.getInt("ID");
        doc.guid = ApiGUID.createFrom(rs.getString("GUID"));
        doc.ident = rs.getInt("IDENT");
        doc.code = rs.getInt("CODE");
        doc.name = rs.getString("NAME");
        doc.altName = rs.getString("ALTNAME");
        doc.isDropped = rs.getString("END_DATE")!=null;
    }

    /**
     * On an SQL error it logs and returns an empty list rather than null, dropping any rows
     * already read. Rows loaded here keep the default active value.
     */
    public FoodPointList loadRestaurants() {
        FoodPointList result = new FoodPointList();
        ResultSet rs = null;
        try {
            PreparedStatement ps = SQLHelper.restaurantSQL.getPSfromSQL(SQLHelper.restaurantSQL.getSelectSQLFull());
            rs = ps.executeQuery();
            while (rs.next()) {
                FoodPoint document = new FoodPoint();
                loadStdRow(document, rs);
                result.add(document);
            }
        } catch (SQLException s) {
            Log.error("dbMgr", s);
            return new FoodPointList();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    Log.error("dbMgr", e);
                }
            }
        }

        return result;
    }

    public boolean updateRestaurant(FoodPoint doc, boolean _new) {
        boolean result = true;

        PreparedStatement preparedStatement = null;

        try {
            DbManager.dbManager.getWriteLocker().writeLock();

            try {
                if (_new) {
                    // A new row's id comes from the shared restMaxID counter. The counter
                    // advances, and doc.id changes, even if the insert then fails.
                    doc.id = DbManager.restMaxID.incrementAndGet();
                    preparedStatement = SQLHelper.restaurantSQL.getInsertPS();
                } else {
                    preparedStatement = SQLHelper.restaurantSQL.getUpdatePS();
                }
                // The insert and update statements are bound the same way, with id last as
                // parameter 7. A null guid throws a NullPointerException that this catch does not
                // handle; finally still runs before it propagates.
                preparedStatement.setString(1, doc.guid.asGUID());
                preparedStatement.setInt(2, doc.ident);
                preparedStatement.setInt(3, doc.code);
                preparedStatement.setString(4, doc.name);
                preparedStatement.setString(5, doc.altName);
                preparedStatement.setBoolean(6, doc.active);
                preparedStatement.setInt(7, doc.id);
                preparedStatement.executeUpdate();
            } catch (SQLException e) {
                Log.error("Can not update restaurant in base", e);
                result = false;
            }

        } finally {
            // commitAndFree is placed first so it runs even after a failed statement. The method
            // returns true only when both the statement and this call succeed.
            result = DbManager.dbManager.commitAndFree(preparedStatement) && result;
        }

        return result;
    }

    public boolean setActivePoint(ApiGUID guid) {
        boolean result = true;

        PreparedStatement preparedStatement = null;

        try {
            DbManager.dbManager.getWriteLocker().writeLock();

            try {
                preparedStatement = SQLHelper.restaurantSQL.getPSfromSQL(SQLHelper.restaurantSQL.getSetActivePoint());
                preparedStatement.setString(1, guid.asGUID());
                preparedStatement.executeUpdate();
            } catch (SQLException e) {
                Log.error("Can not update restaurant in base", e);
                result = false;
            }

        } finally {
            result = DbManager.dbManager.commitAndFree(preparedStatement) && result;
        }

        return result;
    }

    /**
     * Only the first row is used, and ACTIVE is read into the point. Null means either no active
     * point or an SQL error; the two cases look the same to the caller.
     */
    public FoodPoint getActiveFoodPoint() {
        FoodPoint point = null;
        ResultSet rs = null;
        try {
            PreparedStatement ps = SQLHelper.restaurantSQL.getPSfromSQL(SQLHelper.restaurantSQL.getActivePoint());
            rs = ps.executeQuery();
            if (rs.next()) {
                point = new FoodPoint();
                loadStdRow(point, rs);
                point.active = rs.getBoolean("ACTIVE");
            }
        } catch (SQLException s) {
            Log.error("dbMgr", s);
            return null;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    Log.error("dbMgr", e);
                }
            }
        }

        return point;
    }

    /**
     * Inside one startUpdateOrder/finishUpdateOrder bracket, each modifier is written with false
     * before its line, and each line before the order. Errors are only logged, and
     * finishUpdateOrder runs in every case.
     */
    public void dropOrder(Order order) {
        try{
            DbManager.dbManager.startUpdateOrder();
            for (OrderLine orderLine : order.orderlines.getAllLines()) {
                for (OrderModifier orderModifier : orderLine.modifiers){
                    DbManager.dbManager.updateOrderModifier(orderLine.id, orderModifier, false);
                }
                DbManager.dbManager.updateOrderLine(order.id, orderLine, false);
            }
            DbManager.dbManager.updateOrder(order, false);
        } catch (Exception e){
            Log.error(e.getMessage());
        } finally {
            DbManager.dbManager.finishUpdateOrder();
        }
    }

    /**
     * Returns one entry per PARAMETERS row whose NM starts with "api_last", with VAL parsed by the
     * DbManager formatter. An SQL error returns null instead of a list. A parse failure is not
     * caught here.
     */
    public ArrayList<FoodRefInfo> getRefInfo() {
        ArrayList<FoodRefInfo> arrayList = new ArrayList<>();
        ResultSet rs = null;
        Statement st = null;
        try {
            st = getDbManager().dbConnect.createStatement();
            rs = st.executeQuery("Select * from PARAMETERS where `NM` like 'api_last%'");
            while(rs.next()){
                FoodRefInfo info = new FoodRefInfo();
                info.table = rs.getString("NM");
                info.dateTime = LocalDateTime.parse(rs.getString("VAL"), getDbManager().formatter);
                arrayList.add(info);
            }
        } catch (SQLException s) {
            Log.error("dbMgr", s);
            return null;
        } finally {
            if (rs != null)
                try {
                    rs.close();
                } catch (Exception e) {
                    Log.error("dbMgr", e);
                }
            if (st != null)
                try {
                    st.close();
                } catch (Exception e) {
                    Log.error("dbMgr", e);
                }
        }
        return arrayList;
    }
}
