package unnamed;

/**
 * Opens the selected camera and starts its preview, unless one is open already.
 */
public final class CameraController$StartPreviewAction implements ActionTask<Void> {
    private final CameraController controller;

    public CameraController$StartPreviewAction(CameraController controller) {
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
