/*
 * A process-wide pool created once and lazily. init builds it only on the first call, getInstance
 * builds it with defaults if no one has, and execute hands each task to the single
 * ThreadPoolExecutor.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 全局线程池；队列满时由提交任务的线程执行
 */
public class ThreadPool {

	private static ThreadPool instance;

	private ThreadPoolExecutor executor;

	private ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, int queueSize) {
		// Because the queue is bounded, a task that finds every thread busy and the queue full
		// runs on the submitting thread instead of being rejected.
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
				new LinkedBlockingQueue<Runnable>(queueSize), new ThreadPoolExecutor.CallerRunsPolicy());
	}

	public static synchronized boolean isInitialized() {
		return instance != null;
	}

	public static synchronized void init(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			int queueSize) {
		// Once a pool exists, later calls with other sizes are ignored.
		if (instance == null) {
			instance = new ThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit, queueSize);
		}
	}

	public static void init() {
		// The defaults are 5 core threads, at most 10 threads, idle extra threads ending after
		// 60s, and a queue of 5. With every task long-running, tasks 1–5 get core threads, 6–10
		// wait in the queue, 11–15 start extra threads, and the 16th runs on the caller.
		init(5, 10, 60, TimeUnit.SECONDS, 5);
	}

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
