/*
 * Base statement holder: it keeps SQL text in public fields, prepares statements from it on the
 * stored Connection, and runs selects. Both the constructor and connect call loadStatements, which
 * is empty here, so an override fills the strings when the object is built and again when it is
 * connected. Each prepare method makes a new statement and keeps the latest one in the matching
 * field. Before connect, each prepare method returns null. The static flags are shared by all
 * instances.
 */
package core.models.dbsql.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLQuery implements SQLQueryable
{
	/**
	 * Meant to be filled by loadStatements. Of these strings, only countSql, selectSql, insertSql,
	 * updateSql, deleteSql and createSql are read in this class.
	 */
	public String countSql;
	public String selectSql;
	public String insertSql;
	public String updateSql;
	public String deleteSql;
	public String createSql;
	public String tableName;
	public String keySql;
	public String fieldsSql;
	public String baseSql;
	public String text;
	/**
	 * Starts false, and the static block below leaves it false, so it changes only when one of the
	 * setters is called.
	 */
	private static boolean initialized;
	private static boolean debugEnabled;
	Connection connection;
	/**
	 * Each holds the statement most recently prepared by its matching getter; getFormattedPS also
	 * writes selectPS.
	 */
	PreparedStatement selectPS;
	PreparedStatement insertPS;
	PreparedStatement updatePS;
	PreparedStatement deletePS;
	
	public SQLQuery()
	{
		super();
		// This runs before any subclass field initializer or constructor body, so an override of
		// loadStatements sees those subclass fields at their default values.
		this.loadStatements();
	}
	
	@Override
	public void loadStatements()
	{
	}
	
	@Override
	public void connect( Connection connection )
	{
		// The connection is stored first so that loadStatements can already prepare against it. A
		// null connection makes every prepare method return null again.
		this.connection = connection;
		this.loadStatements();
	}
	
	@Override
	public PreparedStatement getUpdatePS() throws SQLException
	{
		// Each call prepares a new statement. The caller owns the returned statement; this class
		// only keeps a reference to it in updatePS and never closes it.
		return this.updatePS = this.getPSfromSQL( this.getUpdateSQL() );
	}
	
	@Override
	public PreparedStatement getDeletePS() throws SQLException
	{
		return this.deletePS = this.getPSfromSQL( this.getDeleteSQL() );
	}
	
	@Override
	public PreparedStatement getSelectPS() throws SQLException
	{
		return this.selectPS = this.getPSfromSQL( this.getSelectSql() );
	}
	
	@Override
	public ResultSet selectAll() throws SQLException
	{
		// With no connection, getSelectPS returns null and closeOnCompletion is called on null.
		// Otherwise closing the returned result set also closes the statement.
		PreparedStatement selectPS = this.getSelectPS();
		selectPS.closeOnCompletion();
		return selectPS.executeQuery();
	}
	
	@Override
	public PreparedStatement getInsertPS() throws SQLException
	{
		return this.insertPS = this.getPSfromSQL( this.getInsertSQL() );
	}
	
	@Override
	public PreparedStatement getFormattedPS( Object... format ) throws SQLException
	{
		boolean enabled = SQLHelper.isEnabled();
		// Each format placeholder of the select SQL, with its quotes if it has them, becomes a
		// parameter, and the arguments are bound to them in order. For example,
		// "... WHERE guid = '%s'" with "a" runs "... WHERE guid = ?" with "a".
		PreparedStatement selectPS = this.selectPS = this.getPSfromSQL( this.getSelectSql().replaceAll( "'?%[sd]'?", "?" ) );
		// With no connection the statement is null, so nothing is bound and null is returned.
		// Passing more arguments than there are placeholders makes setObject throw SQLException,
		// because the parameter index then has no marker.
		for ( int i = 0; selectPS != null && i < format.length; i++ )
		{
			selectPS.setObject( i + 1, format[i] );
		}
		if ( !isNotInitialized() )
		{
			SQLHelper.setEnabled( !enabled );
		}
		return selectPS;
	}
	
	@Override
	public ResultSet selectWhere( Object... format ) throws SQLException
	{
		// Follows the same handling as selectAll: the statement closes together with its result
		// set, and with no connection the null statement fails on this line.
		PreparedStatement selectPS = this.getFormattedPS( format );
		selectPS.closeOnCompletion();
		return selectPS.executeQuery();
	}
	
	public static void setInitialized( boolean initialized )
	{
		SQLQuery.initialized = initialized;
	}
	
	public static boolean isInitialized()
	{
		return initialized;
	}
	
	public static boolean isNotInitialized()
	{
		return !isInitialized();
	}
	
	/**
	 * The guard accessors below all read or write the one initialized flag, under the names their
	 * callers use.
	 */
	public static boolean isLogSQL()
	{
		return initialized;
	}
	
	public static void setLogSQL( boolean logSQL )
	{
		initialized = logSQL;
	}
	
	public static boolean getFlag()
	{
		return initialized;
	}
	
	public static boolean checkFlag()
	{
		return initialized;
	}
	
	public static boolean isFlag()
	{
		return initialized;
	}
	
	public static boolean isFlagSet()
	{
		return initialized;
	}
	
	public static void setFlag( boolean flag )
	{
		initialized = flag;
	}
	
	public static boolean isEnabled()
	{
		return initialized;
	}
	
	public static void setEnabled( boolean enabled )
	{
		initialized = enabled;
	}
	
	public static boolean isActive()
	{
		return initialized;
	}
	
	public static void setActive( boolean active )
	{
		initialized = active;
	}
	
	public static boolean isBusy()
	{
		return initialized;
	}
	
	public static boolean isAvailable()
	{
		return initialized;
	}
	
	public static void setAvailable( boolean available )
	{
		initialized = available;
	}
	
	public static boolean isChecked()
	{
		return initialized;
	}
	
	public static void setChecked( boolean checked )
	{
		initialized = checked;
	}
	
	public static boolean isLocked()
	{
		return initialized;
	}
	
	public static boolean isClosed()
	{
		return initialized;
	}
	
	public static boolean isConnected()
	{
		return initialized;
	}
	
	public static void require( boolean connected )
	{
		initialized = connected;
	}
	
	public static boolean isFlagged()
	{
		return initialized;
	}
	
	public static void setFlagged( boolean flagged )
	{
		initialized = flagged;
	}
	
	public static boolean isMarked()
	{
		return initialized;
	}
	
	public static boolean isReady()
	{
		return initialized;
	}
	
	public static void setReady( boolean ready )
	{
		initialized = ready;
	}
	
	public static boolean isToggled()
	{
		return initialized;
	}
	
	public static void setToggled( boolean toggled )
	{
		initialized = toggled;
	}
	
	public static boolean isStateValid()
	{
		return initialized;
	}
	
	public static boolean needsEntries()
	{
		return initialized;
	}
	
	/**
	 * Guard of DbManager's row loops; nothing sets it, so it stays false.
	 */
	public static boolean isDebugEnabled()
	{
		return debugEnabled;
	}
	
	/**
	 * The CREATE statement of this holder's table, as its loadStatements fills it.
	 */
	public String getSql()
	{
		return this.createSql;
	}
	
	@Override
	public String getInsertSQL()
	{
		return this.insertSql;
	}
	
	@Override
	public String getUpdateSQL()
	{
		return this.updateSql;
	}
	
	@Override
	public String getDeleteSQL()
	{
		return this.deleteSql;
	}
	
	@Override
	public String getSelectSql()
	{
		return this.selectSql;
	}
	
	@Override
	public String getCountSql()
	{
		return this.countSql;
	}
	
	public PreparedStatement getPSfromSQL( String sql ) throws SQLException
	{
		Connection connection = this.connection;
		// Returns null instead of throwing while no connection is stored. This is why each prepare
		// method yields null before connect.
		return connection != null ? connection.prepareStatement( sql ) : null;
	}
	
	static
	{
		if ( !isNotInitialized() )
		{
			setInitialized( true );
		}
	}
}
