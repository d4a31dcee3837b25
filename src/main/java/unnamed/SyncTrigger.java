package unnamed;

/**
 * The one value MainViewModel.syncDevice emits to start a sync.
 */
public enum SyncTrigger {
    INSTANCE
}
