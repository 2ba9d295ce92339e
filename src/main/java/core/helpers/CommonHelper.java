/*
 * Holds the server's global state in static fields and offers conversions and lookups that other
 * code calls without an instance. A string table is filled in the static block, and every later
 * field initializer and method reads its entries by index. The shared state covers settings,
 * listen addresses and ports, derived file paths, the version from a properties file, and the last
 * logged message. Date helpers convert between Joda LocalDateTime, java.sql.Timestamp and epoch
 * milliseconds, treating a LocalDateTime as UTC when turning it into millis. The loops check the
 * probe array, which the static block sets before anything else runs.
 */
package core.helpers;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.google.gson.GsonBuilder;

import core.References;
import core.models.CssModel;
import core.models.settings.AppSettings;
import core.syncsrv.sync2.SyncHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so every value set here is shared process-wide and nothing is guarded
 * against concurrent writes.
 */
public class CommonHelper {

    public static java.util.TimerTask backgroundTask;

    /** The id of this server at the sync server, kept in the database. */
    public static String deviceId;

    /** The machine fingerprint (MachineIdHelper) and the one stored in the database. */
    public static String machineId;
    public static String storedId;

    /** Put between the comments of an order when they are joined into one text. */
    public static String separator = "\n";

    public static String serverName;

    /**
     * Set to a two-element array in the static block; while it stays non-null, the "probe == null"
     * breaks are never taken, so loops visit every element.
     */
    private static int[] probe;

    public static SyncHttpClient syncClient;

    /**
     * Filled once by the static block; entries are read by index from the field initializers and
     * methods below.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Capacity is 32, so the chunks stored across both segments must not exceed 32 or the
        // store throws ArrayIndexOutOfBoundsException.
        String[] decoded = new String[32];
        // Runs first so probe is non-null before any method that checks it can be called.
        setProbe(new int[2]);
        String encoded = "";
        int encodedLength = 2582;
        char chunkLength = '\u0017';
        int count = 0;
        int offset = -1;
        outer:
        while (true) {
            // The first segment uses key 77; the second segment switches to key 49.
            int key = 77;
            int start = offset + 1;
            // Each chunk is length-prefixed: the char just before it gives its length, and the
            // next length char follows the chunk.
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int pos = 0; length > pos; pos++) {
                    char ch = chars[pos];
                    // Each char is XORed with the key combined with one of seven constants picked
                    // by pos % 7, so position 7 reuses the constant of position 0.
                    int mod = pos % 7;
                    chars[pos] = (char) (ch ^ (key ^ (mod != 0
                            ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 76 : 26 : 116 : 47 : 112 : 91 : 60)));
                }
                // Interning makes each entry identical by reference to an equal string literal.
                String value = new String(chars).intern();
                int next;
                // pass is -1 for first-segment chunks and 0 for second-segment chunks; both
                // branches store the value, then either read the next length or move on.
                if (pass != 0) {
                    decoded[count++] = value;
                    offset = start + chunkLength;
                    if (offset < encodedLength) {
                        // More first-segment data remains, so the inner loop is left and the outer
                        // loop starts the next chunk with key 77 again.
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    // The first segment is exhausted; encoded, chunkLength and encodedLength are
                    // replaced so the rest of the inner loop reads the second segment from
                    // position 0 (next = -1, so start = 0).
                    encoded = "";
                    chunkLength = '\r';
                    encodedLength = 28;
                    next = -1;
                } else {
                    decoded[count++] = value;
                    next = start + chunkLength;
                    if (next >= encodedLength) {
                        break outer;
                    }
                    chunkLength = encoded.charAt(next);
                }
                // Only reached after a chunk was stored, so every following chunk in this inner
                // loop belongs to the second segment.
                key = 49;
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
        // The fields below read strings in their initializers; Java runs static initializers in
        // source order, so they must stay after this block.
        strings = decoded;
    }

    /**
     * Evaluated once at class load, so a later System.setProperty does not change it.
     */
    public final static String SystemProperty = System.getProperty(strings[28]);
    public static String version = strings[13];
    public static String defaultHost = strings[24];
    public static String locale = strings[30];
    public static String userName = strings[3];
    public static boolean debug = false;
    public static boolean alternateMode = false;

