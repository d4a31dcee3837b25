/*
 * Puts runtime permission checks in front of video capture and gallery picking in
 * CreatePostActivity. Each entry point runs the activity's action at once when the permissions are
 * held. Otherwise it either hands the activity a PendingPermission whose proceed sends the system
 * request, when a rationale is due, or sends the request directly. The activity must forward its
 * permission results to onRequestPermissionsResult, which uses the request code to pick the action
 * to resume.
 */
package unnamed;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import dk.torvador.app.ui.post.CreatePostActivity;

/**
 * Permission checks in front of recording a video and picking media on the post editor. A granted
 * permission runs the action at once; otherwise the rationale is shown first when the system asks
 * for one, and the action runs once the user grants the request.
 */
public final class MediaPermissionHelper {

    /**
     * Distinct codes let onRequestPermissionsResult tell which action to resume; any other code is
     * ignored there.
     */
    private static final int REQUEST_TAKE_VIDEO = 9030;
    private static final int REQUEST_PICK_MEDIA = 9031;

    private static final String[] TAKE_VIDEO = {Manifest.permission.CAMERA};

    private MediaPermissionHelper() {
    }

    private static String[] pickMediaPermissions() {
        // From API 33 gallery access needs the separate image and video read permissions; older
        // releases use the single external storage read permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private static boolean shouldShowRationale(CreatePostActivity activity, String[] permissions) {
        // One permission that is due a rationale is enough to show it for the whole set.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private static PendingPermission request(CreatePostActivity activity, String[] permissions, int requestCode) {
        return new PendingPermission() {
            @Override
            public void proceed() {
                // The request waits until the user confirms the rationale; its result comes back
                // through onRequestPermissionsResult with the code captured here.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static void takeVideoWithCheck(CreatePostActivity activity) {
        if (PermissionHelper.hasPermissions(activity, TAKE_VIDEO)) {
            activity.captureVideo();
        } else if (shouldShowRationale(activity, TAKE_VIDEO)) {
            activity.askConfirmation(request(activity, TAKE_VIDEO, REQUEST_TAKE_VIDEO));
        } else {
            ActivityCompat.requestPermissions(activity, TAKE_VIDEO, REQUEST_TAKE_VIDEO);
        }
    }

    public static void pickMediaWithCheck(CreatePostActivity activity) {
        String[] permissions = pickMediaPermissions();
        if (PermissionHelper.hasPermissions(activity, permissions)) {
            activity.pickMediaFromGallery();
        } else if (shouldShowRationale(activity, permissions)) {
            activity.askConfirmationFor(request(activity, permissions, REQUEST_PICK_MEDIA));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PICK_MEDIA);
        }
    }

    public static void onRequestPermissionsResult(CreatePostActivity activity, int requestCode, int[] grantResults) {
        // Results that verifyPermissions rejects end here, and neither action runs.
        if (!PermissionHelper.verifyPermissions(grantResults)) {
            return;
        }
        if (requestCode == REQUEST_TAKE_VIDEO) {
            activity.captureVideo();
        } else if (requestCode == REQUEST_PICK_MEDIA) {
            activity.pickMediaFromGallery();
        }
    }
}
