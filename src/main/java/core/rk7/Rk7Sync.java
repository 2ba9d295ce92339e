/*
 * Runs as a background thread that every ten seconds asks the cash server for its system info and
 * the data version of each reference. A reference is read again only when its version differs from
 * the one stored in References.dataVersions. Read items are merged into the maps of References and
 * written through the DbManager statements, and any change queues a resend on
 * References.coreQueue. A restaurant mismatch or restart code is queued and ends the thread. The
 * first settings cash group that answers is kept as the connection until its system info fails;
 * the next check then tries every group again. Each pass also refills the stop list from the dish
 * rests.
 */
package core.rk7;

import core.DbManager;
import core.References;
import core.enums.CashGroupProtocol;
import core.enums.ReturnCodes;
import core.helpers.ServerStatus;
import core.interfaces.SyncConsumer;
import core.models.DbRefStatement;
import core.models.references.BaseConcurHashMap;
import core.models.references.CashGroup;
import core.models.references.CashGroups;
import core.models.references.Classification;
import core.models.references.DBaseRefRow;
import core.models.references.Employee;
import core.models.references.MenuItem;
import core.models.references.Modifier;
import core.models.references.OrderCategory;
import core.models.references.OrderCourse;
import core.models.references.OrderType;
import core.models.references.PrinterPurpose;
import core.models.references.Restaurant;
import core.models.references.Role;
import core.models.references.Table;
import core.models.references.Unit;
import core.models.settings.AppSettings;
import core.models.settings.CashGroupConfig;
import core.models.settings.defaults.SimpleAddress;
import core.rk7.helpers.ConnectionInfo;
import core.rk7.helpers.RkConnectHelper;
import core.rk7.models.enums.CommandType;
import core.rk7.models.xml.Rk7CashGroup;
import core.rk7.models.xml.Rk7DishRest;
import core.rk7.models.xml.Rk7Employee;
import core.rk7.models.xml.Rk7Restaurant;
import core.rk7.models.xml.Rk7Role;
import core.rk7.models.xml.Rk7Unit;
import core.rk7.models.xml.queries.Rk7GetCashGroupsAndUnits;
import core.rk7.models.xml.queries.Rk7GetClassifications;
import core.rk7.models.xml.queries.Rk7GetDishRests;
import core.rk7.models.xml.queries.Rk7GetMenuGroups;
import core.rk7.models.xml.queries.Rk7GetMenuItems;
import core.rk7.models.xml.queries.Rk7GetModiGroups;
import core.rk7.models.xml.queries.Rk7GetModifiers;
import core.rk7.models.xml.queries.Rk7GetOrderCategories;
import core.rk7.models.xml.queries.Rk7GetOrderCourses;
import core.rk7.models.xml.queries.Rk7GetOrderTypes;
import core.rk7.models.xml.queries.Rk7GetPrinterPurposes;
import core.rk7.models.xml.queries.Rk7GetRestaurants;
import core.rk7.models.xml.queries.Rk7GetRolesEmployees;
import core.rk7.models.xml.queries.Rk7GetSystemInfo2;
import core.rk7.models.xml.queries.Rk7GetTables;
import core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * Reads the references of the cash server into References and the database, and watches their
 * data versions: a reference is read again when its version on the cash server changes. The
 * cash groups of the settings are tried in turn until one answers.
 */
public class Rk7Sync extends Thread {

    /**
     * The first check also waits this long, since the sleep comes before checkState.
     */
    private static final int checkIntervalMillis = 10000;

    /**
     * Volatile so that a stop set from another thread is seen by the loop, which tests it before
     * and after each sleep.
     */
    public volatile boolean stopRequested = false;

    private final DbManager dbManager;
    private final AppSettings settings;
    private final RkFeedbackWorkers feedbackWorkers;
    private final Rk7QueryService queryService;
    /**
     * One helper per settings cash group, in settings order; connect tries them in this order.
     */
    private final ArrayList<RkConnectHelper> connections = new ArrayList<>();
    /**
     * Null until connect succeeds and again after a failed system info; checkState and
     * rereadReferences call connect first when it is null.
     */
    private RkConnectHelper connection;
    /**
     * readReferences takes the restaurant id from this, so it must be set before any reference
     * read.
     */
    private Rk7GetSystemInfo2 systemInfo;