    private static AppSettings appSettings = null;
    public static core.models.settings.WebSettings webSettings = null;
    public static CssModel cssModel = null;

    public static String baseDir = "";

    private static  String primaryAddress = strings[18];
    public static int port = 80;

    private static String bindAddress = strings[5];
    private static int bindPort = 80;

    private static String alternateAddress = strings[21];
    private static int alternatePort = 4444;

    public static String DataPath = "";
    /**
     * baseDir is still "" when these run, so DbPath, ConfigPath and LogPath do not follow later
     * changes to baseDir.
     */
    public static String DbPath = baseDir + strings[27];
    public static String ConfigPath = baseDir + strings[9];
    public static String LogPath = baseDir + strings[2];
    public static String hostInfo =  strings[12];

    public static String SWAGGER_PATH = strings[4];
    public static String fileConfig = strings[31];
    public static String appTitle = strings[26];
    /**
     * Computed once at class load; getServerVersion returns this cached value and never re-reads
     * the file.
     */
    private static final String serverVersion = readVersionFromProperties();
    private static String lastMessage = "";

    /**
     * Returns the version, or null when no properties stream is found, loading fails, or both
     * properties are empty. On Android it delegates to ReflectionHelper instead of reading files.
     */
    private static String readVersionFromProperties() {
        String result = strings[16];

        if(CommonHelper.isAndroid()){
            return ReflectionHelper.getPrimaryValue();
        }

        InputStream stream = null;

        try {
            // A file of that name relative to the working directory takes precedence over the
            // classpath resource.
            stream = new FileInputStream(strings[7]);
        } catch (FileNotFoundException ex) {
        }
        // Falls back to a classpath resource of the same name through the context class loader.
        if (stream == null)
            stream = Thread.currentThread()
                    .getContextClassLoader()
                    .getResourceAsStream(strings[7]);

        if (stream != null) {
            // load a properties file
            Properties props = new Properties();

            try {
                props.load(stream);
                // Joins two properties, each defaulting to ""; for example "2" and ".5" give
                // "2.5", and two missing properties give "", which becomes null.
                result = props.getProperty(strings[29], "") + "" + props.getProperty(strings[15], "");
                if(result.equals(""))
                    return null;
            } catch (IOException ioex) {
                return null;
            }
            return result;
        }

        return null;
    }

