/*
 * Makes image crops started from an activity wait on read and write storage permission, in the
 * same way as the fragment version but with request code 0. requestImageCrop crops immediately
 * when both are granted; otherwise it stores one static pending request and asks through
 * PermissionRequester. BaseActivity.onRequestPermissionsResult passes the answer to
 * onPermissionResult, which runs the stored crop when permission is granted and clears it either
 * way. Its pending request is separate from the fragment version's, so one of each can wait at the
 * same time.
 */
package unnamed;

import android.Manifest;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

/** requests storage permissions before cropping an image from an activity */
final class StoragePermissions {

    private static final String[] storagePermissions = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * request image crop method
     *
     * @param activity  activity calling the action
     * @param image     image to crop
     * @param allowFlag fixed aspect ratio allowance
     * @param maxWidth  aspect ratio width
     * @param maxHeight aspect ratio height
     * @param cropShape shape of the crop window
     */
    static <VM extends BaseViewModel> void requestImageCrop(
            BaseActivity<VM> activity,
            Uri image, boolean allowFlag, int maxWidth, int maxHeight,
            CropImageView.CropShape cropShape
    ) {
        // Both permissions must be held for the crop to start directly.
        if (PermissionHelper.hasPermissions(activity, storagePermissions)) {
            activity.cropImage(image, allowFlag, maxWidth, maxHeight, cropShape);
        } else {
            //noinspection unchecked
            pendingRequest = new PermissionRequest<>(activity, image, allowFlag, maxWidth, maxHeight, cropShape);
            // A newer request replaces any stored one; code 0 is the code onPermissionResult
            // matches.
            PermissionRequester.requestPermissions(activity, storagePermissions, 0);
        }
    }

    @SuppressWarnings("unchecked")
    static <VM extends BaseViewModel> void onPermissionResult(
        final int requestCode, final int[] grantResults
    ) {
        switch (requestCode) {
            case 0:
                // A refusal skips the crop, and the request is still cleared below, so it will not
                // run on a later grant.
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    if (pendingRequest != null) {
                        pendingRequest.onPermissionGranted();
                    }
                }
                pendingRequest = null;
                break;
            // Other request codes leave the pending request in place.
            default:
                break;
        }
    }

    /**
     * Static, so it survives the activity instance; the weak reference inside keeps it from
     * holding the activity.
     */
    private static PermissionCallback pendingRequest;

    /** stores the permission callback and launch arguments */
    static final class PermissionRequest<VM extends BaseViewModel> implements PermissionCallback {
        // weak reference to the calling activity
        private final WeakReference<BaseActivity<VM>> activityRef;
        private final Uri                             uri;
        private final boolean                         allowFlag;
        private final int                             maxWidth;
        private final int                             maxHeight;
        private final CropImageView.CropShape               cropOptions;

        private PermissionRequest(
            final BaseActivity<VM> activity,
            final Uri uri,
            final boolean allowFlag,
            final int maxWidth, final int maxHeight,
            final CropImageView.CropShape cropOptions
        ) {
            this.activityRef = new WeakReference<>(activity);
            this.uri = uri;
            this.allowFlag = allowFlag;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.cropOptions = cropOptions;
        }

        @Override
        public void onPermissionGranted() {
            final BaseActivity activity = activityRef.get();
            // If the activity has been collected, the crop is dropped.
            if (activity == null) return;
            activity.cropImage(uri, allowFlag, maxWidth, maxHeight, cropOptions);
        }

        @Override
        public void onPermissionDenied() {
            final BaseActivity activity = activityRef.get();
            if (activity == null) return;
            // Asks again under code 0, so the answer comes back through onPermissionResult.
            PermissionRequester.requestPermissions(activity, storagePermissions, 0);
        }

        @Override
        public void onPermissionDismissed() {
            /* no impl */
        }
    }
}
