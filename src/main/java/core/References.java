/*
 * Holds the service's process-wide state as public static fields that callers read and replace
 * directly. These cover the reference maps, the menu, cash groups, restaurant and orders, along
 * with counters, a version record and a clock offset. Cross-thread access relies on the concurrent
 * maps and queue, the atomic counters and the volatile data version. The lookup methods scan a map
 * linearly and return 0 both for a null map and for no match. clearAll empties most caches and the
 * version record, and the time helpers shift the local clock by timeOffset.
 */
package core;

import core.enums.ReturnCodes;
import core.enums.ServiceState;
import core.helpers.CommonHelper;
import core.helpers.NotificationSender;
import core.models.ApiGUID;
import core.models.OrderLink;
import core.models.Orders;
import core.models.RKCachedState;
import core.models.SessionsList;
import core.models.UnitList;
import core.models.UnitsMap;
import core.models.references.BaseConcHashMap;
import core.models.references.BaseConcurHashMap;
import core.models.references.CashGroups;
import core.models.references.Classification;
import core.models.references.Employee;
import core.models.references.MenuList;
import core.models.references.Modifier;
import core.models.references.OrderCategory;
import core.models.references.OrderCourse;
import core.models.references.OrderType;
import core.models.references.PrintersMap;
import core.models.references.Restaurant;
import core.models.references.Role;
import core.models.references.Station;
import core.models.references.Table;
import core.rk7.models.xml.Rk7DishRest;
import core.utils.StringUtils;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.LocalDateTime;

/**
 * статические объекты
 */

public final class References {
    /**
     * A four-slot array set by the static block below; this class itself only stores and returns
     * it.
     */
    private static String[] decodedStrings;

    public static BaseConcurHashMap<Employee> employees;
    public static BaseConcurHashMap<Modifier> modifiers;
    public static BaseConcurHashMap<Table> tables;

    public static BaseConcHashMap<ApiGUID, OrderLink> guidRecords;
    public static BaseConcurHashMap<OrderCategory> orderCategories;
    public static BaseConcurHashMap<OrderType> orderTypes;

    public static BaseConcurHashMap<OrderCourse> orderCourses;

    public static BaseConcurHashMap<Classification> classifications;

    public static MenuList menu;

    public static CashGroups cashGroups;

    public static Restaurant restaurant;

    public static ServiceState statusCode;

    public static Orders orders;
    /**
     * Unbounded non-blocking queue, so threads can add and poll ReturnCodes without a lock.
     */
    public static Queue<ReturnCodes> coreQueue = new ConcurrentLinkedQueue<>();

    public static boolean ready = false;

    /**
     * Seconds added to the local clock by getCurrentTimeSeconds and getCurrentDateTime; for
     * example 3600 moves both one hour ahead.
     */
    public static int timeOffset = 0;

    public static DataVersions dataVersions = new DataVersions();

    /**
     * volatile, so a setDataVersion on one thread is seen by getDataVersion on any other.
     */
    private static volatile int dv = 5;

    static {
        setDecodedStrings(new String[4]);
    }

    /**
     * Atomic, so several threads can take distinct values with incrementAndGet; each starts at 0,
     * and clearAll does not reset them.
     */
    public static AtomicInteger nextId = new AtomicInteger(0);
    public static AtomicInteger nextCode = new AtomicInteger(0);
    public static AtomicInteger nextSeq = new AtomicInteger(0);
    public static AtomicInteger nextNumber = new AtomicInteger(0);
    public static String prefix = "";
    public static NotificationSender notificationSender = new NotificationSender();

    public static UnitsMap units;
    public static UnitList state = new UnitList();
    public static BaseConcHashMap<Integer, Rk7DishRest> stopList = new BaseConcHashMap<>();
    public static SessionsList sessions;

    public static ConcurrentHashMap<Integer, RKCachedState> rkCachedStates;
    public static BaseConcurHashMap<Role> roles;

    public static PrintersMap printers;

    public static ConcurrentHashMap<ApiGUID, Station> stations;

    public static boolean initialized;

