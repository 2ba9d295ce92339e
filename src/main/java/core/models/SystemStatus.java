/*
 * Keeps a SQL database schema up to date. migrate advances a stored version number one step at a
 * time up to 51, and each step in migrateStep runs SQL taken from the sqlStrings table or from the
 * SQL builder classes, then records the new version through setVersion. executeStatements builds a
 * full schema from getCreateStatements, or runs a given list. runMissingStatements compares that
 * list with the table names from getTableNames and runs only the statements that match no existing
 * table. Every method reads the shared sqlStrings array, which the static initializer fills before
 * any of them can run, and each method ends with commit or rollback on the caller's connection.
 */
package core.models;

import core.References;
import core.enums.AppErrorCodes;
import core.helpers.EAppException;
import core.helpers.Log;
import core.models.dbsql.BaseTableSQL;
import core.models.dbsql.UnitSQL;
import core.models.dbsql.TimeRecordSQL;
import core.models.dbsql.OrderExtraSQL;
import core.models.dbsql.OrderModifierSQL;
import core.models.dbsql.OrderGuidSQL;
import core.models.dbsql.OrderLineStationSQL;
import core.models.dbsql.CashGroupSQL;
import core.models.dbsql.OrderRecordSQL;
import core.models.dbsql.MenuSQL;
import core.models.dbsql.ItemCatalog;
import core.models.dbsql.OrderSQL;
import core.models.dbsql.ClassificationSQL;
import core.models.dbsql.RkStateSQL;
import core.models.dbsql.OrderCourseSQL;
import core.models.dbsql.RestaurantSQL;
import core.models.dbsql.ModifierSQL;
import core.models.dbsql.OrderLinkSQL;
import core.models.dbsql.StationSQL;
import core.models.dbsql.SeqByPackageSQL;
import core.models.dbsql.EmployeeSQL;
import core.models.dbsql.OrderLineSQL;
import core.models.dbsql.PrinterPurposeSQL;
import core.models.dbsql.OrderTypeSQL;
import core.models.dbsql.RoleSQL;
import core.models.dbsql.SeqByStreamSQL;
import core.models.dbsql.TableSQL;
import core.models.dbsql.OrderCategorySQL;
import core.models.dbsql.UserSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * All members are static, and the only state is the sqlStrings array, so callers use the methods
 * directly on the class.
 */
public final class SystemStatus {

    /**
     * Every SQL text and log message is fetched from this array by a fixed index, so the order of
     * its entries must stay in step with the indices used in migrateStep, getCreateStatements,
     * executeStatements, setVersion and getTableNames.
     */
    private static final String[] sqlStrings;

