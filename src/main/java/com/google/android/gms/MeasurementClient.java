/*
 * A lazily created process-wide singleton that turns each measurement call into a TimedTask and
 * runs it on one executor. Calls that need an answer create an AppInstanceIdCallback, queue a task
 * that fills it, and then wait on it with a timeout of 50 ms to 10 s. If no answer arrives, they
 * fall back to a default value. Once the disabled flag is set, by the constructor or by an error
 * in handleException, every later task skips its work. Log text and module names come from a
 * string table built in the static initializer, and activity lifecycle events are forwarded as
 * tasks.
 */
package com.google.android.gms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.StringResourceValueReader;
import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.common.wrappers.Wrappers;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.measurement.AppMeasurementSdk;
import com.google.android.gms.measurement.api.AppMeasurementSdk.OnEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;

public class MeasurementClient {

    /**
     * Filled by the static initializer. Entries 0 to 17 are read as log tags, messages, resource
     * names, class names and module names.
     */
    private static final String[] strings = new String[18];
    /**
     * Set from strings[5] when the class loads; it is the preference key that checkOptOut reads
     * and then removes.
     */
    private static String optOutKey;
    protected final Clock clock;
    List<Pair<OnEventListener, InternalEvent>> pendingEvents;
    cv service;
    final String tag;
    private String appId;
    private final AppMeasurementSdk appMeasurement;
    /**
     * Added to the random fallback value in generateEventId, so it goes up by one for each
     * fallback ID.
     */
    private int sequence;
    /**
     * Once this is true it stays true, because handleException only ORs into it. TimedTask.run
     * checks it before running any work.
     */
    private boolean disabled;
    private final ExecutorService executor;

    /**
     * volatile, so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile MeasurementClient instance;
    private static boolean checked;
    private static int[] countBuffer;

    /**
     * Null until checkOptOut decides a value; after that, the value is cached for the process.
     */
    static Boolean optOut;

    /**
     * Runs at most one real evaluation, under the class lock, while optOut is null. If the
     * meta-data flag strings[11] is set, the result is false; otherwise the stored preference is
     * used. Any exception also gives false.
     */
    static void checkOptOut(Context context) {

        synchronized (MeasurementClient.class) {
            try {
                if (optOut == null) {

                    if (!hasMetaDataFlag(context, MeasurementClient.strings[11])) {

                        SharedPreferences measurementPreferences = context.getSharedPreferences(MeasurementClient.strings[6], 0);
                        optOut = measurementPreferences.getBoolean(MeasurementClient.optOutKey, false);
                        android.content.SharedPreferences.Editor editor = measurementPreferences.edit();
                        // The key is removed after it is read, so the stored value survives only
                        // in optOut for this process. apply writes the change asynchronously.
                        editor.remove(MeasurementClient.optOutKey);
                        editor.apply();
                    } else {
                        optOut = Boolean.valueOf(false);
                    }
                }
            } catch (Exception e) {
                Log.e(MeasurementClient.strings[9], MeasurementClient.strings[7], e);
                optOut = Boolean.valueOf(false);
            }
            return;
        }

    }

    /**
     * When local is true, the load prefers the highest version or the local one; when it is false,
     * it prefers the local one. A LoadingException disables the client for good through
     * handleException and returns null, so callers must handle null.
     */
    protected final cv loadService(Context context, boolean local) {
        try {
            DynamiteModule.VersionPolicy loadMode;
            if (local) {
                loadMode = DynamiteModule.PREFER_HIGHEST_OR_LOCAL_VERSION;
            } else {
                loadMode = DynamiteModule.PREFER_LOCAL;
            }
            DynamiteModule module = DynamiteModule.load(context, loadMode, strings[1]);
            return fj.a(module.instantiate(strings[16]));
        } catch (DynamiteModule.LoadingException e) {
            handleException(e, true, false);
            return null;
        }
    }

    /**
     * Waits up to 500 ms for the service's ID. If no Long arrives, it returns a random long plus
     * the incremented sequence; for example, a random 1000 with sequence 0 returns 1001.
     */
    public final long generateEventId() {

        Guard.getClients();
        AppInstanceIdCallback callback = new AppInstanceIdCallback();
        execute(new fc(this, callback));
        Long value = AppInstanceIdCallback.getValue(callback.getBundle(500L), java.lang.Long.class);

        if (value == null) {
            long localRandom = (new Random(System.nanoTime() ^ clock.currentTimeMillis())).nextLong();
            int localSeq = ++sequence;
            return localRandom + localSeq;
        } else {
            final long ret = value.longValue();

            // The static initializer sets countBuffer to int[3], so this branch runs only after
            // setCountBuffer(null).
            if (getCountBuffer() == null) {
                Guard.setClients(new MeasurementClient[4]);
            }
            return ret;
        }
    }

