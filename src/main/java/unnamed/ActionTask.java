package unnamed;

/**
 * One piece of camera work, run on the camera thread.
 */
public interface ActionTask<T> {
    T run() throws Exception;
}
