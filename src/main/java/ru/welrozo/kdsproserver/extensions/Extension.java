/*
 * Static helpers shared by an Android activity and a background service. They hold process-wide
 * references to both contexts and read and write a configured root path in a private config file.
 * From that path they derive the data, database, config and log folders. They also query device
 * state such as IPv4 addresses, permissions, running services, a device identifier and CPU
 * architecture. Many helpers resolve their context through getContext, which prefers mainActivity
 * and falls back to mainService, so one of those fields must be set before any config, resource or
 * path helper runs. An uncaught-exception hook logs through Logger and cancels the notification
 * posted under NOTIFY_ID.
 */
package ru.welrozo.kdsproserver.extensions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.widget.Toast;

import com.google.android.gms.common.wrappers.InstantApps;

import core.helpers.Base64Helper;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import ru.welrozo.kdsproserver.logging.Logcat;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.M;

/**
 * Apart from toInt, every member is static, so all state here is shared across the whole process
 * by the activity and the service alike.
 */
public class Extension {
    /**
     * getIcon uses this as the package in which to look up icon resources, so it has to match the
     * package that owns those icon ids.
     */
    public final static String ServiceTag = "ru.welrozo.kdsproserver";
    /**
     * Every config helper uses this one file name inside the app's files directory.
     * readPathFromConf only understands the key=value format that writePathToConf produces, not
     * the XML form.
     */
    private static final String configFile = CommonHelper.fileConfig;
    public static final String QUIT_ACTION = "QUIT_ACTION";
    public static final String STOP_ACTION = "STOP_ACTION";
    /**
     * Declared volatile so that a context assigned on one thread is visible on the others.
     * getContext prefers mainActivity whenever both fields are set.
     */
    public static volatile Context mainService = null;
    public static volatile Context mainActivity = null;
    public static Intent serviceIntent = null;
    public static String CHANNEL_ID = "KDS Pro Server channel";
    /**
     * clearNotification cancels only the notification with this id, so the crash hook clears
     * nothing that was posted under a different id.
     */
    public static int NOTIFY_ID = 111;
    public final static String RECEIVER_STARTED = "STARTED";
    public final static String RECEIVER_CLOSE_APP = "CLOSEAPP";
    public final static String RECEIVER_FULL_CLOSE = "FULLCLOSE";
    public final static String RECEIVER_DISABLE_BTN = "DISABLEBTN";

    /**
     * Installs a process-wide handler that writes the throwable and its stack trace to the file
     * log and to the core Log, cancels the service notification, and then forwards to the previous
     * handler so the platform's crash handling still runs. It returns that previous handler, which
     * may be null. Each call wraps whatever handler is current, so calling it twice logs every
     * crash twice.
     */
    public static Thread.UncaughtExceptionHandler InitUnhandledException() {
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler newHandler = (thread, throwable) -> {
            Logger.error("EXCEPTION", throwable, true);
            Log.error("UncaughtExceptionHandler", throwable);
            // mainService may still be null this early; clearNotification returns at once in that
            // case.
            clearNotification(mainService);
            if (oldHandler != null) oldHandler.uncaughtException(thread, throwable);
        };
        Thread.setDefaultUncaughtExceptionHandler(newHandler);
        return oldHandler;
    }

    /**
     * Collects the text form of every non-loopback IPv4 address on every network interface, in
     * enumeration order. A SocketException is logged, and whatever was gathered before it is kept.
     */
    public static ArrayList<String> CurIP() {
        ArrayList<String> ret = new ArrayList<>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String sAddr = inetAddress.getHostAddress();
                        // skip IPv6 addresses
                        if (!sAddr.contains(":")) {
                            ret.add(sAddr);
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.error("SocketException", ex);
        }
        // With this fallback, a returned list always has at least one entry, so index 0 stays
        // valid for getCurrentIP(0).
        if (ret.size() == 0) ret.add("127.0.0.1");
        return ret;
    }

    public static String getCurrentIP(int first) {
        String ret;
        ArrayList<String> ips = new ArrayList<>(CurIP());
        ret =
                ((ips.size() > 0) && (first >= 0) && (first < ips.size())) ?
                        ips.get(first) : "N/A";
        return ret;
    }

    /**
     * Returns null below API 23, where Icon.createWithResource does not exist, so callers must
     * handle a missing icon on older devices.
     */
    public static Icon getIcon(int iconID) {
        return SDK_INT >= M ? Icon.createWithResource(ServiceTag, iconID) : null;
    }

