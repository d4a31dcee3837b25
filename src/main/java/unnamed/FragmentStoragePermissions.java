/*
 * Makes image crops started from a fragment wait on read and write storage permission.
 * requestImageCrop crops at once when both are granted; otherwise it stores a single static
 * pending request and asks the fragment for them under request code 1.
 * BaseFragment.onRequestPermissionsResult forwards the answer to onPermissionResult, which runs
 * the pending crop when permission is granted and clears it either way.
 */
package unnamed;

import android.Manifest;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

/**
 * requests storage permissions before cropping an image from a fragment
 */
public final class FragmentStoragePermissions {

    /**
     * Both permissions are checked and requested together.
     */
    private static final String[] storagePermissions = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * request image crop method
     *
     * @param fragment  fragment calling the action
     * @param image     image to crop
     * @param allowFlag fixed aspect ratio allowance
     * @param maxWidth  aspect ratio width
     * @param maxHeight aspect ratio height
     * @param cropShape shape of the crop window
     */
    static public <VM extends BaseViewModel> void requestImageCrop(
        BaseFragment<VM> fragment,
        Uri image, boolean allowFlag, int maxWidth, int maxHeight,
        CropImageView.CropShape cropShape
    ) {
        // requireActivity throws when the fragment is detached.
        if (PermissionHelper.hasPermissions(fragment.requireActivity(), storagePermissions)) {
            fragment.startCropImage(image, allowFlag, maxWidth, maxHeight, cropShape);
        } else {
            //noinspection unchecked
            pendingRequest = new PermissionRequest(fragment, image, allowFlag, maxWidth, maxHeight, cropShape);
            // Only one request is pending at a time; a second call before the answer replaces the
            // first.
            final int requestCode = 1;
            fragment.requestPermissions(storagePermissions, requestCode);
        }
    }

    static void onPermissionResult(final int requestCode, final int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A refusal skips the crop, and the request is still cleared below, so it does not
                // run on a later grant.
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    if (pendingRequest != null) {
                        pendingRequest.onPermissionGranted();
                    }
                }
                pendingRequest = null;
                break;
            // Other request codes leave the pending request untouched.
            default:
                break;
        }
    }

    /**
     * Static, so it outlives any fragment instance; the weak reference inside keeps it from
     * holding the fragment.
     */
    private static PermissionCallback pendingRequest;

    /** stores the permission callback and launch arguments */
    static final class PermissionRequest<VM extends BaseViewModel> implements PermissionCallback {
        // weak reference to the calling fragment
        private final WeakReference<BaseFragment<VM>> fragmentRef;
        private final Uri                             uri;
        private final boolean                         allowFlag;
        private final int                             maxWidth;
        private final int                             maxHeight;
        private final CropImageView.CropShape               cropOptions;

        private PermissionRequest(
            final BaseFragment<VM> fragment,
            final Uri uri,
            final boolean allowFlag,
            final int maxWidth, final int maxHeight,
            final CropImageView.CropShape cropOptions
        ) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.uri = uri;
            this.allowFlag = allowFlag;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.cropOptions = cropOptions;
        }

        @Override
        public void onPermissionGranted() {
            final BaseFragment<VM> fragment = fragmentRef.get();
            // If the fragment has been collected, the crop is dropped.
            if (fragment == null) return;
            fragment.startCropImage(uri, allowFlag, maxWidth, maxHeight, cropOptions);
        }

        @Override
        public void onPermissionDenied() {
            final BaseFragment<VM> fragment = fragmentRef.get();
            if (fragment == null) return;
            // Asks again with the same code 1, so the answer returns to onPermissionResult.
            fragment.requestPermissions(storagePermissions, 1);
        }

        @Override
        public void onPermissionDismissed() {
            /* no impl */
        }
    }
}
