package unnamed;

/**
 * Closes the open camera and opens the one lensSelector picks, set up with configuration.
 */
public final class CameraController$LensSwitchAction implements ActionTask<Void> {
    private final CameraController controller;
    private final Selector<Iterable<LensPosition>, LensPosition> lensSelector;
    private final CameraConfiguration configuration;

    public CameraController$LensSwitchAction(CameraController controller,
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
