package unnamed;

import android.graphics.Bitmap;

/**
 * A decoded photo and how far it is turned: turning it back by -rotationDegrees shows it upright.
 */
public final class CapturedImage {
    public final Bitmap bitmap;
    public final int rotationDegrees;

    public CapturedImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }
}
