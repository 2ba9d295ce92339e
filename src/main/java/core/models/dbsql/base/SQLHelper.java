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
import core.models.dbsql.OrderLineSQL;
import core.models.dbsql.SqlSchema;
import core.models.dbsql.OrderTypeSQL;
import core.models.dbsql.SqlStatements;
import core.models.dbsql.SqlTableStatements;
import core.models.dbsql.SqlTextTable;
import core.models.dbsql.TableSQL;
import core.models.dbsql.TertiarySqlStatements;

import java.sql.Connection;

/**
 * Holds one shared instance of each statement holder, under the name of the table DbManager uses
 * it for (which holder serves which table is inferred from the statements each one has and uses;
 * the table names are in the hidden text). sqlTableStatements and sqlColumnTable have no user in
 * DbManager. The static block builds and loads them, and
 * connect hands all of them the same Connection.
 */
public class SQLHelper
{
	private static boolean enabled;
	public static DialectSettingsOne cashGroupsSQL;
	public static QuinarySqlStatements orderCoursesSQL;
	public static SqlCommands stationsSQL;
	public static DialectSettingsTwo menuSQL;
	public static DialectSettingsThree orderRecordsSQL;
	public static PrimarySqlStatements classificationsSQL;
	public static SqlQueries employeesSQL;
	public static SqlTableStatements sqlTableStatements;
	public static DbTableF unitsSQL;
	public static SqlSchema printerPurposesSQL;
	public static SqlKeywordTable seqBySessionStreamSQL;
	public static QuaternarySqlStatements rkStatesSQL;
	public static OrderLineSQL orderLinesSQL;
	public static OrderTypeSQL orderTypesSQL;
	public static DialectKeywordsTwo orderLineStationsSQL;
	public static SqlStatements rolesSQL;
	public static SecondarySqlStatements modifiersSQL;
	public static DialectKeywordsFour orderExtrasSQL;
	public static DialectKeywordsThree orderGuidsSQL;
	public static RestaurantSQL restaurantSQL;
	public static TableSQL tablesSQL;
	public static DbTableG timeRecordsSQL;
	public static TertiarySqlStatements orderCategoriesSQL;
	public static SqlTextTable seqByStreamSQL;
	public static SenarySqlStatements orderLinksSQL;
	public static SqlNameTable seqByPackageSQL;
	public static DialectKeywordsOne orderModifiersSQL;
	public static OrderSQL ordersSQL;
	public static SqlColumnTable sqlColumnTable;
	
	/**
	 * Runs once, on first use of the class. Every holder is constructed before any loadStatements
	 * call here, so a holder's load step can read any other static field.
	 */
	static
	{
		cashGroupsSQL = new DialectSettingsOne();
		orderCoursesSQL = new QuinarySqlStatements();
		stationsSQL = new SqlCommands();
		menuSQL = new DialectSettingsTwo();
		orderRecordsSQL = new DialectSettingsThree();
		classificationsSQL = new PrimarySqlStatements();
		employeesSQL = new SqlQueries();
		sqlTableStatements = new SqlTableStatements();
		unitsSQL = new DbTableF();
		printerPurposesSQL = new SqlSchema();
		seqBySessionStreamSQL = new SqlKeywordTable();
		rkStatesSQL = new QuaternarySqlStatements();
		orderLinesSQL = new OrderLineSQL();
		orderTypesSQL = new OrderTypeSQL();
		orderLineStationsSQL = new DialectKeywordsTwo();
		rolesSQL = new SqlStatements();
		modifiersSQL = new SecondarySqlStatements();
		orderExtrasSQL = new DialectKeywordsFour();
		orderGuidsSQL = new DialectKeywordsThree();
		restaurantSQL = new RestaurantSQL();
		// The enabled flag is true from class initialization onward, until setEnabled or
		// SQLQuery.getFormattedPS changes it.
		setEnabled(true);
		tablesSQL = new TableSQL();
		timeRecordsSQL = new DbTableG();
		orderCategoriesSQL = new TertiarySqlStatements();
		seqByStreamSQL = new SqlTextTable();
		orderLinksSQL = new SenarySqlStatements();
		seqByPackageSQL = new SqlNameTable();
		orderModifiersSQL = new DialectKeywordsOne();
		ordersSQL = new OrderSQL();
		sqlColumnTable = new SqlColumnTable();
		// The load order is not the construction order: employeesSQL is loaded after timeRecordsSQL, and
		// rolesSQL after orderCategoriesSQL.
		cashGroupsSQL.loadStatements();
		orderCoursesSQL.loadStatements();
		stationsSQL.loadStatements();
		menuSQL.loadStatements();
		orderRecordsSQL.loadStatements();
		classificationsSQL.loadStatements();
		sqlTableStatements.loadStatements();
		unitsSQL.loadStatements();
		printerPurposesSQL.loadStatements();
		seqBySessionStreamSQL.loadStatements();
		rkStatesSQL.loadStatements();
		orderLinesSQL.loadStatements();
		orderTypesSQL.loadStatements();
		orderLineStationsSQL.loadStatements();
		orderExtrasSQL.loadStatements();
		orderGuidsSQL.loadStatements();
		restaurantSQL.loadStatements();
		tablesSQL.loadStatements();
		timeRecordsSQL.loadStatements();
		employeesSQL.loadStatements();
		orderCategoriesSQL.loadStatements();
		rolesSQL.loadStatements();
		modifiersSQL.loadStatements();
		seqByStreamSQL.loadStatements();
		orderLinksSQL.loadStatements();
		seqByPackageSQL.loadStatements();
		orderModifiersSQL.loadStatements();
		ordersSQL.loadStatements();
		sqlColumnTable.loadStatements();
	}
	
	/**
	 * Passes the same connection to every holder, in the load order above. Call it again after the
	 * connection changes; holders not yet reached keep the old one.
	 */
	public static void connect( Connection connection )
	{
		cashGroupsSQL.connect( connection );
		orderCoursesSQL.connect( connection );
		stationsSQL.connect( connection );
		menuSQL.connect( connection );
		orderRecordsSQL.connect( connection );
		classificationsSQL.connect( connection );
		sqlTableStatements.connect( connection );
		unitsSQL.connect( connection );
		printerPurposesSQL.connect( connection );
		seqBySessionStreamSQL.connect( connection );
		rkStatesSQL.connect( connection );
		// The flag is read here, before the remaining holders connect. A change made by those
		// connect calls does not affect the branch below.
		boolean isDisabled = isDisabled();
		orderLinesSQL.connect( connection );
		orderTypesSQL.connect( connection );
		orderLineStationsSQL.connect( connection );
		orderExtrasSQL.connect( connection );
		orderGuidsSQL.connect( connection );
		restaurantSQL.connect( connection );
		tablesSQL.connect( connection );
		timeRecordsSQL.connect( connection );
		employeesSQL.connect( connection );
		orderCategoriesSQL.connect( connection );
		rolesSQL.connect( connection );
		modifiersSQL.connect( connection );
		seqByStreamSQL.connect( connection );
		orderLinksSQL.connect( connection );
		seqByPackageSQL.connect( connection );
		orderModifiersSQL.connect( connection );
		ordersSQL.connect( connection );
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
