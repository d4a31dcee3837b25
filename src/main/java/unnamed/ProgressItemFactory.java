package unnamed;

/** Makes loading rows. */
public final class ProgressItemFactory {

    public ProgressItemFactory() {
    }

    /** Same as the no-argument constructor; the argument is not used. */
    public ProgressItemFactory(byte unused) {
    }

    public ProgressItem create() {
        return new ProgressItem();
    }
}