    /**
     * Version markers kept per kind of reference data; a new instance has every int at 0 and
     * lastCleanup null, which is the state clearAll returns to.
     */
    public static class DataVersions {
        public int employeeVersion;
        public int modifierVersion;
        public int menuVersion;
        public int restaurantVersion;
        public int guidVersion;
        public int classificationVersion;
        public int last_cashgroups;

        public LocalDateTime lastCleanup;
        public int orderTypeVersion;
        public int orderCategoryVersion;
        public int roleVersion;
        public int orderCourseVersion;
        public int tableVersion;
        public int printerVersion;

        public int unitVersion;
        public int stationVersion;
        public int sessionVersion;
        public int syncVersion;
    }

    /**
     * Each cleared field must already be non-null, or a NullPointerException stops the reset part
     * way; tables, guidRecords, stopList, units, sessions, stations, coreQueue, timeOffset and the
     * counters are left as they are.
     */
    public static void clearAll() {
        roles.clear();
        employees.clear();
        orderCategories.clear();
        orderTypes.clear();
        orderCourses.clear();
        classifications.clear();
        menu.clear();
        modifiers.clear();
        cashGroups.clear();
        orders.clear();
        restaurant = null;
        rkCachedStates.clear();
        state.clear();
        printers.clear();
        dataVersions = new DataVersions();
    }

    /**
     * Compares upper-cased names with StringUtils.stringEquals, so "cashier" matches "CASHIER"; a
     * null name argument or a null stored name throws NullPointerException from toUpperCase.
     */
    public static int getEmployeeIdByName(String name) {
        int[] flags = DbManager.getDebugFlags();
        BaseConcurHashMap<Employee> employeesMap = employees;
        int employeeId = 0;
        if (employeesMap == null) {
            return 0;
        }
        for (Map.Entry<Integer, Employee> entry : employeesMap.entrySet()) {
            if (StringUtils.stringEquals(entry.getValue().name.toUpperCase(), name.toUpperCase())) {
                employeeId = entry.getValue().ident;
                // With no debug flags the first match in iteration order is returned, so among
                // duplicate names the entry met first wins.
                if (flags == null) {
                    return employeeId;
                }
            }
            // With debug flags set only the first entry the map yields is checked: for a map
            // giving non-matching A then matching B, the loop stops after A and returns 0.
            if (flags != null) {
                break;
            }
        }
        // 0 is also the result for an empty map or no match, so a stored ident of 0 cannot be told
        // apart from a miss.
        return employeeId;
    }

    /**
     * Same scan as getEmployeeIdByName, matching the exact int code instead of the name.
     */
    public static int getEmployeeIdByCode(int code) {
        int[] flags = DbManager.getDebugFlags();
        BaseConcurHashMap<Employee> employeesMap = employees;
        int employeeId = 0;
        if (employeesMap == null) {
            return 0;
        }
        for (Map.Entry<Integer, Employee> entry : employeesMap.entrySet()) {
            if (entry.getValue().code == code) {
                employeeId = entry.getValue().ident;
                if (flags == null) {
                    return employeeId;
                }
            }
            if (flags != null) {
                break;
            }
        }
        return employeeId;
    }

    /**
     * Same case-insensitive scan over order categories, with the same flag-dependent stop after
     * the first entry.
     */
    public static int getOrderCategoryIdByName(String name) {
        int[] flags = DbManager.getDebugFlags();
        BaseConcurHashMap<OrderCategory> categoriesMap = orderCategories;
        int categoryId = 0;
        if (categoriesMap == null) {
            return 0;
        }
        for (Map.Entry<Integer, OrderCategory> entry : categoriesMap.entrySet()) {
            if (StringUtils.stringEquals(entry.getValue().name.toUpperCase(), name.toUpperCase())) {
                categoryId = entry.getValue().ident;
                if (flags == null) {
                    return categoryId;
                }
            }
            if (flags != null) {
                break;
            }
        }
        return categoryId;
    }

