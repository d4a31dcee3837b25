package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A result the camera thread is still working on. The callback runs on the main thread, with
 * null when the work failed.
 */
public class PendingResult<T> {

    public interface Callback<T> {
        void onResult(T result);
    }

    private static final ExecutorService WAITER = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Future<T> future;

    public PendingResult(Future<T> future) {
        this.future = future;
    }

    public void whenAvailable(final Callback<T> callback) {
        WAITER.execute(() -> {
            T result = null;
            try {
                result = future.get();
            } catch (Exception e) {
                Log.w("PendingResult", e);
            }
            final T delivered = result;
            MAIN.post(() -> callback.onResult(delivered));
        });
    }

    public void subscribe(Callback<T> callback) {
        whenAvailable(callback);
    }
}
