/*
 * Wraps a Future of a CapturedImage as a PendingResult; the Companion factory records the call on
 * the logger, then casts the future unchecked, so a wrong result type fails only where the value
 * is read.
 */
package unnamed;

import java.util.concurrent.Future;

/**
 * A photo being taken on the camera thread.
 */
public final class CaptureResultFuture extends PendingResult<CapturedImage> {

    public static final Factory Companion = new Factory();

    private CaptureResultFuture(Future<CapturedImage> future) {
        super(future);
    }

    public static final class Factory {
        private Factory() {
        }

        @SuppressWarnings("unchecked")
        public CaptureResultFuture fromFuture(Future<?> future, CameraController.Logger logger) {
            logger.recordMethod();
            return new CaptureResultFuture((Future<CapturedImage>) future);
        }
    }
}
