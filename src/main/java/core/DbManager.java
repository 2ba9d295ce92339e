/*
 * Stores and reloads reference data, orders and settings in a local SQLite database over one JDBC
 * connection that has auto-commit turned off. The constructor connects, creates or migrates the
 * schema and builds one DbRefStatement per reference table. loadMaxIds then seeds the static
 * AtomicInteger counters that inserts draw new primary keys from. Order data is saved in a batch
 * session: startUpdateOrder takes the write lock and prepares statements, the save and update
 * methods add rows to them, and finishUpdateOrder runs everything and commits. Single-row writes
 * take the same WriteLocker and end in commitAndFree. Loaders read result sets into model maps and
 * return what was read when an error occurs.
 */
package core;

import core.enums.AppErrorCodes;
import core.enums.AppSettingsEnums;
import core.enums.CashGroupProtocol;
import core.helpers.CommonHelper;
import core.helpers.CryptHelper;
import core.helpers.EAppException;
import core.helpers.Log;
import core.helpers.OrderNumGen;
import core.models.ApiGUID;
import core.models.Category;
import core.models.CategoryList;
import core.models.SystemStatus;
import core.models.DbRefStatement;
import core.models.GroupList;
import core.models.Order;
import core.models.OrderExtra;
import core.models.OrderGuidSet;
import core.models.OrderKey;
import core.models.OrderLine;
import core.models.OrderLink;
import core.models.OrderModifier;
import core.models.OrderRecord;
import core.models.Orders;
import core.models.RKCachedState;
import core.models.TimestampedRef;
import core.models.TrackingRecord;
import core.models.UnitList;
import core.models.UnitsMap;
import core.models.dbsql.MenuSQL;
import core.models.dbsql.base.SQLHelper;
import core.models.dbsql.base.SQLQuery;
import core.models.references.BaseConcHashMap;
import core.models.references.BaseConcurHashMap;
import core.models.references.CashGroup;
import core.models.references.CashGroups;
import core.models.references.Classification;
import core.models.references.DBaseRefRow;
import core.models.references.Employee;
import core.models.references.MenuItem;
import core.models.references.MenuList;
import core.models.references.Modifier;
import core.models.references.OrderCategory;
import core.models.references.OrderCourse;
import core.models.references.OrderSequence;
import core.models.references.OrderSequenceList;
import core.models.references.OrderType;
import core.models.references.PrinterPurpose;
import core.models.references.PrintersMap;
import core.models.references.Restaurant;
import core.models.references.Role;
import core.models.references.Station;
import core.models.references.Table;
import core.models.references.Unit;
import core.shtable.Result;
import core.utils.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.sqlite.SQLiteConfig;
import org.sqlite.util.OSInfo;

public class DbManager {

	/**
	 * Static array that most methods read at entry through getDebugFlags. The static initializer
	 * sets it to null, and in that state the row loops read every row and the null branches bind
	 * SQL NULL. When it is non-null, the loops stop after their first row and several binding
	 * branches change.
	 */
	private static int[] debugFlags;
	/**
	 * Table of SQL texts, column labels and log messages, filled once by the first static
	 * initializer. Code reaches entries only by index, so every index used in this class must stay
	 * aligned with that table.
	 */
	private static final String[] strings;

	/**
	 * Shared instance slot. The second static initializer sets it to null, and nothing in this
	 * class assigns it afterwards.
	 */
	public static DbManager dbManager;

	/**
	 * Holds the last used primary key for each table. loadMaxIds loads the value from the
	 * database, and inserts call incrementAndGet, so a new row gets the stored maximum plus one: a
	 * stored maximum of 41 gives 42. The counters are static, so every DbManager instance shares
	 * them. An id drawn for a write that later fails is not handed back.
	 */
	public static AtomicInteger cashGroupMaxID;
	public static AtomicInteger restMaxID;
	public static AtomicInteger roleMaxID;
	public static AtomicInteger employeeMaxID;
	public static AtomicInteger orderCategoryMaxID;
	public static AtomicInteger orderTypeMaxID;
	public static AtomicInteger orderCourseMaxID;
	public static AtomicInteger tableMaxID;
	public static AtomicInteger classificationMaxID;
	public static AtomicInteger menuItemMaxID;
	public static AtomicInteger modifierMaxID;
	public static AtomicInteger unitMaxID;
	public static AtomicInteger stationMaxID;
	public static AtomicInteger orderMaxID;
	public static AtomicInteger orderLineMaxID;
	public static AtomicInteger orderModifierMaxID;
	public static AtomicInteger orderLinkMaxID;
	public static AtomicInteger transitionMaxID;
	/**
	 * Package-private, unlike the other counters. saveOrderExtra draws ids from it.
	 */
	static AtomicInteger orderExtraMaxID;
	public static AtomicInteger printerPurposeMaxID;

	/**
	 * Date-time pattern shared by setParameter(String, LocalDateTime), which formats with it, and
	 * readDateTimeSetting, which parses with it. If the two used different patterns, stored
	 * settings could not be read back.
	 */
	public DateTimeFormatter formatter;
	public DateTimeFormatter timestampFormatter;
	/**
	 * Statements of one order-saving session. startUpdateOrder prepares them under the write lock,
	 * the batch methods bind values and call addBatch on them, and finishUpdateOrder executes them
	 * and closes them. Outside a session they are null or closed, so the batch methods fail with
	 * an exception and return false.
	 */
	private PreparedStatement orderInsertPS;
	private PreparedStatement orderUpdatePS;
	private PreparedStatement orderLineInsertPS;
	private PreparedStatement orderLineUpdatePS;
	private PreparedStatement orderModifierInsertPS;
	private PreparedStatement orderModifierUpdatePS;
	private PreparedStatement stationTimeInsertPS;
	private PreparedStatement stationTimeUpdatePS;
	private PreparedStatement stationTimeDeletePS;
	private PreparedStatement rkStateInsertPS;
	private PreparedStatement rkStateUpdatePS;
	private PreparedStatement orderSummaryInsertPS;
	private PreparedStatement sequenceBatchPS;
	private PreparedStatement sequenceDeletePS;
	private PreparedStatement orderGuidInsertPS;
	private PreparedStatement orderGuidUpdatePS;
	private PreparedStatement orderGuidDeletePS;
	private PreparedStatement orderExtraInsertPS;
	private PreparedStatement orderExtraUpdatePS;
	private PreparedStatement orderExtraDeletePS;
	private PreparedStatement spareStatement;
	/**
	 * Reentrant lock that serializes writes on the shared connection. Write paths take it, and
	 * commitAndFree, finishUpdateOrder or an explicit unlockIfHeld releases it.
	 */
	private WriteLocker writeLocker;
	/**
	 * The single connection, with auto-commit off. Every write stays pending until some method
	 * commits, and a commit also commits whatever else is pending on this connection at that
	 * moment.
	 */
	public Connection dbConnect;
	/**
	 * One DbRefStatement per reference table, built in the constructor from that table's insert,
	 * update and delete SQL together with the shared lock. The reference update methods get the
	 * insert or update statement from it and report each added row through onBatchAdded.
	 */
	public DbRefStatement rsMody;
	public DbRefStatement rsRole;
	public DbRefStatement rsEmployee;
	public DbRefStatement rsOrderCategory;
	public DbRefStatement rsOrderType;
	public DbRefStatement rsTable;
	public DbRefStatement rsOrderCourse;
	public DbRefStatement rsClassification;
	public DbRefStatement rsMenu;
	public DbRefStatement rsUnits;
	public DbRefStatement rsPrinterPurps;

	/**
	 * Чтение целочисленного параметра из настроек бд
	 * @param name имя параметра
	 * @return значение или -1
	 */
	public int queryIntByName(String name) {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = dbConnect.createStatement();
			rs = stmt.executeQuery(strings[302] + name + strings[255]);
			while (rs.next()) {
				// Only the first row is used. Its text goes through NumberUtils.toInt with a
				// default of -1, so "12" gives 12, while "abc" or a null value gives -1, the same
				// result as a missing row.
				return org.apache.commons.lang3.math.NumberUtils.toInt(rs.getString(1), -1);
			}
			return -1;
		} catch (SQLException exc) {
			// On an SQL error the method logs it, lets finally close the result set and statement,
			// and then reaches the final return of -1.
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return -1;
	}

