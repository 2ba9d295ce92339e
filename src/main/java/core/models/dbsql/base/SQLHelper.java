package core.models.dbsql.base;

import core.models.dbsql.DbTableF;
import core.models.dbsql.DbTableG;
import core.models.dbsql.DialectKeywordsFour;
import core.models.dbsql.DialectKeywordsOne;
import core.models.dbsql.DialectKeywordsThree;
import core.models.dbsql.DialectKeywordsTwo;
import core.models.dbsql.DialectSettingsOne;
import core.models.dbsql.DialectSettingsThree;
import core.models.dbsql.DialectSettingsTwo;
import core.models.dbsql.OrderSQL;
import core.models.dbsql.PrimarySqlStatements;
import core.models.dbsql.QuaternarySqlStatements;
import core.models.dbsql.QuinarySqlStatements;
import core.models.dbsql.RestaurantSQL;
import core.models.dbsql.SecondarySqlStatements;
import core.models.dbsql.SenarySqlStatements;
import core.models.dbsql.SqlColumnTable;
import core.models.dbsql.SqlCommands;
import core.models.dbsql.SqlKeywordTable;
import core.models.dbsql.SqlNameTable;
import core.models.dbsql.SqlQueries;
import core.models.dbsql.SqlQueries2;
import core.models.dbsql.SqlSchema;
import core.models.dbsql.SqlSchema2;
import core.models.dbsql.SqlStatements;
import core.models.dbsql.SqlTableStatements;
import core.models.dbsql.SqlTextTable;
import core.models.dbsql.TableSQL;
import core.models.dbsql.TertiarySqlStatements;

import java.sql.Connection;

/**
 * Holds one shared instance of each statement holder. The static block builds and loads them, and
 * connect hands all of them the same Connection.
 */
public class SQLHelper
{
	private static boolean enabled;
	public static DialectSettingsOne dialectSettingsOne;
	public static QuinarySqlStatements quinarySqlStatements;
	public static SqlCommands sqlCommands;
	public static DialectSettingsTwo dialectSettingsTwo;
	public static DialectSettingsThree dialectSettingsThree;
	public static PrimarySqlStatements primarySqlStatements;
	public static SqlQueries sqlQueries;
	public static SqlTableStatements sqlTableStatements;
	public static DbTableF dbTableF;
	public static SqlSchema sqlSchema;
	public static SqlKeywordTable sqlKeywordTable;
	public static QuaternarySqlStatements quaternarySqlStatements;
	public static SqlQueries2 sqlQueries2;
	public static SqlSchema2 sqlSchema2;
	public static DialectKeywordsTwo dialectKeywordsTwo;
	public static SqlStatements sqlStatements;
	public static SecondarySqlStatements secondarySqlStatements;
	public static DialectKeywordsFour dialectKeywordsFour;
	public static DialectKeywordsThree dialectKeywordsThree;
	public static RestaurantSQL restaurantSQL;
	public static TableSQL tableSQL;
	public static DbTableG dbTableG;
	public static TertiarySqlStatements tertiarySqlStatements;
	public static SqlTextTable sqlTextTable;
	public static SenarySqlStatements senarySqlStatements;
	public static SqlNameTable sqlNameTable;
	public static DialectKeywordsOne dialectKeywordsOne;
	public static OrderSQL orderSQL;
	public static SqlColumnTable sqlColumnTable;
	
