/*
 * Reads an image through the content resolver, decodes it, and can shrink it to a bounding box or
 * re-encode it as JPEG bytes. Both decode and loadScaledBitmap go through loadBitmap, so they
 * return null in the same cases.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps from content uris; null when the content cannot be read or decoded.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            // A null stream gives null instead of a NullPointerException. Data that cannot be
            // decoded also gives null, from decodeStream.
            return stream != null ? BitmapFactory.decodeStream(stream) : null;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static Bitmap decode(Context context, Uri uri) {
        return loadBitmap(context, uri);
    }

    /**
     * Scales the image down to fit maxWidth x maxHeight (keeping its proportions when
     * keepAspectRatio); filter smooths the scaling.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight,
                                          boolean keepAspectRatio, boolean filter) {
        final Bitmap bitmap = loadBitmap(context, uri);
        // An image that already fits inside the box is returned as loaded and is never enlarged.
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) return bitmap;
        int width = maxWidth;
        int height = maxHeight;
        if (keepAspectRatio) {
            // Example: a 4000x3000 image into a 1000x1000 box gives a scale of min(0.25, 0.333) =
            // 0.25, so the result is 1000x750. Math.max keeps each side at least 1 pixel when the
            // proportions are extreme.
            final float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        // createScaledBitmap can hand back the same instance when the size does not change, and
        // recycling that instance would also destroy the bitmap being returned.
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, and the whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }
}