	/**
	 * Rebuilds every stored order along with its lines, station portions, modifiers, guid sets and
	 * extras. For each order row it runs dependent queries one after another and attaches each
	 * child by guid or id. It then moves lines that were read before their parent, calls the
	 * order's status, name and session updates, and stores the order under its key. An exception
	 * ends the whole scan, but the orders read before it are still activated and returned.
	 */
	public Orders loadOrders() {
		int[] debugFlags = getDebugFlags();
		Orders orders = new Orders();
		ResultSet orderResultSet = null;

		try {
			orderResultSet = SQLHelper.ordersSQL.selectAll();
			while (orderResultSet.next()) {
				Order order = new Order(this);
				order.id = orderResultSet.getInt(strings[152]);
				order.cashgroup_id = orderResultSet.getInt(strings[41]);
				order.cashgroup_ident = orderResultSet.getInt(strings[158]);
				order.key.guid = ApiGUID.createFrom(orderResultSet.getString(strings[215]));
				order.orderSeqNum = orderResultSet.getInt(strings[228]);
				order.orderName = orderResultSet.getString(strings[32]);
				order.waiterIdent = orderResultSet.getInt(strings[185]);
				order.categoryIdent = orderResultSet.getInt(strings[188]);
				order.typeIdent = orderResultSet.getInt(strings[200]);
				order.tableName = orderResultSet.getString(strings[214]);
				order.shiftNum = orderResultSet.getInt(strings[85]);
				order.comment = orderResultSet.getString(strings[176]);
				order.unSavedComment = orderResultSet.getString(strings[145]);
				order.isPaid = orderResultSet.getBoolean(strings[285]);
				// The protocol is stored as an enum ordinal, which is what updateOrder writes. An
				// ordinal outside values() throws, and the outer catch then stops loading all
				// remaining orders.
				order.protocol = CashGroupProtocol.values()[orderResultSet.getInt(strings[277])];
				order.sentTime = CommonHelper.toLocalDateTime(orderResultSet.getTimestamp(strings[244]));
				order.receivingTime = CommonHelper.toLocalDateTime(orderResultSet.getTimestamp(strings[307]));
				// The receiving time is stored as a timestamp plus a separate milliseconds column,
				// which updateOrder fills through getMillisPart. The two are joined here: 12:00:05
				// plus 250 gives 12:00:05.250. When the timestamp is null, the milliseconds value
				// is ignored.
				if (order.receivingTime != null) {
					order.receivingTime = order.receivingTime.withMillisOfSecond(orderResultSet.getInt(strings[223]));
				}
				order.readyTime = CommonHelper.toLocalDateTime(orderResultSet.getTimestamp(strings[173]));
				order.unit = orderResultSet.getInt(strings[213]);
				order.dataVersion = orderResultSet.getInt(strings[127]);
				order.rkVersion = orderResultSet.getInt(strings[142]);
				order.paidTime = CommonHelper.toLocalDateTime(orderResultSet.getTimestamp(strings[58]));
				order.park_num = orderResultSet.getString(strings[21]);
				order.park_date = CommonHelper.toLocalDateTime(orderResultSet.getTimestamp(strings[92]));
				order.guest_labels = orderResultSet.getString(strings[272]);
				order.visit = orderResultSet.getString(strings[212]);
				// An empty visit string is turned into null, so code that reads the order only has
				// to check for null.
				if (order.visit != null && order.visit.equals("")) {
					order.visit = null;
				}
				order.allSessionsDone = orderResultSet.getBoolean(strings[59]);
				order.price = orderResultSet.getInt(strings[20]);
				order.eqNum = orderResultSet.getString(strings[315]);
				// Set when a child line is read before its parent, so the relinking pass after all
				// of this order's queries is needed.
				boolean needLink = false;

				// Lines are queried by the order's database id. try-with-resources closes each
				// nested result set even when reading a row throws.
				try (ResultSet lines = SQLHelper.orderLinesSQL.selectWhere(order.id)) {
					while (lines.next()) {
						OrderLine line = new OrderLine(order);
						line.id = lines.getInt(strings[152]);
						line.guid = ApiGUID.createFrom(lines.getString(strings[215]));
						line.parentGuid = ApiGUID.createFrom(lines.getString(strings[224]));
						line.sessionGuid = ApiGUID.createFrom(lines.getString(strings[144]));
						line.altGuid = ApiGUID.createFrom(lines.getString(strings[266]));
						line.quantity = lines.getInt(strings[111]);
						line.oldQuantity = lines.getInt(strings[207]);
						line.savedQuantity = lines.getInt(strings[26]);
						line.lastQuantity = lines.getInt(strings[31]);
						line.isSaved = lines.getBoolean(strings[84]);
						line.savedTime = CommonHelper.toLocalDateTime(lines.getTimestamp(strings[104]));
						line.ident = lines.getInt(strings[118]);
						line.uniCode = lines.getInt(strings[33]);
						line.unit = lines.getInt(strings[62]);
						line.remindTime = CommonHelper.toLocalDateTime(lines.getTimestamp(strings[43]));
						line.course_ident = lines.getInt(strings[126]);
						line.readyAt = CommonHelper.toLocalDateTime(lines.getTimestamp(strings[88]));
						line.hasReadyTime = lines.getBoolean(strings[278]);
						line.startServiceTime = CommonHelper.toLocalDateTime(lines.getTimestamp(strings[36]));
						line.dataVersion = lines.getInt(strings[270]);
						line.cancelled = lines.getBoolean(strings[258]);
						line.isDraftSession = lines.getBoolean(strings[292]);
						line.collecting = lines.getBoolean(strings[59]);
						line.collectingTime = CommonHelper.toLocalDateTime(lines.getTimestamp(strings[49]));
						line.hasRecipe = lines.getBoolean(strings[196]);
						line.hasShRecipe = lines.getBoolean(strings[154]);
						line.hasShIngredients = lines.getBoolean(strings[112]);
						line.sent = lines.getBoolean(strings[72]);
						line.sourceGuid = ApiGUID.createFrom(lines.getString(strings[28]));
						line.sortIndex = lines.getInt(strings[5]);
						line.reSetIsPostponed_kludge();
						// Lines with no parent guid go straight into the order. Child lines are
						// attached to an already-loaded line whose guid equals their parent guid.
						if (line.parentGuid == null) {
							order.orderlines.addLine(line);
						}
						if (line.parentGuid != null || debugFlags != null) {
							boolean isParented = false;

							// Only top-level lines are searched, so a line can attach only to a
							// parent that is itself top-level. The first match ends the search.
							for (int i = 0; i < order.orderlines.size(); i++) {
								OrderLine line1 = order.orderlines.get(i);
								if (line1.guid.equals(line.parentGuid)) {
									line1.orderlines.addLine(line);
									isParented = true;
									if (debugFlags == null) {
										break;
									}
								}
								if (debugFlags != null) {
									break;
								}
							}
							// родитель ещё не загружен - строка будет перенесена позже
							if (!isParented) {
								// The orphan line waits among the top-level lines. The guid-set
								// and extra matching below look at top-level lines and their
								// direct children, so the orphan can still be matched there before
								// the relinking pass moves it.
								order.orderlines.addLine(line);
								needLink = true;
							}
						}

						try (ResultSet orderLineStation = SQLHelper.orderLineStationsSQL.selectWhere(line.id)) {
							// startTime never changes, so the isAfter test only rejects portions
							// created at or before the epoch. Which portion wins is decided by the
							// count and kind tests instead.
							LocalDateTime startTime = new LocalDateTime(0L);
							String stationName = null;
							// lineState and stationName hold the best portion found so far.
							// reportState and reportName hold the one before it, so a collecting
							// line can report one step back.
							int lineState = 0;
							int reportState = 0;
							String reportName = null;

							while (orderLineStation.next()) {
								TimestampedRef timestamped = new TimestampedRef();
								timestamped.serial = orderLineStation.getInt(strings[152]);
								timestamped.kind = orderLineStation.getInt(strings[7]);
								timestamped.count = orderLineStation.getInt(strings[111]);
								String guid = orderLineStation.getString(strings[269]);
								// When the guid column is null the portion has no guid, so it
								// cannot supply a station name.
								if (guid != null) {
									timestamped.guid = new ApiGUID(orderLineStation.getString(strings[129]));
								}
								timestamped.statusFlags = orderLineStation.getInt(strings[9]);
								timestamped.createdAt = CommonHelper.toLocalDateTime(orderLineStation.getTimestamp(strings[202]));
								line.portions.add(timestamped);
								// Worked example with a line quantity of 2. Portions (kind 1,
								// count 2) then (kind 3, count 2) end with lineState 3 and
								// reportState 1. A later (kind 2, count 2) is skipped because 2 <
								// 3. A (kind 4, count 1) is skipped because it covers only one of
								// the two portions.
								if (timestamped.createdAt.isAfter(startTime)
									&& timestamped.count >= line.quantity
									&& timestamped.kind >= lineState
									&& timestamped.kind != -1) {
									int kind = timestamped.kind;
									Station station = null;

									if (timestamped.guid != null) {
										station = References.stations.get(timestamped.guid);
									}
									// Names move along only when the station is found. With an
									// unknown station the state still advances, but the names stay
									// as they were.
									if (station != null) {
										reportName = stationName;
										stationName = station.name;
									}

									reportState = lineState;
									lineState = kind;
								}
								if (debugFlags != null) {
									break;
								}
							}

							// A collecting line that reached state 3 reports the previous state
							// and station rather than the final ones. States 1 then 3 therefore
							// give kdsState 1 and the first portion's station name.
							if (line.collecting && lineState == 3) {
								line.kdsState = reportState;
								line.stationName = reportName;
								if (debugFlags != null) {
									line.kdsState = lineState;
									line.stationName = stationName;
								}
							} else {
								line.kdsState = lineState;
								line.stationName = stationName;
							}
						}

						// Modifiers are linked to the line by its database id, which
						// updateOrderModifier writes as its first parameter. They are added in the
						// order the query returns them.
						try (ResultSet lineModifiers = SQLHelper.orderModifiersSQL.selectWhere(line.id)) {
							while (lineModifiers.next()) {
								OrderModifier lineModifier = new OrderModifier();
								lineModifier.id = lineModifiers.getInt(strings[152]);
								lineModifier.guid = new ApiGUID(lineModifiers.getString(strings[215]));
								lineModifier.ident = lineModifiers.getInt(strings[273]);
								lineModifier.openName = lineModifiers.getString(strings[107]);
								lineModifier.quantity = lineModifiers.getInt(strings[111]);
								lineModifier.minQuantity = lineModifiers.getInt(strings[159]);
								lineModifier.baseQuantity = lineModifiers.getInt(strings[221]);
								lineModifier.totalQuantity = lineModifiers.getInt(strings[287]);
								lineModifier.isSaved = lineModifiers.getBoolean(strings[82]);
								lineModifier.isDefault = lineModifiers.getBoolean(strings[11]);
								lineModifier.revision = lineModifiers.getInt(strings[270]);
								line.modifiers.add(lineModifier);
								if (debugFlags != null) {
									break;
								}
							}
						}
						if (debugFlags != null) {
							break;
						}
					}
				}

				// Guid sets are fetched by the order's guid. A set with no employee guid goes to
				// the order's discounts. Any other set is matched by that guid against the line
				// guids.
				try (ResultSet guidLinks = SQLHelper.orderGuidsSQL.selectWhere(order.key.guid)) {
					while (guidLinks.next()) {
						OrderGuidSet guidSet = new OrderGuidSet();
						guidSet.orderIdent = guidLinks.getInt(strings[152]);
						guidSet.tableIdent = guidLinks.getInt(strings[97]);
						guidSet.flags = guidLinks.getInt(strings[177]);
						guidSet.orderGuid = ApiGUID.createFrom(guidLinks.getString(strings[257]));
						guidSet.guestGuid = ApiGUID.createFrom(guidLinks.getString(strings[155]));
						guidSet.employeeGuid = ApiGUID.createFrom(guidLinks.getString(strings[238]));
						guidSet.cashierGuid = ApiGUID.createFrom(guidLinks.getString(strings[297]));
						guidSet.parentGuid = ApiGUID.createFrom(guidLinks.getString(strings[38]));
						if (guidSet.employeeGuid == null) {
							order.discounts.add(guidSet);
							if (debugFlags == null) {
								continue;
							}
						}
						// Each top-level line is checked, and then its direct children. The first
						// match ends the search, and a set that matches no line is not kept
						// anywhere.
						for (int i = 0; i < order.orderlines.size(); i++) {
							if (order.orderlines.get(i).guid.equals(guidSet.employeeGuid)) {
								order.orderlines.get(i).extraState.add(guidSet);
								if (debugFlags == null) {
									break;
								}
							}
							boolean bool1 = false;

							for (int lf = 0; lf < order.orderlines.get(i).orderlines.size(); lf++) {
								if (order.orderlines.get(i).orderlines.get(lf).guid.equals(guidSet.employeeGuid)) {
									order.orderlines.get(i).orderlines.get(lf).extraState.add(guidSet);
									bool1 = true;
									if (debugFlags == null) {
										break;
									}
								}
								if (debugFlags != null) {
									break;
								}
							}

							if (bool1 && debugFlags == null) {
								break;
							}
							if (debugFlags != null) {
								break;
							}
						}
						if (debugFlags != null) {
							break;
						}
					}
				}

				// Extras are fetched by order id. A line id of 0 marks an order-level entry that
				// goes to payments. For any other line id, a matching child line gets the extra in
				// its own pendingUpdates and in its parent's.
				try (ResultSet gids = SQLHelper.orderExtrasSQL.selectWhere(order.id)) {
					while (gids.next()) {
						OrderExtra extra = new OrderExtra();
						extra.orderId = extra.id = gids.getInt(strings[237]);
						extra.lineId = extra.id = gids.getInt(strings[250]);
						extra.id = gids.getInt(strings[152]);
						extra.code = gids.getInt(strings[251]);
						extra.flags = gids.getInt(strings[296]);
						extra.kind = gids.getInt(strings[164]);
						extra.amount = gids.getInt(strings[69]);
						extra.updatedAt = CommonHelper.toLocalDateTime(gids.getTimestamp(strings[246]));
						extra.lineGuid = ApiGUID.createFrom(gids.getString(strings[265]));
						extra.sessionGuid = ApiGUID.createFrom(gids.getString(strings[80]));
						extra.itemGuid = ApiGUID.createFrom(gids.getString(strings[229]));
						if (extra.lineId == 0) {
							order.payments.add(extra);
							if (debugFlags == null) {
								continue;
							}
						}
						// A top-level match ends the outer loop before that line's children are
						// checked. A child match ends only the inner loop, so the remaining
						// top-level lines are still scanned.
						for (OrderLine line2 : order.orderlines) {
							if (line2.id == extra.lineId) {
								line2.pendingUpdates.add(extra);
								if (debugFlags == null) {
									break;
								}
							}
							for (OrderLine line3 : line2.orderlines) {
								if (line3.id == extra.lineId) {
									line2.pendingUpdates.add(extra);
									line3.pendingUpdates.add(extra);
									if (debugFlags == null) {
										break;
									}
								}
								if (debugFlags != null) {
									break;
								}
							}
							if (debugFlags != null) {
								break;
							}
						}
						if (debugFlags != null) {
							break;
						}
					}
				}

				// updateStatus runs after every line, portion, modifier, guid set and extra has
				// been attached, but before the relinking pass below.
				order.updateStatus(null);
				// Relinking pass. Each waiting line with a parent guid moves under the first
				// top-level line that has that guid. It is removed through the iterator, because
				// that is the only removal Java allows during iteration. A line whose parent never
				// shows up stays at top level.
				if (needLink) {
					Iterator<OrderLine> iterator = order.orderlines.iterator();
					while (iterator.hasNext()) {
						OrderLine line4 = iterator.next();
						if (line4.parentGuid != null) {
							for (int f = 0; f < order.orderlines.size(); f++) {
								if (order.orderlines.get(f).guid.equals(line4.parentGuid)) {
									order.orderlines.get(f).orderlines.addLine(line4);
									iterator.remove();
									if (debugFlags == null) {
										break;
									}
								}
								if (debugFlags != null) {
									break;
								}
							}
						}
						if (debugFlags != null) {
							break;
						}
					}
				}
				order.updateNames();
				order.updateSessionStates();
				// The order is stored under order.key, whose guid was read from the order row.
				orders.put(order.key, order);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} catch (Exception exc) {
			Log.error(strings[222], exc);
			exc.printStackTrace();
		} finally {
			// activate runs in finally, so the collection is activated even after a partial load.
			orders.activate();
			if (orderResultSet != null) {
				try {
					orderResultSet.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}

		return orders;
	}

	/**
	 * Runs one fixed query and appends each single-column row to a trace that starts with a fixed
	 * prefix. A row equal to one fixed string, ignoring case, is appended as it is. Every other
	 * row starts on a new line. The trace is then logged as a warning if it spans more than one
	 * line, and as info otherwise.
	 */
	public void logQueryResults() {
		int[] debugFlags = getDebugFlags();
		Statement stmt = null;
		ResultSet rs = null;
		StringBuilder trace = new StringBuilder();

		try {
			trace.append(strings[165]);
			stmt = dbConnect.createStatement();
			rs = stmt.executeQuery(strings[183]);
			while (rs.next()) {
				String r = rs.getString(1);
				if (!r.equalsIgnoreCase(strings[274])) {
					r = "\n" + r;
				}
				trace.append(r);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}

		// The log level depends on the line count. Rows other than the fixed string add line
		// breaks, which normally push the count above one and send the trace to the warning log.
		if (trace.toString().split("\n").length > 1) {
			Log.warn(trace.toString());
			if (debugFlags == null) {
				return;
			}
		}

		Log.info(trace.toString());
	}

	/**
	 * Loads classifications keyed by ident. readRefRow fills the columns shared by all reference
	 * rows, and this method adds the parent, restaurant and colour fields. After an SQL error the
	 * map holds the rows read before it.
	 */
	public BaseConcurHashMap<Classification> loadClassifications() {
		int[] debugFlags = getDebugFlags();
		BaseConcurHashMap<Classification> classifications = new BaseConcurHashMap<Classification>();
		ResultSet rs = null;

		try {
			rs = SQLHelper.classificationsSQL.selectAll();
			while (rs.next()) {
				Classification n = new Classification();
				readRefRow(n, rs);
				n.parent_ident = rs.getInt(strings[45]);
				n.restaurant_id = rs.getInt(strings[99]);
				n.textColor = rs.getInt(strings[122]);
				n.bkgColor = rs.getInt(strings[63]);
				classifications.put(n.ident, n);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return classifications;
	}

	/**
	 * Установка или снятие отметки удаления станции.
	 * @param obj станция
	 * @return true, если ошибок не было
	 */
	public boolean updateStationDropped(Station obj) {
		int[] debugFlags = getDebugFlags();
		boolean bSuccess = true;
		PreparedStatement ps = null;

		try {
			// The lock is taken before preparing the statement. commitAndFree in finally commits,
			// closes and unlocks even when binding or execution fails.
			writeLocker.writeLock();
			try {
				ps = SQLHelper.stationsSQL.getDeletePS();
				// A dropped station is marked with the current time shifted by
				// References.timeOffset seconds. Clearing the mark binds NULL. The station's
				// database id goes in parameter 2.
				if (obj.isDroped) {
					ps.setTimestamp(1, CommonHelper.toTimestamp(
                            References.getCurrentDateTime().plusSeconds(References.timeOffset)));
					if (debugFlags != null) {
						ps.setNull(1, Types.INTEGER);
					}
				} else {
					ps.setNull(1, Types.INTEGER);
				}
				ps.setInt(2, obj.id);
				ps.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[198], exc);
				bSuccess = false;
			}
		} finally {
			// The result is true only when both the statement and the commit succeeded.
			// commitAndFree runs first, so even after a failed statement the transaction ends and
			// the lock is released.
			bSuccess = commitAndFree(ps) && bSuccess;
		}
		return bSuccess;
	}

	/**
	 * Inserts or updates one cash group immediately, under the write lock. A new group takes the
	 * next cashGroupMaxID value before binding, so parameter 15 already holds the final id. Absent
	 * text fields and an absent protocol are bound as SQL NULL. The protocol is stored as its
	 * ordinal, which loadCashGroups maps back through values().
	 */
	public boolean updateCashGroup(CashGroup group, boolean isNew) {
		int[] debugFlags = getDebugFlags();
		boolean n = true;
		PreparedStatement statement = null;

		try {
			writeLocker.writeLock();
			try {
				if (isNew) {
					statement = SQLHelper.cashGroupsSQL.getInsertPS();
					group.id = cashGroupMaxID.incrementAndGet();
				} else {
					statement = SQLHelper.cashGroupsSQL.getUpdatePS();
				}
				if (group.guid == null) {
					statement.setNull(1, Types.VARCHAR);
					if (debugFlags != null) {
						statement.setString(1, group.guid.asGUID());
					}
				} else {
					statement.setString(1, group.guid.asGUID());
				}
				statement.setInt(2, group.ident);
				statement.setInt(3, group.code);
				if (group.name == null) {
					statement.setNull(4, Types.VARCHAR);
					if (debugFlags != null) {
						statement.setString(4, group.name);
					}
				} else {
					statement.setString(4, group.name);
				}
				if (group.altName == null) {
					statement.setNull(5, Types.VARCHAR);
					if (debugFlags != null) {
						statement.setString(5, group.altName);
					}
				} else {
					statement.setString(5, group.altName);
				}
				if (group.protocol == null) {
					statement.setNull(6, Types.INTEGER);
					if (debugFlags != null) {
						statement.setInt(6, group.protocol.ordinal());
					}
				} else {
					statement.setInt(6, group.protocol.ordinal());
				}
				if (group.address == null) {
					statement.setNull(7, Types.VARCHAR);
					if (debugFlags != null) {
						statement.setString(7, group.address);
					}
				} else {
					statement.setString(7, group.address);
				}
				statement.setInt(8, group.port);
				if (group.user == null) {
					statement.setNull(9, Types.VARCHAR);
					if (debugFlags != null) {
						statement.setString(9, group.user);
					}
				} else {
					statement.setString(9, group.user);
				}
				if (group.password == null) {
					statement.setNull(10, Types.VARCHAR);
					if (debugFlags != null) {
						statement.setString(10, group.password);
					}
				} else {
					statement.setString(10, group.password);
				}
				statement.setLong(11, group.last_use);
				statement.setInt(12, group.restaurant_id);
				// shiftNum is an atomic counter on the group, and the value it holds at this
				// moment is stored.
				statement.setInt(13, group.shiftNum.get());
				// bindNullableString applies the same NULL handling as the explicit branches
				// above.
				bindNullableString(statement, 14, group.url);
				statement.setInt(15, group.id);
				statement.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[242], exc);
				n = false;
			}
		} finally {
			n = commitAndFree(statement) && n;
		}

		return n;
	}

	/**
	 * Seeds every static id counter, and four References counters, from the database. It has to
	 * run before any insert, because the counters start at 0 from the static initializer.
	 * queryIntByCode returns 0 for a missing row or an error, so an empty table makes the first
	 * new id 1.
	 */
	public void loadMaxIds() {
		cashGroupMaxID.set(queryIntByCode(strings[56]));
		restMaxID.set(queryIntByCode(strings[18]));
		roleMaxID.set(queryIntByCode(strings[2]));
		employeeMaxID.set(queryIntByCode(strings[219]));
		orderCategoryMaxID.set(queryIntByCode(strings[161]));
		orderTypeMaxID.set(queryIntByCode(strings[187]));
		orderCourseMaxID.set(queryIntByCode(strings[14]));
		tableMaxID.set(queryIntByCode(strings[227]));
		classificationMaxID.set(queryIntByCode(strings[70]));
		menuItemMaxID.set(queryIntByCode(strings[289]));
		modifierMaxID.set(queryIntByCode(strings[135]));
		unitMaxID.set(queryIntByCode(strings[304]));
		stationMaxID.set(queryIntByCode(strings[39]));
		orderMaxID.set(queryIntByCode(strings[243]));
		orderLineMaxID.set(queryIntByCode(strings[150]));
		orderModifierMaxID.set(queryIntByCode(strings[65]));
		orderLinkMaxID.set(queryIntByCode(strings[260]));
		orderExtraMaxID.set(queryIntByCode(strings[105]));
		transitionMaxID.set(queryIntByCode(strings[189]));
		printerPurposeMaxID.set(queryIntByCode(strings[114]));
		References.nextId.set(queryIntByCode(strings[86]));
		References.nextCode.set(queryIntByCode(strings[153]));
		// nextSeq comes from readSequenceValue, a fixed query without a key, rather than from
		// queryIntByCode.
		References.nextSeq.set(readSequenceValue());
		References.nextNumber.set(queryIntByCode(strings[218]));
	}

	/**
	 * Opens the database and brings the schema up to date. It loads the driver class, connects
	 * with an in-memory journal and UTF-8, turns auto-commit off and hands the connection to
	 * SQLHelper. It then reads the version, creates the schema when the version is 0, migrates,
	 * runs missing statements and finally builds the reference statements. A driver failure is
	 * rethrown as ERR_DB_DRIVER_LOAD, and a connection failure as ERR_DB_CONNECT.
	 */
	public DbManager() throws EAppException {
		formatter = DateTimeFormat.forPattern(strings[61]);
		int[] debugFlags = getDebugFlags();
		timestampFormatter = DateTimeFormat.forPattern(strings[19]);
		orderInsertPS = null;
		orderUpdatePS = null;
		orderLineInsertPS = null;
		orderLineUpdatePS = null;
		orderModifierInsertPS = null;
		orderModifierUpdatePS = null;
		stationTimeInsertPS = null;
		stationTimeUpdatePS = null;
		stationTimeDeletePS = null;
		rkStateInsertPS = null;
		rkStateUpdatePS = null;
		orderSummaryInsertPS = null;
		sequenceBatchPS = null;
		sequenceDeletePS = null;
		orderGuidInsertPS = null;
		orderGuidUpdatePS = null;
		orderGuidDeletePS = null;
		orderExtraInsertPS = null;
		orderExtraUpdatePS = null;
		orderExtraDeletePS = null;
		spareStatement = null;
		// The lock has to exist before any write. The reference statements built below share this
		// same instance.
		writeLocker = new WriteLocker();

		try {
			Class.forName(strings[74]);
		} catch (ClassNotFoundException exc) {
			Log.error(strings[222], exc);
			throw new EAppException(AppErrorCodes.ERR_DB_DRIVER_LOAD);
		}

		SQLiteConfig config = new SQLiteConfig();
		// MEMORY journal mode keeps SQLite's rollback journal in RAM instead of a file next to the
		// database.
		config.setJournalMode(SQLiteConfig.JournalMode.MEMORY);
		config.setEncoding(SQLiteConfig.Encoding.UTF8);
		try {
			Log.debug(strings[81] + OSInfo.getArchName());
			Log.debug(strings[115] + OSInfo.getNativeLibFolderPathForCurrentOS());
			Log.debug(strings[3] + OSInfo.getOSName());
			dbConnect = DriverManager.getConnection(strings[248]
					+ CommonHelper.DbPath +
				strings[106], config.toProperties());
			// With auto-commit off, every write waits for an explicit commit. commitAndFree and
			// finishUpdateOrder supply that commit.
			dbConnect.setAutoCommit(false);
			// Runs before any SQLHelper query object is used, including the SQL getters called
			// when the reference statements are built below.
			SQLHelper.connect(dbConnect);
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
			throw new EAppException(AppErrorCodes.ERR_DB_CONNECT);
		} catch (UnsatisfiedLinkError exc) {
			Log.error(strings[222], exc);
			throw new EAppException(AppErrorCodes.ERR_DB_CONNECT);
		} catch (Exception exc) {
			Log.error(strings[222], exc);
			throw new EAppException(AppErrorCodes.ERR_DB_CONNECT);
		}
		Log.debug(strings[71]);

		// readDbVersion returns 0 for an empty result and for any SQL error, so both cases go down
		// the schema creation path.
		int version = readDbVersion();
		Log.debug(strings[299], version);

		if (version == 0) {
			Log.debug(strings[306]);
			// executeStatements returns the version it created. A result of 0 means creation
			// failed, and construction is aborted.
			version = SystemStatus.executeStatements(dbConnect, null);
			if (version == 0) {
				Log.error(strings[264]);
				throw new EAppException(AppErrorCodes.ERR_DB_CONNECT);
			} else {
				Log.info(strings[110]);
				Log.debug(strings[123], version);
			}
		}

		// Migration runs on every start, beginning from the version that was read or just created.
		// The missing statements and the reference statements follow after it.
		SystemStatus.migrate(dbConnect, version);
		SystemStatus.runMissingStatements(dbConnect);
		rsMody = new DbRefStatement(dbConnect, writeLocker, SQLHelper.modifiersSQL.getInsertSQL(),
			SQLHelper.modifiersSQL.getUpdateSQL(), SQLHelper.modifiersSQL.getDeleteSQL());
		rsRole = new DbRefStatement(dbConnect, writeLocker, SQLHelper.rolesSQL.getInsertSQL(),
			SQLHelper.rolesSQL.getUpdateSQL(), SQLHelper.rolesSQL.getDeleteSQL());
		rsEmployee = new DbRefStatement(dbConnect, writeLocker, SQLHelper.employeesSQL.getInsertSQL(),
			SQLHelper.employeesSQL.getUpdateSQL(), SQLHelper.employeesSQL.getDeleteSQL());
		rsOrderCategory = new DbRefStatement(dbConnect, writeLocker, SQLHelper.orderCategoriesSQL.getInsertSQL(),
			SQLHelper.orderCategoriesSQL.getUpdateSQL(), SQLHelper.orderCategoriesSQL.getDeleteSQL());
		rsOrderType = new DbRefStatement(dbConnect, writeLocker, SQLHelper.orderTypesSQL.getInsertSQL(),
			SQLHelper.orderTypesSQL.getUpdateSQL(), SQLHelper.orderTypesSQL.getDeleteSQL());
		rsTable = new DbRefStatement(dbConnect, writeLocker, SQLHelper.tablesSQL.getInsertSQL(),
			SQLHelper.tablesSQL.getUpdateSQL(), SQLHelper.tablesSQL.getDeleteSQL());
		rsOrderCourse = new DbRefStatement(dbConnect, writeLocker, SQLHelper.orderCoursesSQL.getInsertSQL(),
			SQLHelper.orderCoursesSQL.getUpdateSQL(), SQLHelper.orderCoursesSQL.getDeleteSQL());
		rsClassification = new DbRefStatement(dbConnect, writeLocker, SQLHelper.classificationsSQL.getInsertSQL(),
			SQLHelper.classificationsSQL.getUpdateSQL(), SQLHelper.classificationsSQL.getDeleteSQL());
		rsMenu = new DbRefStatement(dbConnect, writeLocker, SQLHelper.menuSQL.getInsertSQL(),
			SQLHelper.menuSQL.getUpdateSQL(), SQLHelper.menuSQL.getDeleteSQL());
		rsUnits = new DbRefStatement(dbConnect, writeLocker, SQLHelper.unitsSQL.getInsertSQL(),
			SQLHelper.unitsSQL.getUpdateSQL(), SQLHelper.unitsSQL.getDeleteSQL());
		rsPrinterPurps = new DbRefStatement(dbConnect, writeLocker, SQLHelper.printerPurposesSQL.getInsertSQL(),
			SQLHelper.printerPurposesSQL.getUpdateSQL(), SQLHelper.printerPurposesSQL.getDeleteSQL());
		if (debugFlags != null) {
			boolean logSQL = !SQLQuery.isLogSQL();
			SQLQuery.setLogSQL(logSQL);
		}
	}

	/**
	 * Adds one role row to the reference batch instead of executing it. The DbRefStatement
	 * supplies the insert or update statement and is told about the row through onBatchAdded. A
	 * new role takes its id before the statement is fetched. guid must be non-null, because asGUID
	 * is called on it directly.
	 */
	public boolean updateRole(Role role, boolean isNew) {
		boolean n = true;
		if (isNew) {
			role.id = roleMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsRole.getStatement(isNew);

		try {
			statement.setString(1, role.guid.asGUID());
			statement.setInt(2, role.ident);
			statement.setInt(3, role.code);
			statement.setString(4, role.name);
			statement.setString(5, role.altName);
			statement.setInt(6, role.restaurant_id);
			statement.setInt(7, role.id);
			statement.addBatch();
			rsRole.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[89], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Adds one guid set to the order-session batch, so it only works between startUpdateOrder and
	 * finishUpdateOrder. A new set draws its key from orderLinkMaxID. Guest and employee guids may
	 * be null, but the order, cashier and parent guids must be set. loadOrders later attaches a
	 * set with no employee guid to the order's discounts.
	 */
	public boolean saveGuidSet(OrderGuidSet order, boolean isNew) {
		int[] debugFlags = getDebugFlags();
		boolean n = true;
		PreparedStatement statement;

		if (isNew) {
			statement = orderGuidInsertPS;
			order.orderIdent = orderLinkMaxID.incrementAndGet();
		} else {
			statement = orderGuidUpdatePS;
		}

		try {
			statement.setInt(1, order.tableIdent);
			statement.setInt(2, order.flags);
			statement.setString(3, order.orderGuid.asGUID());
			if (order.guestGuid == null) {
				statement.setNull(4, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(4, order.guestGuid.asGUID());
				}
			} else {
				statement.setString(4, order.guestGuid.asGUID());
			}
			if (order.employeeGuid == null) {
				statement.setNull(5, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(5, order.employeeGuid.asGUID());
				}
			} else {
				statement.setString(5, order.employeeGuid.asGUID());
			}
			statement.setString(6, order.cashierGuid.asGUID());
			statement.setString(7, order.parentGuid.asGUID());
			statement.setInt(8, order.orderIdent);
			statement.addBatch();
		} catch (SQLException exc) {
			Log.error(strings[311], exc);
			n = false;
			exc.printStackTrace();
		}
		return n;
	}

	/**
	 * Adds one order line to the session batch. tableOrderId is the owning order's database id,
	 * which loadOrders uses to fetch lines, so for a new order updateOrder must assign the id
	 * first. Parameters 1 to 27 carry the line's values. The row id always goes last, at 28, for
	 * both the insert and the update statement.
	 */
	public boolean updateOrderLine(int tableOrderId, OrderLine order, boolean isNew) {
		int[] debugFlags = getDebugFlags();
		boolean n = true;
		PreparedStatement statement;

		if (isNew) {
			statement = orderLineInsertPS;
			order.id = orderLineMaxID.incrementAndGet();
		} else {
			statement = orderLineUpdatePS;
		}

		try {
			if (order.parentGuid == null) {
				statement.setNull(1, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(1, order.parentGuid.asGUID());
				}
			} else {
				statement.setString(1, order.parentGuid.asGUID());
			}
			statement.setInt(2, tableOrderId);
			statement.setInt(3, order.ident);
			statement.setString(4, order.guid.asGUID());
			statement.setInt(5, order.quantity);
			statement.setInt(6, order.oldQuantity);
			statement.setBoolean(7, order.isSaved);
			if (order.savedTime == null) {
				statement.setNull(8, Types.TIMESTAMP);
				if (debugFlags != null) {
					statement.setTimestamp(8, CommonHelper.toTimestamp(order.savedTime));
				}
			} else {
				statement.setTimestamp(8, CommonHelper.toTimestamp(order.savedTime));
			}
			statement.setInt(9, order.savedQuantity);
			statement.setInt(10, order.lastQuantity);
			statement.setInt(11, order.uniCode);
			if (order.sessionGuid == null) {
				statement.setNull(12, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(12, order.sessionGuid.asGUID());
				}
			} else {
				statement.setString(12, order.sessionGuid.asGUID());
			}
			statement.setInt(13, order.unit);
			statement.setTimestamp(14, CommonHelper.toTimestamp(order.remindTime));
			statement.setInt(15, order.course_ident);
			if (order.readyAt == null) {
				statement.setNull(16, Types.TIMESTAMP);
				if (debugFlags != null) {
					statement.setTimestamp(16, CommonHelper.toTimestamp(order.readyAt));
				}
			} else {
				statement.setTimestamp(16, CommonHelper.toTimestamp(order.readyAt));
			}
			statement.setBoolean(17, order.hasReadyTime);
			if (order.startServiceTime == null) {
				statement.setNull(18, Types.TIMESTAMP);
				if (debugFlags != null) {
					statement.setTimestamp(18, CommonHelper.toTimestamp(order.startServiceTime));
				}
			} else {
				statement.setTimestamp(18, CommonHelper.toTimestamp(order.startServiceTime));
			}
			statement.setInt(19, order.dataVersion);
			statement.setBoolean(20, order.cancelled);
			statement.setBoolean(21, order.isDraftSession);
			statement.setBoolean(22, order.collecting);
			if (order.collectingTime == null) {
				statement.setNull(23, Types.TIMESTAMP);
				if (debugFlags != null) {
					statement.setTimestamp(23, CommonHelper.toTimestamp(order.collectingTime));
				}
			} else {
				statement.setTimestamp(23, CommonHelper.toTimestamp(order.collectingTime));
			}
			if (order.altGuid == null) {
				statement.setNull(24, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(24, order.altGuid.asGUID());
				}
			} else {
				statement.setString(24, order.altGuid.asGUID());
			}
			statement.setBoolean(25, order.sent);
			if (order.sourceGuid == null) {
				statement.setNull(26, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(26, order.sourceGuid.asGUID());
				}
			} else {
				statement.setString(26, order.sourceGuid.asGUID());
			}
			statement.setInt(27, order.sortIndex);
			statement.setInt(28, order.id);
			statement.addBatch();
		} catch (SQLException exc) {
			Log.error(strings[54], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Builds a category tree from the filtered tree query. Expanded rows become top-level
	 * categories. Other rows carry display texts and go under the already-added category whose
	 * position equals their categoryId, so each parent must come before its children in the
	 * results. A row whose parent is not found is left out.
	 */
	public CategoryList loadMenuTreeFiltered(int[] filteredItemIds) {
		int[] debugFlags = getDebugFlags();
		CategoryList classifications = new CategoryList();
		ResultSet rs = null;

		try {
			MenuSQL qtables = SQLHelper.menuSQL;
			PreparedStatement ps = qtables.getPSfromSQL(qtables.getFilteredTreeSQL(filteredItemIds));
			rs = ps.executeQuery();

			while (rs.next()) {
				Category category = new Category();
				category.position = rs.getInt(strings[117]);
				category.categoryId = rs.getInt(strings[45]);
				category.description = rs.getString(strings[107]);
				category.expanded = rs.getBoolean(strings[146]);
				if (!category.expanded) {
					String hint = rs.getString(strings[96]);
					// Missing texts become empty strings, so code that displays them needs no null
					// checks.
					category.hint = StringUtils.orDefault(hint, "");
					category.categoryName = rs.getString(strings[171]);
					String note = rs.getString(strings[8]);
					category.note = StringUtils.orDefault(note, "");
					String label = rs.getString(strings[46]);
					category.label = StringUtils.orDefault(label, "");
					String footer = rs.getString(strings[283]);
					category.footer = StringUtils.orDefault(footer, "");
					String tag = rs.getString(strings[298]);
					category.tag = StringUtils.orDefault(tag, "");
					Category parent = classifications.findByPosition(category.categoryId);
					if (parent != null) {
						parent.items.add(category);
					}
					if (debugFlags != null) {
						classifications.add(category);
					}
				} else {
					classifications.add(category);
				}
				if (debugFlags != null) {
					break;
				}
			}
			// removeEmpty runs only on the normal path, just before the return inside try.
			classifications.removeEmpty();
			return classifications;
		} catch (Exception exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		// This line is reached only after an exception, so the partial tree returned here has not
		// gone through removeEmpty.
		return classifications;
	}

	/**
	 * Adds one update to the sequence batch of the order session. The new number, group and owner
	 * are bound first, and aid, id and seq last. That order must match the extra update SQL from
	 * which sequenceBatchPS was prepared.
	 */
	public boolean addOrderNumberBatch(int aid, int id, int seq, int number,
		int groupId, int owner) {
		boolean n = true;

		PreparedStatement statement = sequenceBatchPS;
		try {
			statement.setInt(1, number);
			statement.setInt(2, groupId);
			statement.setInt(3, owner);
			statement.setInt(4, aid);
			statement.setInt(5, id);
			statement.setInt(6, seq);
			statement.addBatch();
		} catch (SQLException exc) {
			Log.error(strings[120], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Loads courses keyed by ident. The five flags are stored as integers and only the value 1
	 * counts as true, so 2 or -1 both read as false.
	 */
	public BaseConcurHashMap<OrderCourse> loadOrderCourses() {
		int[] debugFlags = getDebugFlags();
		BaseConcurHashMap<OrderCourse> orderCourses = new BaseConcurHashMap<OrderCourse>();
		ResultSet rs = null;

		try {
			rs = SQLHelper.orderCoursesSQL.selectAll();
			while (rs.next()) {
				OrderCourse l = new OrderCourse();
				readRefRow(l, rs);
				l.restaurant_id = rs.getInt(strings[99]);
				l.minutesToNext = rs.getInt(strings[98]);
				l.sortNum = rs.getInt(strings[225]);
				l.timeShiftSeconds = rs.getInt(strings[35]);
				l.isDelayCooking = (rs.getInt(strings[199]) == 1);
				l.isAllowTimes = (rs.getInt(strings[108]) == 1);
				l.isInputName = (rs.getInt(strings[275]) == 1);
				l.isManually = (rs.getInt(strings[201]) == 1);
				l.isDraft = (rs.getInt(strings[44]) == 1);
				orderCourses.put(l.ident, l);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}

		return orderCourses;
	}

	/**
	 * Добавление записи в batch вставки
	 * @param summary данные записи
	 */
	public boolean addOrderSummary(OrderRecord summary) {
		if (summary == null) {
			return false;
		}
		// Uses the order-session statement, so it only works between startUpdateOrder and
		// finishUpdateOrder. The row is written when finishUpdateOrder executes the batches.
		PreparedStatement statement = orderSummaryInsertPS;
		boolean n = true;

		try {
			statement.setInt(1, summary.code);
			statement.setInt(2, summary.kind);
			statement.setInt(3, summary.owner);
			statement.setInt(4, summary.minimum);
			statement.setInt(5, summary.length);
			statement.setString(6, summary.label);
			bindTimestamp(statement, 7, summary.timestamp);
			statement.setInt(8, summary.limit);
			statement.setInt(9, summary.maximum);
			statement.setInt(10, summary.flags);
			statement.setInt(11, summary.depth);
			statement.setTimestamp(12, CommonHelper.toTimestamp(summary.lastModified));
			statement.setBoolean(13, summary.active);
			statement.setInt(14, summary.groupId);
			statement.addBatch();
		} catch (SQLException exc) {
			Log.error(strings[204], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Opens an order-saving session. It takes the write lock and prepares every statement used by
	 * the order, line, modifier, station, guid, extra, state, summary and sequence batch methods.
	 * After a successful return the lock stays held until finishUpdateOrder. On failure, the
	 * statements prepared so far are closed and the lock is released here.
	 */
	public boolean startUpdateOrder() {
		boolean n = true;
		try {
			writeLocker.writeLock();
			orderInsertPS = dbConnect.prepareStatement(SQLHelper.ordersSQL.getInsertSQL());
			orderUpdatePS = dbConnect.prepareStatement(SQLHelper.ordersSQL.getUpdateSQL());
			orderLineInsertPS = dbConnect.prepareStatement(SQLHelper.orderLinesSQL.getInsertSQL());
			orderLineUpdatePS = dbConnect.prepareStatement(SQLHelper.orderLinesSQL.getUpdateSQL());
			orderModifierInsertPS = dbConnect.prepareStatement(SQLHelper.orderModifiersSQL.getInsertSQL());
			orderModifierUpdatePS = dbConnect.prepareStatement(SQLHelper.orderModifiersSQL.getUpdateSQL());
			stationTimeInsertPS = dbConnect.prepareStatement(SQLHelper.orderLineStationsSQL.getInsertSQL());
			stationTimeUpdatePS = dbConnect.prepareStatement(SQLHelper.orderLineStationsSQL.getUpdateSQL());
			stationTimeDeletePS = dbConnect.prepareStatement(SQLHelper.orderLineStationsSQL.getDeleteSQL());
			orderGuidInsertPS = dbConnect.prepareStatement(SQLHelper.orderGuidsSQL.getInsertSQL());
			orderGuidUpdatePS = dbConnect.prepareStatement(SQLHelper.orderGuidsSQL.getUpdateSQL());
			orderGuidDeletePS = dbConnect.prepareStatement(SQLHelper.orderGuidsSQL.getDeleteSQL());
			orderExtraInsertPS = dbConnect.prepareStatement(SQLHelper.orderExtrasSQL.getInsertSQL());
			orderExtraUpdatePS = dbConnect.prepareStatement(SQLHelper.orderExtrasSQL.getUpdateSQL());
			orderExtraDeletePS = dbConnect.prepareStatement(SQLHelper.orderExtrasSQL.getDeleteSQL());
			rkStateInsertPS = dbConnect.prepareStatement(SQLHelper.rkStatesSQL.getInsertSQL());
			rkStateUpdatePS = dbConnect.prepareStatement(SQLHelper.rkStatesSQL.getDeleteSQL());
			orderSummaryInsertPS = dbConnect.prepareStatement(SQLHelper.orderRecordsSQL.getInsertSQL());
			sequenceBatchPS = dbConnect.prepareStatement(SQLHelper.orderRecordsSQL.getExtraUpdateSQL());
			sequenceDeletePS = dbConnect.prepareStatement(SQLHelper.orderRecordsSQL.getDeleteSQL());
		} catch (SQLException exc) {
			Log.error(strings[124], exc);
			Log.error(exc.getMessage());
			n = false;
			closeStatements();
			// Releasing here means a false result leaves no lock held by this thread.
			writeLocker.unlockIfHeld();
		}
		return n;
	}

	/**
	 * Fills the columns shared by all reference rows. A row counts as dropped when its drop column
	 * holds any non-null value, whatever that value is.
	 */
	private void readRefRow(DBaseRefRow line, ResultSet rs) throws SQLException {
		line.id = rs.getInt(strings[4]);
		line.guid = ApiGUID.createFrom(rs.getString(strings[245]));
		line.ident = rs.getInt(strings[191]);
		line.code = rs.getInt(strings[52]);
		line.name = rs.getString(strings[22]);
		line.altName = rs.getString(strings[280]);
		line.isDropped = (rs.getString(strings[113]) != null);
	}

	/**
	 * Loads every order link keyed by the link's own guid. The order key is built from the stored
	 * order guid text. After an SQL error the map holds the links read before it.
	 */
	public BaseConcHashMap<ApiGUID, OrderLink> loadOrderIndex() {
		int[] debugFlags = getDebugFlags();
		BaseConcHashMap<ApiGUID, OrderLink> orders = new BaseConcHashMap<ApiGUID, OrderLink>();
		ResultSet rs = null;
		try {
			rs = SQLHelper.orderLinksSQL.selectAll();
			while (rs.next()) {
				OrderLink link = new OrderLink();
				link.id = rs.getInt(strings[152]);
				link.stationId = rs.getInt(strings[294]);
				link.key = new OrderKey(rs.getString(strings[116]));
				link.guid = new ApiGUID(rs.getString(strings[87]));
				link.parentGuid = new ApiGUID(rs.getString(strings[121]));
				link.quantity = rs.getInt(strings[111]);
				link.orderId = rs.getInt(strings[100]);
				link.operation = rs.getInt(strings[167]);
				orders.put(link.guid, link);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}

		return orders;
	}

	/**
	 * Loads menu items keyed by ident. hasShRecipe and hasShIngredients are not stored as flags.
	 * They are derived from text columns being non-empty, and either of the two ingredient columns
	 * being filled is enough for hasShIngredients.
	 */
	public MenuList loadMenuList() {
		int[] debugFlags = getDebugFlags();
		MenuList MenuList = new MenuList();
		ResultSet rs = null;
		try {
			rs = SQLHelper.menuSQL.selectAll();
			while (rs.next()) {
				MenuItem m = new MenuItem();
				readRefRow(m, rs);
				m.parent_ident = rs.getInt(strings[53]);
				m.stream_ident = rs.getInt(strings[101]);
				m.restaurant_id = rs.getInt(strings[48]);
				m.cookMins = rs.getInt(strings[134]);
				m.isCombo = (rs.getInt(strings[138]) == 1);
				m.isCategory = (rs.getInt(strings[179]) == 1);
				m.textColor = rs.getInt(strings[29]);
				m.bkgColor = rs.getInt(strings[1]);
				m.shortName = rs.getString(strings[281]);
				m.altShortName = rs.getString(strings[231]);
				m.isActive = rs.getBoolean(strings[156]);
				m.recipe = rs.getString(strings[139]);
				m.images = rs.getString(strings[94]);
				m.hasShRecipe = (!StringUtils.isNullOrEmpty(rs.getString(strings[203])));
				m.hasShIngredients = (
					!StringUtils.isNullOrEmpty(rs.getString(strings[192]))
					|| !StringUtils.isNullOrEmpty(rs.getString(strings[195])));
				MenuList.put(m.ident, m);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}

		return MenuList;
	}

	/**
	 * Writes a date-time setting immediately, formatted with formatter so that readDateTimeSetting
	 * can parse it with the same pattern. value must be non-null. commitAndFree accepts a null
	 * statement, so a failed prepare still ends the transaction and releases the lock.
	 */
	public void setParameter(String key, LocalDateTime value) {
		Statement statement = null;
		try {
			writeLocker.writeLock();
			try {
				String sql = strings[262];
				statement = dbConnect.prepareStatement(sql);
				((PreparedStatement)statement).setString(1, key);
				((PreparedStatement)statement).setString(2, value.toString(formatter));
				((PreparedStatement)statement).executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[222], exc);
			}
		} finally {
			commitAndFree(((PreparedStatement)statement));
		}
	}

	/**
	 * Inserts one order-number sequence row into the table that matches the scope. It binds that
	 * table's two key columns and then the sequence id at parameter 3, and commits at once. A
	 * scope outside the three cases leaves pStmt null and returns false.
	 */
	public boolean saveOrderSequence(AppSettingsEnums.SequenceScope scope, OrderSequence seq) {

		if (seq == null) {
			return false;
		}
		try {
			writeLocker.writeLock();
			PreparedStatement pStmt = null;
			switch (scope) {
			case byPackage:
				pStmt = SQLHelper.seqByPackageSQL.getInsertPS();
				pStmt.setInt(1, seq.orderId);
				pStmt.setString(2, seq.guid.asGUID());
				break;
			case byClassification:
				pStmt = SQLHelper.seqByStreamSQL.getInsertPS();
				pStmt.setInt(1, seq.orderId);
				pStmt.setInt(2, seq.streamId);
				break;
			case byPackageAndClassification:
				pStmt = SQLHelper.seqBySessionStreamSQL.getInsertPS();
				pStmt.setInt(1, seq.streamId);
				pStmt.setString(2, seq.guid.asGUID());
				break;
			default:
				break;
			}
			if (pStmt == null) {
				return false;
			}
			pStmt.setInt(3, seq.id);
			pStmt.execute();
			// commitAndFree already releases the lock. The unlockIfHeld in finally covers the
			// early return, a binding exception and a failed execute.
			if (!commitAndFree(pStmt))
				return false;
		} catch (Exception exc) {
			Log.error(strings[222], exc);
			exc.printStackTrace();
			return false;
		} finally {
			writeLocker.unlockIfHeld();
		}
		return true;
	}

	/**
	 * Adds the order row to the session batch. A new order gets its id here from orderMaxID.
	 * updateOrderLine and saveOrderExtra need that id as their parent key, so the order must be
	 * added before its children. protocol must be non-null, because its ordinal is bound directly.
	 */
	public boolean updateOrder(Order order, boolean isNew) {
		PreparedStatement statement;
		boolean n = true;

		if (isNew) {
			statement = orderInsertPS;
			order.id = orderMaxID.incrementAndGet();
		} else {
			statement = orderUpdatePS;
		}
		try {
			statement.setInt(1, order.cashgroup_id);
			statement.setString(2, order.key.guid.asGUID());
			statement.setInt(3, order.orderSeqNum);
			statement.setString(4, order.orderName);
			statement.setInt(5, order.waiterIdent);
			statement.setInt(6, order.categoryIdent);
			statement.setInt(7, order.typeIdent);
			statement.setInt(8, order.unit);
			statement.setString(9, order.tableName);
			statement.setInt(10, order.shiftNum);
			statement.setString(11, order.comment);
			statement.setBoolean(12, order.isPaid);
			statement.setInt(13, order.protocol.ordinal());
			statement.setTimestamp(14, CommonHelper.toTimestamp(order.sentTime));
			statement.setTimestamp(15, CommonHelper.toTimestamp(order.receivingTime));
			// Milliseconds go to their own column, which loadOrders restores with
			// withMillisOfSecond. For example, 10:15:30.125 stores 125 there.
			statement.setInt(16, CommonHelper.getMillisPart(order.receivingTime));
			bindTimestamp(statement, 17, order.readyTime);
			statement.setInt(18, order.dataVersion);
			statement.setInt(19, order.rkVersion);
			bindTimestamp(statement, 20, order.paidTime);
			statement.setString(21, order.park_num);
			bindTimestamp(statement, 22, order.park_date);
			statement.setString(23, order.guest_labels);
			statement.setString(24, order.visit);
			statement.setString(25, order.unSavedComment);
			statement.setBoolean(26, order.allSessionsDone);
			statement.setLong(27, order.price);
			statement.setString(28, order.eqNum);
			statement.setInt(29, order.id);
			statement.addBatch();
		} catch (SQLException exc) {
			Log.error(strings[124], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Adds a menu modifier to the reference batch through rsMody, assigning a new id before
	 * binding. Flags are written with setBoolean, and loadModifiers reads them back by comparing
	 * the integer to 1.
	 */
	public boolean updateModifier(Modifier modifier, boolean isNew) {
		if (isNew) {
			modifier.id = modifierMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsMody.getStatement(isNew);
		boolean n = true;
		try {
			statement.setString(1, modifier.guid.asGUID());
			statement.setInt(2, modifier.ident);
			statement.setInt(3, modifier.code);
			statement.setString(4, modifier.name);
			statement.setString(5, modifier.altName);
			statement.setString(6, modifier.shortName);
			statement.setString(7, modifier.altShortName);
			statement.setInt(8, modifier.restaurant_id);
			statement.setBoolean(9, modifier.saveInCheck);
			statement.setBoolean(10, modifier.isCategory);
			statement.setInt(11, modifier.parent_ident);
			statement.setInt(12, modifier.textColor);
			statement.setInt(13, modifier.bkgColor);
			statement.setInt(14, modifier.id);
			statement.addBatch();
			rsMody.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[300], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Loads employees keyed by ident. kitchenEmployee is true only for a stored value of 1. After
	 * an SQL error the map holds the rows read before it.
	 */
	public BaseConcurHashMap<Employee> loadEmployees() {
		int[] debugFlags = getDebugFlags();
		BaseConcurHashMap<Employee> employees = new BaseConcurHashMap<Employee>();
		ResultSet rs = null;
		try {
			rs = SQLHelper.employeesSQL.selectAll();
			while (rs.next()) {
				Employee e = new Employee();
				readRefRow(e, rs);
				e.role_ident = rs.getInt(strings[128]);
				e.passData = rs.getString(strings[34]);
				e.kitchenEmployee = (rs.getInt(strings[301]) == 1);
				employees.put(e.ident, e);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return employees;
	}

	/**
	 * Follows the same write path as the date-time setParameter but stores the string as given. A
	 * null value reaches setString unchanged.
	 */
	public void setStringParameter(String key, String value) {
		Statement statement = null;
		try {
			writeLocker.writeLock();
			try {
				String sql = strings[262];
				statement = dbConnect.prepareStatement(sql);
				((PreparedStatement)statement).setString(1, key);
				((PreparedStatement)statement).setString(2, value);
				((PreparedStatement)statement).executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[222], exc);
			}
		} finally {
			commitAndFree(((PreparedStatement)statement));
		}
	}

	/**
	 * Loads modifiers keyed by ident. saveInCheck and isCategory are true only for a stored value
	 * of 1.
	 */
	public BaseConcurHashMap<Modifier> loadModifiers() {
		int[] debugFlags = getDebugFlags();
		BaseConcurHashMap<Modifier> modifiers = new BaseConcurHashMap<Modifier>();
		ResultSet rs = null;
		try {
			rs = SQLHelper.modifiersSQL.selectAll();
			while (rs.next()) {
				Modifier m = new Modifier();
				readRefRow(m, rs);
				m.restaurant_id = rs.getInt(strings[99]);
				m.shortName = rs.getString(strings[170]);
				m.altShortName = rs.getString(strings[172]);
				m.saveInCheck = (rs.getInt(strings[209]) == 1);
				m.parent_ident = rs.getInt(strings[45]);
				m.isCategory = (rs.getInt(strings[146]) == 1);
				m.textColor = rs.getInt(strings[122]);
				m.bkgColor = rs.getInt(strings[63]);
				modifiers.put(m.ident, m);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return modifiers;
	}

	/**
	 * Adds a printer purpose to its reference batch under the write lock and returns its id, or 0
	 * after an SQL error. Only a new row draws an id from printerPurposeMaxID and binds it as
	 * parameter 6. An existing row binds the first five parameters only. The lock is released in
	 * finally without a commit.
	 */
	public int updatePrinterPurpose(PrinterPurpose printer, boolean isNew) {
		int primaryId;
		try {
			writeLocker.writeLock();
			try {
				PreparedStatement statement = rsPrinterPurps.getStatement(isNew);
				statement.setInt(1, printer.itemIdent);
				statement.setString(2, printer.guid.asGUID());
				statement.setString(3, printer.name);
				statement.setString(4, printer.altName);
				statement.setInt(5, printer.ident);
				if (isNew) {
					printer.id = printerPurposeMaxID.incrementAndGet();
					statement.setInt(6, printer.id);
				}
				statement.addBatch();
				rsPrinterPurps.onBatchAdded(isNew);
				primaryId = printer.id;
			} catch (SQLException exc) {
				Log.error(exc.getMessage(), exc);
				return 0;
			}
		} finally {
			writeLocker.unlockIfHeld();
		}
		return primaryId;
	}

	/**
	 * Adds a menu item to the reference batch, assigning a new id first. It writes isStopped,
	 * which loadMenuList does not read back.
	 */
	public boolean updateMenuItem(MenuItem item, boolean isNew) {
		if (isNew) {
			item.id = menuItemMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsMenu.getStatement(isNew);
		boolean n = true;
		try {
			statement.setString(1, item.guid.asGUID());
			statement.setInt(2, item.ident);
			statement.setInt(3, item.code);
			statement.setString(4, item.name);
			statement.setString(5, item.altName);
			statement.setString(6, item.shortName);
			statement.setString(7, item.altShortName);
			statement.setInt(8, item.cookMins);
			statement.setBoolean(9, item.isCombo);
			statement.setBoolean(10, item.isCategory);
			statement.setBoolean(11, item.isStopped);
			statement.setInt(12, item.textColor);
			statement.setInt(13, item.bkgColor);
			statement.setInt(14, item.parent_ident);
			statement.setInt(15, item.stream_ident);
			statement.setInt(16, item.restaurant_id);
			statement.setBoolean(17, item.isActive);
			statement.setString(18, item.recipe);
			statement.setString(19, item.images);
			statement.setInt(20, item.id);
			statement.addBatch();
			rsMenu.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[174], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Builds the query text by formatting the lowercased extra SQL with depth, producerAid, ident
	 * and owner, in that order. The format placeholders in that text must follow the same order.
	 * Because this catches any exception, the load stops with the records read so far.
	 */
	public GroupList loadSequences(int ident, int owner, int depth, int producerAid) {
		int[] debugFlags = getDebugFlags();
		GroupList sequences = new GroupList();
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = dbConnect.createStatement();
			String sql = String.format(SQLHelper.orderRecordsSQL.getExtraSQL().toLowerCase(), depth, producerAid, ident, owner);
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				OrderRecord s = new OrderRecord();
				s.attempts = rs.getInt(strings[152]);
				s.code = rs.getInt(strings[308]);
				s.kind = rs.getInt(strings[237]);
				s.owner = rs.getInt(strings[143]);
				s.minimum = rs.getInt(strings[233]);
				s.length = rs.getInt(strings[7]);
				s.label = rs.getString(strings[21]);
				s.timestamp = CommonHelper.toLocalDateTime(rs.getTimestamp(strings[92]));
				s.limit = rs.getInt(strings[111]);
				s.maximum = rs.getInt(strings[10]);
				s.flags = rs.getInt(strings[9]);
				s.depth = rs.getInt(strings[288]);
				s.lastModified = CommonHelper.toLocalDateTime(rs.getTimestamp(strings[79]));
				s.active = rs.getBoolean(strings[59]);
				s.groupId = rs.getInt(strings[168]);
				sequences.add(s);
				if (debugFlags != null) {
					return sequences;
				}
			}
		} catch (Exception exc) {
			Log.error(strings[222], exc);

		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();

				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return sequences;
	}

	/**
	 * Loads the records matched by ident and parentId through the query helper. Compared with
	 * loadSequences, it also reads level and sequence, and several values come from other labels.
	 */
	public GroupList loadSequencesByIds(int ident, int parentId) {
		int[] debugFlags = getDebugFlags();
		GroupList sequences = new GroupList();
		ResultSet rs = null;

		try {
			rs = SQLHelper.orderRecordsSQL.selectWhere(ident, parentId);

			while (rs.next()) {
				OrderRecord s = new OrderRecord();
				s.attempts = rs.getInt(strings[152]);
				s.code = rs.getInt(strings[147]);
				s.kind = rs.getInt(strings[237]);
				s.owner = rs.getInt(strings[143]);
				s.minimum = rs.getInt(strings[16]);
				s.length = rs.getInt(strings[7]);
				s.label = rs.getString(strings[193]);
				s.timestamp = CommonHelper.toLocalDateTime(rs.getTimestamp(strings[190]));
				s.limit = rs.getInt(strings[57]);
				s.maximum = rs.getInt(strings[305]);
				s.flags = rs.getInt(strings[184]);
				s.depth = rs.getInt(strings[288]);
				s.lastModified = CommonHelper.toLocalDateTime(rs.getTimestamp(strings[79]));
				s.level = rs.getInt(strings[103]);
				s.active = rs.getBoolean(strings[148]);
				s.groupId = rs.getInt(strings[141]);
				s.sequence = rs.getInt(strings[133]);
				sequences.add(s);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (Exception exc) {
			Log.error(strings[222], exc);

		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return sequences;
	}

	/**
	 * Loads order types keyed by ident. After an SQL error the map holds the rows read before it.
	 */
	public BaseConcurHashMap<OrderType> loadOrderTypes() {
		int[] debugFlags = getDebugFlags();
		BaseConcurHashMap<OrderType> OrderTypeList = new BaseConcurHashMap<OrderType>();
		ResultSet rs = null;

		try {
			rs = SQLHelper.orderTypesSQL.selectAll();
			while (rs.next()) {
				OrderType o = new OrderType();
				readRefRow(o, rs);
				o.restaurant_id = rs.getInt(strings[99]);
				OrderTypeList.put(o.ident, o);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return OrderTypeList;
	}

	/**
	 * Stores the result's row and total descriptions and its count in one statement. The two
	 * descriptions are bound twice, at 1–2 and again at 4–5, so the SQL text uses them in two
	 * places. Errors are only logged, and the transaction still ends through commitAndFree.
	 */
	public void saveResult(Result result) {
		PreparedStatement ps = null;
		try {
			writeLocker.writeLock();
			try {
				String sql = SQLHelper.menuSQL.getExtraSQL();
				ps = dbConnect.prepareStatement(sql);
				String t1 = result.stats.describeRows();
				String t2 = result.stats.describeTotals();
				ps.setString(1, t1);
				ps.setString(2, t2);
				ps.setInt(3, result.count);
				ps.setString(4, t1);
				ps.setString(5, t2);
				ps.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[222], exc);
			}
		} finally {
			commitAndFree(ps);
		}
	}

	/**
	 * Обновление адреса, порта, пользователя, пароля и url кассовой группы. Выполняется
	 * в блокировке.
	 * @param obj кассовая группа
	 * @return true, если ошибок не было
	 */
	public boolean updateAddrForCashGroup(CashGroup obj) {
		boolean bSuccess = true;
		PreparedStatement ps = null;
		try {
			writeLocker.writeLock();
			try {
				String sql = SQLHelper.cashGroupsSQL.getAddressUpdateSQL();
				ps = SQLHelper.cashGroupsSQL.getPSfromSQL(sql);
				ps.setString(1, obj.address);
				ps.setInt(2, obj.port);
				ps.setString(3, obj.user);
				ps.setString(4, obj.password);
				ps.setString(5, obj.url);
				// The group's database id is the key. ident, name, protocol and the other columns
				// are left as stored.
				ps.setInt(6, obj.id);
				ps.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[242], exc);
				bSuccess = false;
			}
		} finally {
			bSuccess = commitAndFree(ps) && bSuccess;
		}
		return bSuccess;
	}

	/**
	 * Ends an order session. It runs every batch and then commits once, so the whole session is
	 * saved together or rolled back together. Batches run in a fixed order, with orders before
	 * lines and lines before modifiers. Statements are closed and the lock released in finally
	 * whatever the outcome. Ids drawn from the counters during the session are not handed back on
	 * rollback.
	 */
	public boolean finishUpdateOrder() {
		boolean n = true;
		try {
			orderInsertPS.executeBatch();
			orderUpdatePS.executeBatch();
			orderLineInsertPS.executeBatch();
			orderLineUpdatePS.executeBatch();
			orderModifierInsertPS.executeBatch();
			orderModifierUpdatePS.executeBatch();
			stationTimeInsertPS.executeBatch();
			stationTimeUpdatePS.executeBatch();
			stationTimeDeletePS.executeBatch();
			orderGuidInsertPS.executeBatch();
			orderGuidUpdatePS.executeBatch();
			orderGuidDeletePS.executeBatch();
			orderExtraInsertPS.executeBatch();
			orderExtraUpdatePS.executeBatch();
			orderExtraDeletePS.executeBatch();
			rkStateInsertPS.executeBatch();
			rkStateUpdatePS.executeBatch();
			orderSummaryInsertPS.executeBatch();
			sequenceBatchPS.executeBatch();
			sequenceDeletePS.executeBatch();

			dbConnect.commit();
		} catch (SQLException exc) {
			Log.error(strings[124], exc);
			try {
				dbConnect.rollback();
			} catch (SQLException rollbackExc) {
				Log.error(strings[222], rollbackExc);
			}
			// unlockIfHeld checks ownership first, so the later call in finally does nothing once
			// the lock is no longer held.
			writeLocker.unlockIfHeld();
			n = false;
		} finally {
			closeStatements();
			writeLocker.unlockIfHeld();
		}
		return n;
	}

	/**
	 * Adds a unit to the reference batch, with its cash group id, and assigns a new id first.
	 */
	public boolean updateUnit(Unit unit, boolean isNew) {
		if (isNew) {
			unit.id = unitMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsUnits.getStatement(isNew);
		boolean n = true;
		try {
			statement.setString(1, unit.guid.asGUID());
			statement.setInt(2, unit.ident);
			statement.setInt(3, unit.code);
			statement.setString(4, unit.name);
			statement.setString(5, unit.altName);
			statement.setInt(6, unit.restaurant_id);
			statement.setInt(7, unit.cashgroup_id);
			statement.setInt(8, unit.id);
			statement.addBatch();
			rsUnits.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[205], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Обновление записи ресторана или добавление новой записи.
	 * @param rest ресторан
	 * @param force признак добавления новой записи (принудительно, если id ресторана равен 0)
	 * @return true, если ошибок не было
	 */
	public boolean saveRestaurant(Restaurant rest, boolean force) {
		int[] debugFlags = getDebugFlags();
		if (rest.id == 0) {
			force = true;
		}

		PreparedStatement ps = null;
		boolean committed = false;
		try {
			writeLocker.writeLock();
			try {
				// A forced insert always draws a new id, replacing any id the restaurant had. An
				// id of 0 forces this path even when force was false.
				if (force) {
					rest.id = restMaxID.incrementAndGet();
					ps = SQLHelper.restaurantSQL.getInsertPS();
				} else {
					ps = SQLHelper.restaurantSQL.getUpdatePS();
				}

				if (rest.guid == null) {
					ps.setNull(1, Types.VARCHAR);
					if (debugFlags != null) {
						ps.setString(1, rest.guid.asGUID());
					}
				} else {
					ps.setString(1, rest.guid.asGUID());
				}
				ps.setInt(2, rest.ident);
				ps.setInt(3, rest.code);
				if (rest.name == null) {
					ps.setNull(4, Types.VARCHAR);
					if (debugFlags != null) {
						ps.setString(4, rest.name);
					}
				} else {
					ps.setString(4, rest.name);
				}
				if (rest.altName == null) {
					ps.setNull(5, Types.VARCHAR);
					if (debugFlags != null) {
						ps.setString(5, rest.altName);
					}
				} else {
					ps.setString(5, rest.altName);
				}
				ps.setInt(6, 0);
				ps.setInt(7, rest.id);

				ps.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[47], exc);
				// Returning here still runs finally, which commits or rolls back and unlocks. The
				// method still returns false, whatever the commit result.
				return false;
			}

		} finally {
			// On the normal path, the result is simply whether the commit succeeded.
			committed = commitAndFree(ps);
		}
		return committed;
	}

	/**
	 * Loads tables keyed by ident, with their postponed flag and restaurant id.
	 */
	public BaseConcurHashMap<Table> loadTables() {
		int[] debugFlags = getDebugFlags();
		BaseConcurHashMap<Table> tables = new BaseConcurHashMap<Table>();
		ResultSet rs = null;

		try {
			rs = SQLHelper.tablesSQL.selectAll();
			while (rs.next()) {
				Table t = new Table();
				readRefRow(t, rs);
				t.isPostponed = rs.getBoolean(strings[109]);
				t.restaurant_id = rs.getInt(strings[99]);
				tables.put(t.ident, t);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return tables;
	}

	/**
	 * Runs one fixed statement with auto-commit switched on, so it executes outside an open
	 * transaction, under the write lock. finally always switches auto-commit back off and commits,
	 * even after an error, returning the connection to the manual-commit mode the rest of the
	 * class expects.
	 */
	public void vacuumDatabase() {
		Log.debug(strings[25]);
		Statement statement = null;
		try {
			writeLocker.writeLock();
			try {
				dbConnect.setAutoCommit(true);
				statement = dbConnect.createStatement();
				statement.execute(strings[206]);
				dbConnect.setAutoCommit(false);
			} catch (SQLException exc) {
				Log.error(strings[222], exc);
				// The early return still passes through finally, which restores auto-commit,
				// closes the statement and unlocks.
				return;
			}
			Log.debug(strings[314]);
		} finally {
			try {
				dbConnect.setAutoCommit(false);
				dbConnect.commit();
			} catch (SQLException exc) {
				Log.error(strings[222], exc);
				try {
					dbConnect.rollback();
				} catch (Exception rollbackExc) {
					Log.error(strings[222], rollbackExc);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			writeLocker.unlockIfHeld();
		}
	}

	/**
	 * Sets the name and alternative name of the row identified by paramId, using the menu extra
	 * update SQL, and commits at once. A missing name is bound as NULL. Errors are only logged.
	 */
	public void updateComponent(int paramId, String name, String altName) {
		int[] debugFlags = getDebugFlags();
		PreparedStatement ps = null;
		try {
			writeLocker.writeLock();
			try {
				ps = dbConnect.prepareStatement(SQLHelper.menuSQL.getExtraUpdateSQL());
				if (Objects.isNull(name)) {
					ps.setNull(1, Types.VARCHAR);
					if (debugFlags != null) {
						ps.setString(1, name);
					}
				} else {
					ps.setString(1, name);
				}
				if (Objects.isNull(altName)) {
					ps.setNull(2, Types.VARCHAR);
					if (debugFlags != null) {
						ps.setString(2, altName);
					}
				} else {
					ps.setString(2, altName);
				}
				ps.setInt(3, paramId);
				ps.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[222], exc);
			}
		} finally {
			commitAndFree(ps);
		}
	}

	/**
	 * Executes the fixed schema statements one after another in a single transaction under the
	 * write lock. The first failure rolls back and is rethrown as EAppException carrying the
	 * driver's message. The statement is closed and the lock released in every case.
	 */
	public void createSchema() throws EAppException {
		Statement statement = null;
		try {
			writeLocker.writeLock();
			try {
				statement = dbConnect.createStatement();
				statement.executeUpdate(strings[247]);
				statement.executeUpdate(strings[51]);
				statement.executeUpdate(strings[249]);
				statement.executeUpdate(strings[15]);
				statement.executeUpdate(strings[309]);
				statement.executeUpdate(strings[24]);
				statement.executeUpdate(strings[208]);
				statement.executeUpdate(strings[17]);
				statement.executeUpdate(strings[186]);
				statement.executeUpdate(strings[157]);
				statement.executeUpdate(strings[175]);
				statement.executeUpdate(strings[254]);
				statement.executeUpdate(strings[290]);
				statement.executeUpdate(strings[303]);
				statement.executeUpdate(strings[27]);
				statement.executeUpdate(strings[276]);
				statement.executeUpdate(strings[119]);
				statement.executeUpdate(strings[91]);
				statement.executeUpdate(strings[40]);
				statement.executeUpdate(strings[6]);
				statement.executeUpdate(strings[151]);
				statement.executeUpdate(strings[286]);
				statement.executeUpdate(strings[220]);
				statement.executeUpdate(strings[160]);
				statement.executeUpdate(strings[64]);
				statement.executeUpdate(strings[230]);
				statement.executeUpdate(strings[68]);
				statement.executeUpdate(strings[182]);
				statement.executeUpdate(strings[169]);
				statement.executeUpdate(strings[83]);
				dbConnect.commit();
			} catch (SQLException exc) {
				Log.error(strings[222], exc);
				try {
					dbConnect.rollback();
				} catch (SQLException rollbackExc) {
					Log.error(strings[222], rollbackExc);
				}
				throw new EAppException(AppErrorCodes.ERR_DB_QUERY_EXCEPTION, exc.getMessage());
			}
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			writeLocker.unlockIfHeld();
		}
	}

	/**
	 * Adds a classification to its batch, assigning a new id first. A parent_ident of 0 or below
	 * is stored as NULL, so 0 binds NULL while 7 binds 7. loadClassifications reads NULL back as 0
	 * through getInt.
	 */
	public boolean updateClassification(Classification n, boolean isNew) {
		int[] debugFlags = getDebugFlags();
		if (isNew) {
			n.id = classificationMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsClassification.getStatement(isNew);
		boolean o = true;
		try {
			statement.setString(1, n.guid.asGUID());
			statement.setInt(2, n.ident);
			statement.setInt(3, n.code);
			statement.setString(4, n.name);
			statement.setString(5, n.altName);
			statement.setInt(6, n.restaurant_id);
			if (n.parent_ident > 0) {
				statement.setInt(7, n.parent_ident);
				if (debugFlags != null) {
					statement.setNull(7, Types.INTEGER);
				}
			} else {
				statement.setNull(7, Types.INTEGER);
			}
			statement.setInt(8, n.textColor);
			statement.setInt(9, n.bkgColor);
			statement.setInt(10, n.id);
			statement.addBatch();
			rsClassification.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[23], exc);
			o = false;
		}
		return o;
	}

	/**
	 * Adds a table to the reference batch, assigning a new id first.
	 */
	public boolean updateTable(Table table, boolean isNew) {
		if (isNew) {
			table.id = tableMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsTable.getStatement(isNew);
		boolean n = true;
		try {
			statement.setString(1, table.guid.asGUID());
			statement.setInt(2, table.ident);
			statement.setInt(3, table.code);
			statement.setString(4, table.name);
			statement.setString(5, table.altName);
			statement.setBoolean(6, table.isPostponed);
			statement.setInt(7, table.restaurant_id);
			statement.setInt(8, table.id);
			statement.addBatch();
			rsTable.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[163], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Closes the twenty statements that startUpdateOrder prepares. closeQuietly skips nulls, so
	 * this also works after a prepare failed midway. The fields still point at closed statements
	 * afterwards, so the batch methods fail until the next session starts.
	 */
	private void closeStatements() {
		closeQuietly(orderInsertPS);
		closeQuietly(orderUpdatePS);
		closeQuietly(orderLineInsertPS);
		closeQuietly(orderLineUpdatePS);
		closeQuietly(orderModifierInsertPS);
		closeQuietly(orderModifierUpdatePS);
		closeQuietly(stationTimeInsertPS);
		closeQuietly(stationTimeUpdatePS);
		closeQuietly(stationTimeDeletePS);
		closeQuietly(orderGuidInsertPS);
		closeQuietly(orderGuidUpdatePS);
		closeQuietly(orderGuidDeletePS);
		closeQuietly(orderExtraInsertPS);
		closeQuietly(orderExtraUpdatePS);
		closeQuietly(orderExtraDeletePS);
		closeQuietly(rkStateInsertPS);
		closeQuietly(rkStateUpdatePS);
		closeQuietly(orderSummaryInsertPS);
		closeQuietly(sequenceBatchPS);
		closeQuietly(sequenceDeletePS);
	}

	/**
	 * Returns the integer in the first column of the first row for the given key. It returns 0
	 * when there is no row or the query fails, and loadMaxIds treats that 0 as an empty table.
	 */
	public int queryIntByCode(String key) {
		Statement statement = null;
		ResultSet rs = null;
		try {
			statement = dbConnect.createStatement();
			rs = statement.executeQuery(strings[295] + key + "");
			while (rs.next()) {
				return rs.getInt(1);
			}
			return 0;
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return 0;
	}

	/**
	 * Stores an integer setting as its decimal text, so 42 is written as "42". It uses its own SQL
	 * text, separate from the two string-based setters.
	 */
	public void setParameter(String key, int value) {
		Statement statement = null;
		try {
			writeLocker.writeLock();
			try {
				String sql = strings[125];
				statement = dbConnect.prepareStatement(sql);
				((PreparedStatement)statement).setString(1, key);
				((PreparedStatement)statement).setString(2, String.valueOf(value));
				((PreparedStatement)statement).executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[217], exc);
			}
		} finally {
			commitAndFree(((PreparedStatement)statement));
		}
	}

	/**
	 * Loads printer purposes keyed by ident. It catches any exception, not only SQL errors, so a
	 * bad row ends the load with the entries read so far.
	 */
	public PrintersMap loadPrinters() {
		int[] debugFlags = getDebugFlags();
		PrintersMap printerPurps = new PrintersMap();
		ResultSet rs = null;
		try {
			rs = SQLHelper.printerPurposesSQL.selectAll();

			while (rs.next()) {
				PrinterPurpose p = new PrinterPurpose();
				p.id = rs.getInt(strings[152]);
				p.ident = rs.getInt(strings[117]);
				p.itemIdent = rs.getInt(strings[282]);
				p.guid = new ApiGUID(rs.getString(strings[215]));
				p.name = rs.getString(strings[107]);
				p.altName = rs.getString(strings[77]);
				printerPurps.put(p.ident, p);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (Exception exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}

		return printerPurps;
	}

	/**
	 * Parses the first row with formatter, the pattern that the date-time setParameter writes
	 * with. It returns null when there is no row or the query fails. A parse failure is not an
	 * SQLException, so it propagates to the caller.
	 */
	public LocalDateTime readDateTimeSetting(String name) {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConnect.createStatement();
			rs = stmt.executeQuery(strings[166] + name + strings[55]);
			while (rs.next()) {
				LocalDateTime n = LocalDateTime.parse(rs.getString(1), formatter);
				return n;
			}
			return null;
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return null;
	}

	/**
	 * Reads only the first restaurant row. With no rows, the freshly constructed Restaurant is
	 * returned unfilled.
	 */
	public Restaurant loadRestaurant() {
		Restaurant rest = new Restaurant();
		ResultSet rs = null;

		try {
			rs = SQLHelper.restaurantSQL.selectAll();
			if (!rs.next()) {
				return rest;
			}
			readRefRow(rest, rs);
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return rest;
	}

	/**
	 * Загрузка сохранённых состояний RKCachedState.
	 * @return состояния по ключу
	 */
	ConcurrentHashMap<Integer, RKCachedState> loadRkStates() {
		int[] debugFlags = getDebugFlags();
		ConcurrentHashMap<Integer, RKCachedState> rkDictionary = new ConcurrentHashMap<>();
		ResultSet rs = null;
		try {
			rs = SQLHelper.rkStatesSQL.selectAll();
			while (rs.next()) {
				RKCachedState t = new RKCachedState();
				// Entries are keyed by cashServerStatus, which saveRkState binds as parameter 1.
				t.cashServerStatus = rs.getInt(strings[152]);
				t.name = rs.getString(strings[215]);
				t.index = rs.getInt(strings[75]);
				t.revision = rs.getInt(strings[210]);
				t.guid = rs.getString(strings[271]);
				t.cashServer = rs.getInt(strings[236]);
				t.employeeId = rs.getInt(strings[253]);
				// The timestamp is not stored, so every loaded state starts with null.
				t.timestamp = null;
				rkDictionary.put(t.cashServerStatus, t);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return rkDictionary;
	}

	/**
	 * Добавление записи OrderExtra в batch вставки или обновления
	 * @param tag запись
	 * @param orderId заказ
	 * @param lineId строка заказа
	 * @param isNew признак добавления записи
	 */
	public boolean saveOrderExtra(core.models.OrderExtra tag, int orderId, int lineId, boolean isNew) {
		int[] debugFlags = getDebugFlags();
		boolean n = true;
		PreparedStatement statement;

		if (isNew) {
			statement = orderExtraInsertPS;
			// A new extra draws its id from orderExtraMaxID. A lineId of 0 marks an order-level
			// extra, which loadOrders puts into the order's payments.
			tag.id = orderExtraMaxID.incrementAndGet();
		} else {
			statement = orderExtraUpdatePS;
		}

		try {
			statement.setInt(1, orderId);
			statement.setInt(2, lineId);
			statement.setInt(3, tag.code);
			if (tag.lineGuid == null) {
				statement.setNull(4, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(4, tag.lineGuid.asGUID());
				}
			} else {
				statement.setString(4, tag.lineGuid.asGUID());
			}
			if (tag.sessionGuid == null) {
				statement.setNull(5, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(5, tag.sessionGuid.asGUID());
				}
			} else {
				statement.setString(5, tag.sessionGuid.asGUID());
			}
			if (tag.itemGuid == null) {
				statement.setNull(6, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(6, tag.itemGuid.asGUID());
				}
			} else {
				statement.setString(6, tag.itemGuid.asGUID());
			}
			statement.setInt(7, tag.flags);
			statement.setInt(8, tag.kind);
			statement.setInt(9, tag.amount);
			if (tag.updatedAt == null) {
				statement.setNull(10, Types.TIMESTAMP);
				if (debugFlags != null) {
					statement.setTimestamp(10, CommonHelper.toTimestamp(tag.updatedAt));
				}
			} else {
				statement.setTimestamp(10, CommonHelper.toTimestamp(tag.updatedAt));
			}
			statement.setInt(11, tag.id);
			statement.addBatch();
		} catch (SQLException exc) {
			Log.error(strings[73], exc);
			n = false;
			exc.printStackTrace();
		}
		return n;
	}

	/**
	 * Ends a single-statement write. It commits everything pending on the connection, rolls back
	 * if the commit fails, closes the statement (null is allowed) and releases the write lock. It
	 * returns whether the commit succeeded, and callers AND that with their own flag. A commit
	 * error is not logged, only a failed rollback.
	 */
	public boolean commitAndFree(PreparedStatement statement) {
		boolean committed = true;
		try {
			dbConnect.commit();
		} catch (SQLException ignore) {
			committed = false;
			try {
				dbConnect.rollback();
			} catch (Exception exc) {
				Log.error(strings[222], exc);
			}
		}
		closeQuietly(statement);
		writeLocker.unlockIfHeld();
		return committed;
	}

	/**
	 * Returns the version from the first row, or 0 when there is no row or the query fails. A
	 * failure whose message contains one fixed text, compared ignoring case, is logged only at
	 * debug level. Any other failure is logged as an error. Either way the constructor receives 0.
	 */
	private int readDbVersion() {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConnect.createStatement();
			rs = stmt.executeQuery(strings[234]);
			while (rs.next()) {
				return rs.getInt(strings[76]);
			}
			return 0;
		} catch (SQLException exc) {
			String eMessage = exc.getMessage();
			if (eMessage != null
			    && eMessage.toUpperCase().contains(strings[256].toUpperCase())) {
				Log.debug(strings[310]);
			} else {
				Log.error(strings[222], exc);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return 0;
	}

	/**
	 * Adds a course to its batch, assigning a new id first. The five flags are written with
	 * setBoolean, and loadOrderCourses reads them back by comparing the integer to 1.
	 */
	public boolean updateOrderCourse(OrderCourse courseParam, boolean isNew) {
		if (isNew) {
			courseParam.id = orderCourseMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsOrderCourse.getStatement(isNew);
		boolean bSuccess = true;
		try {
			statement.setString(1, courseParam.guid.asGUID());
			statement.setInt(2, courseParam.ident);
			statement.setInt(3, courseParam.code);
			statement.setString(4, courseParam.name);
			statement.setString(5, courseParam.altName);
			statement.setInt(6, courseParam.minutesToNext);
			statement.setInt(7, courseParam.sortNum);
			statement.setInt(8, courseParam.timeShiftSeconds);
			statement.setBoolean(9, courseParam.isDelayCooking);
			statement.setBoolean(10, courseParam.isAllowTimes);
			statement.setBoolean(11, courseParam.isInputName);
			statement.setBoolean(12, courseParam.isManually);
			statement.setBoolean(13, courseParam.isDraft);
			statement.setInt(14, courseParam.restaurant_id);
			statement.setInt(15, courseParam.id);
			statement.addBatch();
			rsOrderCourse.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[130], exc);
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Loads stations keyed by s.guid, which this method does not read from a column. Only id and
	 * name have plain columns. The rest is decrypted with CryptHelper and parsed by loadFromJson,
	 * matching the encrypted toJson2 text that saveStation writes. A station that fails to decrypt
	 * or parse is logged and skipped.
	 */
	public ConcurrentHashMap<ApiGUID, Station> loadStations() {
		int[] debugFlags = getDebugFlags();
		ConcurrentHashMap<ApiGUID, Station> stations = new ConcurrentHashMap<>();
		ResultSet rs = null;
		try {
			rs = SQLHelper.stationsSQL.selectAll();
			while (rs.next()) {
				Station s = new Station();
				s.id = rs.getInt(strings[152]);
				s.name = rs.getString(strings[93]);
				try {
					CryptHelper crypt = CryptHelper.getInstance();
					String decStr = crypt.decrypt(rs.getString(strings[132]));
					s.loadFromJson(decStr);
				} catch (Exception crExc) {
					Log.error(strings[222], crExc);
					if (debugFlags == null) {
						continue;
					}
				}
				s.isDroped = (rs.getString(strings[313]) != null);
				stations.put(s.guid, s);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return stations;
	}

	/**
	 * Loads cash groups keyed by ident. The protocol ordinal maps back through
	 * CashGroupProtocol.values(), so reordering that enum changes the meaning of rows already
	 * stored.
	 */
	public CashGroups loadCashGroups() {
		int[] debugFlags = getDebugFlags();
		CashGroups cashGroups = new CashGroups();
		ResultSet rs = null;

		try {
			rs = SQLHelper.cashGroupsSQL.selectAll();

			while (rs.next()) {
				CashGroup cg = new CashGroup();
				readRefRow(cg, rs);
				cg.restaurant_id = rs.getInt(strings[99]);
				cg.last_use = rs.getInt(strings[90]);
				cg.address = rs.getString(strings[240]);
				cg.port = rs.getInt(strings[284]);
				cg.user = rs.getString(strings[293]);
				cg.password = rs.getString(strings[162]);
				cg.shiftNum.set(rs.getInt(strings[30]));
				cg.protocol = CashGroupProtocol.values()[rs.getInt(strings[78])];
				cg.url = rs.getString(strings[263]);
				cashGroups.put(cg.ident, cg);

				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return cashGroups;
	}

	/**
	 * Loads roles keyed by ident, with their restaurant id.
	 */
	public BaseConcurHashMap<Role> loadRoles() {
		int[] debugFlags = getDebugFlags();
		BaseConcurHashMap<Role> roles = new BaseConcurHashMap<Role>();
		ResultSet rs = null;
		try {
			rs = SQLHelper.rolesSQL.selectAll();
			while (rs.next()) {
				Role n = new Role();
				readRefRow(n, rs);
				n.restaurant_id = rs.getInt(strings[99]);
				roles.put(n.ident, n);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return roles;
	}

	/**
	 * Loads tracking records into a list in query order. It catches any exception, so the list
	 * holds the records read until the failure.
	 */
	public UnitList loadTimeRecords() {
		int[] debugFlags = getDebugFlags();
		UnitList recordList = new UnitList();
		ResultSet rs = null;

		try {
			rs = SQLHelper.timeRecordsSQL.selectAll();
			while (rs.next()) {
				TrackingRecord record = new TrackingRecord();
				record.serial = rs.getInt(strings[152]);
				record.reference = rs.getString(strings[140]);
				record.updatedAt = CommonHelper.toLocalDateTimeOr(rs.getTimestamp(strings[252]), null);
				record.code = rs.getString(strings[131]);
				record.createdAt = CommonHelper.toLocalDateTimeOr(rs.getTimestamp(strings[66]), null);
				record.description = rs.getString(strings[239]);
				record.shippedAt = CommonHelper.toLocalDateTimeOr(rs.getTimestamp(strings[241]), null);
				record.closedAt = CommonHelper.toLocalDateTime(rs.getTimestamp(strings[259]));
				recordList.add(record);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (Exception exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return recordList;
	}

	/**
	 * Удаление записи связи
	 * @param link связь
	 * @return true, если ошибок не было
	 */
	public boolean deleteOrderLink(OrderLink link) {
		PreparedStatement statement = null;
		boolean n = true;
		try {
			writeLocker.writeLock();
			try {
				// Executes and commits at once under the write lock, rather than going through a
				// batch. The link's database id is the key.
				statement = SQLHelper.orderLinksSQL.getPSfromSQL(SQLHelper.orderLinksSQL.getDeleteSQL());
				statement.setInt(1, link.id);
				statement.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[95], exc);
				n = false;
			}
		} finally {
			n = commitAndFree(statement) && n;
		}
		return n;
	}

	/**
	 * Returns the first row's text for the name, or null when there is no row or the query fails.
	 * A stored NULL therefore looks the same as a missing setting.
	 */
	public String readStringSetting(String name) {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConnect.createStatement();
			rs = stmt.executeQuery(strings[302] + name + strings[255]);
			while (rs.next()) {
				String n = rs.getString(1);
				return n;
			}
			return null;
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return null;
	}

	/**
	 * Adds a station portion to the session batch. Unlike the other savers it draws no id, so a
	 * new portion must already carry its serial, which is bound as parameter 7.
	 */
	public boolean saveOrderLineStation(TimestampedRef portion, int lineId, boolean isNew) {
		int[] debugFlags = getDebugFlags();
		boolean n = true;
		PreparedStatement statement;

		if (isNew) {
			statement = stationTimeInsertPS;
		} else {
			statement = stationTimeUpdatePS;
		}

		try {
			statement.setInt(1, lineId);
			statement.setInt(2, portion.kind);
			statement.setInt(3, portion.count);
			if (portion.guid == null) {
				statement.setNull(4, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(4, portion.guid.asGUID());
				}
			} else {
				statement.setString(4, portion.guid.asGUID());
			}
			statement.setInt(5, portion.statusFlags);
			statement.setTimestamp(6, CommonHelper.toTimestamp(portion.createdAt));
			statement.setInt(7, portion.serial);
			statement.addBatch();
		} catch (SQLException exc) {
			Log.error(strings[211], exc);
			n = false;
			exc.printStackTrace();
		}
		return n;
	}

	/**
	 * Inserts one link immediately. An id of 0 is replaced with the next transitionMaxID value,
	 * and any other id is kept, so a link loaded with id 15 is inserted again as 15.
	 */
	public boolean insertOrderLink(OrderLink link) {
		PreparedStatement statement = null;
		boolean n = true;

		try {
			writeLocker.writeLock();
			try {
				if (link.id == 0) {
					link.id = transitionMaxID.incrementAndGet();
				}
				statement = SQLHelper.orderLinksSQL.getInsertPS();
				statement.setInt(1, link.orderId);
				statement.setInt(2, link.stationId);
				statement.setString(3, link.key.guid.asGUID());
				statement.setString(4, link.guid.asGUID());
				statement.setString(5, link.parentGuid.asGUID());
				statement.setInt(6, link.quantity);
				statement.setInt(7, link.operation);
				statement.setInt(8, link.id);
				statement.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[178], exc);
				n = false;
			}
		} finally {
			n = commitAndFree(statement) && n;
		}
		return n;
	}

	/**
	 * Удаление всех данных ресторана
	 * @param restaurant_id идентификатор ресторана
	 * @throws EAppException при ошибке запроса
	 */
	public void deleteRestaurantData(int restaurant_id) throws EAppException {
		int[] debugFlags = getDebugFlags();
		// r_id is a fixed prefix plus the restaurant id, used by two statements. The other
		// statements append the id directly or format it into their SQL.
		String r_id = strings[67] + restaurant_id + "";

		PreparedStatement n = null, o = null, p = null, q = null, r = null,
			s = null, t = null, u = null, v = null, x = null, y = null;
		try {
			writeLocker.writeLock();
			try {
				s = dbConnect.prepareStatement(strings[267] + restaurant_id);
				t = dbConnect.prepareStatement(strings[226] + restaurant_id);
				u = dbConnect.prepareStatement(String.format(strings[197], restaurant_id));
				v = dbConnect.prepareStatement(strings[42] + restaurant_id);
				x = dbConnect.prepareStatement(strings[279] + restaurant_id);

				n = dbConnect.prepareStatement(strings[0] + r_id);
				o = dbConnect.prepareStatement(strings[216] + r_id);
				p = dbConnect.prepareStatement(strings[12] + restaurant_id);
				q = dbConnect.prepareStatement(strings[261] + restaurant_id);
				r = dbConnect.prepareStatement(strings[13] + restaurant_id + "");
				y = dbConnect.prepareStatement(strings[180] + restaurant_id);

				// Each of the eleven statements gets one batch entry. The batches then run in a
				// fixed order that differs from the order they were added, and a single commit
				// ends the transaction. Any failure rolls everything back and is rethrown.
				s.addBatch();
				t.addBatch();
				u.addBatch();
				r.addBatch();
				q.addBatch();
				p.addBatch();
				o.addBatch();
				n.addBatch();
				x.addBatch();
				v.addBatch();
				y.addBatch();

				s.executeBatch();
				t.executeBatch();
				u.executeBatch();
				r.executeBatch();
				n.executeBatch();
				o.executeBatch();
				x.executeBatch();
				v.executeBatch();
				p.executeBatch();
				q.executeBatch();
				y.executeBatch();
				dbConnect.commit();
			} catch (SQLException exc) {
				Log.error(strings[222], exc);
				try {
					dbConnect.rollback();
				} catch (SQLException rollbackExc) {
					Log.error(strings[222], rollbackExc);
				}
				throw new EAppException(AppErrorCodes.ERR_DB_QUERY_EXCEPTION, exc.getMessage());
			}
		} finally {
			closeQuietly(s);
			closeQuietly(t);
			closeQuietly(u);
			closeQuietly(v);
			closeQuietly(x);
			closeQuietly(n);
			closeQuietly(o);
			closeQuietly(p);
			closeQuietly(q);
			closeQuietly(r);
			closeQuietly(y);

			writeLocker.unlockIfHeld();
		}
		if (SQLQuery.isDebugEnabled()) {
			setDebugFlags(new int[1]);
		}
	}

	/**
	 * Загрузка последовательностей номеров заказов в список.
	 * @param list список последовательностей
	 */
	public void loadSequenceList(OrderSequenceList list) {
		if (list == null) {
			return;
		}

		// The query follows the list's table. Streams and session streams have their own queries,
		// and any other table uses the package query.
		SQLQuery sqlQuery = SQLHelper.seqByPackageSQL;

		if (list.getSeqOrderTable() == OrderNumGen.SeqOrderTables.seq_Streams) {
			sqlQuery = SQLHelper.seqByStreamSQL;
		} else if (list.getSeqOrderTable() == OrderNumGen.SeqOrderTables.seq_SessionStreams) {
			sqlQuery = SQLHelper.seqBySessionStreamSQL;
		}

		try (ResultSet rs = sqlQuery.selectAll()) {
			while (rs.next()) {
				OrderSequence seq = new OrderSequence();
				// Each value is read only when hasColumn finds its label, because the three
				// sequence tables have different columns. Fields that are not found keep their
				// OrderSequence defaults.
				if (hasColumn(rs, strings[152])) {
					seq.id = rs.getInt(strings[152]);
				}
				if (hasColumn(rs, strings[235])) {
					seq.orderId = rs.getInt(strings[237]);
				}
				if (hasColumn(rs, strings[137])) {
					seq.streamId = rs.getInt(strings[312]);
				}
				if (hasColumn(rs, strings[215])) {
					seq.guid = new ApiGUID(rs.getString(strings[215]));
				}
				list.put(seq.id, seq);
			}
		} catch (Exception e) {
			Log.error(strings[222], e);
		}
	}

	/**
	 * Changes only the ident of the group with this database id and commits at once.
	 */
	public boolean updateIdentForCashGroup(CashGroup o) {
		PreparedStatement ps = null;
		boolean n = true;
		try {
			writeLocker.writeLock();
			try {
				String sql = SQLHelper.cashGroupsSQL.getExtraUpdateSQL();
				ps = SQLHelper.cashGroupsSQL.getPSfromSQL(sql);
				ps.setInt(1, o.ident);
				ps.setInt(2, o.id);
				ps.executeUpdate();
			} catch (SQLException e) {
				Log.error(strings[149], e);
				n = false;
			}
		} finally {
			n = commitAndFree(ps) && n;
		}
		return n;
	}

	/**
	 * Adds the state to the insert batch of the order session. There is no update branch, so every
	 * call uses the insert statement.
	 */
	public boolean saveRkState(RKCachedState state) {
		boolean n = true;
		PreparedStatement statement = rkStateInsertPS;
		try {
			statement.setInt(1, state.cashServerStatus);
			statement.setString(2, state.name);
			statement.setInt(3, state.index);
			statement.setInt(4, state.revision);
			statement.setString(5, state.guid);
			statement.setInt(6, state.cashServer);
			statement.setInt(7, state.employeeId);
			statement.addBatch();
		} catch (SQLException exc) {
			Log.error(strings[136], exc);
			n = false;
		}

		return n;
	}

	/**
	 * Чтение значения счетчика.
	 * @return значение счетчика либо 0, если значение не найдено.
	 */
	private int readSequenceValue() {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConnect.createStatement();
			rs = stmt.executeQuery(strings[60]);
			while (rs.next()) {
				return rs.getInt(1);
			}
			return 0;
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return 0;
	}

	/**
	 * Loads units keyed by ident, with their restaurant and cash group ids.
	 */
	public UnitsMap loadUnits() {
		int[] debugFlags = getDebugFlags();
		UnitsMap units = new UnitsMap();
		ResultSet rs = null;
		try {
			rs = SQLHelper.unitsSQL.selectAll();
			while (rs.next()) {
				Unit n = new Unit();
				readRefRow(n, rs);
				n.restaurant_id = rs.getInt(strings[99]);
				n.cashgroup_id = rs.getInt(strings[41]);
				units.put(n.ident, n);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return units;
	}

	/**
	 * Deletes the menu rows whose ids getDeleteByIdsSQL puts into the SQL text, then commits.
	 * Errors are only logged.
	 */
	public void deleteMenuByIds(int[] ids) {
		PreparedStatement ps = null;
		try {
			writeLocker.writeLock();
			try {
				ps = dbConnect.prepareStatement(SQLHelper.menuSQL.getDeleteByIdsSQL(ids));
				ps.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[222], exc);
			}
		} finally {
			commitAndFree(ps);
		}
	}

	/**
	 * Adds an order category to its batch, assigning a new id first.
	 */
	public boolean updateOrderCategory(OrderCategory category, boolean isNew) {
		if (isNew) {
			category.id = orderCategoryMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsOrderCategory.getStatement(isNew);
		boolean n = true;
		try {
			statement.setString(1, category.guid.asGUID());
			statement.setInt(2, category.ident);
			statement.setInt(3, category.code);
			statement.setString(4, category.name);
			statement.setString(5, category.altName);
			statement.setInt(6, category.restaurant_id);
			statement.setInt(7, category.id);
			statement.addBatch();
			rsOrderCategory.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[268], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Binds the date-time, or SQL NULL when it is null. With the flags unset, it returns right
	 * after binding NULL.
	 */
	private void bindTimestamp(PreparedStatement statement, int ordinal,
		LocalDateTime datetime) throws SQLException {
		int[] debugFlags = getDebugFlags();

		boolean condition = (datetime == null);
		if (condition) {
			statement.setNull(ordinal, Types.TIMESTAMP);
			if (debugFlags == null) {
				return;
			}
		}

		statement.setTimestamp(ordinal, CommonHelper.toTimestamp(datetime));
	}

	/**
	 * Binds a drop mark to the cash group delete SQL: the current time plus References.timeOffset
	 * seconds when isDropped is set, otherwise NULL. The group's id is the key, and the change is
	 * committed at once.
	 */
	public boolean deleteCashGroup(CashGroup obj) {
		int[] debugFlags = getDebugFlags();
		boolean bSuccess = true;
		PreparedStatement ps = null;
		try {
			writeLocker.writeLock();
			try {
				ps = SQLHelper.cashGroupsSQL.getPSfromSQL(SQLHelper.cashGroupsSQL.getDeleteSQL());

				if (obj.isDropped) {
					ps.setTimestamp(1, CommonHelper.toTimestamp(
                        References.getCurrentDateTime().plusSeconds(References.timeOffset)));
					if (debugFlags != null) {
						ps.setNull(1, Types.INTEGER);
					}
				} else {
					ps.setNull(1, Types.INTEGER);
				}
				ps.setInt(2, obj.id);
				ps.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[242], exc);
				bSuccess = false;
			}
		} finally {
			bSuccess = commitAndFree(ps) && bSuccess;
		}
		return bSuccess;
	}

	/**
	 * Adds an employee to its batch, assigning a new id first. passData and the role ident are
	 * stored as given.
	 */
	public boolean updateEmployee(Employee employee, boolean isNew) {
		if (isNew) {
			employee.id = employeeMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsEmployee.getStatement(isNew);
		boolean n = true;
		try {
			statement.setString(1, employee.guid.asGUID());
			statement.setInt(2, employee.ident);
			statement.setInt(3, employee.code);
			statement.setString(4, employee.name);
			statement.setString(5, employee.altName);
			statement.setInt(6, employee.role_ident);
			statement.setString(7, employee.passData);
			statement.setBoolean(8, employee.kitchenEmployee);
			statement.setInt(9, employee.id);
			statement.addBatch();
			rsEmployee.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[291], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Adds an order type to its batch, assigning a new id first.
	 */
	public boolean updateOrderType(OrderType type, boolean isNew) {
		if (isNew) {
			type.id = orderTypeMaxID.incrementAndGet();
		}
		PreparedStatement statement = rsOrderType.getStatement(isNew);
		boolean n = true;

		try {
			statement.setString(1, type.guid.asGUID());
			statement.setInt(2, type.ident);
			statement.setInt(3, type.code);
			statement.setString(4, type.name);
			statement.setString(5, type.altName);
			statement.setInt(6, type.restaurant_id);
			statement.setInt(7, type.id);
			statement.addBatch();
			rsOrderType.onBatchAdded(isNew);
		} catch (SQLException exc) {
			Log.error(strings[102], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Adds a line modifier to the session batch, linked to its line by orderLineId. An empty
	 * openName is stored as NULL, just like a missing one, so "" comes back from loadOrders as
	 * null.
	 */
	public boolean updateOrderModifier(int orderLineId, OrderModifier modifier, boolean isNew) {
		int[] debugFlags = getDebugFlags();
		boolean n = true;
		PreparedStatement statement;
		if (isNew) {
			statement = orderModifierInsertPS;
			modifier.id = orderModifierMaxID.incrementAndGet();
		} else {
			statement = orderModifierUpdatePS;
		}
		try {
			statement.setInt(1, orderLineId);
			statement.setInt(2, modifier.ident);
			statement.setString(3, modifier.guid.asGUID());
			if (modifier.openName == null
			    || modifier.openName.equals("")) {
				statement.setNull(4, Types.VARCHAR);
				if (debugFlags != null) {
					statement.setString(4, modifier.openName);
				}
			} else {
				statement.setString(4, modifier.openName);
			}
			statement.setInt(5, modifier.quantity);
			statement.setInt(6, modifier.minQuantity);
			statement.setInt(7, modifier.baseQuantity);
			statement.setInt(8, modifier.totalQuantity);
			statement.setBoolean(9, modifier.isSaved);
			statement.setBoolean(10, modifier.isDefault);
			statement.setInt(11, modifier.revision);
			statement.setInt(12, modifier.id);
			statement.addBatch();
		} catch (SQLException exc) {
			Log.error(strings[124], exc);
			n = false;
		}
		return n;
	}

	/**
	 * Writes only last_use for the group's id and commits immediately, leaving the rest of the row
	 * unchanged.
	 */
	public boolean updateCashGroupLastUse(CashGroup o) {
		PreparedStatement ps = null;
		boolean n = true;
		try {
			writeLocker.writeLock();
			try {
				String sql = SQLHelper.cashGroupsSQL.getExtraSQL();
				ps = SQLHelper.cashGroupsSQL.getPSfromSQL(sql);
				ps.setLong(1, o.last_use);
				ps.setInt(2, o.id);
				ps.executeUpdate();
			} catch (SQLException e) {
				Log.error(strings[242], e);
				n = false;
			}
		} finally {
			n = commitAndFree(ps) && n;
		}
		return n;
	}

	/**
	 * Добавление в batch удаления строки последовательности
	 * @param id PK
	 */
	public boolean deleteOrderStream(int id) {
		// Only queues the delete in sequenceDeletePS. It runs when finishUpdateOrder executes the
		// batches.
		return addDeleteBatch(id, sequenceDeletePS, strings[181]);
	}

	/**
	 * Определение наличия поля в выборке
	 * @param rs ResultSet
	 * @param column Имя поля
	 * @return true, если поле есть
	 */
	private boolean hasColumn(ResultSet rs, String column) { boolean n = false; try {
			// findColumn throws for an unknown label, so the exception means the column is absent
			// and is ignored. A found column always has an index of 1 or more.
			if (rs.findColumn(column) > 0) { n = true;
			} } catch (SQLException e) {
		}
		return n;
	}

	/**
	 * Удаление записи по ключу
	 * @param index Ключ
	 * @return true, если ошибок не было
	 */
	public boolean deleteRkState(int index) {
		PreparedStatement ps = null;
		boolean bSuccess = true;
		try {
			writeLocker.writeLock();
			try {
				// Executes immediately instead of through the session batch, so it can run outside
				// startUpdateOrder.
				ps = SQLHelper.rkStatesSQL.getDeletePS();
				ps.setInt(1, index);
				ps.executeUpdate();
			} catch (SQLException exc) {
				Log.error(strings[37], exc);
				bSuccess = false;
			}
		} finally {
			bSuccess = commitAndFree(ps) && bSuccess;
		}
		return bSuccess;
	}

	/**
	 * Loads order categories keyed by ident, with their restaurant id.
	 */
	public BaseConcurHashMap<OrderCategory> loadOrderCategories() {
		int[] debugFlags = getDebugFlags();
		BaseConcurHashMap<OrderCategory> categories = new BaseConcurHashMap<OrderCategory>();
		ResultSet rs = null;
		try {
			rs = SQLHelper.orderCategoriesSQL.selectAll();
			while (rs.next()) {
				OrderCategory o = new OrderCategory();
				readRefRow(o, rs);
				o.restaurant_id = rs.getInt(strings[99]);
				categories.put(o.ident, o);
				if (debugFlags != null) {
					break;
				}
			}
		} catch (SQLException exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return categories;
	}

	/**
	 * Builds the full menu tree. Expanded rows, and rows whose parent position is not yet present,
	 * become top-level entries. Other rows go under the parent found by position. Unlike
	 * loadMenuTreeFiltered, it reads selected instead of display texts and does not prune
	 * anything.
	 */
	public CategoryList loadMenuTree(int[] filteredItemIds) {
		int[] debugFlags = getDebugFlags();
		CategoryList items = new CategoryList();
		ResultSet rs = null;

		try {
			MenuSQL qtables = SQLHelper.menuSQL;
			PreparedStatement statement = qtables.getPSfromSQL(qtables.getTreeSQL(filteredItemIds));
			rs = statement.executeQuery();

			while (rs.next()) {
				Category category = new Category();
				category.position = rs.getInt(strings[117]);
				category.categoryId = rs.getInt(strings[45]);
				category.description = rs.getString(strings[107]);
				category.expanded = rs.getBoolean(strings[146]);
				category.selected = rs.getBoolean(strings[194]);

				if (!category.expanded) {
					Category parent = items.findByPosition(category.categoryId);
					if (parent != null) {
						parent.items.add(category);
						if (debugFlags != null) {
							items.add(category);
						}
					} else {
						items.add(category);
					}
				} else {
					items.add(category);
				}

				if (debugFlags != null) {
					break;
				}
			}
		} catch (Exception exc) {
			Log.error(strings[222], exc);
		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception closeExc) {
					Log.error(strings[222], closeExc);
				}
			}
		}
		return items;
	}

	/**
	 * Добавление в batch операции удаления строки.
	 * @param ident PK базы.
	 * @param ps Подготовленная команда на удаление.
	 * @return Признак ошибки: true, если ошибок нет.
	 */
	private boolean addDeleteBatch(int ident, PreparedStatement ps, String paramName) {
		boolean ret = true;

		try {
			// Binds the key as parameter 1 and queues it. paramName is used only as the log
			// message when that fails.
			ps.setInt(1, ident);
			ps.addBatch();
		} catch (SQLException ex) {
			Log.error(paramName, ex);
			ret = false;
		}

		return ret;
	}

	/**
	 * Inserts or updates a station immediately, assigning a new id when it is new. Everything
	 * except name and id is stored as encrypted JSON built by toJson2, the form that loadStations
	 * decrypts and parses.
	 */
	public boolean saveStation(Station obj, boolean isNew) {
		PreparedStatement ps = null;
		boolean n = true;
		try {
			writeLocker.writeLock();
			try {
				if (isNew) {
					ps = SQLHelper.stationsSQL.getInsertPS();
					obj.id = stationMaxID.incrementAndGet();
				} else {
					ps = SQLHelper.stationsSQL.getUpdatePS();
				}
				ps.setString(1, obj.name);
				ps.setString(2, CryptHelper.getInstance().encryptString(obj.toJson2()));
				ps.setInt(3, obj.id);
				ps.executeUpdate();
			} catch (SQLException e) {
				Log.error(strings[50], e);
				n = false;
			}
		} finally {
			n = commitAndFree(ps) && n;
		}
		return n;
	}

	/**
	 * Closes a statement while tolerating null. A close error is logged, not thrown, so closing
	 * the remaining statements continues.
	 */
	private void closeQuietly(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (Exception closeExc) {
				Log.error(strings[222], closeExc);
			}
		}
	}

	/**
	 * Gives callers the same lock instance that the write methods here use.
	 */
	public WriteLocker getWriteLocker() {
		return writeLocker;
	}

	/**
	 * String counterpart of bindTimestamp, used here for the cash group url.
	 */
	private void bindNullableString(PreparedStatement statement, int ordinal,
		String value) throws SQLException {
		int[] debugFlags = getDebugFlags();

		if (value == null) {
			statement.setNull(ordinal, Types.VARCHAR);
			if (debugFlags == null) {
				return;
			}
		}

		statement.setString(ordinal, value);
	}

	/**
	 * Добавление в batch удаления строки станций строки заказа.
	 * @param index PK строки
	 * @return Признак ошибки, true - ошибок не было
	 */
	public boolean deleteOrderLineStation(int index) {
		// Queued in stationTimeDeletePS and executed by finishUpdateOrder, after the station
		// inserts and updates of the same session.
		return addDeleteBatch(index, stationTimeDeletePS, strings[232]);
	}

	/**
	 * Thin wrapper over one ReentrantLock. writeLock blocks until the calling thread owns the
	 * lock. unlockIfHeld releases one hold, but only when the calling thread owns it, so cleanup
	 * code can call it without tracking whether the lock was taken.
	 */
	public static class WriteLocker {
		private ReentrantLock lock;

		/**
		 * Private, so only DbManager can create it. One instance is shared by all of that
		 * manager's write paths.
		 */
		private WriteLocker() {
			lock = new ReentrantLock();
		}

		public void unlockIfHeld() {
			// Without this check, calling unlock from a thread that does not hold the lock would
			// throw IllegalMonitorStateException.
			if (lock.isHeldByCurrentThread()) {
				lock.unlock();
			}
		}
		public void writeLock() {
			lock.lock();
		}
	}

	/**
	 * Replaces the flags for every instance. Methods read the flags once at entry, so a method
	 * already running keeps the old value until it returns.
	 */
	public static void setDebugFlags(int[] debugFlags) {
		DbManager.debugFlags = debugFlags;
	}

	public static int[] getDebugFlags() {
		return debugFlags;
	}

	// Расшифровка таблицы строк: два блока, каждый со своим ключом
	static {
		// Indices 0 to 315 of the table are filled here.
		String[] value = new String[316];
		// The flags are set before any other static code can read them.
		setDebugFlags(null);
		String data = "";
		int dataLength = 5373;
		// The first chunk length is given in code. Every later length is the character that
		// follows the previous chunk in the data.
		int chunkLength = '\'';
		int key = 118;
		int index = 0;
		for (int block = 0; block < 2; block++) {
			int pos = -1;
			while (true) {
				int start = pos + 1;
				char[] chars = data.substring(start, start + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					// Each character is XORed with the block key and with a mask that repeats
					// every seven positions.
					switch (i % 7) {
					case 1:
						mask = 82;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 127;
						break;
					case 4:
						mask = 62;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 125;
						break;
					}
					chars[i] = (char) (key ^ mask ^ chars[i]);
				}
				// intern makes equal strings share one instance.
				value[index++] = new String(chars).intern();
				pos = start + chunkLength;
				// A block ends once the read position reaches that block's declared length.
				if (pos >= dataLength) {
					break;
				}
				chunkLength = data.charAt(pos);
			}
			// The second block uses its own data, length, first chunk size and key, while index
			// keeps counting into the same table.
			data = "";
			dataLength = 25;
			chunkLength = 16;
			key = 97;
		}
		// strings is final, so it is assigned once, after both blocks are done.
		strings = value;
	}

	static {
		// All counters start at 0 here. loadMaxIds later replaces them with the maxima stored in
		// the database.
		dbManager = null;
		cashGroupMaxID = new AtomicInteger(0);
		restMaxID = new AtomicInteger(0);
		roleMaxID = new AtomicInteger(0);
		employeeMaxID = new AtomicInteger(0);
		orderCategoryMaxID = new AtomicInteger(0);
		orderTypeMaxID = new AtomicInteger(0);
		orderCourseMaxID = new AtomicInteger(0);
		tableMaxID = new AtomicInteger(0);
		classificationMaxID = new AtomicInteger(0);
		menuItemMaxID = new AtomicInteger(0);
		modifierMaxID = new AtomicInteger(0);
		unitMaxID = new AtomicInteger(0);
		stationMaxID = new AtomicInteger(0);
		orderMaxID = new AtomicInteger(0);
		orderLineMaxID = new AtomicInteger(0);
		orderModifierMaxID = new AtomicInteger(0);
		orderLinkMaxID = new AtomicInteger(0);
		transitionMaxID = new AtomicInteger(0);
		orderExtraMaxID = new AtomicInteger(0);
		printerPurposeMaxID = new AtomicInteger(0);
	}

}
