package core.rk7;

import core.helpers.EAppException;
import core.helpers.Log;
import core.models.RKCachedState;
import core.models.dbsql.base.SQLQuery;
import core.rk7.helpers.ConnectionInfo;
import core.rk7.helpers.RkConnectHelper;
import core.rk7.models.enums.CommandType;
import core.rk7.models.xml.Rk7CashFormat;
import core.rk7.models.xml.Rk7QueryResult;
import core.rk7.models.xml.Rk7Reference;
import core.rk7.models.xml.orderlistqry.Rk7OrderList;
import core.rk7.models.xml.queries.Rk7GetCashGroupsAndUnits;
import core.rk7.models.xml.queries.Rk7GetClassifications;
import core.rk7.models.xml.queries.Rk7GetDishRests;
import core.rk7.models.xml.queries.Rk7GetMenuByClassification;
import core.rk7.models.xml.queries.Rk7GetMenuGroups;
import core.rk7.models.xml.queries.Rk7GetMenuItems;
import core.rk7.models.xml.queries.Rk7GetModiGroups;
import core.rk7.models.xml.queries.Rk7GetModifiers;
import core.rk7.models.xml.queries.Rk7GetOrderCategories;
import core.rk7.models.xml.queries.Rk7GetOrderCourses;
import core.rk7.models.xml.queries.Rk7GetOrderMenu;
import core.rk7.models.xml.queries.Rk7GetOrderTypes;
import core.rk7.models.xml.queries.Rk7GetParamValue;
import core.rk7.models.xml.queries.Rk7GetParameterExceptions;
import core.rk7.models.xml.queries.Rk7GetPrinterPurposes;
import core.rk7.models.xml.queries.Rk7GetRestaurants;
import core.rk7.models.xml.queries.Rk7GetRolesEmployees;
import core.rk7.models.xml.queries.Rk7GetSystemInfo2;
import core.rk7.models.xml.queries.Rk7GetTables;
import core.rk7.models.xml.queries.Rk7GetUsageValue;
import core.interfaces.SyncConsumer;

public class Rk7QueryService {
    
    private static SQLQuery[] dbsqlEntries;

    private HttpClient xmlBuilder;
    private final static String[] lookupKeys;
    
    public Rk7QueryService() {
        xmlBuilder = HttpClient.getInstance();
    }
    
