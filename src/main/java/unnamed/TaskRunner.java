/*
 * Eagerly created singleton wrapping two executors that are never shut down here.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池：execute 并发执行，post 按提交顺序在单线程上执行。
 */
public class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * A single thread runs posted tasks one after another, so a slow posted task delays every task
     * posted after it.
     */
    private final ExecutorService serial = Executors.newSingleThreadExecutor();

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public void post(Runnable task) {
        serial.execute(task);
    }
}
