package core.models.dbsql.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The statement holders of core.models.dbsql all rest on SQLQuery: DbManager reads a table with
 * selectAll and writes it through getInsertPS/getUpdatePS/getDeletePS, binding values as parameters.
 * The real holders' SQL text is hidden, so a test table and a holder filled the same way stand in.
 */
public class SQLQueryTest {

    static class ItemHolder extends SQLQuery {
        @Override
        public void loadStatements() {
            insertSql = "INSERT INTO item(name, id) VALUES(?, ?)";
            updateSql = "UPDATE item SET name = ? WHERE id = ?";
            deleteSql = "DELETE FROM item WHERE id = ?";
            selectSql = "SELECT id, name FROM item ORDER BY id";
        }
    }

    private Connection connection;

    @Before
    public void open() throws Exception {
        connection = DriverManager.getConnection("jdbc:sqlite::memory:");
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE item(id INTEGER PRIMARY KEY, name TEXT)");
        }
    }

    @After
    public void close() throws Exception {
        connection.close();
    }

    @Test
    public void holderWritesAndReadsRowsOnTheConnectionItWasHanded() throws Exception {
        ItemHolder holder = new ItemHolder();
        assertNull(holder.getInsertPS());
        holder.connect(connection);

        for (int id = 1; id <= 2; id++) {
            PreparedStatement insert = holder.getInsertPS();
            insert.setString(1, "it's " + id);
            insert.setInt(2, id);
            insert.executeUpdate();
        }
        PreparedStatement update = holder.getUpdatePS();
        update.setString(1, "renamed");
        update.setInt(2, 2);
        update.executeUpdate();
        PreparedStatement delete = holder.getDeletePS();
        delete.setInt(1, 1);
        delete.executeUpdate();

        Statement select;
        try (ResultSet rs = holder.selectAll()) {
            select = rs.getStatement();
            assertTrue(rs.next());
            assertEquals(2, rs.getInt("id"));
            assertEquals("renamed", rs.getString("name"));
            assertFalse(rs.next());
        }
        // Closing a read's result set also closes the statement that the read prepared.
        assertTrue(select.isClosed());
    }
}
