/*
 * Keeps the program's statement holders in static fields, next to one enabled switch. The JVM runs
 * the static block once, on first use of the class, so every holder is constructed and then loaded
 * before any caller can read a field or call connect. connect must then be called with an open
 * Connection, and it visits the holders in the same order as the loading step. The switch is read
 * in connect and in SQLQuery.getFormattedPS, which can also change it.
 */
package core.models.dbsql.base;

import core.models.dbsql.UnitSQL;
import core.models.dbsql.TimeRecordSQL;
import core.models.dbsql.OrderExtraSQL;
import core.models.dbsql.OrderModifierSQL;
import core.models.dbsql.OrderGuidSQL;
import core.models.dbsql.OrderLineStationSQL;
import core.models.dbsql.CashGroupSQL;
import core.models.dbsql.OrderRecordSQL;
import core.models.dbsql.MenuSQL;
import core.models.dbsql.OrderSQL;
import core.models.dbsql.ClassificationSQL;
import core.models.dbsql.RkStateSQL;
import core.models.dbsql.OrderCourseSQL;
import core.models.dbsql.RestaurantSQL;
import core.models.dbsql.ModifierSQL;
import core.models.dbsql.OrderLinkSQL;
import core.models.dbsql.SqlColumnTable;
import core.models.dbsql.StationSQL;
import core.models.dbsql.SeqBySessionStreamSQL;
import core.models.dbsql.SeqByPackageSQL;
import core.models.dbsql.EmployeeSQL;
import core.models.dbsql.OrderLineSQL;
import core.models.dbsql.PrinterPurposeSQL;
import core.models.dbsql.OrderTypeSQL;
import core.models.dbsql.RoleSQL;
import core.models.dbsql.SqlTableStatements;
import core.models.dbsql.SeqByStreamSQL;
import core.models.dbsql.TableSQL;
import core.models.dbsql.OrderCategorySQL;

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
	/**
	 * Starts false and is set true inside the static block, so code outside the class first sees
	 * true. After that, only setEnabled changes it, including the calls made from
	 * SQLQuery.getFormattedPS.
	 */
	private static boolean enabled;
	/**
	 * The holder fields are public and not final, so any code may replace one. A holder put in
	 * after connect has not been handed the Connection until connect runs again.
	 */
	public static CashGroupSQL cashGroupsSQL;
	public static OrderCourseSQL orderCoursesSQL;
	public static StationSQL stationsSQL;
	public static MenuSQL menuSQL;
	public static OrderRecordSQL orderRecordsSQL;
	public static ClassificationSQL classificationsSQL;
	public static EmployeeSQL employeesSQL;
	public static SqlTableStatements sqlTableStatements;
	public static UnitSQL unitsSQL;
	public static PrinterPurposeSQL printerPurposesSQL;
	public static SeqBySessionStreamSQL seqBySessionStreamSQL;
	public static RkStateSQL rkStatesSQL;
	public static OrderLineSQL orderLinesSQL;
	public static OrderTypeSQL orderTypesSQL;
	public static OrderLineStationSQL orderLineStationsSQL;
	public static RoleSQL rolesSQL;
	public static ModifierSQL modifiersSQL;
	public static OrderExtraSQL orderExtrasSQL;
	public static OrderGuidSQL orderGuidsSQL;
	public static RestaurantSQL restaurantSQL;
	public static TableSQL tablesSQL;
	public static TimeRecordSQL timeRecordsSQL;
	public static OrderCategorySQL orderCategoriesSQL;
	public static SeqByStreamSQL seqByStreamSQL;
	public static OrderLinkSQL orderLinksSQL;
	public static SeqByPackageSQL seqByPackageSQL;
	public static OrderModifierSQL orderModifiersSQL;
	public static OrderSQL ordersSQL;
	public static SqlColumnTable sqlColumnTable;
	
	static
	{
		// Every holder is constructed before any is loaded. If a constructor or loadStatements
		// throws here, class initialization fails with ExceptionInInitializerError, and each later
		// use of SQLHelper throws NoClassDefFoundError.
		cashGroupsSQL = new CashGroupSQL();
		orderCoursesSQL = new OrderCourseSQL();
		stationsSQL = new StationSQL();
		menuSQL = new MenuSQL();
		orderRecordsSQL = new OrderRecordSQL();
		classificationsSQL = new ClassificationSQL();
		employeesSQL = new EmployeeSQL();
		sqlTableStatements = new SqlTableStatements();
		unitsSQL = new UnitSQL();
		printerPurposesSQL = new PrinterPurposeSQL();
		seqBySessionStreamSQL = new SeqBySessionStreamSQL();
		rkStatesSQL = new RkStateSQL();
		orderLinesSQL = new OrderLineSQL();
		orderTypesSQL = new OrderTypeSQL();
		orderLineStationsSQL = new OrderLineStationSQL();
		rolesSQL = new RoleSQL();
		modifiersSQL = new ModifierSQL();
		orderExtrasSQL = new OrderExtraSQL();
		orderGuidsSQL = new OrderGuidSQL();
		restaurantSQL = new RestaurantSQL();
		// This sits between restaurantSQL and tablesSQL. A holder constructor that calls isEnabled
		// during this block sees false up to RestaurantSQL and true from TableSQL on. A
		// constructor that reads a holder field not yet assigned sees null.
		setEnabled(true);
		tablesSQL = new TableSQL();
		timeRecordsSQL = new TimeRecordSQL();
		orderCategoriesSQL = new OrderCategorySQL();
		seqByStreamSQL = new SeqByStreamSQL();
		orderLinksSQL = new OrderLinkSQL();
		seqByPackageSQL = new SeqByPackageSQL();
		orderModifiersSQL = new OrderModifierSQL();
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
	 * Hands the same Connection to each holder in turn. An exception from one holder means the
	 * holders after it never receive this Connection. The Connection is neither checked nor closed
	 * here, so its lifetime stays with the caller.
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
		// The switch is sampled once, after rkStatesSQL is connected, so a change made by a later
		// holder's connect does not affect the branch below.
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
			SQLQuery.setInitialized( !SQLQuery.isNotInitialized() );
		}
	}
	
	public static boolean isDisabled()
	{
		return !isEnabled();
	}
	
	public static void setEnabled( boolean enabled )
	{
		SQLHelper.enabled = enabled;
	}
	
	public static boolean isEnabled()
	{
		return enabled;
	}
}
