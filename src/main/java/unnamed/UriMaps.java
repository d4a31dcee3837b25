package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Maps of original media uri to the uri to upload (cropped or edited).
 */
public final class UriMaps {

    private UriMaps() {
    }

    public static HashMap<Uri, Uri> of(Uri originalUri, Uri mediaUri) {
        HashMap<Uri, Uri> map = new HashMap<>();
        map.put(originalUri, mediaUri);
        return map;
    }

    /**
     * Each uri stands for both its original and its media, in the order picked.
     */
    public static HashMap<Uri, Uri> fromList(List<Uri> uris) {
        HashMap<Uri, Uri> map = new LinkedHashMap<>();
        for (Uri uri : uris) {
            map.put(uri, uri);
        }
        return map;
    }
}
