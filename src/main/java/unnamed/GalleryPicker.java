package unnamed;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import dk.torvador.app.ui.profile.AbstractProfileActivity;

/**
 * Opens the profile's image picker once the app may read the user's images. Where the system
 * advises it, the profile explains why first (showConfirmDialog) and asks only on proceed.
 */
public final class GalleryPicker {

    private static final int REQUEST_GALLERY = 9034;

    private GalleryPicker() {
    }

    private static String[] permissions() {
        if (Build.VERSION.SDK_INT >= 33) return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static void open(AbstractProfileActivity target) {
        String[] permissions = permissions();
        if (PermissionHelper.hasPermissions(target, permissions)) {
            target.openImagePicker();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(target, permissions[0])) {
            target.showConfirmDialog(new PendingRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(target, permissions, REQUEST_GALLERY);
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(target, permissions, REQUEST_GALLERY);
        }
    }

    public static void onPermissionsResult(AbstractProfileActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_GALLERY && PermissionHelper.verifyPermissions(grantResults)) {
            target.openImagePicker();
        }
    }
}
