/*
 * Batches row writes for one reference table through three prepared statements: update, delete and
 * mark-deleted. All three share one connection under a DbManager write lock. startRefStatement
 * must run first: it takes the lock and prepares any missing statements. Rows are then queued, and
 * each batch is executed and committed whenever its counter reaches 1000. finishRefStatement
 * flushes the remaining rows, releases the lock and closes and clears all three statements, so the
 * next start prepares them again.
 */
package core.models;

import core.DbManager;
import core.References;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.references.DBaseRefRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.joda.time.LocalDateTime;

public class DbRefStatement {

    /**
     * true selects the update statement, false the delete one; the statements are null outside a
     * start/finish pair.
     */
    public PreparedStatement getStatement(boolean flag){
        if(flag)return updateStatement;
        else
            return deleteStatement;
    }
    /**
     * Each flush commits on its own, so the three batches are committed in separate transactions;
     * under JDBC, commit throws if the connection is in auto-commit mode.
     */
    private void flushUpdates() throws SQLException {
        if(updateStatement != null) {
            updateStatement.executeBatch();
            updateStatement.clearBatch();
            updateCount = 0;
            connection.commit();
        }

    }
    private void flushDelete() throws SQLException {
        if(deleteStatement != null) {
            deleteStatement.executeBatch();
            deleteStatement.clearBatch();
            deleteCount = 0;
            connection.commit();
        }

    }
    private void flushSetDel() throws SQLException {
        if(setDelStatement != null) {
            setDelStatement.executeBatch();
            setDelStatement.clearBatch();
            setDelCount = 0;
            connection.commit();
        }
    }

