package unnamed;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * An image handed to a BarcodeDetector: raw image data with its metadata, or a bitmap.
 */
public final class ImageFrame {
    public ByteBuffer imageData;
    public Bitmap bitmap;
    public final Metadata metadata = new Metadata();

    public static final class Metadata {
        public int width;
        public int height;
        public int format;
    }

    public static final class Builder {
        public final ImageFrame frame = new ImageFrame();
    }
}
