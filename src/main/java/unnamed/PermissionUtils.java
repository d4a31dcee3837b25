package unnamed;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import dk.torvador.app.ui.mission.EditMissionActivity;

/**
 * Picks the mission image once the app may read the user's images. Where the system advises it,
 * the form explains why first (showGalleryRationale) and asks only on proceed.
 */
public final class PermissionUtils {

    private static final int REQUEST_GALLERY = 9035;

    private PermissionUtils() {
    }

    private static String[] permissions() {
        if (Build.VERSION.SDK_INT >= 33) return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static void requestGallery(EditMissionActivity target) {
        String[] permissions = permissions();
        if (PermissionHelper.hasPermissions(target, permissions)) {
            target.pickImage();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(target, permissions[0])) {
            target.showGalleryRationale(new ConfirmAction() {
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

    public static void onRequestResult(EditMissionActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_GALLERY && PermissionHelper.verifyPermissions(grantResults)) {
            target.pickImage();
        }
    }
}
