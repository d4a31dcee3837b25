/*
 * Wraps one android.hardware.Camera id. available lists every camera with its facing and sensor
 * orientation. open acquires the hardware. configure turns a CameraConfiguration into
 * Camera.Parameters and a display orientation. startPreview, takePicture and applyFlash act on the
 * open camera, so the caller must check isOpen first, as CameraController does. The preview size
 * and flash mode chosen in configure are remembered for displayedPreviewSize, the frame callback
 * and getFlashMode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One camera of the device, over the android.hardware.Camera API. Used from the camera thread
 * only.
 */
public final class CameraDevice {

    /**
     * The index passed to Camera.open, from 0 up to getNumberOfCameras minus one.
     */
    final int cameraId;
    public final LensPosition lensPosition;
    /**
     * Degrees from CameraInfo.orientation; both rotation helpers build on this value.
     */
    private final int sensorOrientation;
    /**
     * Null while the camera is closed; isOpen and close test this field.
     */
    private Camera camera;
    /**
     * The last preview size configure set. A configure that picks no size leaves the old value in
     * place.
     */
    private Size previewSize;
    /**
     * The mode last picked by configure or applyFlash. It is kept even on cameras that report no
     * flash modes and so never receive it.
     */
    private FlashMode flashMode;

    CameraDevice(int cameraId, Camera.CameraInfo info) {
        this.cameraId = cameraId;
        // Any camera that is not front-facing is treated as a back camera.
        this.lensPosition = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? LensPosition.Front.INSTANCE : LensPosition.Back.INSTANCE;
        this.sensorOrientation = info.orientation;
    }