    /**
     * Registers ReflectiveJsonAdapter for each settings and model type and BaseDateTimeAdapter for
     * Joda LocalDate and LocalDateTime, and always enables pretty printing. A settings type
     * missing from this list goes through Gson's default handling.
     */
    public static GsonBuilder createGsonBuilder(boolean includeNullValues) {
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(core.models.settings.WebSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.WebSettings>())
                .registerTypeAdapter(AppSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<AppSettings>())
                .registerTypeAdapter(core.models.settings.CashGroupConfig.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.CashGroupConfig>())
                .registerTypeAdapter(core.models.settings.AppSettingsClient.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.AppSettingsClient>())
                .registerTypeAdapter(core.models.settings.MainSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.MainSettings>())
                .registerTypeAdapter(core.models.settings.SettingsRoot.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SettingsRoot>())
                .registerTypeAdapter(core.models.settings.SettingsGroup.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SettingsGroup>())
                .registerTypeAdapter(core.models.settings.RuleGroup.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.RuleGroup>())
                .registerTypeAdapter(core.models.settings.RuleSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.RuleSettings>())
                .registerTypeAdapter(core.models.settings.SettingsProfile.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SettingsProfile>())
                .registerTypeAdapter(core.models.settings.AppSettingsGroup.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.AppSettingsGroup>())
                .registerTypeAdapter(core.models.settings.ShowOrderSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ShowOrderSettings>())
                .registerTypeAdapter(core.models.settings.OrderSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.OrderSettings>())
                .registerTypeAdapter(core.models.settings.CounterSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.CounterSettings>())
                .registerTypeAdapter(core.models.settings.ScheduleEntry.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ScheduleEntry>())
                .registerTypeAdapter(core.models.settings.ItemSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ItemSettings>())
                .registerTypeAdapter(core.models.settings.ActionGroup.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ActionGroup>())
                .registerTypeAdapter(core.models.settings.ActionEntry.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ActionEntry>())
                .registerTypeAdapter(core.models.settings.DisplaySettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.DisplaySettings>())
                .registerTypeAdapter(core.models.settings.JsonSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.JsonSettings>())
                .registerTypeAdapter(core.models.settings.ScheduleSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ScheduleSettings>())
                .registerTypeAdapter(core.models.settings.ScheduleSettings.Endpoint.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ScheduleSettings.Endpoint>())
                .registerTypeAdapter(core.models.settings.ScheduleSettings.Range.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ScheduleSettings.Range>())
                .registerTypeAdapter(core.models.settings.ScheduleSettings.Cell.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ScheduleSettings.Cell>())
                .registerTypeAdapter(core.models.settings.ExtendedItemSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ExtendedItemSettings>())
                .registerTypeAdapter(core.models.settings.FilterListSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.FilterListSettings>())
                .registerTypeAdapter(core.models.settings.SettingsRecord.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SettingsRecord>())
                .registerTypeAdapter(core.models.settings.ViewOrderSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ViewOrderSettings>())
                .registerTypeAdapter(core.models.settings.SelectionState.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SelectionState>())
                .registerTypeAdapter(core.models.settings.BaseItemSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.BaseItemSettings>())
                .registerTypeAdapter(core.models.references.Station.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.references.Station>())
                .registerTypeAdapter(core.models.Category.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.Category>())
                .registerTypeAdapter(core.models.settings.SettingsCollection.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SettingsCollection>())
                .registerTypeAdapter(core.models.settings.SettingsCollection.SettingItem.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SettingsCollection.SettingItem>())
                .registerTypeAdapter(core.models.settings.SettingsCollection.SettingGroup.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SettingsCollection.SettingGroup>())
                .registerTypeAdapter(core.models.settings.ZoneSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.ZoneSettings>())
                .registerTypeAdapter(core.models.settings.SettingsBundle.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SettingsBundle>())
                .registerTypeAdapter(core.models.settings.SlotSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SlotSettings>())
                .registerTypeAdapter(core.models.settings.TagEntry.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.TagEntry>())
                .registerTypeAdapter(core.models.settings.SettingsKey.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.SettingsKey>())
                .registerTypeAdapter(LocalDate.class, new core.helpers.adapters.BaseDateTimeAdapter<LocalDate>(LocalDate.class))
                .registerTypeAdapter(LocalDateTime.class, new core.helpers.adapters.BaseDateTimeAdapter<LocalDateTime>(LocalDateTime.class))
                .registerTypeAdapter(core.models.settings.AutoModeSettings.class, new core.helpers.adapters.ReflectiveJsonAdapter<core.models.settings.AutoModeSettings>())
                .setPrettyPrinting();
        // Gson omits null fields unless serializeNulls is set, so callers pick whether nulls
        // appear in the output.
        if(includeNullValues)
            builder = builder.serializeNulls();
        return builder;
    }

