package net;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The executor shared by the datagram endpoints of this package: it runs the
 * dispatch of received datagrams and the repeating watchdog task, on daemon
 * threads.
 */
public class ExecutorHub {
	private static ExecutorHub instance;

	private final ScheduledThreadPoolExecutor executor;

	private ExecutorHub() {
		ThreadFactory factory = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, ExecutorHub.class.getSimpleName());
				t.setDaemon(true);
				return t;
			}
		};
		executor = new ScheduledThreadPoolExecutor(2, factory);
	}

	public static synchronized ExecutorHub getInstance() {
		if (instance == null)
			instance = new ExecutorHub();
		return instance;
	}

	public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
		return executor.scheduleAtFixedRate(task, delay, period, unit);
	}

	public void schedule(Runnable task) {
		executor.execute(task);
	}

	public boolean isActive() {
		return !executor.isShutdown();
	}
}
