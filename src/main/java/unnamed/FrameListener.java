package unnamed;

/**
 * A receiver of preview frames, in the form CameraConfiguration keeps.
 */
public interface FrameListener extends Selector<Frame, Void> {
}
