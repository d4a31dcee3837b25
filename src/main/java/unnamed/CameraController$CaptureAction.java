package unnamed;

/**
 * Takes a picture with the open camera; null when none is open.
 */
public final class CameraController$CaptureAction implements ActionTask<CapturedImage> {
    private final CameraController.Parameters parameters;

    public CameraController$CaptureAction(CameraController.Parameters parameters) {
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
