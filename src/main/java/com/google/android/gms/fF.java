/*
 * Binds to a package-restricted service action, waits for it, and reads a string plus a flag from
 * it over Binder, wrapping them in the nested value type b. The static a(Context) builds a one-off
 * instance from preference values read through eo, calls b(false) to bind and a() to read, reports
 * timing and outcome through a sampled b6 send, and always finishes with d() to unbind. When j is
 * positive, c() starts a nested a thread after each read that unbinds if no further read arrives
 * in time, and a() then reconnects once. Connection state (i, g, f) is guarded by the instance
 * monitor and timer state (h) by the lock object e; binding, reading and unbinding must run off
 * the main thread.
 */
package com.google.android.gms;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds at most one bound service connection and reads a {@link b} from it. Each connection needs its own
 * instance.
 */
@javax.annotation.ParametersAreNonnullByDefault
public class fF {
    /**
     * Shared static string slot read by b() and set by b(String); the static initializer clears
     * it, a(Context) sets it when the shared fF array is non-null, and a() checks it after each
     * read.
     */
    private static String b_2;
    /**
     * Decoded message table; the code indexes it for the package name checked, the two bind
     * actions, preference keys, report keys, the log tag and exception messages.
     */
    private static final String[] a;

    static {
        // Decodes the message table.
        String[] decoded = new String[28];
        // Clears the shared string slot before the table is built.
        b(null);
        String encoded = "";
        // Two encoded strings are walked in turn, the first with limit 762 and key 14, then the
        // second with limit 47 and key 31; each chunk's length is the character just before it,
        // except each string's first chunk, whose length is seeded (37 and 33).
        int limit = 762;
        char chunkLength = '%';
        int index = 0;
        int position = -1;
        outer: while (true) {
            int key = 14;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int k = 0; length > k; k++) {
                    char ch = chars[k];
                    // Each character is XORed with one of seven constants chosen by its position
                    // modulo 7 and with the current string's key; e.g. position 9 uses 9 % 7 = 2,
                    // the constant 62, together with key 14 on the first string.
                    int mod = k % 7;
                    chars[k] = (char) ((mod != 0
                            ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 97 : 8 : 44 : 52 : 62 : 86 : 116) ^ key
                            ^ ch);
                }
                // Interned so equal messages share one instance.
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int next;
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + chunkLength;
                    if (position < limit) {
                        chunkLength = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    // The first string is exhausted, so the loop switches to the second string
                    // with limit 47 and a first chunk of 33 characters; indices keep counting on
                    // from the first string.
                    limit = 47;
                    index = nextIndex;
                    next = -1;
                    chunkLength = '!';
                    encoded = "";
                } else {
                    decoded[index] = value;
                    next = start + chunkLength;
                    // Once the second string's chunks reach its limit, the filled table is
                    // published and decoding ends.
                    if (next >= limit) {
                        a = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(next);
                    index = nextIndex;
                }
                key = 31;
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * Value read from the service: a string and a flag.
     */
    public static final class b {
        /**
         * Static fF array slot shared with fF through b(fF[]) and c(); fF reads it in its
         * constructor, in a(Context, boolean) and in a(Context), and a() may replace it.
         */
        private static fF[] b;
        private final String d;
        private final boolean c;

        static {
            // Allocates a three-element array only when the slot is already non-null at class
            // initialization.
            if(c() != null)
                b(new fF[3]);
        }

        /**
         * @param value string read from the service.
         * @param flag flag read from the service.
         */
        public b(String value, boolean flag) {
            this.d = value;
            this.c = flag;
        }

        public static void b(fF[] instances) {
            fF.b.b = instances;
        }

        public static fF[] c() {
            return b;
        }

        public final boolean a() {
            return this.c;
        }

        public final String b() {
            return this.d;
        }

        @Override
        public final String toString() {
            String text = this.d;
            boolean flag = this.c;
            // Capacity is the text's length plus 7; String.valueOf turns a null text into "null",
            // so null gives 4 + 7 = 11 and "abc" gives 10.
            int capacity = String.valueOf(text).length() + 7;
            return new StringBuilder(capacity).append("").append(text).append("").append(flag).toString();
        }
    }

    /**
     * Context used for binding and unbinding, fixed at construction.
     */
    private final Context d;
    /**
     * Connection from the current bind; null when not connected, and d() returns early while it is
     * null.
     */
    private com.google.android.gms.common.BlockingServiceConnection i;
    /**
     * Service wrapper built from the connection; every read goes through it.
     */
    private ew g;
    /**
     * True only between a successful b(boolean) and the next d(); a() reconnects when this is
     * false.
     */
    private boolean f;
    /**
     * Guards h; c() and the reconnect check in a() lock on it.
     */
    private final Object e;
    /**
     * Current timer thread, or null before the first one starts.
     */
    private a h;
    /**
     * Chooses which intent action a(Context, boolean) binds.
     */
    private final boolean c;
    /**
     * Idle timeout in milliseconds; c() starts a timer only when it is positive.
     */
    private final long j;

    /**
     * @param context caller's {@code Context}.
     * @param timeoutMs milliseconds after a read before the connection is closed; no timer when not positive.
     * @param useAppContext whether to keep the application context instead of the given one.
     * @param useAlternateAction selects which of the two intent actions is bound.
     */
    private fF(Context context, long timeoutMs, boolean useAppContext, boolean useAlternateAction) {
        fF[] cachedInstances = b.c();

        this.e = new Object();
        com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
        if (useAppContext) {
            Context appContext = context.getApplicationContext();
            // Falls back to the given context when there is no application context; a non-null
            // shared array overrides that and keeps the given context.
            Context target = appContext == null ? context : appContext;
            if (cachedInstances != null)
                target = context;
            this.d = target;
        } else {
            this.d = context;
        }
        this.f = false;
        this.j = timeoutMs;
        this.c = useAlternateAction;
    }

    /** Checks the required package and binds to the service. */
    private static com.google.android.gms.common.BlockingServiceConnection a(Context context, boolean useAlternateAction) throws IOException,
            com.google.android.gms.common.GooglePlayServicesNotAvailableException, com.google.android.gms.common.GooglePlayServicesRepairableException {
        String action;
        fF[] cachedInstances = b.c();

        try {
            // A missing package maps to GooglePlayServicesNotAvailableException with code 9.
            context.getPackageManager().getPackageInfo(a[20], 0);
        } catch (PackageManager.NameNotFoundException exception) {
            throw new com.google.android.gms.common.GooglePlayServicesNotAvailableException(9);
        }
        // Requires at least version 12451000; statuses 0 and 2 pass, while any other status throws
        // IOException, as does a non-null shared array.
        int status = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, 12451000);
        if (status != 0 && status != 2 || cachedInstances != null) {
            throw new IOException(a[14]);
        }
        if (useAlternateAction) {
            // useAlternateAction true binds a[15], false binds a[25].
            action = a[15];
        } else {
            action = a[25];
        }
        com.google.android.gms.common.BlockingServiceConnection connection = new com.google.android.gms.common.BlockingServiceConnection();
        Intent intent = new Intent(action);
        // The intent is restricted to the package a[18], so the bind resolves only there.
        intent.setPackage(a[18]);
        boolean isBound;
        try {
            // Flag 1 is Context.BIND_AUTO_CREATE; any exception from binding surfaces as
            // IOException.
            isBound = com.google.android.gms.common.stats.ConnectionTracker.getInstance().bindService(context, intent, connection, 1);
        } catch (Throwable e) {
            throw new IOException(e);
        }

        if (isBound) {
            return connection;
        }
        // bindService returning false means nothing was bound, so no connection is returned.
        throw new IOException(a[23]);
    }

    /** Waits for the bound service and wraps it in an {@link ew}. */
    private static ew a(Context context, com.google.android.gms.common.BlockingServiceConnection connection) throws IOException {
        try {
            // Blocks up to 10000 ms for the service binder, then wraps it through bI.a;
            // interruption and any other failure both become IOException.
            return bI.a(connection.getServiceWithTimeout(10000L, TimeUnit.MILLISECONDS));
        } catch (InterruptedException interruptedException) {
            throw new IOException(a[4]);
        } catch (Throwable throwable) {
            throw new IOException(throwable);
        }
    }

    /**
     * Connects, reads the value once and disconnects.
     *
     * @param context caller's {@code Context}.
     */
    public static b a(Context context) throws IOException, IllegalStateException,
            com.google.android.gms.common.GooglePlayServicesNotAvailableException, com.google.android.gms.common.GooglePlayServicesRepairableException {
        b info;

        eo prefs = new eo(context);
        // Preference values decide the context choice, the sample rate (default 0.0), the extra
        // report value and the bind action.
        boolean useAppContext = prefs.a(a[13], false);
        fF[] cachedInstances = b.c();
        float sampleRate = prefs.a(a[26], 0.0F);
        String extra = prefs.a(a[17], "");
        boolean useAlternateAction = prefs.a(a[10], false);
        // Timeout -1 means c() never starts a timer for this one-off instance.
        fF fetcher = new fF(context, -1L, useAppContext, useAlternateAction);
        try {
            long start = SystemClock.elapsedRealtime();
            // Binds without a timer, then reads; the measured elapsed time covers both steps.
            fetcher.b(false);
            info = fetcher.a();
            long elapsed = SystemClock.elapsedRealtime() - start;
            fetcher.a(info, useAppContext, sampleRate, elapsed, extra, null);
        } catch (Throwable throwable) {
            // Failures are reported with elapsed -1 and the error's class, then rethrown
            // unchanged.
            fetcher.a(null, useAppContext, sampleRate, -1L, extra, throwable);
            throw throwable;
        } finally {
            // Unbinds on every path, so the returned value comes from a connection that is already
            // closed.
            fetcher.d();
        }

        if(cachedInstances != null)
            b("");
        return info;
    }

    public static void a(boolean value) {

    }

    /**
     * Sends details of a read through {@link b6}, sampled by {@code sampleRate}.
     *
     * @return whether the report was sent.
     */
    private final boolean a(b info, boolean useAppContext, float sampleRate, long elapsedMs, String extra, Throwable error) {
        // Math.random() is in [0, 1), so sampleRate 0.25 sends about one report in four, 1.0 sends
        // every time, and 0.0 almost never does.
        if (Math.random() > sampleRate)
            return false;

        HashMap<String, String> map = new HashMap<String, String>();
        String empty = "";
        map.put(a[19], useAppContext ? "" : "");
        if(info != null) {
            map.put(a[3], !info.a() ? "" : empty);
        }
        if(info != null && info.b() != null) {
            // Records only the string's length, e.g. 36 characters gives "36".
            map.put(a[22], Integer.toString(info.b().length()));
        }
        if(error != null) {
            // Only the error's class name is sent, not its message.
            map.put(a[6], error.getClass().getName());
        }
        // The extra value is added only when it is non-empty.
        if(extra != null && !extra.isEmpty()) {
            map.put(a[27], extra);
        }
        map.put(a[11], a[1]);
        // elapsedMs is -1 for failed reads.
        map.put(a[7], Long.toString(elapsedMs));
        // Hands this instance and the map to b6 and starts it; the method returns true right
        // after.
        new b6(this, map).start();
        return true;
    }

    public static String b() {
        return b_2;
    }

    public static void b(String value) {
        fF.b_2 = value;
    }

    /** Binds to the service, dropping any previous connection first. */
    private final void b(boolean startTimer) throws IOException, IllegalStateException,
            com.google.android.gms.common.GooglePlayServicesNotAvailableException, com.google.android.gms.common.GooglePlayServicesRepairableException {
        // Binding blocks, so calling from the main thread throws IllegalStateException.
        com.google.android.gms.common.internal.Preconditions.checkNotMainThread(a[16]);
        synchronized (this) {
            // Drops any existing connection so only one is held.
            if (f) {
                d();
            }
            // f turns true only after both the bind and the wait for the service succeed; any
            // exception leaves it false.
            com.google.android.gms.common.BlockingServiceConnection connection = i = a(d, c);
            g = a(d, connection);
            f = true;
            // startTimer true also restarts the idle timer.
            if (startTimer) {
                c();
            }
        }
    }

    /** Stops any running timer and starts a new one if {@code j > 0}. */
    private final void c() {
        synchronized (e) {
            if (h != null) {
                // Releasing the latch makes the old timer's await return true, so it exits without
                // disconnecting; join waits for it, and an interrupt while waiting is ignored.
                h.d.countDown();
                try {
                    h.join();
                } catch (InterruptedException interruptedException) {}
            }
            // With j not positive, h keeps referring to the previous thread, if any.
            if (j > 0L) {
                h = new a(this, j);
            }
        }
    }

    /**
     * Reads the value from the service over Binder.
     *
     * <p>Reconnects once when the timer has closed the connection.
     */
    public b a() throws IOException {
        com.google.android.gms.common.internal.Preconditions.checkNotMainThread(a[2]);

        b.c();
        b info;
        synchronized (this) {
            // When not bound, this reconnects only if a timer exists and that timer did the
            // disconnect; otherwise, e.g. after an explicit d(), it throws.
            if (!f) {
                synchronized (e) {
                    if (h == null || !h.b) {
                        throw new IOException(a[8]);
                    }
                }
                try {
                    // Reconnects without a timer; any failure is wrapped in an IOException.
                    b(false);
                } catch (Exception exception) {
                    throw new IOException(a[0], exception);
                }
                if (!f) {
                    throw new IOException(a[9]);
                }
            }
            com.google.android.gms.common.internal.Preconditions.checkNotNull(i);
            com.google.android.gms.common.internal.Preconditions.checkNotNull(g);
            try {
                // The string comes from g.a_3() and the flag from g.a(true); a RemoteException is
                // logged at info level and rethrown as IOException.
                info = new b(g.a_3(), g.a(true));
            } catch (RemoteException exception) {
                Log.i(a[24], a[5], exception);
                throw new IOException(a[21]);
            }
        }
        // Restarts the idle timer after each read, outside the instance monitor, so the timeout
        // counts from the last read.
        c();
        // Replaces the shared array with a five-element one when the shared string is set.
        if(b() != null)
            b.b(new fF[5]);
        return info;
    }

    /**
     * Unbinds from the service and releases the connection.
     */
    public final void d() {
        com.google.android.gms.common.internal.Preconditions.checkNotMainThread(a[2]);
        synchronized (this) {
            // Nothing to release when never connected or already released.
            if (d == null || i == null) {
                return;
            }
            try {
                // Unbinds only while bound; an unbind failure is logged, not thrown, and the state
                // below is cleared either way.
                if (f) {
                    com.google.android.gms.common.stats.ConnectionTracker.getInstance().unbindService(d, i);
                }
            } catch (Throwable throwable) {
                Log.i(a[24], a[12], throwable);
            }
            f = false;
            g = null;
            i = null;
        }
    }

    /** Releases the connection on GC. */
    @Override
    protected void finalize() throws Throwable {
        // Unbinds if the instance is collected while still connected.
        d();
        super.finalize();
    }

    /** Disconnects the owner when the latch is not released within the timeout. */
    static final class a extends Thread {
        /**
         * Weak, so a pending timer does not keep its owner reachable.
         */
        private WeakReference<fF> c;

        /**
         * Counted down by fF.c() to cancel this timer.
         */
        CountDownLatch d;

        /**
         * Set after this timer disconnected its owner; fF.a() reads it to allow one reconnect.
         */
        boolean b;

        private long a;

        public a(fF owner, long timeoutMs) {
            this.c = new WeakReference<fF>(owner);
            this.a = timeoutMs;
            this.d = new CountDownLatch(1);
            this.b = false;
            // Starts counting as soon as it is built.
            start();
        }

        private final void a() {
            fF owner = c.get();
            // A collected owner needs no disconnect, and b stays false.
            if (owner != null) {
                owner.d();
                this.b = true;
            }
        }

        @Override
        public final void run() {
            try {
                // await returns false only on timeout, e.g. after 30000 ms with no read; an
                // interrupt also disconnects.
                if (!d.await(a, TimeUnit.MILLISECONDS)) {
                    a();
                }
            } catch (InterruptedException interruptedException) {
                a();
            }
        }
    }
}
