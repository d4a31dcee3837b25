package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

import io.fotoapparat.view.CameraView;

/**
 * Drives the device camera for a CameraView. All camera work runs through executor, one piece at
 * a time; the actions are the nested ...Action classes.
 */
public final class CameraController {

    public final Parameters parameters;
    public final Logger logger = new Logger();
    public final ActionQueue executor = new ActionQueue();

    /**
     * The trailing byte is unused.
     */
    public CameraController(Context context, CameraView view, Selector<Iterable<LensPosition>, LensPosition> lensSelector,
                            ScaleType scaleType, CameraConfiguration configuration, byte unused) {
        parameters = new Parameters(context, view, lensSelector, scaleType, configuration, CameraDevice.available());
    }

    /**
     * The flash mode of the open camera, once the work queued before has run; a null state while
     * no camera is open.
     */
    public PendingResult<FlashState> flashState() {
        return new PendingResult<>(executor.execute(new ActionQueue.Operation<>(
                () -> parameters.device == null ? null : new FlashState(parameters.device.getFlashMode()))));
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void stop() {
        logger.recordMethod();
        executor.execute(new ActionQueue.Operation<>(() -> {
            parameters.closeDevice();
            return null;
        }));
    }

    /**
     * The state the actions share.
     */
    public static final class Parameters {
        final Context context;
        final CameraView view;
        final ScaleType scaleType;
        public final List<CameraDevice> cameras;
        Selector<Iterable<LensPosition>, LensPosition> lensSelector;
        CameraConfiguration configuration;
        CameraDevice device;

        Parameters(Context context, CameraView view, Selector<Iterable<LensPosition>, LensPosition> lensSelector,
                   ScaleType scaleType, CameraConfiguration configuration, List<CameraDevice> cameras) {
            this.context = context;
            this.view = view;
            this.lensSelector = lensSelector;
            this.scaleType = scaleType;
            this.configuration = configuration;
            this.cameras = cameras;
        }

        /**
         * Opens the camera lensSelector picks, sets it up and starts its preview once the view's
         * surface exists. Without such a camera nothing opens.
         */
        void openDevice(final ActionQueue executor) {
            CameraDevice selected = CameraSelectors.selectCamera(cameras, lensSelector);
            if (selected == null) {
                return;
            }
            device = selected;
            int degrees = displayDegrees();
            device.open();
            device.configure(configuration, degrees);
            Size shown = device.displayedPreviewSize(degrees);
            if (shown != null) {
                view.setPreviewSize(shown.width, shown.height, scaleType == ScaleType.CenterCrop);
            }
            final CameraDevice opened = device;
            view.whenSurfaceReady(() -> executor.execute(new ActionQueue.Operation<>(() -> {
                if (opened.isOpen()) {
                    opened.startPreview(view.getHolder());
                }
                return null;
            })));
        }

        void closeDevice() {
            if (device != null) {
                device.close();
                device = null;
            }
        }

        int displayDegrees() {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }

    /**
     * Logs the controller calls made.
     */
    public static final class Logger {
        public void recordMethod() {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            Log.d("CameraController", stack.length > 3 ? stack[3].getMethodName() : "?");
        }
    }

    /**
     * Takes a picture with the open camera; null when none is open.
     */
    public static final class CaptureAction implements ActionTask<CapturedImage> {
        private final CameraController.Parameters parameters;

        public CaptureAction(CameraController.Parameters parameters) {
            this.parameters = parameters;
        }

        @Override
        public CapturedImage run() throws InterruptedException {
            if (parameters.device == null || !parameters.device.isOpen()) {
                return null;
            }
            return parameters.device.takePicture(parameters.displayDegrees());
        }
    }

    /**
     * Switches the open camera's flash as the flash configuration selects.
     */
    public static final class FlashModeAction implements ActionTask<Void> {
        private final CameraController controller;
        private final FlashConfiguration configuration;

        public FlashModeAction(CameraController controller, FlashConfiguration configuration) {
            this.controller = controller;
            this.configuration = configuration;
        }

        @Override
        public Void run() {
            if (controller.parameters.device != null && controller.parameters.device.isOpen()) {
                controller.parameters.device.applyFlash(configuration.flashMode);
            }
            return null;
        }
    }

    /**
     * Closes the open camera and opens the one lensSelector picks, set up with configuration.
     */
    public static final class LensSwitchAction implements ActionTask<Void> {
        private final CameraController controller;
        private final Selector<Iterable<LensPosition>, LensPosition> lensSelector;
        private final CameraConfiguration configuration;

        public LensSwitchAction(CameraController controller,
                                Selector<Iterable<LensPosition>, LensPosition> lensSelector,
                                CameraConfiguration configuration) {
            this.controller = controller;
            this.lensSelector = lensSelector;
            this.configuration = configuration;
        }

        @Override
        public Void run() {
            CameraController.Parameters parameters = controller.parameters;
            parameters.closeDevice();
            parameters.lensSelector = lensSelector;
            parameters.configuration = configuration;
            parameters.openDevice(controller.executor);
            return null;
        }
    }

    /**
     * Opens the selected camera and starts its preview, unless one is open already.
     */
    public static final class StartPreviewAction implements ActionTask<Void> {
        private final CameraController controller;

        public StartPreviewAction(CameraController controller) {
            this.controller = controller;
        }

        @Override
        public Void run() {
            if (controller.parameters.device == null || !controller.parameters.device.isOpen()) {
                controller.parameters.openDevice(controller.executor);
            }
            return null;
        }
    }
}
