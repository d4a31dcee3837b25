package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work of the screens, one task at a time, off the main thread.
 */
public final class TaskExecutor implements Executor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "task-executor");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public final void execute(Runnable task) {
        executor.execute(task);
    }
}
