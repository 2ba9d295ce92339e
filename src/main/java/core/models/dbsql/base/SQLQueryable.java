/*
 * Declares what a statement holder offers: it can be connected, it exposes its SQL text, it
 * prepares statements from that text, and it runs a select over all rows or one filtered by
 * arguments.
 */
package core.models.dbsql.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface SQLQueryable
{
	
	void connect( Connection connection );
	
	/**
	 * The select SQL's format placeholders become parameters, and the arguments are bound to them.
	 */
	PreparedStatement getFormattedPS( Object... format ) throws SQLException;
	
	ResultSet selectAll() throws SQLException;
	
	PreparedStatement getInsertPS() throws SQLException;
	
	PreparedStatement getUpdatePS() throws SQLException;
	
	PreparedStatement getSelectPS() throws SQLException;
	
	PreparedStatement getDeletePS() throws SQLException;
	
	String getInsertSQL();
	
	String getCountSql();
	
	String getDeleteSQL();
	
	String getSelectSql();
	
	String getUpdateSQL();
	
	/**
	 * Fills the holder's SQL strings; SQLQuery calls it from its constructor and from connect.
	 */
	void loadStatements();
	
	/**
	 * Runs the statement from getFormattedPS with the same arguments.
	 */
	ResultSet selectWhere( Object... format ) throws SQLException;
}
