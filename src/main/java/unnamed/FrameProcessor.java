/*
 * A receiver of preview frames, handed one Frame per call.
 */
package unnamed;

public interface FrameProcessor {
    void processFrame(Frame frame);
}