    /**
     * Exact code match over order categories; returns 0 on a null map or miss.
     */
    public static int getOrderCategoryIdByCode(int code) {
        int[] flags = DbManager.getDebugFlags();
        BaseConcurHashMap<OrderCategory> categoriesMap = orderCategories;
        int categoryId = 0;
        if (categoriesMap == null) {
            return 0;
        }
        for (Map.Entry<Integer, OrderCategory> entry : categoriesMap.entrySet()) {
            if (entry.getValue().code == code) {
                categoryId = entry.getValue().ident;
                if (flags == null) {
                    return categoryId;
                }
            }
            if (flags != null) {
                break;
            }
        }
        return categoryId;
    }

    /**
     * Case-insensitive name match over order types, same rules as the employee lookup.
     */
    public static int getOrderTypeIdByName(String name) {
        int[] flags = DbManager.getDebugFlags();
        BaseConcurHashMap<OrderType> typesMap = orderTypes;
        int typeId = 0;
        if (typesMap == null) {
            return 0;
        }
        for (Map.Entry<Integer, OrderType> entry : typesMap.entrySet()) {
            if (StringUtils.stringEquals(entry.getValue().name.toUpperCase(), name.toUpperCase())) {
                typeId = entry.getValue().ident;
                if (flags == null) {
                    return typeId;
                }
            }
            if (flags != null) {
                break;
            }
        }
        return typeId;
    }

    /**
     * Exact code match over order types; returns 0 on a null map or miss.
     */
    public static int getOrderTypeIdByCode(int code) {
        int[] flags = DbManager.getDebugFlags();
        BaseConcurHashMap<OrderType> typesMap = orderTypes;
        int typeId = 0;
        if (typesMap == null) {
            return 0;
        }
        for (Map.Entry<Integer, OrderType> entry : typesMap.entrySet()) {
            if (entry.getValue().code == code) {
                typeId = entry.getValue().ident;
                if (flags == null) {
                    return typeId;
                }
            }
            if (flags != null) {
                break;
            }
        }
        return typeId;
    }

    /**
     * Exact code match over classifications; returns 0 on a null map or miss.
     */
    public static int getClassificationIdByCode(int code) {
        int[] flags = DbManager.getDebugFlags();
        BaseConcurHashMap<Classification> classificationsMap = classifications;
        int classificationId = 0;
        if (classificationsMap == null) {
            return 0;
        }
        for (Map.Entry<Integer, Classification> entry : classificationsMap.entrySet()) {
            if (entry.getValue().code == code) {
                classificationId = entry.getValue().ident;
                if (flags == null) {
                    return classificationId;
                }
            }
            if (flags != null) {
                break;
            }
        }
        return classificationId;
    }

    /**
     * Counts stations whose isDroped is false; with debug flags set only the first entry is
     * examined, so the result is 0 or 1.
     */
    public static int countActiveStations() {
        int[] flags = DbManager.getDebugFlags();
        ConcurrentHashMap<ApiGUID, Station> stationsMap = stations;
        int resultCount = 0;
        if (stationsMap == null) {
            return 0;
        }
        for (Map.Entry<ApiGUID, Station> entry : stationsMap.entrySet()) {
            if (!entry.getValue().isDroped) {
                resultCount++;
            }
            if (flags != null) {
                break;
            }
        }
        return resultCount;
    }

    /**
     * Converts the local time to seconds with CommonHelper and adds timeOffset as seconds.
     */
    public static long getCurrentTimeSeconds() {
        return CommonHelper.LocalDateTimeToSeconds(LocalDateTime.now()) + timeOffset;
    }

    public static LocalDateTime getCurrentDateTime() {
        // Applies the same timeOffset as getCurrentTimeSeconds, here to a LocalDateTime.
        final var localtime = LocalDateTime.now();
        return localtime.plusSeconds(timeOffset);
    }

    public static int getDataVersion() {
        return dv;
    }

    public static void setDataVersion(int i) {
        dv = i;
    }

    public static void setDecodedStrings(String[] strings) {
        decodedStrings = strings;
    }

    public static String[] getDecodedStrings() {
        return decodedStrings;
    }
}
