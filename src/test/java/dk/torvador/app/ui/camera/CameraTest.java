/*
 * Robolectric tests of CameraActivity and of the crop request from FragmentStoragePermissions.
 * Each test registers fake cameras with ShadowCamera, then grants or refuses permissions through
 * the shadow application or by calling onRequestPermissionsResult. It starts CameraActivity from a
 * CameraOptions and checks the activities it starts for a result, such as the crop screen or the
 * gallery picker. It also checks the result or forwarded intent the activity finishes with. Camera
 * info is static in ShadowCamera, so cleanUp clears it after every test. SettingsCamera is
 * installed only in the test whose @Config names it, and it records the last flash mode in a
 * static field.
 */
package dk.torvador.app.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BaseFragment;
import unnamed.BaseViewModel;
import unnamed.FragmentStoragePermissions;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * The application whose shadow holds the granted permissions and whose content resolver is
     * shadowed for the media store row.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric keeps the device's cameras from test to test, and drops what is left in the main
     * looper, such as ButterKnife's re-enabling of clicks after one.
     */
    @After
    public void cleanUp() {
        // The looper is idled before the cameras are cleared, so callbacks still queued run while
        // the cameras they may touch still exist.
        ShadowLooper.idleMainLooper();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void aPhotoIsSavedCroppedAndReturnedToTheCaller() {
        // With only a back camera, the lens switch has to stay hidden.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Granting camera access before the start lets the preview open without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers streams for media store row 1, so the captured photo can be written there and
        // read back by the crop step.
        Uri saved = mediaStoreRow();
        CameraActivity.CameraOptions options = new CameraActivity.CameraOptions();
        options.aspectX = 3;
        options.aspectY = 2;
        // A 3:2 aspect with cropping on; both settings show up as extras of the crop request.
        options.cropEnabled = true;
        CameraActivity camera = start(options);
        assertEquals(View.GONE, camera.findViewById(R.id.switchImageView).getVisibility());

        camera.findViewById(R.id.captureImageView).performClick();
        // The crop screen is started only after the photo is saved, which happens later, so the
        // test polls for it.
        TestSupport.await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent cropRequest = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(saved, cropRequest.getParcelableExtra(CropImageActivity.EXTRA_SOURCE));
        assertEquals(3, cropRequest.getIntExtra(CropImageActivity.EXTRA_ASPECT_X, 0));
        assertTrue(cropRequest.getBooleanExtra(CropImageActivity.EXTRA_FIX_ASPECT_RATIO, false));
        // TestSupport completes the crop by pressing the control labelled with the crop_done
        // string.
        TestSupport.crop(camera, cropRequest, camera.getString(R.string.crop_done));

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result maps the original photo to its cropped copy: the key is the media store row,
        // and the value is a file under the app's cache directory.
        Map.Entry<Uri, Uri> photo = CameraActivity.getFirstImageUri(shadowOf(camera).getResultIntent().getExtras());
        assertEquals(saved, photo.getKey());
        assertTrue(photo.getValue().getPath().startsWith(app.getCacheDir().getPath()));
    }

    @Test
    @Config(shadows = SettingsCamera.class)
    public void flashCyclesAndTheLensSwitchShowsWithAFrontLens() {
        // A back and a front camera together make the lens switch visible.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = start(new CameraActivity.CameraOptions());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.switchImageView).getVisibility());

        // Robolectric's camera offers auto, on and off; auto is chosen first. A click counts once
        // the button shows the icon of the mode the camera reported.
        ImageView flash = camera.findViewById(R.id.flashImageView);
        // An array, so the lambda below can read the icon the previous round saw.
        Drawable[] icon = {null};
        for (String mode : new String[]{"auto", "on", "off", "auto"}) {
            // Both conditions are needed: the camera must report the expected mode, and the icon
            // must be a different Drawable object from the one last seen, so a click never lands
            // before the button has updated. The sequence ends on auto again, so off wraps around
            // to auto.
            TestSupport.await(() -> mode.equals(SettingsCamera.flashMode)
                    && flash.getDrawable() != null && flash.getDrawable() != icon[0]);
            icon[0] = flash.getDrawable();
            flash.performClick();
        }
    }

    @Test
    public void theGalleryButtonAsksForStorageAndOpensThePicker() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The newest picture of the device's media store has no file path.
        Uri newest = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        ContentValues noPath = new ContentValues();
        // The data column is set to null, so the newest media store row has no file path.
        noPath.putNull(MediaStore.Images.Media.DATA);
        app.getContentResolver().update(newest, noPath, null, null);
        CameraActivity camera = start(new CameraActivity.CameraOptions());
        // The preview shows, which confirms the camera permission path is done before the gallery
        // is tried.
        assertTrue(camera.findViewById(R.id.cameraView).isShown());

        camera.findViewById(R.id.galleryImageView).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        // Storage has not been granted yet, so the gallery button must first ask for
        // READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer permission requests by itself: the test grants the
        // permission on the shadow and then delivers the result to the activity by hand.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Once storage is granted, the picker opens as a GET_CONTENT request for any image type.
        Intent picker = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }

    @Test
    public void aCropAskedFromAFragmentStartsOnceStorageIsGranted() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CropFragment fragment = new CropFragment();
        // commitNow attaches the fragment right away, so it can request permissions from its host
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Uri picture = Uri.parse("file:///sdcard/a.jpg");

        // Asks for a crop of the picture; the request has to wait for storage permission.
        FragmentStoragePermissions.requestImageCrop(fragment, picture, true, 1, 1, CropImageView.CropShape.OVAL);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The result array holds two grants, delivered through the host activity, which passes
        // them on to the fragment's request.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The crop screen is started through the host activity, with the picture as its source.
        Intent cropRequest = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(picture, cropRequest.getParcelableExtra(CropImageActivity.EXTRA_SOURCE));
    }

    @Test
    public void picturesPickedTogetherAreForwardedToTheReturnIntentAsTheyAre() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Both permissions are granted up front, so the gallery button opens the picker at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        CameraActivity.CameraOptions options = new CameraActivity.CameraOptions();
        // The return intent points at a recognisable class, so the forwarded start can be
        // identified by its component.
        options.returnIntent = new Intent(app, CameraTest.class);
        options.forwardResult = true;
        CameraActivity camera = start(options);

        camera.findViewById(R.id.galleryImageView).performClick();
        Intent picker = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri first = Uri.parse("file:///sdcard/a.jpg");
        Uri second = Uri.parse("file:///sdcard/b.jpg");
        Intent picked = new Intent();
        // Two items in the ClipData stand for a multiple selection from the picker.
        picked.setClipData(new ClipData("pictures", new String[]{"image/jpeg"}, new ClipData.Item(first)));
        picked.getClipData().addItem(new ClipData.Item(second));
        // receiveResult delivers the pick to the activity's onActivityResult as if the picker had
        // answered.
        shadowOf(camera).receiveResult(picker, Activity.RESULT_OK, picked);

        // With forwardResult set, the pictures leave through a new activity start rather than
        // through setResult.
        Intent forwarded = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraTest.class.getName(), forwarded.getComponent().getClassName());
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        Map<Uri, Uri> pictures = CameraActivity.getImageUris(forwarded.getExtras());
        assertEquals(2, pictures.size());
        // Forwarded pictures are not cropped, so each URI maps to itself.
        assertEquals(second, pictures.get(second));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aRefusedCameraShowsTheMessageAndItsActionAsksAgain() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Without a granted camera permission, starting the activity makes it request one, which
        // refuse then denies.
        CameraActivity camera = start(new CameraActivity.CameraOptions());
        refuse(camera, Manifest.permission.CAMERA);

        assertFalse(camera.findViewById(R.id.cameraView).isShown());
        assertTrue(camera.findViewById(R.id.errorTextView).isShown());
        TextView action = camera.findViewById(R.id.errorActionTextView);
        // After a refusal, the preview is hidden and an error shows with an action that points to
        // the settings.
        assertEquals(camera.getString(R.string.camera_navigate_to_settings), action.getText().toString());

        action.performClick();
        // The action asks for the permission again; the second refusal has to produce the snackbar
        // message below.
        refuse(camera, Manifest.permission.CAMERA);
        TestSupport.await(() -> camera.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Now you should go to settings!",
                ((TextView) camera.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    // ---- helpers

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private CameraActivity start(CameraActivity.CameraOptions options) {
        // Builds the start intent from the options and runs the activity through setup, so its
        // views are ready.
        return Robolectric.buildActivity(CameraActivity.class, CameraActivity.createIntent(app, options)).setup().get();
    }

    /**
     * The row the device's media store hands out for the next picture (Robolectric numbers the
     * rows of a content URI from 1), with its bytes kept so they can be read back.
     */
    private Uri mediaStoreRow() {
        Uri row = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Whatever the activity writes to the row ends up in this buffer.
        resolver.registerOutputStream(row, bytes);
        // The supplier makes a new stream from the buffer's bytes at each read, so a read sees
        // everything written up to then.
        resolver.registerInputStreamSupplier(row, () -> new ByteArrayInputStream(bytes.toByteArray()));
        return row;
    }

    private static void refuse(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Checks that the last request was for the expected permission, then answers it with a
        // single denial.
        assertEquals(permission, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** A screen piece of the app with nothing on it but what every one has. */
    public static class CropFragment extends BaseFragment<BaseViewModel> {
        @Override
        public int getLayoutResId() {
            // Any layout serves here; the fragment is only a host for the permission and crop
            // request.
            return R.layout.fragment_statistics;
        }
    }

    /** Robolectric's camera, noting the settings the app gives it. */
    @Implements(Camera.class)
    public static class SettingsCamera extends ShadowCamera {
        /**
         * Static so the test can read it without a handle on the shadow instance; it keeps the
         * value from the last setParameters call.
         */
        static String flashMode;

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            // The parameters are passed to Robolectric's camera first, so the camera still holds
            // them as usual.
            super.setParameters(parameters);
            flashMode = parameters.getFlashMode();
        }
    }
}