	/**
	 * Runs once, on first use of the class. Every holder is constructed before any loadStatements
	 * call here, so a holder's load step can read any other static field.
	 */
	static
	{
		dialectSettingsOne = new DialectSettingsOne();
		quinarySqlStatements = new QuinarySqlStatements();
		sqlCommands = new SqlCommands();
		dialectSettingsTwo = new DialectSettingsTwo();
		dialectSettingsThree = new DialectSettingsThree();
		primarySqlStatements = new PrimarySqlStatements();
		sqlQueries = new SqlQueries();
		sqlTableStatements = new SqlTableStatements();
		dbTableF = new DbTableF();
		sqlSchema = new SqlSchema();
		sqlKeywordTable = new SqlKeywordTable();
		quaternarySqlStatements = new QuaternarySqlStatements();
		sqlQueries2 = new SqlQueries2();
		sqlSchema2 = new SqlSchema2();
		dialectKeywordsTwo = new DialectKeywordsTwo();
		sqlStatements = new SqlStatements();
		secondarySqlStatements = new SecondarySqlStatements();
		dialectKeywordsFour = new DialectKeywordsFour();
		dialectKeywordsThree = new DialectKeywordsThree();
		restaurantSQL = new RestaurantSQL();
		// The enabled flag is true from class initialization onward, until setEnabled or
		// SQLQuery.getFormattedPS changes it.
		setEnabled(true);
		tableSQL = new TableSQL();
		dbTableG = new DbTableG();
		tertiarySqlStatements = new TertiarySqlStatements();
		sqlTextTable = new SqlTextTable();
		senarySqlStatements = new SenarySqlStatements();
		sqlNameTable = new SqlNameTable();
		dialectKeywordsOne = new DialectKeywordsOne();
		orderSQL = new OrderSQL();
		sqlColumnTable = new SqlColumnTable();
		// The load order is not the construction order: sqlQueries is loaded after dbTableG, and
		// sqlStatements after tertiarySqlStatements.
		dialectSettingsOne.loadStatements();
		quinarySqlStatements.loadStatements();
		sqlCommands.loadStatements();
		dialectSettingsTwo.loadStatements();
		dialectSettingsThree.loadStatements();
		primarySqlStatements.loadStatements();
		sqlTableStatements.loadStatements();
		dbTableF.loadStatements();
		sqlSchema.loadStatements();
		sqlKeywordTable.loadStatements();
		quaternarySqlStatements.loadStatements();
		sqlQueries2.loadStatements();
		sqlSchema2.loadStatements();
		dialectKeywordsTwo.loadStatements();
		dialectKeywordsFour.loadStatements();
		dialectKeywordsThree.loadStatements();
		restaurantSQL.loadStatements();
		tableSQL.loadStatements();
		dbTableG.loadStatements();
		sqlQueries.loadStatements();
		tertiarySqlStatements.loadStatements();
		sqlStatements.loadStatements();
		secondarySqlStatements.loadStatements();
		sqlTextTable.loadStatements();
		senarySqlStatements.loadStatements();
		sqlNameTable.loadStatements();
		dialectKeywordsOne.loadStatements();
		orderSQL.loadStatements();
		sqlColumnTable.loadStatements();
	}
	
	/**
	 * Passes the same connection to every holder, in the load order above. Call it again after the
	 * connection changes; holders not yet reached keep the old one.
	 */
	public static void connect( Connection connection )
	{
		dialectSettingsOne.connect( connection );
		quinarySqlStatements.connect( connection );
		sqlCommands.connect( connection );
		dialectSettingsTwo.connect( connection );
		dialectSettingsThree.connect( connection );
		primarySqlStatements.connect( connection );
		sqlTableStatements.connect( connection );
		dbTableF.connect( connection );
		sqlSchema.connect( connection );
		sqlKeywordTable.connect( connection );
		quaternarySqlStatements.connect( connection );
		// The flag is read here, before the remaining holders connect. A change made by those
		// connect calls does not affect the branch below.
		boolean isDisabled = isDisabled();
		sqlQueries2.connect( connection );
		sqlSchema2.connect( connection );
		dialectKeywordsTwo.connect( connection );
		dialectKeywordsFour.connect( connection );
		dialectKeywordsThree.connect( connection );
		restaurantSQL.connect( connection );
		tableSQL.connect( connection );
		dbTableG.connect( connection );
		sqlQueries.connect( connection );
		tertiarySqlStatements.connect( connection );
		sqlStatements.connect( connection );
		secondarySqlStatements.connect( connection );
		sqlTextTable.connect( connection );
		senarySqlStatements.connect( connection );
		sqlNameTable.connect( connection );
		dialectKeywordsOne.connect( connection );
		orderSQL.connect( connection );
		sqlColumnTable.connect( connection );
		if ( isDisabled )
		{
			// setInitialized receives isInitialized(), so the initialized flag keeps the value it
			// had.
			SQLQuery.setInitialized( !SQLQuery.isNotInitialized() );
		}
	}
	
	public static boolean isDisabled()
	{
		return !isEnabled();
	}
	
	/**
	 * Global switch. SQLQuery.getFormattedPS flips it on each call once SQLQuery is initialized.
	 */
	public static void setEnabled( boolean enabled )
	{
		SQLHelper.enabled = enabled;
	}
	
	public static boolean isEnabled()
	{
		return enabled;
	}
}
