/*
 * Adapts a FrameProcessor to the frame-listener shape: each frame goes straight to processFrame,
 * and null is returned because no result is produced.
 */
package unnamed;

/**
 * Hands each preview frame to a FrameProcessor.
 */
public final class BarcodeFrameListener implements FrameListener {
    private final FrameProcessor processor;

    public BarcodeFrameListener(FrameProcessor processor) {
        this.processor = processor;
    }

    @Override
    public Void select(Frame frame) {
        processor.processFrame(frame);
        return null;
    }
}
