package unnamed;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;

/**
 * Opens the gallery once the app may read the user's images, asking first when needed.
 */
public final class MediaPermissions {
    private static final int REQUEST_GALLERY = 9032;

    private MediaPermissions() {
    }

    private static String[] galleryPermissions() {
        if (Build.VERSION.SDK_INT >= 33) return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static void openGallery(BaseActivity activity) {
        if (PermissionHelper.hasPermissions(activity, galleryPermissions())) {
            activity.addImagePickerCallback(BaseActivity.MediaType.IMAGE);
        } else {
            ActivityCompat.requestPermissions(activity, galleryPermissions(), REQUEST_GALLERY);
        }
    }

    /** Opens the gallery when the request openGallery made was granted. */
    public static void onRequestResult(BaseActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_GALLERY && PermissionHelper.verifyPermissions(grantResults)) {
            activity.addImagePickerCallback(BaseActivity.MediaType.IMAGE);
        }
    }
}
