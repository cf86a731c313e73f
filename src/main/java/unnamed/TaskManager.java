/*
 * Runs submitted tasks on one shared cached thread pool, created lazily on first use or after
 * release. Both public methods synchronize on the singleton, so a release cannot race a
 * submission.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for downloads; release() stops them.
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();

    public ExecutorService executor;

    public static TaskManager getInstance() {
        return instance;
    }

    public synchronized void execute(Runnable task) {
        executor().execute(task);
    }

    // 停止所有任务，之后再提交会新建线程池
    public synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private ExecutorService executor() {
        // isShutdown also covers a pool that was shut down through the public field rather than
        // release(), which would otherwise reject tasks.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