    public Rk7Sync(DbManager dbManager, AppSettings settings, RkFeedbackWorkers feedbackWorkers) {
        this.dbManager = dbManager;
        this.settings = settings;
        this.feedbackWorkers = feedbackWorkers;
        this.queryService = new Rk7QueryService();
        for (CashGroupConfig config : settings.cashGroups) {
            connections.add(new RkConnectHelper(config));
        }
    }

    /**
     * Asks each cash group for its system info and keeps the first that answers.
     * With showErrors the error of a failed attempt goes to the cash server status.
     */
    public boolean connect(boolean showErrors) {
        // Only with showErrors does a failed attempt set status 0 and the error text; a later
        // success sets status 1.
        SyncConsumer listener = response -> {
            if (showErrors && response.hasError()) {
                ServerStatus.instance.getMidTracker().setStatus(0);
                ServerStatus.instance.getMidTracker().setStatusText(response.error);
            }
        };
        for (RkConnectHelper helper : connections) {
            Rk7GetSystemInfo2 info = queryService.getSystemInfoWithListener(helper.getData(), listener);
            // An answer without systemInfo2 counts as a failed attempt, and the next group is
            // tried.
            if (info != null && info.systemInfo2 != null) {
                connection = helper;
                systemInfo = info;
                ServerStatus.instance.getMidTracker().setStatus(1);
                return true;
            }
        }
        // No group answered, so the next call starts over from the first group.
        connection = null;
        return false;
    }

    public ConnectionInfo getConnectionInfo() {
        if (connection != null) {
            return connection.getData();
        }
        // Without an active connection the first group's data is given, or null when the settings
        // hold no groups.
        return connections.isEmpty() ? null : connections.get(0).getData();
    }

    /**
     * Reads the system info and every reference whose data version changed. The result holds
     * TRUE when the cash server answered and the references are read, NEED_CLEARALL when the
     * cash server belongs to another restaurant, NEED_RESEND when a reference changed.
     */
    public Set<ReturnCodes> checkState() {
        // An empty set means the cash server did not answer or a reference read failed before any
        // change was found.
        Set<ReturnCodes> result = new HashSet<>();
        // Background checks connect with showErrors off, so they leave the status text alone.
        if (connection == null && !connect(false)) {
            return result;
        }
        Rk7GetSystemInfo2 info = queryService.getSystemInfo(connection.getData());
        // A failed system info drops the connection, so the next check reconnects over all groups.
        if (info == null || info.systemInfo2 == null) {
            connection = null;
            return result;
        }
        systemInfo = info;
        // Checked only when a restaurant with a nonzero ident is known: known ident 5 with server
        // restId 7 gives NEED_CLEARALL, and no reference is read.
        if (References.restaurant != null && References.restaurant.ident != 0
                && References.restaurant.ident != info.systemInfo2.restId) {
            result.add(ReturnCodes.NEED_CLEARALL);
            return result;
        }
        // NEED_RESEND can come back with TRUE, or without it when a later reference read failed
        // after earlier ones had changed.
        if (readReferences(connection.getData(), false, result)) {
            result.add(ReturnCodes.TRUE);
        }
        return result;
    }

    /**
     * Reads every reference again, whatever its data version, and asks for a resend when one changed.
     */
    public void rereadReferences() {
        Set<ReturnCodes> result = new HashSet<>();
        if (connection == null && !connect(false)) {
            return;
        }
        // Force fetches every reference whatever its version; the result set is used only for the
        // resend, and a failed read is not reported.
        readReferences(connection.getData(), true, result);
        if (result.contains(ReturnCodes.NEED_RESEND)) {
            References.coreQueue.offer(ReturnCodes.NEED_RESEND);
        }
    }

