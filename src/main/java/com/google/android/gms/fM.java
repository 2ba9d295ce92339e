/*
 * Single-completion task: a(TResult), b(TResult) or a(Exception) sets the completion flag e with a
 * result g or exception d under lock c, then asks the listener queue f to run against this task.
 * Each a(Executor, ...) overload pairs a listener with its executor, queues it in f and, if the
 * task is already complete, asks f again so late listeners are reached too. a(TResult) and
 * a(Exception) throw IllegalStateException when already complete, while b(TResult) returns false
 * instead. Readers take lock c, and e() throws when the task is incomplete, cancelled or failed.
 */
package com.google.android.gms;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/** Task whose result or exception is set once and then handed to the queued listeners. */
final class fM<TResult> extends fk<TResult> {
    /**
     * Decoded message table; entries 0 to 3 are the messages used by the checks below.
     */
    private static final String[] i;

    private final Object c = new Object();
    private final eP<TResult> f = new eP<>();

    /**
     * Completion flag; once true it stays true.
     */
    private boolean e;
    private TResult g;
    private Exception d;
    /**
     * Cancellation flag; volatile so g() reads it without the lock.
     */
    private volatile boolean a;

    static {
        // Decodes the message table.
        String[] decoded = new String[4];
        String encoded = "";
        // Two encoded strings are walked in turn, first with limit 51 and key 102, then with limit
        // 50 and key 15; chunk lengths are the character before each chunk, with each string's
        // first length seeded as 26 and 24.
        int limit = 51;
        char chunkLength = '\u001a';
        int position = -1;
        int index = 0;
        outer: while (true) {
            int key = 102;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int k = 0; length > k; k++) {
                    char ch = chars[k];
                    // Each character is XORed with one of seven constants chosen by its position
                    // modulo 7 and with the current key.
                    int mod = k % 7;
                    chars[k] = (char) ((mod != 0
                            ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 103 : 111 : 118 : 62 : 108 : 92 : 89)
                            ^ key ^ ch);
                }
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
                    limit = 50;
                    index = nextIndex;
                    next = -1;
                    chunkLength = '\u0018';
                    encoded = "";
                } else {
                    decoded[index] = value;
                    next = start + chunkLength;
                    if (next >= limit) {
                        i = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(next);
                    index = nextIndex;
                }
                key = 15;
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

    @Override
    public final fk<TResult> a(Executor executor, dx listener) {
        // f receives the listener paired with its executor, then c_3 hands this task to f if it is
        // already complete.
        f.a(new e6(executor, listener));
        c_3();
        return this;
    }

    @Override
    public final fk<TResult> a(Executor executor, ba listener) {
        f.a(new b3(executor, listener));
        c_3();
        return this;
    }

    @Override
    public final fk<TResult> a(Executor executor, ResultCallback2<? super TResult> listener) {
        f.a(new cX(executor, listener));
        c_3();
        return this;
    }

    public final boolean b(TResult result) {
        synchronized (this.c) {
            // Returns false when already complete, leaving the first result in place.
            if (e) {
                return false;
            } else {
                e = true;
                this.g = result;
            }
        }
        // Called after the lock is released, so listener dispatch does not run while c is held.
        f.a(this);
        return true;
    }

    private final void a_3() {
        // checkState throws IllegalStateException with i[2] when the task has already completed.
        com.google.android.gms.common.internal.Preconditions.checkState(!e, i[2]);
    }

    private final void b_3() {
        // Throws IllegalStateException with i[1] if read before completion.
        com.google.android.gms.common.internal.Preconditions.checkState(e, i[1]);
    }

    private final void d_3() {
        if (this.a) {
            // Reading a cancelled task throws CancellationException.
            throw new CancellationException(i[3]);
        }

    }

    /** Hands this task to the queued listeners once it is complete. */
    private final void c_3() {

        // The lock is held only to read e; f.a runs after it is released.
        synchronized (this.c) {
            if (!this.e) {
                return;
            }
        }

        this.f.a(this);
    }

    @Override
    public final Exception c() {
        Exception exception;

        synchronized (this.c) {
            exception = this.d;
        }

        return exception;
    }

    @Override
    public final boolean d() {
        boolean complete;

        synchronized (this.c) {
            complete = this.e;
        }

        return complete;
    }

    @Override
    public final TResult e() {
        synchronized (this.c) {
            this.b_3();
            this.d_3();
            if (this.d != null) {
                // A stored exception is rethrown wrapped in v, so a failed task never returns g.
                throw new v(this.d);
            }
            return this.g;
        }
    }

    @Override
    public final boolean a() {
        synchronized (this.c) {
            // Successful means complete, not cancelled and with no exception.
            return e && !a && d == null;
        }
    }

    @Override
    public final boolean g() {
        return this.a;
    }

    public final void a(Exception exception) {
        String callerId;

        callerId = TaskAwaiter.getCallerId();

        // A null exception is rejected before any state changes.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(exception, i[0]);
        synchronized (this.c) {
            a_3();
            e = true;
            this.d = exception;
        }

        this.f.a(this);

        // Without a caller id from TaskAwaiter, fk's shared counter goes up by one, e.g. from 0 to
        // 1.
        if (callerId == null) {
            fk.b(fk.b() + 1);
        }

    }

    public final void a(TResult result) {
        TaskAwaiter.getCallerId();
        synchronized (this.c) {
            a_3();
            e = true;
            this.g = result;
        }

        this.f.a(this);

        // Once that counter is non-zero, each successful a(TResult) also sets TaskAwaiter's caller
        // id.
        if (fk.b() != 0) {
            TaskAwaiter.setCallerId("");
        }
    }
}