    public final void setDataCollectionEnabled(final boolean enabled) {
        execute(new SetDataCollectionTask(this, enabled));
    }

    /**
     * The fetch is queued as a task, and the method returns whatever the callback holds after
     * waiting up to 500 ms.
     */
    public final String getAppInstanceId() {
        AppInstanceIdCallback callback = new AppInstanceIdCallback();
        execute(new GetAppInstanceIdTask(this, callback));
        return callback.getString(500L);
    }

    public static MeasurementClient getInstance(Context context) {
        return getInstance(context, null, null, null, null);
    }

    static int getLocalVersion(Context context) {
        return DynamiteModule.getLocalVersion(context, strings[1]);
    }

    /**
     * With isError set, it disables the client and logs strings[14] and nothing more. Otherwise it
     * logs strings[12], and queues it through logInternal when report is true; the client stays
     * enabled in that case.
     */
    final void handleException(Exception e, boolean isError, boolean report) {
        disabled = isError | disabled;

        if (isError) {
            Log.w(tag, strings[14], e);
            return;
        }


        String string = strings[12];

        if (report) {
            logInternal(5, string, e, null, null);
        }


        Log.w(tag, string, e);
    }

    /**
     * Returns true only when the resource strings[13] resolves to a non-null value. An
     * IllegalStateException from the reader counts as false.
     */
    private static boolean isMeasurementAvailable(Context context) {
        try {
            String measurementClassName = new StringResourceValueReader(context).getString(strings[13]);
            if (measurementClassName != null) {
                return true;
            }
        } catch (IllegalStateException e) {
            return false;
        }
        return false;
    }

    public final void logBundle(Bundle bundle) {
        execute(new LogBundleTask(this, bundle));
    }

