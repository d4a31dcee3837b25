package unnamed;

/**
 * Switches the open camera's flash as the flash configuration selects.
 */
public final class CameraController$FlashModeAction implements ActionTask<Void> {
    private final CameraController controller;
    private final FlashConfiguration configuration;

    public CameraController$FlashModeAction(CameraController controller, FlashConfiguration configuration) {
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
