package unnamed;

/**
 * One preview frame: its size and its NV21 bytes.
 */
public final class Frame {
    public final Size size;
    public final byte[] data;

    public Frame(Size size, byte[] data) {
        this.size = size;
        this.data = data;
    }
}