    /**
     * The cameras of this device.
     */
    static List<CameraDevice> available() {
        List<CameraDevice> cameras = new ArrayList<>();
        // Only CameraInfo is read here, so listing the cameras opens and claims none of them.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            cameras.add(new CameraDevice(id, info));
        }
        return cameras;
    }

    boolean isOpen() {
        return camera != null;
    }

    void open() {
        // A second call keeps the first handle. Camera.open throws a RuntimeException when the
        // camera is in use or unavailable.
        if (camera == null) {
            camera = Camera.open(cameraId);
        }
    }

    /**
     * Applies each selector of configuration to what this camera offers. The preview is turned to
     * displayDegrees, the display's rotation.
     */
    void configure(CameraConfiguration configuration, int displayDegrees) {
        // Every setting is collected on this one Parameters object and sent to the camera in the
        // single setParameters call below.
        Camera.Parameters parameters = camera.getParameters();
        // With no flash selector this gives null, which also clears the remembered mode.
        flashMode = pickFlash(parameters, configuration.flashMode);
        if (flashMode != null && parameters.getSupportedFlashModes() != null) {
            parameters.setFlashMode(flashMode.parameter);
        }
        if (configuration.focusMode != null && parameters.getSupportedFocusModes() != null) {
            List<FocusMode> offered = new ArrayList<>();
            // The offered modes follow the order of FocusMode.all, filtered to those the camera
            // lists.
            for (FocusMode mode : FocusMode.all()) {
                if (parameters.getSupportedFocusModes().contains(mode.parameter)) offered.add(mode);
            }
            FocusMode focus = configuration.focusMode.select(offered);
            if (focus != null) parameters.setFocusMode(focus.parameter);
        }
        if (configuration.jpegQuality != null) {
            Integer quality = configuration.jpegQuality.select(range(1, 100));
            if (quality != null) parameters.setJpegQuality(quality);
        }
        if (configuration.exposureCompensation != null) {
            // Example: a camera reporting -12 to 12 offers 25 values, zero included.
            Integer exposure = configuration.exposureCompensation.select(
                    range(parameters.getMinExposureCompensation(), parameters.getMaxExposureCompensation()));
            if (exposure != null) parameters.setExposureCompensation(exposure);
        }
        if (configuration.previewFpsRange != null && parameters.getSupportedPreviewFpsRange() != null) {
            List<FpsRange> ranges = new ArrayList<>();
            for (int[] range : parameters.getSupportedPreviewFpsRange()) {
                ranges.add(new FpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]));
            }
            FpsRange fps = configuration.previewFpsRange.select(ranges);
            if (fps != null) parameters.setPreviewFpsRange(fps.min, fps.max);
        }
        if (configuration.antiBandingMode != null && parameters.getSupportedAntibanding() != null) {
            String antiBanding = configuration.antiBandingMode.select(parameters.getSupportedAntibanding());
            if (antiBanding != null) parameters.setAntibanding(antiBanding);
        }
        Size picture = null;
        if (configuration.pictureResolution != null) {
            picture = configuration.pictureResolution.select(sizes(parameters.getSupportedPictureSizes()));
            if (picture != null) parameters.setPictureSize(picture.width, picture.height);
        }
        // A null size list from the camera becomes an empty list, so selectors never receive null.
        List<Size> previews = sizes(parameters.getSupportedPreviewSizes());
        // Without a preview selector, the largest preview is taken from the sizes within 1% of the
        // picture's ratio, or from all sizes when no picture size was chosen. Example: a 4000x3000
        // picture has a ratio of 1.333, so 1440x1080 qualifies and 1920x1080 (1.778) does not.
        Size preview = configuration.previewResolution != null
                ? configuration.previewResolution.select(previews)
                : CameraConfiguration.largest(picture == null ? previews
                : matchingRatio(previews, (float) picture.width / picture.height));
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
            previewSize = preview;
        }
        // setParameters throws a RuntimeException if the camera rejects any value, and the steps
        // after it then do not run.
        camera.setParameters(parameters);
        // The display orientation only affects how the preview is drawn; preview frame bytes and
        // pictures are not rotated by it.
        camera.setDisplayOrientation(previewRotation(displayDegrees));
        // Each Frame carries the preview size captured here together with the raw bytes, so no
        // callback is installed while that size is unknown.
        if (configuration.frameProcessor != null && previewSize != null) {
            final Selector<Frame, ?> frameProcessor = configuration.frameProcessor;
            final Size frameSize = previewSize;
            camera.setPreviewCallback((data, cam) -> frameProcessor.select(new Frame(frameSize, data)));
        }
    }

    private static List<Size> matchingRatio(List<Size> sizes, float ratio) {
        List<Size> matching = new ArrayList<>();
        for (Size size : sizes) {
            // A size matches when its ratio lies within 1% of the target. Example: a target of
            // 1.333 accepts ratios from about 1.320 to 1.347. When nothing matches, every size is
            // returned so that a preview can still be chosen.
            if (Math.abs((float) size.width / size.height - ratio) <= 0.01f * ratio) matching.add(size);
        }
        return matching.isEmpty() ? sizes : matching;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> values = new ArrayList<>();
        // Both ends are included; a from greater than to gives an empty list.
        for (int i = from; i <= to; i++) values.add(i);
        return values;
    }

    private static List<Size> sizes(List<Camera.Size> cameraSizes) {
        List<Size> sizes = new ArrayList<>();
        if (cameraSizes != null) {
            for (Camera.Size size : cameraSizes) sizes.add(new Size(size.width, size.height));
        }
        return sizes;
    }

    private static FlashMode pickFlash(Camera.Parameters parameters, Selector<Iterable<FlashMode>, FlashMode> selector) {
        List<FlashMode> offered = new ArrayList<>();
        List<String> supported = parameters.getSupportedFlashModes();
        for (FlashMode mode : FlashMode.all()) {
            // When the camera reports no flash modes, only Off is offered, so a selector can still
            // settle on Off.
            if (supported != null ? supported.contains(mode.parameter) : mode == FlashMode.Off.INSTANCE) {
                offered.add(mode);
            }
        }
        return selector == null ? null : selector.select(offered);
    }

    /**
     * Switches the flash to the mode selector picks; the mode stays when it picks none.
     */
    void applyFlash(Selector<Iterable<FlashMode>, FlashMode> selector) {
        // Needs an open camera.
        Camera.Parameters parameters = camera.getParameters();
        FlashMode picked = pickFlash(parameters, selector);
        if (picked == null) {
            return;
        }
        flashMode = picked;
        // With no reported flash modes, the only possible pick is Off, so nothing is sent to the
        // camera.
        if (parameters.getSupportedFlashModes() != null) {
            parameters.setFlashMode(picked.parameter);
            camera.setParameters(parameters);
        }
    }

    FlashMode getFlashMode() {
        return flashMode;
    }

    /**
     * The preview size as shown on a display turned displayDegrees.
     */
    Size displayedPreviewSize(int displayDegrees) {
        if (previewSize == null) return null;
        // Example: a back camera with a sensor orientation of 90 on a display at 0 has a preview
        // rotation of 90, so a 1920x1080 preview is reported as 1080x1920.
        return previewRotation(displayDegrees) % 180 == 0 ? previewSize : new Size(previewSize.height, previewSize.width);
    }

    void startPreview(SurfaceHolder holder) throws IOException {
        // The view's surface must already exist; CameraController queues this call from
        // whenSurfaceReady. setPreviewDisplay can throw IOException.
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /**
     * Takes a picture and decodes it; waits at most 10 s for the camera.
     */
    CapturedImage takePicture(int displayDegrees) throws InterruptedException {
        // A one-slot array lets the callback hand the JPEG bytes back, because a local variable
        // captured by a lambda must be effectively final.
        final byte[][] jpeg = new byte[1][];
        final CountDownLatch taken = new CountDownLatch(1);
        camera.takePicture(null, null, (data, cam) -> {
            jpeg[0] = data;
            taken.countDown();
        });
        // The result of the wait is not checked. If no callback arrives within 10 s, jpeg[0] stays
        // null and the returned image has a null bitmap.
        taken.await(10, TimeUnit.SECONDS);
        // The preview stops when a picture is taken; it is started again for the next one.
        camera.startPreview();
        // decodeByteArray also returns null for bytes it cannot decode.
        Bitmap bitmap = jpeg[0] == null ? null : BitmapFactory.decodeByteArray(jpeg[0], 0, jpeg[0].length);
        // The picture needs turning clockwise by pictureRotation; it is reported the other way.
        return new CapturedImage(bitmap, (360 - pictureRotation(displayDegrees)) % 360);
    }

    void close() {
        if (camera != null) {
            // Clearing the callback first stops frames from reaching the processor before the
            // camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting the handle to null makes isOpen false and lets a later open acquire the
            // camera again.
            camera = null;
        }
    }

    private int previewRotation(int displayDegrees) {
        // For the front camera the sum of the two rotations is negated. Example: a sensor
        // orientation of 270 on a display at 0 gives (360 - 270) % 360 = 90.
        if (lensPosition == LensPosition.Front.INSTANCE) {
            return (360 - (sensorOrientation + displayDegrees) % 360) % 360;
        }
        // Example for a back camera: a sensor orientation of 90 on a display at 270 gives (90 -
        // 270 + 360) % 360 = 180.
        return (sensorOrientation - displayDegrees + 360) % 360;
    }

    private int pictureRotation(int displayDegrees) {
        // Here the front case adds the two rotations instead of negating them as previewRotation
        // does. Example: 270 and 0 give 270, which takePicture reports as 90.
        if (lensPosition == LensPosition.Front.INSTANCE) {
            return (sensorOrientation + displayDegrees) % 360;
        }
        // This is the same formula as the back-camera preview, so back pictures and previews turn
        // alike.
        return (sensorOrientation - displayDegrees + 360) % 360;
    }
}
