package core.models.settings;


import core.DbManager;
import core.References;
import core.api.basemodels.BaseList;
import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;
import core.models.references.CashGroup;
import core.models.settings.defaults.SimpleAddress;
import core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.joda.time.LocalDateTime;

/**
 * The application settings (CommonHelper.getAppSettings): cash groups and servers, the
 * integrations, the station settings collections and the feature codes. Core reads them
 * encrypted from the settings table. Gson keys them by field name.
 */
public class AppSettings {

    public ArrayList<CashGroupConfig> cashGroups = new ArrayList<>();

    public ArrayList<SimpleAddress> servers = new ArrayList<>();

    public Credentials credentials = new Credentials();

    public BaseList<SettingsKey> integrations = new BaseList<>();

    public Senders senders;

    public ArrayList<SettingsCollection> settingsCollections = new ArrayList<>();

    public HashSet<AppSettingsEnums.EAppSettingsSecretCodes> secretCodes = new HashSet<>();

    public int dataVersion;

    public String prefix = "";

    public long restCode;

    /** Further restaurant codes whose orders are accepted, as a list like "12, 15". */
    public String restCodes;

    public long userId;

    /** Orders older than this are not taken from the cash server. */
    public int maxOrderAge;

    public int offlineDays;

    public boolean fetchOnOpen;

    public boolean resendOnStart;

    public boolean autoStart;

    public boolean backupUploadEnabled;

    public boolean attachExtraFile;

    public String logLevel;

    /** Set by Core once the database is open; linkReferences writes through it. */
    public transient DbManager dbManager;

    private transient LocalDateTime timestamp;

    private transient Set<Integer> restCodeValues = new HashSet<>();

    private static String marker;

    static {
        if (marker == null) {
            marker = "";
        }
    }

    public static class Credentials {
        public String login;
        public String password;

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }
    }

    /** The notification channels NotificationSender sets up. */
    public static class Senders {
        public SettingsKey operations;
        public SettingsKey commands;
        public SettingsKey sms;
    }

    public AppSettings() {
    }

    /**
     * A copy of these settings without cash groups: Core adds to the copy only the groups of the
     * protocol it starts. The lists are new, their items are shared.
     */
    public AppSettings copy() {
        AppSettings result = new AppSettings();
        result.servers = new ArrayList<>(servers);
        result.credentials = credentials;
        result.integrations = new BaseList<>();
        result.integrations.addAll(integrations);
        result.senders = senders;
        result.settingsCollections = new ArrayList<>(settingsCollections);
        result.secretCodes = new HashSet<>(secretCodes);
        result.dataVersion = dataVersion;
        result.prefix = prefix;
        result.restCode = restCode;
        result.restCodes = restCodes;
        result.userId = userId;
        result.maxOrderAge = maxOrderAge;
        result.offlineDays = offlineDays;
        result.fetchOnOpen = fetchOnOpen;
        result.resendOnStart = resendOnStart;
        result.autoStart = autoStart;
        result.backupUploadEnabled = backupUploadEnabled;
        result.attachExtraFile = attachExtraFile;
        result.logLevel = logLevel;
        result.dbManager = dbManager;
        result.timestamp = timestamp;
        return result;
    }

    public Set<Integer> getRestCodes() {
        return CommonHelper.parseIntSetIfEmpty(restCodeValues, restCodes);
    }

    public int getOfflineDays() {
        return offlineDays;
    }

    public boolean isAutoStartEnabled() {
        return autoStart;
    }

    public void setTimestamp(LocalDateTime timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The address, port and credentials the settings give for the cash server at this address.
     * Port 0 matches any port. Without a matching cash group the result holds only the address
     * and port asked for.
     */
    public SimpleAddress getCGUserPassword(String address, int port) {
        SimpleAddress result = new SimpleAddress();
        result.host = address;
        result.port = port;
        for (CashGroupConfig config : cashGroups) {
            if (Objects.equals(config.key, address) && (port == 0 || config.priority == port)) {
                result.port = config.priority;
                result.user = config.label;
                result.password = config.code;
                break;
            }
        }
        return result;
    }

    /**
     * Cash groups read from the database without user and password take them from the settings
     * entry for their address and port, and are saved.
     */
    public void linkReferences() {
        if (References.cashGroups == null) {
            return;
        }
        for (Map.Entry<Integer, CashGroup> entry : References.cashGroups.entrySet()) {
            CashGroup group = entry.getValue();
            if (StringUtils.isNullOrEmpty(group.user) && StringUtils.isNullOrEmpty(group.password)) {
                SimpleAddress address = getCGUserPassword(group.address, group.port);
                if (address.user == null && address.password == null) {
                    continue;
                }
                group.user = address.user;
                group.password = address.password;
                group.port = address.port;
                if (dbManager != null) {
                    dbManager.updateAddrForCashGroup(group);
                }
            }
        }
    }

    public static String getMarker() {
        return marker;
    }

    public static String getCheckCode() {
        return marker;
    }

    public static String flowKey() {
        return marker;
    }

    public static String getFlowToken() {
        return marker;
    }

    /**
     * The guard call of the OrderSettings copy (like SQLQuery.require): it keeps the code as the
     * check code, which stays non-null.
     */
    public static void reportCheckFailure(String code) {
        marker = code;
    }
}