    @Override
    public void run() {
        try {
            // An interrupt during the sleep throws InterruptedException, which ends the loop and
            // the thread.
            while (!stopRequested && !interrupted()) {
                sleep(checkIntervalMillis);
                // Prevents one more query when a stop was requested during the sleep.
                if (stopRequested) {
                    return;
                }
                Set<ReturnCodes> result = checkState();
                if (result.contains(ReturnCodes.NEED_CLEARALL)) {
                    References.coreQueue.offer(ReturnCodes.NEED_CLEARALL);
                    return;
                }
                // checkState passes its result set on to CashGroups.updateCashGroup through
                // readReferences, so codes beyond those added in this class can arrive that way.
                if (result.contains(ReturnCodes.NEED_RESTART)) {
                    References.coreQueue.offer(ReturnCodes.NEED_RESTART);
                    return;
                }
                if (result.contains(ReturnCodes.NEED_RESEND)) {
                    References.coreQueue.offer(ReturnCodes.NEED_RESEND);
                }
                // The connection is null after a failed system info; dish rests are read only
                // while one is held.
                if (connection != null) {
                    readDishRests(connection.getData());
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Each block fetches the server version and, when it changed, reads and merges that reference,
     * storing the new version only after the merge. A null answer returns false at once: that
     * reference's stored version stays unchanged, so it is read again next pass. The blocks after
     * it are also skipped until then, while the versions of earlier blocks are already stored.
     */
    private boolean readReferences(ConnectionInfo c, boolean force, Set<ReturnCodes> result) {
        References.DataVersions versions = References.dataVersions;
        // Set by connect or checkState before this runs.
        int restId = systemInfo.systemInfo2.restId;
        int version;

        // The assignment keeps the server version in version, or -1 when the reference is
        // unchanged.
        if ((version = changedVersion(c, CommandType.RESTAURANTS, versions.restaurantVersion, force)) >= 0) {
            Rk7GetRestaurants restaurants = queryService.getRestaurants(c, restId);
            if (restaurants == null) {
                return false;
            }
            if (restaurants.items != null) {
                for (Rk7Restaurant item : restaurants.items) {
                    // Only the entry matching the system info's restaurant id is taken.
                    if (item.ident != restId) {
                        continue;
                    }
                    Restaurant restaurant = new Restaurant(item);
                    if (References.restaurant == null || !restaurant.fullEquals(References.restaurant)) {
                        // Keeps the database id of the known restaurant, or 0 when none is known.
                        restaurant.id = References.restaurant == null ? 0 : References.restaurant.id;
                        dbManager.saveRestaurant(restaurant, false);
                        References.restaurant = restaurant;
                        result.add(ReturnCodes.NEED_RESEND);
                    }
                }
            }
            versions.restaurantVersion = version;
        }

        if ((version = changedVersion(c, CommandType.CASHGROUPS, versions.last_cashgroups, force)) >= 0) {
            Rk7GetCashGroupsAndUnits groups = queryService.getCashGroupsAndUnits(c, versions.last_cashgroups);
            if (groups == null) {
                return false;
            }
            List<Rk7Unit> units = new ArrayList<>();
            if (groups.items != null) {
                for (Rk7CashGroup item : groups.items) {
                    // Each group and unit is stamped with the restaurant id before conversion.
                    item.restaurant_id = restId;
                    readCashGroup(item, result);
                    if (item.items != null) {
                        for (Rk7Unit unit : item.items) {
                            unit.restaurant_id = restId;
                            units.add(unit);
                        }
                    }
                }
            }
            // The units of all groups are merged in one pass.
            if (mergeReference(units, References.units, dbManager.rsUnits, Unit::FromXmlUnit, dbManager::updateUnit)) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.last_cashgroups = version;
            // Units come with the cash groups, so their version follows the group version.
            versions.unitVersion = version;
        }

        if ((version = changedVersion(c, CommandType.MODIFIERS, versions.modifierVersion, force)) >= 0) {
            Rk7GetModiGroups modiGroups = queryService.getModiGroups(c);
            Rk7GetModifiers modifiers = queryService.getModifiers(c);
            if (modiGroups == null || modifiers == null) {
                return false;
            }
            // Groups and modifiers share one map and statement; |= rather than || makes the second
            // merge run even when the first changed something.
            boolean changed = mergeReference(modiGroups.items, References.modifiers, dbManager.rsMody, Modifier::FromXmlModiGroup, dbManager::updateModifier);
            changed |= mergeReference(modifiers.items, References.modifiers, dbManager.rsMody, Modifier::FromXmlModifier, dbManager::updateModifier);
            if (changed) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.modifierVersion = version;
        }

        if ((version = changedVersion(c, CommandType.CHANGEABLEORDERTYPES, versions.orderTypeVersion, force)) >= 0) {
            Rk7GetOrderTypes orderTypes = queryService.getOrderTypes(c);
            if (orderTypes == null) {
                return false;
            }
            if (mergeReference(orderTypes.items, References.orderTypes, dbManager.rsOrderType, OrderType::FromXmlOrderType, dbManager::updateOrderType)) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.orderTypeVersion = version;
        }

        if ((version = changedVersion(c, CommandType.UNCHANGEABLEORDERTYPES, versions.orderCategoryVersion, force)) >= 0) {
            Rk7GetOrderCategories categories = queryService.getOrderCategories(c);
            if (categories == null) {
                return false;
            }
            if (mergeReference(categories.items, References.orderCategories, dbManager.rsOrderCategory, OrderCategory::FromXmlOrderCategory, dbManager::updateOrderCategory)) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.orderCategoryVersion = version;
        }

        if ((version = changedVersion(c, CommandType.KURSES, versions.orderCourseVersion, force)) >= 0) {
            Rk7GetOrderCourses courses = queryService.getOrderCourses(c);
            if (courses == null) {
                return false;
            }
            if (mergeReference(courses.items, References.orderCourses, dbManager.rsOrderCourse, OrderCourse::FromXmlOrderCourse, dbManager::updateOrderCourse)) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.orderCourseVersion = version;
        }

        if ((version = changedVersion(c, CommandType.TABLES, versions.tableVersion, force)) >= 0) {
            Rk7GetTables tables = queryService.getTables(c);
            if (tables == null) {
                return false;
            }
            if (mergeReference(tables.items, References.tables, dbManager.rsTable, Table::FromXmlTable, dbManager::updateTable)) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.tableVersion = version;
        }

        if ((version = changedVersion(c, CommandType.PRINTERPURPOSES, versions.printerVersion, force)) >= 0) {
            Rk7GetPrinterPurposes printers = queryService.getPrinterPurposes(c);
            if (printers == null) {
                return false;
            }
            // The int result of the database update is turned into the boolean the merge expects.
            if (mergeReference(printers.items, References.printers, dbManager.rsPrinterPurps, PrinterPurpose::new,
                    (printer, isNew) -> dbManager.updatePrinterPurpose(printer, isNew) > 0)) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.printerVersion = version;
        }

        if ((version = changedVersion(c, CommandType.CLASSIFICATORGROUPS, versions.classificationVersion, force)) >= 0) {
            Rk7GetClassifications classifications = queryService.getClassifications(c, 0, false);
            if (classifications == null) {
                return false;
            }
            if (mergeReference(classifications.items, References.classifications, dbManager.rsClassification, Classification::FromXmlClassification, dbManager::updateClassification)) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.classificationVersion = version;
        }

        if ((version = changedVersion(c, CommandType.ROLES, versions.roleVersion, force)) >= 0) {
            Rk7GetRolesEmployees roles = queryService.getRolesEmployees(c, versions.roleVersion);
            if (roles == null) {
                return false;
            }
            // Employees are gathered from all roles, then merged after the roles themselves.
            List<Rk7Employee> employees = new ArrayList<>();
            if (roles.items != null) {
                for (Rk7Role role : roles.items) {
                    if (role.items != null) {
                        employees.addAll(role.items);
                    }
                }
            }
            boolean changed = mergeReference(roles.items, References.roles, dbManager.rsRole, Role::FromXmlRole, dbManager::updateRole);
            changed |= mergeReference(employees, References.employees, dbManager.rsEmployee, Employee::FromXmlEmployee, dbManager::updateEmployee);
            if (changed) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.roleVersion = version;
            // Employees come with the roles, so their version follows the role version.
            versions.employeeVersion = version;
        }

        if ((version = changedVersion(c, CommandType.MENUITEMS, versions.menuVersion, force)) >= 0) {
            Rk7GetMenuGroups groups = queryService.getMenuGroups(c);
            Rk7GetMenuItems items = queryService.getMenuItems(c);
            if (groups == null || items == null) {
                return false;
            }
            boolean changed = mergeReference(groups.items, References.menu, dbManager.rsMenu, MenuItem::FromXmlMenuGroup, dbManager::updateMenuItem);
            changed |= mergeReference(items.items, References.menu, dbManager.rsMenu, MenuItem::FromXmlMenuItem, dbManager::updateMenuItem);
            if (changed) {
                result.add(ReturnCodes.NEED_RESEND);
            }
            versions.menuVersion = version;
        }
        // Reached only when every changed reference was read.
        return true;
    }

    /**
     * The data version of the reference on the cash server when it differs from the known one
     * (or always with force), else -1.
     */
    private int changedVersion(ConnectionInfo c, CommandType type, int known, boolean force) {
        // Known 12 and server 12 give -1; server 13 gives 13; with force, 12 is also returned. One
        // version query per reference runs on every pass.
        int version = queryService.getDataVersion(c, type);
        return force || version != known ? version : -1;
    }

    /**
     * A cash group of the cash server keeps what the cash server does not send (protocol,
     * credentials, url) from the group already known; without credentials it takes them from
     * the settings entry for its address and port.
     */
    private void readCashGroup(Rk7CashGroup item, Set<ReturnCodes> result) {
        CashGroup known = References.cashGroups.get(item.ident);
        // Starting from a copy of the known group keeps what fillFrom does not overwrite.
        CashGroup group = known == null ? new CashGroup() : new CashGroup(known);
        group.fillFrom(item);
        if (group.protocol == null) {
            group.protocol = CashGroupProtocol.RK7;
        }
        // Only when both user and password are empty; the port is then also taken from the
        // settings entry.
        if (StringUtils.isNullOrEmpty(group.user) && StringUtils.isNullOrEmpty(group.password)) {
            SimpleAddress address = settings.getCGUserPassword(group.address, group.port);
            group.user = address.user;
            group.password = address.password;
            group.port = address.port;
        }
        group.isChecked = true;
        // The shared result set goes along, so this update can add codes to it.
        CashGroups.updateCashGroup(group, feedbackWorkers, result);
    }

    /**
     * Puts the items read from the cash server into the reference and writes the new and changed
     * ones to the database. True when something was written.
     */
    private <X, T extends DBaseRefRow> boolean mergeReference(List<X> items, BaseConcurHashMap<T> reference, DbRefStatement statement,
                                                             Function<X, T> convert, BiPredicate<T, Boolean> save) {
        // Null items or map: nothing is written and false is returned.
        if (items == null || reference == null) {
            return false;
        }
        boolean changed = false;
        try {
            // finishRefStatement in the finally block runs on every path, including this early
            // return and a throwing conversion.
            if (!statement.startRefStatement()) {
                return false;
            }
            for (X item : items) {
                T row = convert.apply(item);
                // Rows are matched by ident; id is the database row id, which is copied from the
                // known row below.
                T known = reference.get(row.ident);
                boolean isNew = known == null;
                if (!isNew) {
                    // A row equal to the known one is skipped and counts as no change.
                    if (known.equalsExt(row)) {
                        continue;
                    }
                    row.id = known.id;
                    // The drop flag changed in either direction: known kept and new dropped gives
                    // true ^ false, so the row goes to setDelDBRow.
                    if (row.isDropped ^ known.isDropped) {
                        statement.setDelDBRow(row);
                    }
                }
                // The map takes the row before it is saved, and changed is set whatever save
                // returns.
                reference.put(row.ident, row);
                save.test(row, isNew);
                changed = true;
            }
        } finally {
            statement.finishRefStatement();
        }
        return changed;
    }

    private void readDishRests(ConnectionInfo c) {
        Rk7GetDishRests rests = queryService.getDishRests(c);
        if (rests == null) {
            return;
        }
        // A null answer keeps the old stop list; otherwise it is cleared and refilled, so dishes
        // no longer sent drop out.
        References.stopList.clear();
        if (rests.dishes != null) {
            for (Rk7DishRest rest : rests.dishes) {
                References.stopList.put(rest.getIdent(), rest);
            }
        }
    }
}
