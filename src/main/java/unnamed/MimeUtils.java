/*
 * Classifies media referenced by uris and finds their file paths. A content uri asks the content
 * resolver for its type; any other uri takes its type from the extension in the uri string. The
 * image and video checks accept null and test only the type prefix, so isSupported holds for every
 * image or video subtype.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

/**
 * MIME types and file paths of content.
 */
public final class MimeUtils {

    private MimeUtils() {
    }

    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Lower-cased first, so "PHOTO.JPG" is looked up as "jpg".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isSupported(String mimeType) {
        return isImage(mimeType) || isVideo(mimeType);
    }

    /** The file path behind a file or media-store uri, or null. */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // Other schemes ask the resolver for the DATA column. A null cursor is allowed, since
        // try-with-resources skips closing a null resource, and the method then returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return null;
    }
}
