/*
 * Checks that a queue holding one success, one failure and one cancel listener, then completed
 * twice with the same finished task, calls only the listener matching the task's outcome, and only
 * once. Tasks are stubs reporting a fixed result, failure and canceled state.
 */
package com.google.android.gms;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class TaskListenerQueueTest {

    /** A finished task as fk describes it: successful, failed or canceled. */
    private static fk<String> finished(final String result, final Exception failure, final boolean canceled) {
        // Success means neither canceled nor failed; d() always reports the task finished, and
        // both listener-adding methods just return the stub.
        return new fk<String>() {
            public fk<String> a(Executor executor, ba listener) { return this; }
            public fk<String> a(Executor executor, ResultCallback2<? super String> listener) { return this; }
            public Exception c() { return failure; }
            public String e() { return result; }
            public boolean a() { return !canceled && failure == null; }
            public boolean d() { return true; }
            public boolean g() { return canceled; }
        };
    }

    private static List<String> complete(fk<String> task) {
        final List<String> seen = new ArrayList<String>();
        eP<String> queue = new eP<String>();
        queue.a(new cX<String>(e1.b, new ResultCallback2<String>() {
            public void onResult(String result) { seen.add("success " + result); }
        }));
        queue.a(new b3<String>(e1.b, new ba() {
            public void a(Exception exception) { seen.add("failure " + exception.getMessage()); }
        }));
        queue.a(new e6<String>(e1.b, new dx() {
            public void a() { seen.add("canceled"); }
        }));
        // Completing twice checks that listeners fire once: the second pass must add nothing to
        // seen.
        queue.a(task);
        queue.a(task);
        return seen;
    }

    @Test
    public void eachListenerHearsOnlyItsOutcomeOnce() {
        assertEquals(Arrays.asList("success ok"), complete(finished("ok", null, false)));
        assertEquals(Arrays.asList("failure broken"), complete(finished(null, new Exception("broken"), false)));
        assertEquals(Arrays.asList("canceled"), complete(finished(null, null, true)));
    }
}
