package unnamed;

/**
 * The flash part of a camera configuration.
 */
public final class FlashConfiguration {
    public final Selector<Iterable<FlashMode>, FlashMode> flashMode;

    public FlashConfiguration(Selector<Iterable<FlashMode>, FlashMode> flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * A copy with this flash selector; null keeps the current one.
     */
    public static FlashConfiguration copy(FlashConfiguration configuration, Selector<Iterable<FlashMode>, FlashMode> flashMode) {
        return new FlashConfiguration(flashMode != null ? flashMode : configuration.flashMode);
    }

    public static final class Builder {
        public FlashConfiguration configuration = new FlashConfiguration(Selectors.just(FlashMode.Off.INSTANCE));
    }
}