    // Decodes the string table used by this class.
    static {
        // The array has 76 slots, and index 75 in getCreateStatements is the highest one the
        // methods read.
        String[] decoded = new String[76];
        String encoded = "";
        // encodedLength bounds the first segment; position starts at -1 so that the first chunk
        // begins at offset 0.
        int encodedLength = 3637;
        int index = 0;
        int position = -1;
        // The length of each chunk is a char read by its numeric code, and each chunk is followed
        // by the length char of the next chunk.
        char length = '.';
        outer:
        while (true) {
            // Every chunk of the first segment is processed with this key, because the outer loop
            // resets it before each chunk; the second segment switches to the key set further down
            // and keeps it to the end.
            int key = 54;
            int offset = position + 1;
            String chunk = encoded.substring(offset, offset + length);
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int n = chars.length;
                int x = 0;
                // Each char is XORed with the key and with one of seven constants, chosen by the
                // char's position modulo 7; the constants repeat every seven chars.
                while (n > x) {
                    char c = chars[x];
                    int y = x % 7;
                    int e;
                    switch (y) {
                        case 0:
                            e = 56;
                            break;
                        case 1:
                            e = 84;
                            break;
                        case 2:
                            e = 96;
                            break;
                        case 3:
                            e = 38;
                            break;
                        case 4:
                            e = 81;
                            break;
                        case 5:
                            e = 77;
                            break;
                        default:
                            e = 85;
                    }
                    chars[x] = (char) (e ^ key ^ c);
                    x += 1;
                }
                // Interning makes equal entries share one String instance.
                String decodedStr = new String(chars).intern();
                int idx = index + 1;
                int nextOffset;
                // part is -1 while chunks come from the first segment and 0 once the second
                // segment has begun.
                if (part != 0) {
                    decoded[index] = decodedStr;
                    position = offset + length;
                    // When chunks remain, the length char at position is taken for the next chunk,
                    // and the break returns to the outer loop, which reapplies the first-segment
                    // key.
                    if (position < encodedLength) {
                        length = encoded.charAt(position);
                        index = idx;
                        break;
                    }
                    // When the first segment runs out, the loop switches to the second segment:
                    // the bound, the source, the offset and the first chunk length are all reset
                    // before decoding continues with the second key.
                    encodedLength = 126;
                    encoded = "";
                    index = idx;
                    nextOffset = -1;
                    length = '.';
                } else {
                    decoded[index] = decodedStr;
                    // nextOffset points at the length char that follows the chunk just stored, or
                    // past the end of the second segment.
                    nextOffset = offset + length;
                    if (nextOffset >= encodedLength) {
                        // This is the only assignment of the final array, made when the second
                        // segment is exhausted, and it exits both loops at once.
                        sqlStrings = decoded;
                        break outer;
                    }
                    length = encoded.charAt(nextOffset);
                    index = idx;
                }
                // From here on, every chunk is read from the second segment and processed with
                // this key, and part stays 0.
                key = 51;
                offset = nextOffset + 1;
                chunk = encoded.substring(offset, offset + length);
                part = 0;
            }
        }
    }

    /**
     * Calls migrateStep repeatedly and feeds each returned version into the next call. A database
     * at 48, for example, runs steps 48, 49 and 50 and stops at 51, while one at 9 jumps to 11
     * after step 9. A version of 51 or more runs nothing and logs nothing. The loop stops early
     * when a step returns its input version, which happens for 0, for negative versions and when a
     * step fails.
     */
    public static final void migrate(Connection conn, int currentDbVersion) throws EAppException {
        int version = currentDbVersion;
        boolean updated = false;
        // 51 is the latest schema version
        while (version < 51) {
            // The version logged is the one about to be migrated, not the result.
            Log.info(sqlStrings[67], version);
            int newVersion = SystemStatus.migrateStep(conn, version);
            // Without this no-progress check, a failing or unknown version would make the loop
            // repeat the same step forever.
            if (newVersion == version) {
                Log.warn(sqlStrings[32]);
                // updated is set in both branches, so the final debug line is written whenever at
                // least one step was attempted, even if it failed.
                updated = true;
                break;
            }
            version = newVersion;
            updated = true;
        }
        if (updated) {
            // The version logged is the last one reached, which is below 51 if the loop stopped
            // early.
            Log.debug(sqlStrings[57], version);
        }
    }

    /**
     * Applies exactly one schema step for currentDbVersion and returns the version that the caller
     * should continue from. Each case creates a Statement, runs its SQL, and writes the new
     * version with setVersion on the same Statement before returning. The return value is computed
     * before the finally block runs, so the commit there covers both the schema change and the
     * version write. Only versions 1 to 50 have steps; any other value returns unchanged.
     */
    private static int migrateStep(Connection conn, int currentDbVersion) throws EAppException {
        Statement stmt;
        stmt = null;
        try {
            try {
                switch (currentDbVersion) {
                    case 1: {
                        stmt = conn.createStatement();
                        // Step 1 creates the table defined by TableSQL; the same builder also
                        // appears in the full create list, so fresh and migrated schemas share one
                        // definition.
                        stmt.execute(new TableSQL().getSql());
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 2: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[69]);
                        stmt.execute(sqlStrings[11]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 3: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[6]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 4: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[0]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 5: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[58]);
                        stmt.execute(sqlStrings[51]);
                        stmt.execute(sqlStrings[41]);
                        stmt.execute(sqlStrings[38]);
                        stmt.execute(sqlStrings[14]);
                        stmt.execute(sqlStrings[61]);
                        stmt.execute(sqlStrings[71]);
                        stmt.execute(sqlStrings[37]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 6: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[46]);
                        stmt.execute(sqlStrings[18]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 7: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[63]);
                        stmt.execute(sqlStrings[53]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 8: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[12]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 9: {
                        stmt = conn.createStatement();
                        stmt.execute(new RoleSQL().getSql());
                        // The stored version becomes 10 while 11 is returned; the step at 11 then
                        // overwrites it with 12. Case 10 therefore runs only for a database that
                        // already holds version 10 from an earlier run.
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        // the next step is skipped
                        return currentDbVersion + 2;
                    }
                    case 10: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[74]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 11: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[27]);
                        stmt.execute(sqlStrings[9]);
                        stmt.execute(sqlStrings[56]);
                        stmt.execute(sqlStrings[52]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 12: {
                        stmt = conn.createStatement();
                        // Steps 12, 17, 21 and 37 reuse the same builders as getCreateStatements,
                        // so changing a builder's SQL also changes what these steps create.
                        stmt.execute(new ModifierSQL().getSql());
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 13: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[45]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 14: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[35]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 15: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[15]);
                        stmt.execute(sqlStrings[64]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 16: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[26]);
                        stmt.execute(sqlStrings[54]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 17: {
                        stmt = conn.createStatement();
                        stmt.execute(new UserSQL().getSql());
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 18: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[47]);
                        stmt.execute(sqlStrings[1]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 19: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[23]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 20: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[66]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 21: {
                        stmt = conn.createStatement();
                        stmt.execute(new OrderCategorySQL().getSql());
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 22: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[3]);
                        // As with step 9, the stored version here is 23 while 24 is returned, so
                        // case 23 runs only for a database already stored at 23.
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        // the next step is skipped
                        return currentDbVersion + 2;
                    }
                    case 23: {
                        stmt = conn.createStatement();
                        // Step 23 runs no schema statement and only records version 24.
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 24: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[36]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 25: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[62]);
                        stmt.execute(sqlStrings[16]);
                        stmt.execute(sqlStrings[60]);
                        stmt.execute(sqlStrings[7]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 26: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[73]);
                        stmt.execute(sqlStrings[40]);
                        int newVersion = currentDbVersion + 1;
                        SystemStatus.setVersion(stmt, newVersion);
                        // The in-memory sync counter is cleared only after the version row is
                        // written, so it stays untouched if either statement or the version write
                        // fails.
                        References.dataVersions.syncVersion = 0;
                        return newVersion;
                    }
                    case 27: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[65]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 28: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[33]);
                        stmt.execute(sqlStrings[13]);
                        stmt.execute(sqlStrings[21]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 29: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[4]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 30: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[10]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 31: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[34]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 32: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[24]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 33: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[70]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 34: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[59]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 35: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[28]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 36: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[5]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 37: {
                        stmt = conn.createStatement();
                        stmt.execute(new OrderModifierSQL().getSql());
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 38: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[17]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 39: {
                        stmt = conn.createStatement();
                        // Every text returned by ItemCatalog.getItems is queued and sent as one
                        // batch; a failure in any entry raises SQLException and fails the whole
                        // step.
                        for (String text : ItemCatalog.getItems()) {
                            stmt.addBatch(text);
                        }
                        stmt.executeBatch();
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 40: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[42]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 41: {
                        // Unlike step 39, this step still records version 42 when the batch fails,
                        // so a database is never held at 41 because of item statements.
                        try {
                            stmt = conn.createStatement();
                            for (String text : ItemCatalog.getItems()) {
                                stmt.addBatch(text);
                            }
                            stmt.executeBatch();
                            SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        } catch (SQLException e) {
                            // when the batch fails, only the version is recorded
                            stmt = conn.createStatement();
                            SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        }
                        return currentDbVersion + 1;
                    }
                    case 42: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[19]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 43: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[8]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 44: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[29]);
                        stmt.execute(sqlStrings[2]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 45: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[72]);
                        stmt.execute(sqlStrings[20]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 46: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[39]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 47: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[22]);
                        // The OrderModifierSQL definition from step 37 is run again here, after
                        // statement 22.
                        stmt.execute(new OrderModifierSQL().getSql());
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 48: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[48]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 49: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[25]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    case 50: {
                        stmt = conn.createStatement();
                        stmt.execute(sqlStrings[43]);
                        SystemStatus.setVersion(stmt, currentDbVersion + 1);
                        return currentDbVersion + 1;
                    }
                    default: {
                        // No Statement is created for unknown versions, so stmt stays null and
                        // only the commit in finally runs.
                        return currentDbVersion;
                    }
                }
            } catch (SQLException e) {
                // The SQL error message is carried in an application exception with the database
                // query error code.
                throw new EAppException(AppErrorCodes.ERR_DB_QUERY_EXCEPTION, e.getMessage());
            }
        } catch (Exception e) {
            // a failed step is rolled back and leaves the version unchanged
            try {
                // A failed rollback is ignored, and the commit in finally still runs afterwards.
                conn.rollback();
            } catch (SQLException ignored) {
            }
        } finally {
            try {
                // The commit runs on every path: after a successful step, after the default case,
                // and after a rollback, when nothing is left to commit. If the commit itself
                // fails, the connection is rolled back.
                conn.commit();
            } catch (SQLException se) {
                try {
                    conn.rollback();
                } catch (Exception ignored) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only through the catch block, so the caller sees the input version and migrate
        // stops with a warning.
        return currentDbVersion;
    }

    /**
     * Creates the missing tables of the full schema without touching existing ones. The search
     * runs only when the number of create statements differs from the number of tables found, so
     * equal counts skip it entirely. A statement counts as present if its upper-cased text
     * contains a table name with a space on each side. For example, table ORDERS matches a
     * statement like "create table orders (". Table names are compared exactly as returned, not
     * upper-cased.
     */
    public static void runMissingStatements(Connection conn) {
        String[] statements = SystemStatus.getCreateStatements();
        String[] tables = SystemStatus.getTableNames(conn);
        if (statements.length != tables.length) {
            try {
                ArrayList<String> missingStmts = new ArrayList<String>();
                for (String statement : statements) {
                    boolean exists = false;
                    for (String table : tables) {
                        // The surrounding spaces stop a name such as ORDER from matching inside
                        // ORDERS, but a statement whose name is followed directly by a bracket
                        // does not match.
                        if (statement.toUpperCase().contains(" " + table + " ")) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        missingStmts.add(statement);
                    }
                }
                if (missingStmts.size() > 0) {
                    // The unmatched statements run in their original list order. Because the list
                    // is not empty, executeStatements takes its explicit-list path and stops at
                    // the first failing statement.
                    SystemStatus.executeStatements(conn, missingStmts.toArray(new String[0]));
                }
            } catch (EAppException e) {
                // A failure is only printed, so the caller cannot tell whether the missing tables
                // were created.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the full create list in a fixed order: two statements from the string table, the
     * tables from the builder classes, then a copy of the ItemCatalog item statements.
     * executeStatements runs them in this order on a fresh database, so a statement that depends
     * on another table must come after it. New builder instances are made on every call.
     */
    private static String[] getCreateStatements() {
        ArrayList<String> statements = new ArrayList<String>();
        statements.add(sqlStrings[68]);
        statements.add(sqlStrings[75]);
        statements.add(new BaseTableSQL().getSql());
        statements.add(new RestaurantSQL().getSql());
        statements.add(new OrderCourseSQL().getSql());
        statements.add(new StationSQL().getSql());
        statements.add(new PrinterPurposeSQL().getSql());
        statements.add(new MenuSQL().getSql());
        statements.add(new ClassificationSQL().getSql());
        statements.add(new OrderRecordSQL().getSql());
        statements.add(new EmployeeSQL().getSql());
        statements.add(new UnitSQL().getSql());
        statements.add(new CashGroupSQL().getSql());
        statements.add(new OrderGuidSQL().getSql());
        statements.add(new OrderTypeSQL().getSql());
        statements.add(new OrderLineStationSQL().getSql());
        statements.add(new OrderExtraSQL().getSql());
        statements.add(new RkStateSQL().getSql());
        statements.add(new OrderLineSQL().getSql());
        statements.add(new TimeRecordSQL().getSql());
        statements.add(new TableSQL().getSql());
        statements.add(new ModifierSQL().getSql());
        statements.add(new RoleSQL().getSql());
        statements.add(new UserSQL().getSql());
        statements.add(new OrderCategorySQL().getSql());
        statements.add(new SeqByStreamSQL().getSql());
        statements.add(new OrderLinkSQL().getSql());
        statements.add(new SeqByPackageSQL().getSql());
        statements.add(new OrderModifierSQL().getSql());
        statements.add(new OrderSQL().getSql());
        statements.addAll(ItemCatalog.getItemsCopy());
        return statements.toArray(new String[0]);
    }

    /**
     * Has two modes. With a null or empty array, it runs every create statement, logs and skips
     * individual failures, then runs one final statement from the table. With a non-empty array,
     * it runs the given statements in order, and the first failure is logged and raised as an
     * application exception. Both modes return 51 on success, and both end with the commit in
     * finally.
     */
    public static final int executeStatements(Connection conn, String[] statements) throws EAppException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // The create list is built on every call, even when an explicit list is given and the
            // list is not used.
            String[] createStmts = SystemStatus.getCreateStatements();
            if (statements == null || statements.length == 0) {
                for (String createStmt : createStmts) {
                    try {
                        // Each create statement has its own catch, so a table that already exists
                        // or fails does not stop the others.
                        stmt.execute(createStmt);
                    } catch (SQLException e) {
                        Log.error(e.getMessage());
                    }
                }
                // This final statement is outside the per-statement catch, so its failure is
                // raised as an exception instead of being skipped.
                stmt.execute(sqlStrings[55]);
                // The return leaves the try block, but the finally block still commits and closes
                // the Statement before the value reaches the caller.
                return 51;
            }
            for (String statement : statements) {
                stmt.execute(statement);
            }
        } catch (SQLException e) {
            Log.error(e.getMessage());
            throw new EAppException(AppErrorCodes.ERR_DB_QUERY_EXCEPTION, e.getMessage());
        } finally {
            try {
                // On the error path, this commit also commits whatever statements ran before the
                // failing one.
                conn.commit();
            } catch (SQLException e) {
                try {
                    conn.rollback();
                } catch (Exception ignored) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignored) {
                }
            }
        }
        return 51;
    }

    /**
     * Builds the statement by putting the int version between two fixed parts from the table, so
     * only digits are inserted into the SQL. It runs on the caller's Statement and leaves
     * committing to the caller.
     */
    private static void setVersion(Statement stmt, int version) throws SQLException {
        stmt.execute(sqlStrings[50] + version + sqlStrings[30]);
    }

    /**
     * Runs a fixed query and collects the value of one named column from each row, skipping any
     * name that contains a fixed text from the table. The result keeps the order of the query's
     * rows, and it is empty if the Statement cannot be created or the query fails at once.
     */
    public static final String[] getTableNames(Connection conn) {
        ArrayList<String> names = new ArrayList<String>();
        ResultSet rs = null;
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlStrings[31]);
            while (rs.next()) {
                // The column is read by name rather than by position, so the query's column order
                // does not matter.
                String name = rs.getString(sqlStrings[44]);
                if (!name.contains(sqlStrings[49])) {
                    names.add(name);
                }
            }
        } catch (SQLException e) {
            // the names read so far are returned
        } finally {
            // The result set is closed before its Statement, and failures while closing are
            // ignored, so cleanup never replaces the collected names with an exception.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignored) {
                }
            }
        }
        // The list is copied into a new array, so the array length is exactly the number of names
        // kept.
        return names.toArray(new String[0]);
    }

}
