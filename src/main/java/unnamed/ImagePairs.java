package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;

/**
 * Maps of original image to the image to use (cropped, or the original itself).
 */
public final class ImagePairs {
    private ImagePairs() {
    }

    public static HashMap<Uri, Uri> of(Uri original, Uri result) {
        HashMap<Uri, Uri> pairs = new HashMap<>();
        pairs.put(original, result);
        return pairs;
    }

    /**
     * Each image paired with itself.
     */
    public static HashMap<Uri, Uri> fromList(List<Uri> images) {
        HashMap<Uri, Uri> pairs = new HashMap<>();
        for (Uri image : images) {
            pairs.put(image, image);
        }
        return pairs;
    }
}
