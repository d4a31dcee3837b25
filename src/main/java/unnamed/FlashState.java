package unnamed;

/**
 * The flash mode a camera is in.
 */
public final class FlashState {
    public final FlashMode value;

    public FlashState(FlashMode value) {
        this.value = value;
    }
}
