/*
 * Drives the camera screen's camera and gallery permission flow. Each request method starts the
 * step at once when the permission is already granted. Where the system advises a rationale, it
 * shows the screen's rationale with a Request to resume or cancel; otherwise it asks the system
 * directly. The system's answer must be routed back through handleResult, which tells the two
 * flows apart by their request codes.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import dk.torvador.app.ui.camera.CameraActivity;

/**
 * Asks for runtime permissions, and runs the camera screen's camera and gallery steps once they
 * are granted (showing its rationale first where the system advises one).
 */
public final class PermissionRequester {

    /**
     * The codes only have to differ from each other and from any other codes the screen uses;
     * handleResult ignores codes it does not know.
     */
    private static final int REQUEST_CAMERA = 10;
    private static final int REQUEST_GALLERY = 11;
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final String[] GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private PermissionRequester() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestCamera(CameraActivity activity) {
        if (PermissionHelper.hasPermissions(activity, CAMERA)) {
            activity.startCamera();
        } else if (shouldShowRationale(activity, CAMERA)) {
            activity.showCameraRationale(new Request(activity, CAMERA, REQUEST_CAMERA));
        } else {
            requestPermissions(activity, CAMERA, REQUEST_CAMERA);
        }
    }

    public static void requestGallery(CameraActivity activity) {
        if (PermissionHelper.hasPermissions(activity, GALLERY)) {
            activity.startGallery();
        } else if (shouldShowRationale(activity, GALLERY)) {
            activity.showGalleryRationale(new Request(activity, GALLERY, REQUEST_GALLERY));
        } else {
            requestPermissions(activity, GALLERY, REQUEST_GALLERY);
        }
    }

    public static void handleResult(CameraActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    activity.startCamera();
                } else if (!shouldShowRationale(activity, CAMERA)) {
                    activity.onPermissionDeniedPermanently();
                } else {
                    activity.onPermissionDenied();
                }
                break;
            case REQUEST_GALLERY:
                // A denied gallery request does nothing further.
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    activity.startGallery();
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when the system advises a rationale for any one of the permissions.
     */
    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return true;
        }
        return false;
    }

    private static final class Request implements PermissionRequest {
        private final CameraActivity activity;
        private final String[] permissions;
        private final int requestCode;

        Request(CameraActivity activity, String[] permissions, int requestCode) {
            this.activity = activity;
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        @Override
        public void proceed() {
            requestPermissions(activity, permissions, requestCode);
        }

        @Override
        public void cancel() {
            // Only a cancelled camera rationale is reported as a denial; cancelling the gallery
            // rationale does nothing.
            if (requestCode == REQUEST_CAMERA) activity.onPermissionDenied();
        }
    }
}