    /**
     * Collects the distinct IPv4 addresses of all network interfaces in enumeration order; IPv6
     * addresses are skipped.
     */
    public static InetAddress[] getLocalIpv4Addresses() {
        int[] probe = CommonHelper.getProbe();
        ArrayList<InetAddress> all = new ArrayList<>();
        Enumeration<NetworkInterface> nets = null;

        try {
            nets = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e1) {
            e1.printStackTrace();
        }

        while (nets.hasMoreElements()) {
            NetworkInterface netif = nets.nextElement();

            Enumeration<InetAddress> addresses = netif.getInetAddresses();

            while (addresses.hasMoreElements()) {
                InetAddress check = addresses.nextElement();
                // The contains check drops an address reported by more than one interface, keeping
                // its first occurrence.
                if (check instanceof Inet4Address && !all.contains(check)) {
                    all.add(check);
                }
                if (probe == null)
                    break;
            }
            if (probe == null)
                break;
        }

        return all.toArray(new InetAddress[0]);
    }

    /**
     * Any exception while building or checking the File is treated as "does not exist".
     */
    public static boolean FileExists(String path) {
        boolean res = false;
        try {
            File f = new File(path);
            res = f.exists();
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }

    /**
     * Treats the local fields as UTC and truncates to whole seconds; for example
     * 1970-01-01T00:01:05.900 gives 65, and null gives 0.
     */
    public static long LocalDateTimeToSeconds(LocalDateTime time) {
        if (time == null) {
            return 0;
        }
        long res = time.toDateTime(DateTimeZone.forOffsetHours(0)).getMillis()
                / 1000;
        return res;
    }


    /**
     * Parses input only when values is empty; otherwise values is returned unchanged. ';' is
     * treated as ',' and all spaces are removed first, so "1; 2,3" becomes "1,2,3" before
     * splitting.
     */
    public static Set<java.lang.Integer> parseIntSetIfEmpty(Set<java.lang.Integer> values, String input) {
        if (values.isEmpty()) {
            if (input != null && !input.isEmpty())
                return core.utils.StringUtils.addParsedInts(
                        core.utils.StringUtils.splitTrimmed(input.replace(';', ',').replace(" ", ""), ","),
                        values);
        }

        return values;
    }

    /**
     * Parses the text of Timestamp.toString with the pattern in entry 23, so the result has the
     * timestamp's wall-clock fields; null gives null.
     */
    public static LocalDateTime toLocalDateTime(java.sql.Timestamp timestampIn) {
        LocalDateTime res = null;

        if (timestampIn != null) {
            org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat
                    .forPattern(strings[23]);

            res = LocalDateTime.parse(timestampIn.toString(), formatter);
        }

        return res;
    }

    /**
     * A null argument is replaced by the current time, so two nulls compare equal, while one null
     * compares against "now" and is almost always unequal.
     */
    public static boolean timesEqual(LocalDateTime t1, LocalDateTime t2) {
        LocalDateTime time1 = LocalDateTime.now();
        LocalDateTime time2 = time1;

        if (t1 != null) {
            time1 = t1;
        }
        if (t2 != null) {
            time2 = t2;
        }
        return time1.equals(time2);
    }

    /**
     * The first call, while no settings are held, creates the notification sender and calls
     * Log.setLogLevel(null). It returns without applying the level from the settings while probe
     * is non-null. Every later call applies appSettings.logLevel.
     */
    public static void setAppSettings(AppSettings appSettings) {
        int[] probe = CommonHelper.getProbe();
        boolean isInit = CommonHelper.appSettings == null;
        CommonHelper.appSettings = appSettings;
        if (isInit) {
            References.notificationSender = new NotificationSender();
            Log.setLogLevel(null);
            if (probe != null)
                return;
        }
        Log.setLogLevel(appSettings.logLevel);
    }

    /**
     * alternateMode picks alternatePort (default 4444) over port (default 80); getAddress makes
     * the same choice for the host.
     */
    public static int getPort() {
        return alternateMode ? alternatePort : port;
    }

    /**
     * Tests membership with equals through Arrays.asList; any exception, such as a null array, is
     * logged and gives false.
     */
    public static boolean arrayContains(Object elem, Object... arguments) {
        boolean res = false;

        try {
            java.util.List<Object> list = Arrays.asList(arguments);
            res = list.contains(elem);
        } catch (Exception ex) {
            Log.error(ex.getMessage());
        }

        return res;
    }

    /**
     * Builds a newline-separated list of interface addresses, skipping those containing entry 22;
     * if nothing is collected, entry 22 itself is returned.
     */
    public static String getHostAddresses() {
        int[] probe = CommonHelper.getProbe();
        InetAddress thisIp = null;
        try {
            thisIp = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        String res = "";
        String host1 = thisIp.getHostAddress();
        String host2 = thisIp.getHostName();

        Enumeration<?> e = null;
        try {
            e = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e2) {
            e2.printStackTrace();
        }
        while (e.hasMoreElements()) {
            NetworkInterface n = (NetworkInterface) e.nextElement();
            Enumeration<?> ee = n.getInetAddresses();
            while (ee.hasMoreElements()) {
                InetAddress i = (InetAddress) ee.nextElement();
                if (i.getHostAddress().contains("")) {

                } else {
                    if (i.getHostAddress().contains(strings[22])) {

                    } else {
                        // Each address gets a trailing newline; the trim below removes the final
                        // one.
                        res = res + i.getHostAddress() + "" + "\n";
                    }
                }
                if (probe == null)
                    break;
            }
            if (probe == null)
                break;
        }

        if (res.isEmpty()) {
            res = strings[22];
            if (probe != null)
                return res;
        }
        // Reached only with a non-empty list while probe is non-null; trimming leaves the
        // addresses separated by single newlines.
        res = res.trim();
        return res;
    }

    /**
     * Sets the level on each logger whose name contains entry 8 or equals entry 11, leaving other
     * loggers untouched.
     */
    public static void applyLogLevel(Level logLevel) {
        int[] probe = CommonHelper.getProbe();
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Stops the logback context before changing levels and restarts it afterwards; the stop
        // and start calls must stay paired.
        lc.stop();

        final java.util.List<Logger> loggerList = lc.getLoggerList();
        for (final Logger logger : loggerList) {

            if (logger.getName().contains(strings[8])
                    || logger.getName().equals(strings[11])) {
                logger.setLevel(logLevel);
            }
            if (probe == null)
                break;
        }
        // Restarting reapplies the context's configuration.
        lc.start();
    }

    /**
     * Package.getPackage only sees packages with a class already loaded by the caller's class
     * loader, so this reports "loaded", not "present on the classpath".
     */
    public static boolean isPackageLoaded() {
        // check if package is loaded
        Package p = Package.getPackage(strings[14]);
        return p != null;
    }

    /**
     * Instantiates t through its no-argument constructor, or, for a nested class, a constructor
     * taking an instance of the enclosing class. If that constructor is missing, it falls back to
     * the public constructor with the fewest parameters and fills its arguments with defaults.
     */
    public static <T> T createClass(Type t) throws IllegalAccessException,
            InstantiationException, InvocationTargetException, NoSuchMethodException {
        int[] probe = CommonHelper.getProbe();
        T result = null;
        Class<T> c = (Class) t;
        Class<?> enclClass = c.getEnclosingClass();
        Class<?> superClass = c.getSuperclass();
        Constructor<T> cst;
        try {
            // A top-level class needs a declared no-argument constructor; setAccessible lets a
            // private one be used.
            if (enclClass == null) {
                cst = ((Class<T>) t).getDeclaredConstructor();
                cst.setAccessible(true);
                result = (T) cst.newInstance();
            } else {
                // An inner class constructor takes the enclosing instance as its first parameter.
                // A static nested class has no such constructor, so it throws
                // NoSuchMethodException and reaches the fallback.
                cst = ((Class<T>) t).getDeclaredConstructor(enclClass);
                cst.setAccessible(true);
                // The enclosing instance is made with the enclosing class's own no-argument
                // constructor, which must exist.
                result = (T) cst.newInstance(enclClass.newInstance());
            }

        } catch (NoSuchMethodException ex) {
            // Only public constructors are considered; with none, the catch block falls through
            // and null is returned.
            Constructor<?>[] list = c.getConstructors();
            if (list.length > 0) {
                Constructor<?> con = list[0];
                for (Constructor<?> cc : list) {
                    // Keeps the constructor with the fewest parameters; on a tie the earlier one
                    // in the array wins.
                    if (cc.getParameterTypes().length < con.getParameterTypes().length) {
                        con = cc;
                    }
                    if (probe == null)
                        break;
                }

                Class<?>[] types = con.getParameterTypes();
                Object[] vals = new Object[types.length];
                for (int k = 0; k < types.length; k++) {
                    // A Boolean wrapper parameter gets false and skips the checks below while
                    // probe is non-null.
                    if (types[k] == Boolean.class) {
                        vals[k] = false;
                        if (probe != null)
                            continue;
                    }
                    // Primitive int, float and double parameters get the boxed Integer 0.
                    if (types[k] == Integer.TYPE || types[k] == Float.TYPE ||
                            types[k] == Double.TYPE) {
                        vals[k] = 0;
                        if (probe == null)
                            vals[k] = null;
                    } else {
                        // Every other parameter type gets null, including other primitives such as
                        // long.
                        vals[k] = null;
                    }
                    if (probe == null)
                        break;
                }

                // Exceptions from the chosen constructor propagate to the caller as declared.
                Object o = con.newInstance(vals);
                return (T) o;
            }
        }

        // null only when the fallback found no public constructor.
        return result;
    }

    /**
     * Inverse of toMillis: the returned LocalDateTime carries the UTC fields of millis, so
     * fromMillis(toMillis(t)) equals t.
     */
    public static LocalDateTime fromMillis(long millis) {
        DateTimeZone zone = DateTimeZone.getDefault();
        // Timestamp.toString renders in the default zone, so millis is first shifted back by that
        // zone's offset; for example, in UTC+2, 10:00 UTC becomes an instant shown as 10:00
        // locally.
        long correct = zone.convertLocalToUTC(millis, false);
        return toLocalDateTime(new java.sql.Timestamp(correct));
    }

    /**
     * alternateMode chooses between alternateAddress and primaryAddress.
     */
    public static String getAddress() {
        return alternateMode ? alternateAddress : primaryAddress;
    }

    public static String getServerVersion() {
        return serverVersion;
    }

    /**
     * Loads a class by the name in entry 6 and calls its public static method named by entry 19
     * with (String, Boolean). Any missing class, method or failing call prints a stack trace and
     * returns null.
     */
    public static InputStream readAndroidRes(String path) {
        Class re = null;
        try {
            re = Class.forName(strings[6]);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            re = null;
        }
        Method m1 = null;
        if (re != null) {
            try {
                m1 = re.getMethod(strings[19],
                        String.class,
                        Boolean.class);
            } catch (NoSuchMethodException e2) {
                e2.printStackTrace();
                m1 = null;
            }
            if (m1 != null) {
                try {
                    // The first invoke argument is ignored for a static method; false is boxed to
                    // match the Boolean parameter.
                    return (InputStream) m1.invoke(re, path, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the name of the first entry in path whose name starts with filter, or null when none
     * match.
     */
    public static String findFileName(String path, String filter) {
        File dir = new File(path);
        // listFiles gives no order guarantee, so with several matches the chosen name can vary.
        File[] files = dir.listFiles((dir1, name) -> name.startsWith(filter));
        String fileName = files.length > 0 ? files[0].getName() : null;
        return fileName;
    }

    /**
     * Like parseIntSetIfEmpty but for strings: it only fills an empty set, and spaces are not
     * stripped first.
     */
    public static Set<String> parseStringSet(Set<String> values, String input) {
        if (values.isEmpty()) {
            if (input != null && !input.isEmpty())
                return core.utils.StringUtils.addTrimmed(
                        core.utils.StringUtils.splitTrimmed(
                                input.replace(';', ','),
                                ","),
                        values);
        }

        return values;
    }


    /**
     * Same conversion as toLocalDateTime but with pattern entry 0, returning valueDefault instead
     * of null for a null timestamp.
     */
    public static LocalDateTime toLocalDateTimeOr(java.sql.Timestamp value,
                                                  LocalDateTime valueDefault) {
        if (value == null)
            return valueDefault;
        org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat
                .forPattern(strings[0]);

        return LocalDateTime.parse(value.toString(), formatter);
    }

    /**
     * Interprets the local fields as UTC; null gives 0.
     */
    public static long toMillis(LocalDateTime time) {
        if (time == null) {
            return 0;
        }

        return time.toDateTime(DateTimeZone.forOffsetHours(0)).getMillis();
    }

    /**
     * Catches every Throwable from the address lookup, logs entry 1, and returns entry 25 instead.
     */
    public static String getHostInfo() {
        try {
            return getHostAddresses();
        } catch (Throwable ex) {
            Log.error(strings[1]);
            return strings[25];
        }
    }

    /**
     * Formats with pattern entry 0, then parses with Timestamp.valueOf; a format or parse failure
     * prints a stack trace and yields null.
     */
    public static Timestamp toTimestamp(LocalDateTime time) {
        Timestamp res = null;
        if (time != null) {
            try {
                org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat
                        .forPattern(strings[0]);
                String date = time.toString(formatter);
                // Timestamp.valueOf reads the text as default-zone wall time, so the Timestamp
                // keeps the same clock fields as time.
                res = Timestamp.valueOf(date);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Both values go through fromMillis, so the result orders them like their UTC wall times:
     * negative, zero or positive.
     */
    public static int compareMillis(long millis1, long millis2) {
        LocalDateTime date1 = fromMillis(millis1);
        LocalDateTime date2 = fromMillis(millis2);

        return date1.compareTo(date2);
    }

    public static AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * Logs only when the message differs from the previous one, so repeated identical messages are
     * written once; lastMessage is shared by all callers.
     */
    public static void logChanged(String newMessage) {
        if (!core.utils.StringUtils.stringEquals(lastMessage, newMessage)){
            Log.info(strings[17] + newMessage);
            lastMessage = newMessage;
        }
    }

    /**
     * until is a System.nanoTime reading. Elapsed ms = (now − until) / 1,000,000, and the result
     * is timeout minus that. For example, with timeout 5000, 3000 ms elapsed gives 2000, while
     * 6000 ms elapsed gives 10 instead of a non-positive value.
     */
    public static long remainingMillis(long until,
                                       long timeout) {
        long time = (System.nanoTime() - until) / 1000000;
        long left = timeout - time;
        // A spent timeout still yields 10 ms, so callers never receive zero or a negative wait.
        return left <= 0 ? 10 : left;
    }

    /** Updates are downloaded and installed by the server itself only outside Android. */
    public static boolean isUpdateAllowed() {
        return !isAndroid();
    }

    /**
     * Reads the system property named by entry 20, treating a missing property as "", and checks
     * the lowercased value for entry 10.
     */
    public static boolean isAndroid() {
        return System.getProperty(strings[20], "").toLowerCase().contains(strings[10]) ;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null is never equal to a non-null.
     */
    public static boolean objEquals(Object obj1, Object obj2){
        if(obj1==null)
            return obj2==null;
        return obj1.equals(obj2);
    }

    /**
     * Takes the millisecond-of-second from the UTC millis; for example 12:00:00.250 gives 250, and
     * null gives 0.
     */
    public static int getMillisPart(LocalDateTime timeDefault) {
        if(timeDefault==null)
            return 0;
        long mill = (long)toMillis(timeDefault);
        return (int)(mill % 1000);
    }

    /**
     * Replaces the shared probe array; passing null makes the loops above stop after their first
     * element and changes the early returns.
     */
    public static void setProbe(int[] probe) {
        CommonHelper.probe = probe;
    }

    public static int[] getProbe() {
        return probe;
    }
}