    public final int toInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Compares fully qualified class names against each running service and returns false when no
     * ActivityManager is available. getRunningServices is asked for up to Integer.MAX_VALUE
     * entries so that none are cut off.
     */
    public static Boolean isServiceRunning(Context activity, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null)
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        return false;
    }

    /**
     * These permission checks only read the current grant state and never prompt the user.
     */
    public static Boolean checkWriteExternalPermission(Context context) {
        return (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static Boolean checkReadPhoneStatePermission(Context context) {
        return (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true when there is no PowerManager, when the app is already exempt from battery
     * optimizations, or when it runs as an instant app. Otherwise it opens the system exemption
     * dialog with request code 1 and returns false at once. The context must therefore be an
     * Activity, and the user's answer arrives later through onActivityResult.
     */
    public static Boolean checkIgnoreBatteryPermission(Context context) {
        Boolean res = false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String packageName = context.getPackageName();
        res = (pm == null) || pm.isIgnoringBatteryOptimizations(packageName) || InstantApps.isInstantApp(context);
        if ((!res) && (pm != null)) {
            res = pm.isIgnoringBatteryOptimizations(packageName);
            if (!res) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package: URI names the app that the settings dialog is asked to exempt.
                intent.setData(Uri.parse("package:" + packageName));
                ((Activity) context).startActivityForResult(intent, 1);
            }
        }
        return res;
    }

    /**
     * Uses exact class identity, so an instance of a subclass of activity does not count as the
     * same class.
     */
    private static Boolean isSameClass(Context context, Class<?> activity) {
        return context.getClass() == activity;
    }

    /**
     * Starts activity only when context is not already exactly that class, and returns true when
     * it did. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance and finishes the activities
     * above it instead of stacking a duplicate.
     */
    public static Boolean isStartActivity(Context context, Class<?> activity) {
        if (!isSameClass(context, activity)) {
            final Intent intent = new Intent(context, activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Points all four shared folders at the data subfolder of the configured root. For example, a
     * stored path /sdcard/kds gives /sdcard/kds/data/ for each of them, while a missing path gives
     * /data/. readPathFromConf handles its own read errors, so this catch only sees a failure to
     * close the stream.
     */
    public static void InitPaths() {
        try {
            String path = readPathFromConf();
            path = (path == null) ? "" : path;
            CommonHelper.DataPath = path + "/data/";
            CommonHelper.DbPath = CommonHelper.DataPath;
            CommonHelper.ConfigPath = CommonHelper.DataPath;
            CommonHelper.LogPath = CommonHelper.DataPath;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, for example the NullPointerException from a null name, yields false instead
     * of propagating.
     */
    public static Boolean FileExists(String fileName) {
        boolean exists = false;
        try {
            exists = new File(fileName).exists();
        } catch (Exception ignored) {
        }
        return exists;
    }

    /**
     * Resolves resources through mainActivity, or through mainService when there is no activity.
     * With isRaw, fileName is a raw resource name without extension; an unknown name gives id 0,
     * and openRawResource throws for that id. Otherwise fileName is an assets path, and a failed
     * open returns null.
     */
    public static InputStream loadFromResource(String fileName, Boolean isRaw) {
        ContextWrapper wrapper;
        if (mainActivity == null) wrapper = new ContextWrapper(mainService);
        else wrapper = new ContextWrapper(mainActivity);
        Resources res = wrapper.getResources();
        InputStream ret = null;
        if (isRaw) {
            // The name passed here is already in the full package:type/name form, so the type and
            // package arguments stay null.
            int resID = res.getIdentifier(wrapper.getPackageName() + ":raw/" + fileName, null, null);
            ret = res.openRawResource(resID);
        } else {
            try {
                ret = res.getAssets().open(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A null context, such as before the service is set, is ignored. Otherwise only the
     * notification with NOTIFY_ID is cancelled.
     */
    public static void clearNotification(Context context) {
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFY_ID);
    }

    /**
     * Reads the app's private data directory from its own PackageInfo. The PackageManager comes
     * from mainActivity, so this needs the activity to be set.
     */
    public static String getDataPath() {
        PackageManager m = mainActivity.getPackageManager();
        String s = getContext().getPackageName();
        PackageInfo p = null;
        try {
            p = m.getPackageInfo(s, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return p.applicationInfo.dataDir;
    }

    /**
     * Reads the first entry parsed by XmlParser from the config file and returns its path trimmed,
     * or null when the file does not exist. A parse error or an empty entry list is printed and
     * also results in null.
     */
    public static String readPathFromXml() throws XmlPullParserException, IOException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = parserFactory.newPullParser();
        String title = null;
        try {
            final File configFile = new File(
                    getContext().getFilesDir().getAbsolutePath() + "/" + Extension.configFile
            );
            if (configFile.exists()) {
                List<XmlParser.Entry> settings = XmlParser.parse(new FileInputStream(configFile));
                if (settings.size() > 0) title = settings.get(0).path;
                title = title.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Empties the config file and then writes a single document with the path wrapped in path and
     * xml tags, through openFileOutput in private mode. If the file cannot be opened, a toast is
     * shown instead of writing. Errors during serialization are only printed.
     */
    public static void writePathToXml(String path) {
        final File configFile = new File(
                getContext().getApplicationInfo().dataDir + "/files/" + Extension.configFile
        );
        if (!configFile.exists())
            try {
                // mkdirs returns false when the folder already exists, so the file is only
                // pre-created together with a new folder. The FileOutputStream opened below
                // creates the file in any case.
                if (configFile.getParentFile().mkdirs()) configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showToast(getContext(), e.getMessage(), false);
            }
        boolean config_exists;
        final String filename = getContext().getApplicationInfo().dataDir + "/files/" + Extension.configFile;
        FileOutputStream outputStream;
        try {
            // Opening and closing a stream here empties any earlier content and exposes an
            // unwritable path before serialization starts.
            new FileOutputStream(filename).close();
            outputStream = getContext().getApplicationContext().openFileOutput(Extension.configFile, Context.MODE_PRIVATE);
            config_exists = true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            outputStream = null;
            config_exists = false;
        }
        if (config_exists) {
            final XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                // Passing true adds standalone='yes' to the XML declaration.
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "xml");
                serializer.startTag(null, "path");
                serializer.text(path);
                serializer.endTag(null, "path");
                serializer.endTag(null, "xml");
                serializer.endDocument();
                serializer.flush();
                String dataWrite = writer.toString();
                outputStream.write(dataWrite.getBytes());
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            showToast(getContext(), "Setting file wasn't created!", false);
        }
    }

    /**
     * Loads the config file as Java properties and returns its path value. It returns null when
     * the file or the key is missing or unreadable; those errors are printed, and only a failure
     * to close the stream reaches the caller.
     */
    public static String readPathFromConf() throws IOException {
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;
        String returnStr = null;
        try {
            fileInputStream = new FileInputStream(getContext().getFilesDir().getAbsolutePath() + "/" + Extension.configFile);
            properties.load(fileInputStream);
            returnStr = properties.getProperty("path");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) fileInputStream.close();
        }
        return returnStr;
    }

    /**
     * Replaces the config file with a properties file holding only the path key, under a comment
     * header. A null path makes setProperty throw, and that error is caught and reported with a
     * toast.
     */
    public static void writePathToConf(String path) {
        final File configFile = new File(
                getContext().getApplicationInfo().dataDir + "/files/" + Extension.configFile
        );
        String filename;
        if (!configFile.exists())
            try {
                if (configFile.getParentFile().mkdirs()) configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showToast(getContext(), e.getMessage(), false);
            }
        try {
            Properties props = new Properties();
            props.setProperty("path", path);
            filename = getContext().getApplicationInfo().dataDir + "/files/" + Extension.configFile;
            FileOutputStream outputStream = new FileOutputStream(filename);
            props.store(outputStream, "Path to application settings.");
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getContext(), "Setting file wasn't created!", false);
        }
    }

    /**
     * Prefers the activity context over the service context and returns null when neither one is
     * set.
     */
    private static Context getContext() {
        return (mainActivity == null) ? Extension.mainService : mainActivity;
    }

    /**
     * Builds the launcher intent for this package from mainService, so the service must be set.
     * The result is null when the package has no launcher activity.
     */
    public static Intent getIntent() {
        PackageManager manager = mainService.getPackageManager();
        return manager.getLaunchIntentForPackage(mainService.getPackageName());
    }

    /**
     * Returns the dimension already converted to pixels for the current display metrics.
     */
    public static float getDimension(Context context, int access) {
        Resources resources = context.getResources();
        return resources.getDimension(access);
    }

    /**
     * Uses the overload that takes a theme from API 23 on, passing no theme, and the deprecated
     * overload below that.
     */
    @SuppressWarnings("deprecation")
    public static float getColor(Context context, int access) {
        Resources resources = context.getResources();
        return (SDK_INT >= Build.VERSION_CODES.M) ? resources.getColor(access, null) : resources.getColor(access);
    }

    /**
     * Toast needs a thread with a Looper, so the config writers that call this must run on such a
     * thread.
     */
    public static void showToast(final Context context, final String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Prefers the telephony device id, discarding it when the call fails, returns null or returns
     * unknown. Next it tries the secure ANDROID_ID, and finally Build.SERIAL. Hyphens are
     * stripped, then a slash and the Base64 form of the app's data directory are appended. For
     * example, a device id 3519-04 becomes 351904/ followed by the encoded directory.
     */
    @SuppressLint("HardwareIds")
    public static String getUID() {
        Context context = mainService;
        String str = Build.SERIAL;
        if (context != null) {
            String androidId = null;
            try {
                // Without READ_PHONE_STATE this call throws a SecurityException, which the empty
                // catch turns into a fallback to ANDROID_ID.
                androidId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception ignored) {
            }
            if (androidId != null) {
                if (androidId.equals("unknown")) androidId = null;
            }
            if (androidId == null) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (androidId != null) str = androidId;
        }
        if (str != null) str = str.replace("-", "");
        {
            PackageManager m = mainService.getPackageManager();
            String s = mainService.getPackageName();
            PackageInfo p = null;
            try {
                p = m.getPackageInfo(s, 0);
                String dataDir = p.applicationInfo.dataDir;
                str += '/' + core.helpers.Base64Helper.encodeString(dataDir);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return str;
    }

    /**
     * Returns the installed versionName, or null when no context is set or the lookup fails.
     * Unlike getContext, it prefers mainService over mainActivity. Each numbered debug line marks
     * a step, so the last number logged shows how far it got.
     */
    private static String getVersionA() {
        Logcat.debug("[KDSPROSERVER]", "0");
        String result = null;
        try {
            Logcat.debug("[KDSPROSERVER]", "1");

            Context context;
            if (mainService == null) context = mainActivity;
            else context = mainService;
            Logcat.debug("[KDSPROSERVER]", "2");

            if (context == null) return result;
            Logcat.debug("[KDSPROSERVER]", "3");

            PackageManager manager = context.getPackageManager();
            Logcat.debug("[KDSPROSERVER]", "4");

            PackageInfo info = null;
            try {
                Logcat.debug("[KDSPROSERVER]", "5");

                info = manager.getPackageInfo(context.getPackageName(), 0);
                Logcat.debug("[KDSPROSERVER]", "6");

                result = info.versionName;
                Logcat.debug("[KDSPROSERVER]", "7");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Logcat.debug("[KDSPROSERVER]", "8");

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.debug("[KDSPROSERVER]", "9");

        }
        Logcat.debug("[KDSPROSERVER]", "10");
        Logcat.debug("[KDSPROSERVER]", result);

        return result;
    }

    /**
     * Returns a fixed literal rather than the installed versionName that getVersionA reads.
     */
    public static String getVersion() {
        return "1.7.75";
    }

    /**
     * Fills the media subfolder of the configured root from the media assets folder when that
     * subfolder is missing, is not a directory or is empty. Without a configured path it does
     * nothing. For example, a stored path " /sdcard/kds " is trimmed to /sdcard/kds/media. A
     * folder that already holds files is left untouched.
     */
    public static void checkMediaFiles() {
        try {
            String path = readPathFromConf();
            if (StringUtils.isNullOrEmpty(path)) {
                return;
            }
            path = path.trim() + "/media";
            File mediaPath = new File(path);
            if (!mediaPath.exists() || (!mediaPath.isDirectory() || mediaPath.listFiles().length == 0)) {
                if (!mediaPath.exists() || !mediaPath.isDirectory()) {
                    // mkdir creates only the last level, so the configured root must already exist
                    // for the copy to land anywhere.
                    mediaPath.mkdir();
                }
                // copyAssets returns at once for a null context, so with neither context set
                // nothing is copied.
                FileUtils.copyAssets(getContext(), "media", mediaPath.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Reads the ELF header of the system C library, trying libc64.so when libc.so is absent. It
     * returns x86 for both x86 machine values, and an empty string for any other machine or when
     * the file cannot be read.
     */
    public static String getProcArch() {
        String arch = "";
        try {
            File file = new File(Environment.getRootDirectory(), "lib/libc.so");
            if (!file.exists()) file = new File(Environment.getRootDirectory(), "lib/libc64.so");
            RandomAccessFile RAFile = new RandomAccessFile(file, "r");
            // read 18 to 19 byte to determine arch
            RAFile.seek(18);

            byte[] byteArray = new byte[2];

            RAFile.readFully(byteArray);
            RAFile.close();

            // ELF e_machine, little-endian: 0x3 is x86, 0x3E is x86-64
            int elf_machine = 0;
            for (int i = 0; i < byteArray.length; i++) {
                // Combines the bytes little-endian: bytes 3E 00 give 0x3E + (0x00 << 8) = 0x3E.
                // The & 0xff stops sign extension, so a byte 0xB7 adds 183 rather than -73.
                elf_machine += (byteArray[i] & 0xff) << i * 8;
            }
            if (elf_machine == 0x3 || elf_machine == 0x3E) {
                arch = "x86";
            }
        } catch (Exception e) {
            return "";
        }
        return arch;
    }

    /**
     * Opens the battery saver settings only if some activity resolves the intent, so a device
     * without that screen does nothing instead of throwing ActivityNotFoundException.
     */
    public static void showBattery(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS, Uri.parse("package:" + packageName));
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }

    public static String mainActivityReceiverName() {
        return "ru.welrozo.kdsproserver.mainActivity";
    }

    public static String mainServiceReceiverName() {
        return "ru.welrozo.kdsproserver.mainService";
    }
}
