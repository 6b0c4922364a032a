package com.obvilix.robot.video.comm;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One shared scheduler for delayed work such as reconnects and command timeouts.
 */
public class ThreadUtil {
	private static final ScheduledExecutorService sScheduler = Executors.newScheduledThreadPool(2, r -> {
		Thread thread = new Thread(r, "ThreadUtil");
		thread.setDaemon(true);
		return thread;
	});

	public static void scheduledExecute(Runnable runnable, long delay, TimeUnit unit) {
		sScheduler.schedule(runnable, delay, unit);
	}
}
