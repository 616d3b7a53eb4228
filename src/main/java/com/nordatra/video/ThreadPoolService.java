package com.nordatra.video;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The shared pool that runs connection, search and audio tasks off the main thread. Tasks such as
 * the audio loops run until told to stop, so the pool grows a thread for each task that finds no
 * idle one.
 */
public class ThreadPoolService {
	private static final ThreadPoolService instance = new ThreadPoolService();
	/**
	 * A cached pool sets no thread limit; a thread left idle for sixty seconds ends.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadPoolService instance() {
		return instance;
	}

	/**
	 * An exception thrown by the task is kept in the returned Future, not logged; only get on the
	 * Future reports it.
	 */
	public Future<?> sumbit(Runnable task) {
		return pool.submit(task);
	}
}
