package com.google.android.gms;

import java.util.concurrent.Executor;

/** Executors for task listeners: b runs each listener at once on the thread that completes the task. */
final class e1 {
    static final Executor b = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
}
