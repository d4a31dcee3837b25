package unnamed;

import androidx.core.app.ActivityCompat;

/**
 * Opens the gallery once the app may read the user's images, asking first when needed.
 */
public final class MediaPermissions {
    private static final int REQUEST_GALLERY = 9032;

    private MediaPermissions() {
    }

    public static void openGallery(BaseActivity activity) {
        if (PermissionHelper.hasPermissions(activity, PermissionHelper.imagePermissions())) {
            activity.startImagePicker(BaseActivity.MediaType.IMAGE);
        } else {
            ActivityCompat.requestPermissions(activity, PermissionHelper.imagePermissions(), REQUEST_GALLERY);
        }
    }

    /** Opens the gallery when the request openGallery made was granted. */
    public static void onRequestResult(BaseActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_GALLERY && PermissionHelper.verifyPermissions(grantResults)) {
            activity.startImagePicker(BaseActivity.MediaType.IMAGE);
        }
    }
}
