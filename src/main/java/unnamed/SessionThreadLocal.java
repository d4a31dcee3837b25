package unnamed;

/**
 * One FileRepository per thread, each on that thread's Realm (initialValue makes it).
 */
public abstract class SessionThreadLocal extends ThreadLocal<Object> {

    @Override
    public FileRepository get() {
        return (FileRepository) super.get();
    }
}
