package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs camera work one piece at a time, in order, on its own thread. A new cancellable operation
 * drops the cancellable ones still waiting, so repeated taps do not pile up.
 */
public final class ActionQueue {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Future<?>> pendingCancellable = new ArrayList<>();

    public synchronized <T> Future<T> execute(Operation<T> operation) {
        if (operation.cancellable) {
            for (Iterator<Future<?>> it = pendingCancellable.iterator(); it.hasNext(); ) {
                Future<?> pending = it.next();
                pending.cancel(false);
                it.remove();
            }
        }
        Future<T> future = executor.submit(operation);
        if (operation.cancellable) {
            pendingCancellable.add(future);
        }
        return future;
    }

    public static final class Operation<T> implements Callable<T> {
        final boolean cancellable;
        private final ActionTask<T> task;

        public Operation(ActionTask<T> task) {
            this(false, task);
        }

        public Operation(boolean cancellable, ActionTask<T> task) {
            this.cancellable = cancellable;
            this.task = task;
        }

        @Override
        public T call() throws Exception {
            return task.run();
        }
    }
}