    public DbRefStatement(Connection connection,DbManager.WriteLocker wl,String us,String del,String setD){
        this.connection = connection;
        this.writeLocker = wl;
        this.updateSql=us;
        this.deleteSql=del;
        this.setDelSql=setD;
    }
    /**
     * Log texts for the error paths, filled once by the static block below: index 0 for finish, 1
     * for setDelDBRow(int), 2 for start and 3 for setDelDBRow(row).
     */
    private static final String[] messages;
    // builds the message table
    static {
        String[] decoded = new String[4];
        String s = "";
        int limit = 65;
        char len = ' ';
        int pos = -1;
        int index = 0;
        outer:
        while (true) {
            int key = 123;
            int start = pos + 1;
            String part = s.substring(start, start + len);
            int pass = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int x = 0; chars.length > x; x++) {
                    int mod = x % 7;
                    int mask = mod == 0 ? 27 : mod == 1 ? 24 : mod == 2 ? 104 : mod == 3 ? 15 : mod == 4 ? 51 : mod == 5 ? 105 : 44;
                    chars[x] = (char) (mask ^ key ^ chars[x]);
                }
                String text = new String(chars).intern();
                int next;
                if (pass != 0) {
                    decoded[index++] = text;
                    pos = start + len;
                    if (pos < limit) {
                        len = s.charAt(pos);
                        break;
                    }
                    limit = 61;
                    next = -1;
                    len = '\u001c';
                    s = "";
                } else {
                    decoded[index++] = text;
                    next = start + len;
                    if (next >= limit) {
                        messages = decoded;
                        break outer;
                    }
                    len = s.charAt(next);
                }
                key = 122;
                start = next + 1;
                part = s.substring(start, start + len);
                pass = 0;
            }
        }
    }
    private Connection connection;

    private PreparedStatement updateStatement = null;
    private int updateCount = 0;

    private PreparedStatement deleteStatement = null;
    private int deleteCount = 0;

    private PreparedStatement setDelStatement = null;
    private int setDelCount = 0;

    private DbManager.WriteLocker writeLocker;

    private String updateSql;
    private String deleteSql;
    private String setDelSql;
    private static int dbVersion=87;
    /**
     * If a flush throws, the flushes after it are skipped, and the finally block closes those
     * statements along with their pending batches. The lock is released and all counters reset in
     * either case; closing a statement that is already null throws, and that exception is
     * swallowed.
     */
    public boolean finishRefStatement(){
        try {
            flushUpdates();
            flushDelete();
            flushSetDel();
        } catch (SQLException e) {
            Log.error(messages[0]);
            return false;
        }finally {
            writeLocker.unlockIfHeld();
            try{updateStatement.close();}catch(Exception ee){}
            updateStatement = null;
            updateCount = 0;

            try{deleteStatement.close();}catch(Exception esd){}
            deleteStatement = null;
            deleteCount = 0;

            try{setDelStatement.close();}catch(Exception sese){}
            setDelStatement = null;
            setDelCount = 0;
        }
        return true;
    }
    /**
     * Binds only parameter 1, the id, while the row overload binds the id as parameter 2. An
     * unprepared statement throws NullPointerException, which is not caught here.
     */
    public boolean setDelDBRow(int id){
        try{
        setDelStatement.setInt(1, id);
        setDelStatement.addBatch();

        countSetDel();
    }catch(SQLException sq) {
        Log.error(messages[1]);
            return false;
    }
        return true;
    }
    /**
     * Parameter 1 gets the current time shifted by References.timeOffset seconds for dropped rows,
     * and SQL NULL otherwise. When ApiGUID.getStrings() is non-null, a dropped row's timestamp is
     * replaced by NULL as well.
     */
    public boolean setDelDBRow(DBaseRefRow row){
        String[] strz = ApiGUID.getStrings();
        try{
            if(row.isDropped) {
                setDelStatement.setTimestamp(1, CommonHelper.toTimestamp(LocalDateTime.now().plusSeconds(References.timeOffset)));
                if (strz != null) {
                        setDelStatement.setNull(1, java.sql.Types.INTEGER);
                }
            }else{
                setDelStatement.setNull(1, java.sql.Types.INTEGER);
            }

            setDelStatement.setInt(2, row.id);
        setDelStatement.addBatch();
        countSetDel();
    }catch(SQLException sq) {
        Log.error(messages[3]);
            return false;
    }
        return true;
    }

    /**
     * Executes and commits the mark-deleted batch on its 1000th queued row, then the count
     * restarts at 0.
     */
    public void countSetDel() throws SQLException {
        setDelCount++;
        if(setDelCount >=1000) flushSetDel();
    }


    /**
     * Only counts rows; it never calls addBatch. With flag false the delete counter advances and
     * flushes at 1000. With flag true the update counter advances; when that flushes and
     * ApiGUID.getStrings() is non-null, control falls through and also advances the delete
     * counter.
     */
    public void onBatchAdded(boolean flag) throws SQLException{
        String[] strz2 =ApiGUID.getStrings();
        if (flag) {
            updateCount++;
            if(updateCount <1000) return;
            flushUpdates();
            if(strz2 == null) return;
        }
        deleteCount++;

        if(deleteCount >=1000) {
            flushDelete();
         }
    }

    /**
     * The lock is taken before preparing. If a prepare fails, false is returned with the lock
     * still held, and finishRefStatement releases it through unlockIfHeld.
     */
    public boolean startRefStatement(){
    try {
        writeLocker.writeLock();
        if (updateStatement == null) {
            updateStatement = connection.prepareStatement(updateSql);
        }

        if (deleteStatement == null) {
            deleteStatement = connection.prepareStatement(deleteSql);
        }

        if (setDelStatement == null) {
            setDelStatement = connection.prepareStatement(setDelSql);
        }
    }catch(SQLException sq){
        Log.error(messages[2]);
        return false;
    }
    return true;
    }
    public static void setDbVersion(int version){
        dbVersion=version;
    }
    /**
     * Returns 14 only when the stored version is 0, and 0 for any other version, including the
     * default 87.
     */
    public static int getVersionFlag(){
        return (getDbVersion()==0)?14:0;
    }

    public static int getDbVersion() {
        return dbVersion;
    }
}
