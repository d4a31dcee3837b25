/*
 * An immutable set of ten camera-setting selectors that CameraDevice.configure reads, applying
 * each non-null selector to the options the camera reports. defaults supplies a starting set. copy
 * builds a new configuration that keeps chosen fields of an existing one. largest serves as the
 * default picture selector and as CameraDevice's fallback for choosing a preview size.
 */
package unnamed;

/**
 * What a camera is set up with: one selector per setting, each picking from what the camera
 * offers. A null selector leaves that setting as the camera has it.
 */
public final class CameraConfiguration {
    public final Selector<Iterable<FlashMode>, FlashMode> flashMode;
    public final Selector<Iterable<FocusMode>, FocusMode> focusMode;
    /**
     * CameraDevice offers this selector every integer from 1 to 100, not a list reported by the
     * camera.
     */
    public final Selector<Iterable<Integer>, Integer> jpegQuality;
    /**
     * CameraDevice offers this selector every step from the camera's minimum to its maximum
     * compensation, both ends included.
     */
    public final Selector<Iterable<Integer>, Integer> exposureCompensation;
    /**
     * Receives each preview frame.
     */
    public final Selector<Frame, ?> frameProcessor;
    /**
     * The selector picks from the min/max pairs the camera lists, in the units the camera reports
     * them.
     */
    public final Selector<Iterable<FpsRange>, FpsRange> previewFpsRange;
    /**
     * The selector picks from the camera's antibanding parameter strings; nothing is applied when
     * the camera lists none.
     */
    public final Selector<Iterable<String>, String> antiBandingMode;
    /**
     * Kept for completeness of the copy; the old camera API has no standard sensitivity setting.
     */
    public final Selector<Iterable<Integer>, Integer> sensorSensitivity;
    /**
     * The chosen picture size also sets the aspect ratio that the default preview choice has to
     * match.
     */
    public final Selector<Iterable<Size>, Size> pictureResolution;
    /**
     * Null picks the largest preview size of the picture's aspect ratio.
     */
    public final Selector<Iterable<Size>, Size> previewResolution;

    public CameraConfiguration(Selector<Iterable<FlashMode>, FlashMode> flashMode,
                               Selector<Iterable<FocusMode>, FocusMode> focusMode,
                               Selector<Iterable<Integer>, Integer> jpegQuality,
                               Selector<Iterable<Integer>, Integer> exposureCompensation,
                               Selector<Frame, ?> frameProcessor,
                               Selector<Iterable<FpsRange>, FpsRange> previewFpsRange,
                               Selector<Iterable<String>, String> antiBandingMode,
                               Selector<Iterable<Integer>, Integer> sensorSensitivity,
                               Selector<Iterable<Size>, Size> pictureResolution,
                               Selector<Iterable<Size>, Size> previewResolution) {
        this.flashMode = flashMode;
        this.focusMode = focusMode;
        this.jpegQuality = jpegQuality;
        this.exposureCompensation = exposureCompensation;
        this.frameProcessor = frameProcessor;
        this.previewFpsRange = previewFpsRange;
        this.antiBandingMode = antiBandingMode;
        this.sensorSensitivity = sensorSensitivity;
        this.pictureResolution = pictureResolution;
        this.previewResolution = previewResolution;
    }

    /**
     * Off flash, continuous or auto or fixed focus, JPEG quality 90, the highest frame rate and
     * the largest picture.
     */
    public static CameraConfiguration defaults() {
        // The quality selector ignores what is offered and always answers 90. The null arguments
        // leave exposure, the frame callback, antibanding and sensitivity unset. The preview size
        // then falls to CameraDevice's ratio-matching rule.
        return new CameraConfiguration(
                Selectors.just(FlashMode.Off.INSTANCE),
                Selectors.anyOf(Selectors.just(FocusMode.Continuous.INSTANCE), Selectors.just(FocusMode.Auto.INSTANCE),
                        Selectors.just(FocusMode.Fixed.INSTANCE)),
                qualities -> 90,
                null,
                null,
                FpsSelectors.highestFps(),
                null,
                null,
                CameraConfiguration::largest,
                null);
    }

    /**
     * Returns the size with the greatest area. Only a strictly larger area replaces the current
     * pick, so the first of equal sizes wins. Example: for 640x480, 800x384 and 1280x720 (areas
     * 307200, 307200, 921600) it returns 1280x720. An empty iterable gives null, which the caller
     * takes as no size to set.
     */
    static Size largest(Iterable<Size> sizes) {
        Size largest = null;
        for (Size size : sizes) {
            if (largest == null || size.area() > largest.area()) {
                largest = size;
            }
        }
        return largest;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A copy of configuration taking the given selectors. Bit i of keepMask (from bit 0 for
     * flashMode to bit 9 for previewResolution) keeps the current value of argument i instead.
     */
    @SuppressWarnings("unchecked")
    public static CameraConfiguration copy(CameraConfiguration configuration,
                                           Selector<Iterable<FlashMode>, FlashMode> flashMode,
                                           Selector<Iterable<FocusMode>, FocusMode> focusMode,
                                           Selector<Iterable<Integer>, Integer> jpegQuality,
                                           Selector<Iterable<Integer>, Integer> exposureCompensation,
                                           Selector frameProcessor,
                                           Selector<Iterable<FpsRange>, FpsRange> previewFpsRange,
                                           Selector<Iterable<String>, String> antiBandingMode,
                                           Selector<Iterable<Integer>, Integer> sensorSensitivity,
                                           Selector<Iterable<Size>, Size> pictureResolution,
                                           Selector<Iterable<Size>, Size> previewResolution,
                                           int keepMask) {
        // Example: a keepMask of 257 (1 + 256) keeps the existing flash and picture selectors and
        // takes the other eight arguments as given. A null argument whose bit is clear therefore
        // clears that setting. The raw frameProcessor argument is cast without any check.
        return new CameraConfiguration(
                (keepMask & 1) != 0 ? configuration.flashMode : flashMode,
                (keepMask & 2) != 0 ? configuration.focusMode : focusMode,
                (keepMask & 4) != 0 ? configuration.jpegQuality : jpegQuality,
                (keepMask & 8) != 0 ? configuration.exposureCompensation : exposureCompensation,
                (keepMask & 16) != 0 ? configuration.frameProcessor : (Selector<Frame, ?>) frameProcessor,
                (keepMask & 32) != 0 ? configuration.previewFpsRange : previewFpsRange,
                (keepMask & 64) != 0 ? configuration.antiBandingMode : antiBandingMode,
                (keepMask & 128) != 0 ? configuration.sensorSensitivity : sensorSensitivity,
                (keepMask & 256) != 0 ? configuration.pictureResolution : pictureResolution,
                (keepMask & 512) != 0 ? configuration.previewResolution : previewResolution);
    }

    public static final class Builder {
        /**
         * Each builder starts from a fresh defaults() configuration. The field is not final, so it
         * can be replaced whole.
         */
        public CameraConfiguration configuration = defaults();
    }
}
