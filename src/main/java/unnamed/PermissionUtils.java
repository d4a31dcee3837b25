package unnamed;

import dk.torvador.app.ui.mission.EditMissionActivity;

/**
 * Picks the mission image once the app may read the user's images. Where the system advises it,
 * the form explains why first (showGalleryRationale) and asks only on proceed.
 */
public final class PermissionUtils {

    private static final int REQUEST_GALLERY = 9035;

    private PermissionUtils() {
    }

    public static void requestGallery(EditMissionActivity target) {
        PermissionHelper.request(target, PermissionHelper.imagePermissions(), REQUEST_GALLERY, target::pickImage,
                ask -> target.showGalleryRationale(new ConfirmAction() {
                    @Override
                    public void proceed() {
                        ask.run();
                    }

                    @Override
                    public void cancel() {
                    }
                }));
    }

    public static void onRequestResult(EditMissionActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_GALLERY && PermissionHelper.verifyPermissions(grantResults)) {
            target.pickImage();
        }
    }
}