    /**
     * checkNotEmpty rejects a null or empty name. A missing package, missing ApplicationInfo or
     * missing meta-data bundle all give false.
     */
    private static boolean hasMetaDataFlag(Context context, String name) {
        Preconditions.checkNotEmpty(name);
        try {
            ApplicationInfo applicationInfo = Wrappers.packageManager(context).getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData.getBoolean(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Waits up to 5 s and returns an empty list when no list arrives. When Guard reports clients,
     * a received list also replaces countBuffer with int[5].
     */
    public final List<Bundle> getConditionalUserProperties(String packageName, String match) {
        MeasurementClient[] arr = Guard.getClients();
        AppInstanceIdCallback callback = new AppInstanceIdCallback();
        execute(new GetConditionalUserPropertiesTask(this, packageName, match, callback));
        List<Bundle> list = AppInstanceIdCallback.getValue(callback.getBundle(5000L), java.util.List.class);
        if (list != null) {

            if (arr != null) {
                setCountBuffer(new int[5]);
            }
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * Uses double-checked locking. Only the first successful call's origin, IDs and parameters are
     * used, and later arguments are ignored. A null context throws.
     */
    public static MeasurementClient getInstance(Context context, String origin, String mGMPAppId, String appInstanceId, Bundle parameters) {
        Preconditions.checkNotNull(context);

        if (instance == null) {
            synchronized (MeasurementClient.class) {
                if (instance == null) {
                    instance = new MeasurementClient(context, origin, mGMPAppId, appInstanceId, parameters);
                }
            }
        }
        return instance;
    }

    public final void beginAdUnitExposure(String adUnitId) {
        execute(new fe(this, adUnitId));
    }

    /**
     * Waits only 50 ms, so a slow service gives the callback's default sooner than in the other
     * getters.
     */
    public final String getCachedAppId() {
        AppInstanceIdCallback callback = new AppInstanceIdCallback();
        execute(new CachedAppIdTask(this, callback));
        return callback.getString(50L);
    }

    /**
     * Keeps only Double, Long and String values. When Guard reports clients, the loop stops after
     * the first key, so the map holds at most one entry. A null or empty bundle gives an empty
     * map.
     */
    public final Map<String, Object> getUserProperties(String packageName, String prefix, boolean includeInternal) {
        AppInstanceIdCallback callback = new AppInstanceIdCallback();
        final MeasurementClient[] arr = Guard.getClients();
        execute(new GetUserPropertiesTask(this, packageName, prefix, includeInternal, callback));
        Bundle bundle = callback.getBundle(5000L);
        if (bundle != null && bundle.size() != 0) {

            Map<String, Object> props = new HashMap<String, Object>(bundle.size());

            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Double || value instanceof Long || value instanceof String) {
                    props.put(key, value);
                }
                if (arr != null) {
                    break;
                }
            }
            return props;
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Returns whether the class named strings[4] can be loaded; no permission is checked.
     */
    private static boolean checkCallingOrSelfPermission() {
        try {
            Class.forName(MeasurementClient.strings[4]);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public final void clearConditionalUserProperty(final String propertyName, final String eventName, final Bundle eventParams) {
        execute(new fC(this, propertyName, eventName, eventParams));
    }

    /**
     * The tag is origin when both IDs and origin are present or Guard reports clients, and
     * strings[2] otherwise.
     */
    private MeasurementClient(Context context, final String origin, String gmpAppId, final String appInstanceId, final Bundle parameters) {
        final MeasurementClient[] arr = Guard.getClients();
        boolean hasGmpAppId;

        if (origin != null && hasAppIdAndKey(gmpAppId, appInstanceId)) {
            hasGmpAppId = true;
        } else {
            hasGmpAppId = false;
        }

        if (hasGmpAppId || arr != null) {
            tag = origin;
        } else {
            tag = strings[2];
        }

        clock = DefaultClock.getInstance();
        executor = ExecutorProvider.getInstance().a(new ExecutorCallback(this), Guard.taskPriority);
        appMeasurement = new AppMeasurementSdk(this);

        // When the resource exists but the class does not load, the client starts disabled. In
        // that case no task is queued and no lifecycle listener is registered.
        if (isMeasurementAvailable(context) && !checkCallingOrSelfPermission()) {
            appId = null;
            disabled = true;
            Log.w(tag, strings[17]);
            return;
        }

        if (hasAppIdAndKey(gmpAppId, appInstanceId)) {
            appId = gmpAppId;
        } else {
            appId = strings[15];

            if (gmpAppId == null || appInstanceId == null) {
                // This is true only when exactly one ID is null; when both are null, no warning is
                // logged.
                if ((gmpAppId == null ? false : true)
                        != (appInstanceId == null ? false : true)) {
                    Log.w(tag, strings[10]);
                    if (arr != null) {
                        appId = gmpAppId;
                    }
                }
            } else {
                // Reached only when both IDs are non-null but hasAppIdAndKey was false, which
                // means the class strings[4] loaded.
                Log.v(tag, strings[3]);
            }
        }


        // Initialization is queued as a task, so the constructor does not wait for it.
        execute(new InitializeTask(this, gmpAppId, appInstanceId, context, parameters));

        // The cast throws ClassCastException if the application context is not an Application.
        Application app = (Application) context.getApplicationContext();


        if (app == null) {
            Log.w(tag, strings[8]);
        } else {

            app.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());


        }

    }


    public final String getGmpAppId() {
        AppInstanceIdCallback callback = new AppInstanceIdCallback();
        execute(new fI(this, callback));
        return callback.getString(500L);
    }

    public final AppMeasurementSdk getAppMeasurement() {
        return appMeasurement;
    }

    /**
     * Waits up to 10 s and returns 25 when no Integer arrives.
     */
    public final int getMaxUserProperties(String origin) {
        AppInstanceIdCallback callback = new AppInstanceIdCallback();
        execute(new GetMaxUserPropertiesTask(this, origin, callback));
        Integer value = AppInstanceIdCallback.getValue(callback.getBundle(10000L), java.lang.Integer.class);
        if (value == null) {
            return 25;
        } else {
            return value.intValue();
        }
    }

    /**
     * Returns true only when both strings are non-null and the class strings[4] cannot be loaded.
     */
    static boolean hasAppIdAndKey(String str, String str2) {
        return str2 != null && str != null && !checkCallingOrSelfPermission();
    }

    public final void endAdUnitExposure(String adUnitId) {
        execute(new fa(this, adUnitId));
    }

    public final String getCurrentScreenClass() {
        AppInstanceIdCallback callback = new AppInstanceIdCallback();
        execute(new GetCurrentScreenClassTask(this, callback));
        return callback.getString(500L);
    }

    /**
     * The remote version is looked up under strings[0], while getLocalVersion and loadService use
     * strings[1].
     */
    static int getRemoteVersion(Context context) {
        return DynamiteModule.getRemoteVersion(context, strings[0]);
    }

    /**
     * Always passes true for both flags and a null timestamp.
     */
    public final void logEvent(String activityName, String eventName, Bundle param) {
        logEventInternal(activityName, eventName, param, true, true, null);
    }

    /**
     * Queues level 5 with the message and object1; the logLevel, object2 and object3 arguments are
     * not forwarded.
     */
    public final void logInternal(int logLevel, String logMessage, Object object1, Object object2, Object object3) {
        execute(new LogInternalTask(this, false, 5, logMessage, object1, null, null));
    }

    private final void logEventInternal(String activityName, String eventName, Bundle param, boolean logFirebaseEvent, boolean callerPackage, Long timestamp) {
        execute(new LogEventInternalTask(this, timestamp, activityName, eventName, param, logFirebaseEvent, callerPackage));
    }

    public final void setCurrentScreen(Activity activity, String screenName, String packageName) {
        execute(new SetCurrentScreenTask(this, activity, screenName, packageName));
    }

    public static void setCountBuffer(int[] arr) {
        MeasurementClient.countBuffer = arr;
    }

    /**
     * Every call and lifecycle event funnels through this one executor, which is obtained in the
     * constructor.
     */
    private final void execute(TimedTask runnable) {
        executor.execute(runnable);
    }

    public static int[] getCountBuffer() {
        return countBuffer;
    }

    static {
        // countBuffer starts out non-null.
        setCountBuffer(new int[3]);
        // The string table is stored as two blocks of length-prefixed, XOR-masked entries.
        String block = "";
        // After the first block is used up, the loop switches once to the second block, with key
        // 16 and a first entry length of 'I', and stops at its end. Both blocks together must fit
        // the 18 slots of strings.
        int blockLength = 643;
        int key = 1;
        boolean lastBlock = false;
        int position = -1;
        char entryLength = '+';
        int arrayCounter = 0;
        while (true) {
            final int start = position + 1;
            // The first entry length is '+' (43), so the first entry spans chars 0 to 42 and the
            // next length is read at position 43.
            final char[] array = block.substring(start, start + entryLength).toCharArray();

            for (int i = 0; i < array.length; i++) {
                int integer;
                switch (i % 7) {
                    case 0: {
                        integer = 122;
                        break;
                    }
                    case 1: {
                        integer = 125;
                        break;
                    }
                    case 2: {
                        integer = 76;
                        break;
                    }
                    case 3: {
                        integer = 2;
                        break;
                    }
                    case 4: {
                        integer = 10;
                        break;
                    }
                    case 5: {
                        integer = 47;
                        break;
                    }
                    default: {
                        integer = 116;
                        break;
                    }
                }
                // Each char is XORed with the block key combined with a position-modulo-7 mask.
                array[i] = (char) (array[i] ^ (key ^ integer));
            }

            MeasurementClient.strings[arrayCounter++] = new String(array).intern();
            position = start + entryLength;
            if (position < blockLength) {
                entryLength = block.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            block = "";
            blockLength = 263;
            key = 16;
            lastBlock = true;
            position = -1;
            entryLength = 'I';
        }

        optOutKey = strings[5];
        // Reset to null so the first checkOptOut call computes the value.
        MeasurementClient.optOut = null;
        MeasurementClient.checked = false;
    }

    /**
     * Forwards each lifecycle callback to the executor as a task bound to this client.
     */
    final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        final MeasurementClient client = MeasurementClient.this;

        @Override
        public final void onActivityStopped(Activity activity) {
            execute(new ActivityStoppedTask(this, activity));
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            execute(new ActivityStartedTask(this, activity));
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            execute(new ActivityPausedTask(this, activity));
        }

        /**
         * This callback is the only one that waits. It blocks up to 50 ms and copies any returned
         * bundle into outBundle.
         */
        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outBundle) {
            AppInstanceIdCallback callback = new AppInstanceIdCallback();
            execute(new ActivitySaveInstanceStateTask(this, activity, callback));
            Bundle bundle = callback.getBundle(50L);
            if (bundle != null) {
                outBundle.putAll(bundle);
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            execute(new ActivityDestroyedTask(this, activity));
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            execute(new ActivityResumedTask(this, activity));
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
            execute(new ActivityCreatedTask(this, bundle, activity));
        }
    }

    static final class InternalEvent extends AbstractAdService {
    }

    /**
     * The timestamps are taken from the client's clock when the task is created, not when it runs.
     */
    abstract class TimedTask implements Runnable {
        final long startTime = clock.currentTimeMillis();
        final long startElapsed = clock.elapsedRealtime();
        private final boolean reportErrors;

        TimedTask(boolean reportErrors) {
            this.reportErrors = reportErrors;
        }

        TimedTask() {
            this(true);
        }

        /**
         * Skips work while the client is disabled. An exception from runTask is logged without
         * disabling the client, and reportErrors decides whether it is also queued through
         * logInternal.
         */
        @Override
        public void run() {
            if (!disabled) {
                try {
                    runTask();
                    return;
                } catch (Exception e) {
                    handleException(e, false, reportErrors);
                    onSkipped();
                }

            } else {
                onSkipped();
            }
        }

        abstract void runTask() throws RemoteException;

        /**
         * Called when the work does not finish, either because the client is disabled or because
         * runTask threw; it does nothing by default.
         */
        protected void onSkipped() {
        }

    }
}