    public final Rk7GetRestaurants getRestaurants(final ConnectionInfo c, final int wrr) {

        Rk7GetRestaurants cfg = null;
        try {
            String query = Rk7XmlBuilder.buildCommandWithAmount(CommandType.RESTAURANTS, true, Rk7XmlBuilder.getEmptyMessage(), wrr);
            cfg = this.executeQuery(Rk7GetRestaurants.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public final Rk7GetCashGroupsAndUnits getCashGroupsAndUnitsWithListener(final ConnectionInfo c, final int dataVersion, final SyncConsumer ss) {
        Rk7GetCashGroupsAndUnits cfg = null;
        try {
            String query = Rk7XmlBuilder.buildCommand(CommandType.CASHGROUPS, false, Rk7XmlBuilder.getRootTag(), 0, dataVersion, 0, 2);
            cfg = this.executeWithListener(Rk7GetCashGroupsAndUnits.class, c, query, ss);
        } catch (EAppException e) {
        }
        return cfg;
    }

    public final Rk7GetModifiers getModifiers(final ConnectionInfo c) {
        Rk7GetModifiers cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(CommandType.MODIFIERS, true, Rk7XmlBuilder.getConfigPath());
            cfg = this.executeQuery(Rk7GetModifiers.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public final Rk7GetOrderTypes getOrderTypes(final ConnectionInfo c) {
        Rk7GetOrderTypes cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(CommandType.CHANGEABLEORDERTYPES, true, Rk7XmlBuilder.getBasePath());
            cfg = this.executeQuery(Rk7GetOrderTypes.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public final int getDataVersion(final ConnectionInfo c, final CommandType cmdType) {
        Rk7Reference cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(cmdType, false, "");
            cfg = this.executeQuery(Rk7Reference.class, c, query);
        } catch (EAppException e) {
        }
        return (cfg == null ? 0 : cfg.dataVersion);
    }
    
    private <T> T execute(final Class<T> clazz, final ConnectionInfo c, final String query) {
        String result = this.xmlBuilder.sendCommand(c, query);
        T opCfg = null;
        try {
            opCfg = XmlHelper.parseXml(clazz, result);
        } catch (EAppException e) {
            Log.error(e.getMessage());
        }
        return opCfg;
    }

    public Rk7CashFormat getCashFormat(ConnectionInfo connectionInfo, String componentName) {
        Rk7CashFormat cashFormat = null;
        try {
            cashFormat = executeQuery(Rk7CashFormat.class, connectionInfo, Rk7XmlBuilder.buildValueRequest(componentName));
        } catch (EAppException e) {
            Log.error(e.getMessage());
        }
        return cashFormat;
    }

    private <T> T executeQuery(final Class<T> clazz, final ConnectionInfo c, final String query) {
        String result = this.xmlBuilder.sendRequest(c, query);
        T opCfg = null;
        try {
            opCfg = XmlHelper.parseXml(clazz, result);
        } catch (EAppException e) {
            Log.error(e.getMessage());
        }
        return opCfg;
    }
    
    public final Rk7GetOrderMenu getOrderMenu(final ConnectionInfo c, boolean flag, final long value) {
        Rk7GetOrderMenu cfg = null;
        try {
            cfg = this.executeQuery(Rk7GetOrderMenu.class, c, Rk7XmlBuilder.buildFlagRequest(flag, value));
        } catch (EAppException e) {
            Log.trace(e.getMessage(), e);
        }
        return cfg;
    }
    
    public final Rk7GetSystemInfo2 getSystemInfo(final ConnectionInfo c) {
        Rk7GetSystemInfo2 cfg = null;
        try {
            String query = Rk7XmlBuilder.buildSimpleCommand(lookupKeys[4]);
            cfg = this.executeQuery(Rk7GetSystemInfo2.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }

    public final Rk7GetOrderCourses getOrderCourses(final ConnectionInfo c) {
        Rk7GetOrderCourses cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(CommandType.KURSES, true, Rk7XmlBuilder.getTempPath());
            cfg = this.executeQuery(Rk7GetOrderCourses.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }

    private <T> T executeWithListener(final Class<T> clazz, final ConnectionInfo c, final String query, final SyncConsumer ss) {
        String result = this.xmlBuilder.sendRequestWithListener(c, query, ss, true);
        T opCfg = null;
        try {
            opCfg = XmlHelper.parseXml(clazz, result);
        } catch (EAppException e) {
            Log.error(e.getMessage());
        }
        return opCfg;
    }

    public final Rk7GetDishRests getDishRests(final ConnectionInfo c) {
        Rk7GetDishRests cfg = null;
        try {
            String query = Rk7XmlBuilder.buildStatusRequest();
            cfg = this.executeQuery(Rk7GetDishRests.class, c, query);
        } catch (EAppException e) {
            Log.trace(e.getMessage(), e);
        }
        return cfg;
    }
    
    public final Rk7GetPrinterPurposes getPrinterPurposes(final ConnectionInfo c) {
        Rk7GetPrinterPurposes cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(CommandType.PRINTERPURPOSES, true, Rk7XmlBuilder.getXmlHeader());
            cfg = this.executeQuery(Rk7GetPrinterPurposes.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }

    public final Rk7OrderList getOrderList(ConnectionInfo connectionInfo, int id) {
        Rk7OrderList cfg = null;
        try {
            cfg = this.executeQuery(Rk7OrderList.class, connectionInfo, Rk7XmlBuilder.buildOptionsRequest(id));
        } catch (EAppException e) {
            Log.error(e.getMessage());
        }
        return cfg;
    }

    public final Rk7GetTables getTables(final ConnectionInfo c) {
        Rk7GetTables cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(CommandType.TABLES, true, Rk7XmlBuilder.getBackupPath());
            cfg = this.executeQuery(Rk7GetTables.class, c, query);
        }
        catch (EAppException e) {
        }
        return cfg;
    }

    public final int getUsageValue(final ConnectionInfo c, final int prLevel) {
        Rk7GetUsageValue cfg = null;
        try {
            String query = Rk7XmlBuilder.buildIdRequest(prLevel);
            cfg = this.executeQuery(Rk7GetUsageValue.class, c, query);
        } catch (EAppException e) {
        }
        if (cfg == null) {
            return 0;
        }
        if (cfg.id > 0) {
            Rk7GetParameterExceptions prExceptions = null;
            try {
                String query2 = Rk7XmlBuilder.buildCommandWithAmount(CommandType.PARAMETEREXCEPTIONS, true, lookupKeys[3], cfg.id);
                prExceptions = this.executeQuery(Rk7GetParameterExceptions.class, c, query2);
            } catch (EAppException e2) {
            }
            if (prExceptions == null || prExceptions.items == null || prExceptions.items.size() != 1) {
                return 0;
            }
            return prExceptions.items.get(0).refValue;
        }
        else {
            return cfg.id;
        }
    }

    public final Rk7GetClassifications getClassifications(final ConnectionInfo c, final int monitorId, final boolean prevVersion) {
        Rk7GetClassifications cfg = null;
        try {
            if (prevVersion) {
                String query = Rk7XmlBuilder.buildCommand(CommandType.CLASSIFICATORGROUPS, false, Rk7XmlBuilder.getClassificationPath(), 0L, monitorId, 0, 0);
                cfg = this.executeQuery(Rk7GetClassifications.class, c, query);
            }
            else {
                String query = Rk7XmlBuilder.buildCommandWithAmount(CommandType.CLASSIFICATORGROUPS, false, Rk7XmlBuilder.getClassificationPath(), monitorId);
                cfg = this.executeQuery(Rk7GetClassifications.class, c, query);
            }
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public final boolean runCachedCommand(final RkConnectHelper rh, final RKCachedState cr) {
        if (rh == null) {
            return true;
        }
        return runCommand(rh.getData(), cr.name, cr.guid, cr.employeeId);
    }
    
    public final int getParamValue(final ConnectionInfo c, final String guid)  {
        Rk7GetParamValue cfg = null;
        try {
            String commandRequest = Rk7XmlBuilder.buildQuery(guid);
            cfg = this.executeQuery(Rk7GetParamValue.class, c, commandRequest);
        } catch (EAppException e) {
        }
        return (cfg == null ? 0 : cfg.value);
    }
    
    public final Rk7GetCashGroupsAndUnits getCashGroupsAndUnits(final ConnectionInfo c, final int dataVersion) {
        Rk7GetCashGroupsAndUnits cfg = null;
        try {
            String query = Rk7XmlBuilder.buildCommand(CommandType.CASHGROUPS, false, Rk7XmlBuilder.getRootTag(), 0, dataVersion, 0, 2);
            cfg = this.executeQuery(Rk7GetCashGroupsAndUnits.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }

    public final Rk7GetRolesEmployees getRolesEmployees(final ConnectionInfo c, final int dataVersion) {
        Rk7GetRolesEmployees cfg = null;
        try {
            String query = Rk7XmlBuilder.buildCommand(CommandType.ROLES, true, Rk7XmlBuilder.getEnvelopeName(), -1, dataVersion, 2, 2);
            cfg = this.executeQuery(Rk7GetRolesEmployees.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public final Rk7GetSystemInfo2 getSystemInfoWithListener(final ConnectionInfo c, final SyncConsumer ss) {
        Rk7GetSystemInfo2 cfg = null;
        try {
            String query = Rk7XmlBuilder.buildSimpleCommand(lookupKeys[2]);
            cfg = this.executeWithListener(Rk7GetSystemInfo2.class, c, query, ss);
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public final Rk7GetModiGroups getModiGroups(final ConnectionInfo c) {
        Rk7GetModiGroups cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(CommandType.MODIGROUPS, true, Rk7XmlBuilder.getDataPath());
            cfg = this.executeQuery(Rk7GetModiGroups.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public final boolean runCommand(final ConnectionInfo c, final String guid, final String cardNumber, final int percent) {
        Rk7QueryResult cfg = null;
        try {
            String query = Rk7XmlBuilder.buildTargetRequest(guid, cardNumber, percent);
            cfg = this.execute(Rk7QueryResult.class, c, query);
        } catch (EAppException e) {
        }
        if (cfg == null) {
            return false;
        }
        return (cfg.status != null && cfg.status.toUpperCase().equals(lookupKeys[1]))  || (cfg.errorText != null && cfg.errorText.toUpperCase().contains(lookupKeys[0]) && cfg.errorText.toUpperCase().contains(lookupKeys[5]));
    }
    
    public final Rk7GetMenuItems getMenuItems(final ConnectionInfo c) {
        Rk7GetMenuItems cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(CommandType.MENUITEMS, false, Rk7XmlBuilder.getLogPath());
            cfg = this.executeQuery(Rk7GetMenuItems.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public final Rk7GetOrderCategories getOrderCategories(final ConnectionInfo c) {
        Rk7GetOrderCategories cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(CommandType.UNCHANGEABLEORDERTYPES, true, Rk7XmlBuilder.getBasePath());
            cfg = this.executeQuery(Rk7GetOrderCategories.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public final Rk7GetMenuByClassification getMenuByClassification(final ConnectionInfo c, final int categId) {
        Rk7GetMenuByClassification cfg = null;
        try {
            String query = Rk7XmlBuilder.buildCommand(CommandType.CLASSIFICATORGROUPS, false, Rk7XmlBuilder.getRootName(), categId, -1, 0, 3);
            cfg = this.executeQuery(Rk7GetMenuByClassification.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }

    public final Rk7GetMenuGroups getMenuGroups(final ConnectionInfo c) {
        Rk7GetMenuGroups cfg = null;
        try {
            String query = Rk7XmlBuilder.buildBasicCommand(CommandType.CATEGLIST, true, Rk7XmlBuilder.getDataPath());
            cfg = this.executeQuery(Rk7GetMenuGroups.class, c, query);
        } catch (EAppException e) {
        }
        return cfg;
    }
    
    public static void setDbSqlEntries(SQLQuery[] dbSqlEntries) {
        Rk7QueryService.dbsqlEntries = dbSqlEntries;
    }

    public static SQLQuery[] getDbSqlEntries() {
        return dbsqlEntries;
    }

    // Decodes the string table in two passes with different xor keys
    static {
        String[] tmp = new String[6];
        setDbSqlEntries(new SQLQuery[2]);
        String encrypted = "";
        int length = 52;
        char size = '\u0013';
        int index = 0;
        int position = -1;
        outer:
        while (true) {
            int key = 123;
            int start = position + 1;
            String chunk = encrypted.substring(start, start + size);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int a = 0; a < chars.length; a++) {
                    int i2;
                    switch (a % 7) {
                        case 0: {
                            i2 = 38;
                            break;
                        }
                        case 1: {
                            i2 = 20;
                            break;
                        }
                        case 3: {
                            i2 = 59;
                            break;
                        }
                        case 5: {
                            i2 = 33;
                            break;
                        }
                        case 6: {
                            i2 = 10;
                            break;
                        }
                        default: {
                            i2 = 41;
                            break;
                        }
                    }
                    chars[a] = (char)(key ^ i2 ^ chars[a]);
                }
                String decoded = new String(chars).intern();
                int nextIndex = index + 1;
                int cursor;
                if (pass != 0) {
                    tmp[index] = decoded;
                    position = start + size;
                    if (position < length) {
                        size = encrypted.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    length = 24;
                    index = nextIndex;
                    cursor = -1;
                    size = '\u000e';
                    encrypted = "";
                } else {
                    tmp[index] = decoded;
                    cursor = start + size;
                    if (cursor >= length) {
                        lookupKeys = tmp;
                        break outer;
                    }
                    size = encrypted.charAt(cursor);
                    index = nextIndex;
                }
                key = 99;
                start = cursor + 1;
                chunk = encrypted.substring(start, start + size);
                pass = 0;
            }
        }
    }

}
