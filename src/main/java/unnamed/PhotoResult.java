package unnamed;

/**
 * A photo that is being taken, to be had as a decoded bitmap.
 */
public final class PhotoResult {
    private final CaptureResultFuture capture;

    public PhotoResult(CaptureResultFuture capture) {
        this.capture = capture;
    }

    public static PendingResult<CapturedImage> toBitmap(PhotoResult result) {
        return result.capture;
    }
}
