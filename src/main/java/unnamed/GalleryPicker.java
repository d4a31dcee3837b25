package unnamed;

import dk.torvador.app.ui.profile.AbstractProfileActivity;

/**
 * Opens the profile's image picker once the app may read the user's images. Where the system
 * advises it, the profile explains why first (showConfirmDialog) and asks only on proceed.
 */
public final class GalleryPicker {

    private static final int REQUEST_GALLERY = 9034;

    private GalleryPicker() {
    }

    public static void open(AbstractProfileActivity target) {
        PermissionHelper.request(target, PermissionHelper.imagePermissions(), REQUEST_GALLERY, target::openImagePicker,
                ask -> target.showConfirmDialog(new PendingRequest() {
                    @Override
                    public void proceed() {
                        ask.run();
                    }

                    @Override
                    public void cancel() {
                    }
                }));
    }

    public static void onPermissionsResult(AbstractProfileActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_GALLERY && PermissionHelper.verifyPermissions(grantResults)) {
            target.openImagePicker();
        }
    }
}
