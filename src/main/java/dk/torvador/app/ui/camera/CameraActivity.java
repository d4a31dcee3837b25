/*
 * Shows a live camera preview, takes a photo or scans barcodes from preview frames, and returns
 * the resulting image URIs to the caller. onCreate reads the CameraOptions extra, builds the
 * camera configuration and a CameraController, and hides controls in barcode mode. onResume asks
 * for camera permission; startCamera queues the preview start and subscribes to flash-state
 * updates, while stopCamera stops it again on pause. A captured photo is rotated and inserted into
 * MediaStore off the main thread, then handed to cropping. Gallery picks, crop results and the
 * crop activity result all end in finishWithImageUris, which forwards or returns the
 * original-to-cropped URI map and finishes.
 */
package dk.torvador.app.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.theartofdev.edmodo.cropper.CropImageView;

import dk.torvador.app.R;

import io.fotoapparat.view.CameraView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import unnamed.DetectorConfig;
import unnamed.ImageFrame;
import unnamed.Barcode;
import unnamed.BarcodeDetector;
import unnamed.IconBuilder;
import unnamed.PermissionRequester;
import unnamed.BaseActivity;
import unnamed.MimeUtils;
import unnamed.KeyFactory;
import unnamed.ImagePairs;
import unnamed.BaseViewModel;
import unnamed.CameraController;
import unnamed.CameraController.LensSwitchAction;
import unnamed.CameraController.CaptureAction;
import unnamed.CameraController.FlashModeAction;
import unnamed.CameraController.StartPreviewAction;
import unnamed.LensPosition;
import unnamed.ActionQueue;
import unnamed.CameraConfiguration;
import unnamed.BarcodeFrameListener;
import unnamed.FlashConfiguration;
import unnamed.CameraSelectors;
import unnamed.FlashMode;
import unnamed.FocusMode;
import unnamed.FpsRange;
import unnamed.Size;
import unnamed.ScaleType;
import unnamed.FlashState;
import unnamed.Frame;
import unnamed.FrameProcessor;
import unnamed.CapturedImage;
import unnamed.CaptureResultFuture;
import unnamed.AspectRatioSelectors;
import unnamed.FpsSelectors;
import unnamed.Selectors;
import unnamed.Selector;
import unnamed.Preconditions;
import unnamed.PermissionRequest;
import unnamed.PermissionChecker;
import unnamed.ColorCompat;
import unnamed.DialogAction;
import unnamed.Dialogs;
import unnamed.ImageLoaderProvider;
import unnamed.PhotoResult;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CameraActivity extends BaseActivity<BaseViewModel> {
    /**
     * Extra key for the parcelled CameraOptions; onCreate falls back to default options when the
     * extra is absent or null.
     */
    private static final String cameraOptionsExtra = KeyFactory.createKey("CameraActivity", "CAMERA_OPTIONS");
    /**
     * Key for the original-to-cropped URI map; finishWithImageUris, putImageUris and getImageUris
     * all use it, so callers read results back with getImageUris.
     */
    private static final String imageUrisExtra = KeyFactory.createKey("CameraActivity", "IMAGE_URIS");

    @BindView(R.id.cameraView)
    CameraView cameraView;
    @BindView(R.id.errorContainerLinearLayout)
    LinearLayout errorContainerLinearLayout;
    @BindView(R.id.errorTextView)
    TextView errorTextView;
    @BindView(R.id.errorActionTextView)
    TextView errorActionTextView;
    @BindView(R.id.captureImageView)
    ImageView captureImageView;
    @BindView(R.id.galleryImageView)
    ImageView galleryImageView;
    @BindView(R.id.switchImageView)
    ImageView switchImageView;
    @BindView(R.id.flashImageView)
    ImageView flashImageView;
    @BindView(R.id.constraintLayout)
    public ConstraintLayout constraintLayout;

    private CameraController cameraController;
    private CameraConfiguration cameraConfiguration;
    /**
     * Last flash mode reported by the controller's flash state; it stays null until the first
     * report, and until then the flash button does nothing.
     */
    private FlashMode flashMode;
    /**
     * Set by startCamera and never cleared; previewStarted alone decides whether startCamera and
     * stopCamera act.
     */
    private boolean cameraStarted = false;
    private boolean previewStarted = false;
    private CameraOptions options;
    /**
     * Set when the gallery button asks for storage permission and cleared at the end of every
     * onResume, so it suppresses the camera permission request for a single resume only.
     */
    private boolean waitingForGalleryPermission;
    /**
     * Set when permission is denied, so onResume stops re-asking; onPause clears it, so the next
     * resume asks again.
     */
    private boolean cameraUnavailable;
    /**
     * Whether the camera rationale dialog appeared for the current request; the snackbar after a
     * permanent denial is shown only if it did not.
     */
    private boolean rationaleShown;
    public boolean galleryRationaleShown;
    /**
     * Set when the user taps the error action and cleared once the denial callbacks have handled
     * it.
     */
    private boolean openSettingsRequested;
    /**
     * Starts false to match the back lens the controller is built with; the switch button flips it
     * before picking a lens.
     */
    private boolean usingFrontCamera = false;
    private BarcodeDetector barcodeDetector;

    /**
     * The options travel as a Parcelable extra, so all their fields pass through
     * CameraOptions.writeToParcel.
     */
    public static Intent createIntent(Context context, CameraOptions options) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(cameraOptionsExtra, options);

        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.camera_activity;
    }

    @Override    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The error panel is visible from the start and stays so until startCamera hides it once
        // permission is granted.
        showError(); // initial state
        options = getIntent().getParcelableExtra(cameraOptionsExtra);
        if (options == null) {
            options = new CameraOptions();
        }

        BarcodeDetector.Builder builder = new BarcodeDetector.Builder(this);
        // The format mask has to be set on the builder's options before DetectorConfig copies them
        // out.
        builder.options.barcodeFormats = 256;
        DetectorConfig detectorConfig = new DetectorConfig(builder.context, builder.options);
        // The same detector instance is reused for every frame by BarcodeProcessor.
        barcodeDetector = new BarcodeDetector(detectorConfig, (byte) 0);

        // Each copy keeps the current values of the arguments marked in the trailing mask
        CameraConfiguration.Builder cameraBuilder = CameraConfiguration.builder();
        // Configure aspect ratio
        Selector<Iterable<Size>, Size> sizeSelector = availableSizes -> chooseSize(availableSizes);
        Preconditions.checkNotNull(sizeSelector, "selector");
        // The ratio 1.3333334 is 4:3; the ratio and chooseSize are combined into one size
        // selector.
        Selector<Iterable<Size>, Size> selectAspectRatio = AspectRatioSelectors.aspectRatio(1.3333334F, sizeSelector);
        Preconditions.checkNotNull(selectAspectRatio, "selector");
        // Each copy takes the previous configuration and is assigned back to the builder, so the
        // later settings keep the ones made before them.
        cameraBuilder.configuration = CameraConfiguration.copy(cameraBuilder.configuration, null, null, null, null, null,
                null, null, null, selectAspectRatio, null, 767);

        // Continuous, auto and fixed focus are handed to anyOf in that order, and anyOf chooses
        // from the modes the camera reports.
        Selector<Iterable<FocusMode>, FocusMode> focus = Selectors.anyOf(Selectors.just(FocusMode.Continuous.INSTANCE), Selectors.just(FocusMode.Auto.INSTANCE), Selectors.just(FocusMode.Fixed.INSTANCE));

        Preconditions.checkNotNull(focus, "selector");
        cameraBuilder.configuration = CameraConfiguration.copy(cameraBuilder.configuration, null, focus, null, null, null,
                null, null, null, null, null, 1021);

        // Flash candidates are ordered auto, on, off; the chosen mode later reaches
        // onFlashModeChanged through the flash-state subscription.
        Selector<Iterable<FlashMode>, FlashMode> flash = Selectors.anyOf(Selectors.just(FlashMode.Auto.INSTANCE), Selectors.just(FlashMode.On.INSTANCE), Selectors.just(FlashMode.Off.INSTANCE));

        Preconditions.checkNotNull(flash, "selector");
        cameraBuilder.configuration = CameraConfiguration.copy(cameraBuilder.configuration, flash, null, null, null, null,
                null, null, null, null, null, 1022);

        // Picks the highest available frame-rate range.
        Selector<Iterable<FpsRange>, FpsRange> fpsRange = FpsSelectors.highestFps();
        Preconditions.checkNotNull(fpsRange, "selector");
        cameraBuilder.configuration = CameraConfiguration.copy(cameraBuilder.configuration, null, null, null, null, null,
                fpsRange, null, null, null, null, 991);



        // Only barcode mode changes the configuration here; photo mode keeps it as built.
        switch (options.captureMode) {
            case BARCODE:
                BarcodeProcessor barcodeProcessor = new BarcodeProcessor();
                // The frame listener feeds preview frames to BarcodeProcessor, which detects codes
                // and shows the first one in a snackbar.
                cameraBuilder.configuration = CameraConfiguration.copy(cameraBuilder.configuration, null, null, null, null,
                        new BarcodeFrameListener(barcodeProcessor),
                        null, null, null, null, null, 1007);
                // Gallery and lens switching are hidden because barcode mode only scans.
                galleryImageView.setVisibility(View.GONE);
                switchImageView.setVisibility(View.GONE);
                break;
        }

        // Done building
        cameraConfiguration = cameraBuilder.configuration;

        // Set up the camera controller
        cameraController = new CameraController(this, cameraView, Selectors.just(LensPosition.Back.INSTANCE), ScaleType.CenterCrop, cameraConfiguration, (byte) 0);

        // This selector only probes whether a front camera exists; the switch handler builds its
        // own selector each time.
        Selector<Iterable<LensPosition>, LensPosition> frontLensSelector = Selectors.just(LensPosition.Front.INSTANCE);
        Preconditions.checkNotNull(frontLensSelector, "selector");
        // The switch button is shown only when a front lens can be selected, and never in barcode
        // mode.
        this.switchImageView.setVisibility(options.captureMode == CaptureMode.BARCODE
                || CameraSelectors.selectCamera(this.cameraController.parameters.cameras, frontLensSelector) == null ? View.GONE : View.VISIBLE);

    }

    /**
     * Returns the largest size by area whose width does not exceed 1024, scanning sizes in
     * ascending area. Example: [640x480, 1024x768, 1280x960] sorts unchanged; 640 and 1024 pass,
     * 1280 breaks, giving 1024x768.
     */
    private static Size chooseSize(Iterable<Size> availableSizes) {
        // Turn iterable into list.
        List<Size> sizes = new ArrayList<>();
        for (Size size : availableSizes) {
            sizes.add(size);
        }

        // Sorted ascending by area; Collections.sort is stable, so sizes with equal areas keep
        // their input order.
        Collections.sort(sizes, (size1, size2) -> compareSizes(size1, size2));

        // Stop at the first size wider than 1024, then choose the last (biggest) size not wider than 1024
        Size chosen = sizes.get(sizes.size()-1);
        for (Size size : sizes) {
            if (size.width > 1024) {
                break;
            } else {
                chosen = size;
            }
        }
        return chosen;
    }

    private static int compareSizes(Size size1, Size other) {
        // Integer.compare orders by area without the overflow that subtracting two areas could
        // cause.
        return Integer.compare(size1.area(), other.area());
    }


    /**
     * Request code matched in onActivityResult for the crop activity's result.
     */
    private static final int REQUEST_UCROP = 9000;

    @Override    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_UCROP && resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            // The cropped image's URI is passed as both the original and the cropped URI.
            returnImageUris(imageUri, imageUri);
        }
    }

    @Override    public void onPause() {
        // Cleared before stopping, so the next onResume asks for camera permission again even
        // after a denial.
        cameraUnavailable = false;
        stopCamera();
        super.onPause();
    }

    @Override    public void onResume() {
        super.onResume();
        boolean cameraPermissionGranted = PermissionChecker.hasPermission(this, Manifest.permission.CAMERA);
        // Skips the request while the camera is marked unavailable, or while the gallery flow is
        // pending and camera permission is still missing; otherwise every resume requests it.
        if (cameraUnavailable || (waitingForGalleryPermission && !cameraPermissionGranted)) {
            // Don't request camera permission if managing gallery or camera is unavailable
        } else {
            requestCameraPermission();
        }
        waitingForGalleryPermission = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the request code and grant results to PermissionRequester.handleResult.
        PermissionRequester.handleResult(this, requestCode, grantResults);
    }

    @Override
    public final void onImagesPicked(ArrayList<Uri> imageUris) {
        super.onImagesPicked(imageUris);

        // A cancelled or empty pick leaves the activity open.
        if (imageUris == null || imageUris.isEmpty()) {
            return;
        }

        // A single image goes to cropping and a single video to the video editor, which is started
        // without finishing this activity; other single types do nothing. Several picks finish at
        // once with uncropped pairs.
        if (imageUris.size() == 1) {
            Uri imageUri = imageUris.get(0);
            String mimeType = MimeUtils.getMimeType(this, imageUri);
            if (MimeUtils.isImage(mimeType)) {
                requestCropImage(imageUri, options.cropEnabled, options.aspectX, options.aspectY, options.getCropShape());
            } else if (MimeUtils.isVideo(mimeType)) {
                startActivity(EditVideoActivity.createIntent(this, imageUri));
            }

        } else {
            finishWithImageUris(ImagePairs.fromList(imageUris));
        }
    }

    @Override
    public final void onImageCropped(Uri croppedUri, Uri originalUri) {
        super.onImageCropped(croppedUri, originalUri);
        // The argument order is swapped on purpose: returnImageUris takes the original first.
        returnImageUris(originalUri, croppedUri);
    }

    private void setErrorVisible(boolean visible) {
        errorContainerLinearLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Always shows the permission-denied text with the settings action, whatever the cause.
     */
    private void showError() {
        this.setErrorVisible(true);
        errorTextView.setText(R.string.camera_permission_denied_extended);
        errorActionTextView.setText(R.string.camera_navigate_to_settings);
    }

    @OnClick(R.id.errorActionTextView)
    public void onErrorActionClicked() {
        // Flag set before the request so that onPermissionDeniedPermanently can tell the user
        // acted on the error panel.
        openSettingsRequested = true;
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        // Reset before each request so that a rationale from an earlier request does not suppress
        // the snackbar.
        rationaleShown = false;
        PermissionRequester.requestCamera(this);
    }

    public final void startCamera() {
        // Because the flag is set just before the test, the guard in effect depends only on
        // previewStarted, so repeated calls do not queue a second preview start.
        cameraStarted = true;
        if (cameraStarted && !previewStarted) {
            this.setErrorVisible(false);
            cameraView.setVisibility(View.VISIBLE);
            cameraController.logger.recordMethod();
            // Preview start runs through the controller's action queue rather than directly on
            // this thread.
            cameraController.executor.execute(new ActionQueue.Operation<>(new StartPreviewAction(cameraController)));
            observeFlashMode();
            previewStarted = true;
        }
        // The thumbnail is refreshed on every call, even when the preview was already running.
        loadGalleryThumbnail();
    }

    /**
     * Shows the newest image in MediaStore, ordered by DATE_TAKEN descending, as a rounded
     * thumbnail on the gallery button. A null cursor or an empty result leaves the button
     * unchanged.
     */
    private void loadGalleryThumbnail() {
        final String[] projection = new String[] {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.MIME_TYPE };
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN+" DESC";
        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);
        if (imageCursor == null) {
            return;
        }

        if (imageCursor.moveToFirst()) {
            // Column index 1 is DATA, the second entry of the projection, which holds the file
            // path.
            String path = imageCursor.getString(1);
            File file = path == null ? null : new File(path);
            // Only a readable, existing file is loaded; a null path skips loading.
            if (file != null && file.canRead() && file.exists()) {
                // The control_size dimension is used as the corner radius, applied after the
                // center crop.
                int diameterPx = getResources().getDimensionPixelOffset(R.dimen.control_size);
                ImageLoaderProvider.with(this)
                        .load(file)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transforms(
                                new CenterCrop(),
                                new RoundedCorners(diameterPx)
                        )
                        .into(galleryImageView);
            }
        }
        // The cursor is closed whether or not a thumbnail was loaded.
        imageCursor.close();
    }

    public final void onPermissionDenied() {
        // Clearing the flag here prevents a later permanent denial from showing the settings
        // snackbar.
        openSettingsRequested = false;
        showCameraUnavailable();
    }

    public final void onPermissionDeniedPermanently() {
        showCameraUnavailable();

        // The snackbar appears only after a tap on the error action with no rationale shown in
        // that request.
        if (openSettingsRequested && !rationaleShown) {
            openSettingsRequested = false;
            Snackbar.make(constraintLayout,
                    "Now you should go to settings!", Snackbar.LENGTH_SHORT).show();
        }
    }

    public final void startGallery() {
        // Refreshes the thumbnail before opening the picker for the configured media type.
        loadGalleryThumbnail();
        startImagePicker(options.mediaType);
    }

    public final void showCameraRationale(PermissionRequest request) {
        new StringBuilder("showRationaleForCamera() called with: request = [").append(request).append("]");
        // Marks the rationale as shown so that a permanent denial after it shows no settings
        // snackbar.
        rationaleShown = true;
        showRationaleDialog(request);
    }

    private void showCameraUnavailable() {
        // Hides the preview and blocks the permission re-request on resume until onPause clears
        // the flag.
        cameraView.setVisibility(View.GONE);
        cameraUnavailable = true;
        showError();
    }

    @OnClick(R.id.flashImageView)
    public void onFlashImageViewClicked() {
        FlashMode desiredFlashMode;
        // Cycles Off to Auto, Auto to On and On to Off; with no mode reported yet the click is
        // ignored.
        if (flashMode == FlashMode.Off.INSTANCE) {
            desiredFlashMode = FlashMode.Auto.INSTANCE;
        } else if (flashMode == FlashMode.On.INSTANCE) {
            desiredFlashMode = FlashMode.Off.INSTANCE;
        } else if (flashMode == FlashMode.Auto.INSTANCE) {
            desiredFlashMode = FlashMode.On.INSTANCE;
        } else {
            desiredFlashMode = null;
        }

        if (desiredFlashMode == null) {
            return;
        }

        FlashConfiguration.Builder flashBuilder = new FlashConfiguration.Builder();
        FlashMode selectedFlashMode = desiredFlashMode;
        // keepFlashMode returns the chosen mode regardless of what the camera offers; the auto, on
        // and off selectors follow it as further candidates.
        Selector<Iterable<FlashMode>, FlashMode> flashSelector = Selectors.anyOf(availableModes -> keepFlashMode(selectedFlashMode, availableModes),
                Selectors.just(FlashMode.Auto.INSTANCE), Selectors.just(FlashMode.On.INSTANCE), Selectors.just(FlashMode.Off.INSTANCE));
        flashBuilder.configuration = FlashConfiguration.copy(flashBuilder.configuration, flashSelector);
        FlashConfiguration flashConfiguration = flashBuilder.configuration;
        // The change is queued on the controller, and observeFlashMode picks up the resulting
        // state to update the icon.
        cameraController.executor.execute(new ActionQueue.Operation<>(true, new FlashModeAction(cameraController, flashConfiguration)));
        observeFlashMode();
    }

    private void observeFlashMode() {
        // Every call adds another subscription; onFlashModeChanged ignores reports that repeat the
        // current mode.
        cameraController.flashState().subscribe(flashState -> onFlashModeChanged(flashState));
    }

    private void onFlashModeChanged(FlashState flashState) {
        // A null state or an unchanged mode leaves the icon alone, so repeated reports from
        // several subscriptions cause no reload.
        if (flashState == null || (this.flashMode == flashState.value)) {
            return;
        }

        this.flashMode = flashState.value;
        GoogleMaterial.Icon newIcon = null;

        if (flashMode == FlashMode.Off.INSTANCE) {
            newIcon = GoogleMaterial.Icon.gmd_flash_off;
        } else if (flashMode == FlashMode.On.INSTANCE) {
            newIcon = GoogleMaterial.Icon.gmd_flash_on;
        } else if (flashMode == FlashMode.Auto.INSTANCE) {
            newIcon = GoogleMaterial.Icon.gmd_flash_auto;
        }

        // A mode other than off, on or auto is stored but leaves the old icon showing.
        if (newIcon != null) {
            IconBuilder icon = new IconBuilder(this)
                    .icon(newIcon)
                    .color(ColorCompat.getColor(this, R.color.controlTint))
                    .sizeDp(48);

            ImageLoaderProvider.with(this)
                    .load(icon)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(flashImageView);
        }
    }

    @OnClick(R.id.galleryImageView)
    public void onGalleryImageViewClicked() {
        galleryRationaleShown = false;
        // Makes the next onResume, which follows the permission dialog, skip the camera request if
        // camera permission is still missing.
        waitingForGalleryPermission = true;
        PermissionRequester.requestGallery(this);
    }

    @OnClick(R.id.captureImageView)
    public void onCaptureImageViewClicked() {
        // Without camera permission the tap only requests it and captures nothing.
        if (!PermissionChecker.hasPermission(this, Manifest.permission.CAMERA)) {
            requestCameraPermission();
            return;
        }

        // Shown for the whole capture; onImageSaved and onImageSaveError both hide it again.
        this.toggleShareFragment(true);
        cameraController.logger.recordMethod();
        // The capture is queued on the controller; its Future is wrapped so PhotoResult can turn
        // it into a bitmap and call saveCapturedImage when ready.
        Future photoFuture = cameraController.executor.execute(new ActionQueue.Operation<>(true, new CaptureAction(cameraController.parameters)));
        CaptureResultFuture pendingPhoto = CaptureResultFuture.Companion.fromFuture(photoFuture, cameraController.logger);
        PhotoResult.toBitmap(new PhotoResult(pendingPhoto))
                .whenAvailable(bitmapResult -> saveCapturedImage(bitmapResult));
    }

    /**
     * Rotates the captured bitmap by the negative of its reported rotation, inserts it into
     * MediaStore and returns the new entry's URI. For example, rotationDegrees 90 applies
     * postRotate(-90).
     */
    private Uri rotateAndInsertImage(CapturedImage bitmapResult) throws Exception {
        Bitmap originalBitmap = bitmapResult.bitmap;
        int orientation = -bitmapResult.rotationDegrees;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap,
                0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(),
                matrix, true);
        // createBitmap can return the same bitmap when no change is needed, so the source is
        // recycled only when a new bitmap was made; otherwise the bitmap about to be saved would
        // be freed.
        if (rotatedBitmap != originalBitmap) {
            originalBitmap.recycle();
        }

        // insertImage returns the URI as a string, which is parsed back into a Uri.
        return Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), rotatedBitmap, null, null));
    }

    private void onImageSaved(Uri pathString) throws Exception {
        // Opens cropping of the saved image using the options' crop settings and shape.
        cropImage(pathString, options.cropEnabled, options.aspectX, options.aspectY, options.getCropShape());
        this.toggleShareFragment(false);
    }

    private void onImageSaveError(Throwable e) throws Exception {
        Log.w("CameraActivity", e);
        this.toggleShareFragment(false);
    }

    /**
     * Rotation and MediaStore insertion run on the io scheduler and the results are delivered on
     * the main thread. The subscription is not kept, and the returned value is always null.
     */
    private Disposable saveCapturedImage(CapturedImage bitmapResult) {
        Observable.fromCallable(() -> rotateAndInsertImage(bitmapResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pathString -> onImageSaved(pathString),
                           e -> onImageSaveError(e));
        return null;
    }

    @OnClick(R.id.switchImageView)
    protected void onSwitchImageViewClicked() {
        // Flips between the front and back lens on each tap, starting from back.
        usingFrontCamera = !usingFrontCamera;
        Selector<Iterable<LensPosition>, LensPosition> lensSelector = usingFrontCamera
            ? Selectors.just(LensPosition.Front.INSTANCE)
            : Selectors.just(LensPosition.Back.INSTANCE);
        cameraController.logger.recordMethod();
        // The same configuration built in onCreate is applied to the new lens.
        cameraController.executor.execute(new ActionQueue.Operation<>(true, new LensSwitchAction(cameraController, lensSelector, cameraConfiguration)));
        // Resubscribes so that the new camera's flash state reaches the icon.
        observeFlashMode();
    }

    public final void stopCamera() {
        // Stops only a running preview; clearing previewStarted lets the next startCamera queue a
        // new one.
        if (cameraStarted && previewStarted) {
            cameraController.stop();
            previewStarted = false;
        }
    }

    /**
     * Ignores the modes the camera offers and always returns the mode chosen by the click handler.
     */
    private static FlashMode keepFlashMode(FlashMode preselectedMode, Iterable<FlashMode> unused) {
        return preselectedMode;
    }

    private void returnImageUris(Uri originalUri, Uri croppedUri) {
        // Wraps the single pair in a map keyed by the original URI.
        finishWithImageUris(ImagePairs.of(originalUri, croppedUri));
    }

    /**
     * With a return intent set, the map is put on that intent and it is launched, brought to the
     * front when forwardResult is set. Otherwise the map becomes this activity's RESULT_OK data.
     * Both paths finish this activity.
     */
    private void finishWithImageUris(HashMap<Uri, Uri> imageUris) {
        Intent targetIntent = options.returnIntent;
        if (targetIntent != null) {
            targetIntent.putExtra(imageUrisExtra, imageUris);
            if (options.forwardResult) {
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            this.startActivity(targetIntent);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(imageUrisExtra, imageUris);
            this.setResult(RESULT_OK, resultIntent);
        }
        this.finish();
    }

    public final void showGalleryRationale(PermissionRequest request) {
        new StringBuilder("showRationaleForGallery() called with: request = [").append(request).append("]");
        // Marks the gallery rationale as shown before showing the same dialog used for the camera.
        galleryRationaleShown = true;
        showRationaleDialog(request);
    }

    /**
     * Continue lets the pending permission request proceed; Cancel cancels it.
     */
    private void showRationaleDialog(PermissionRequest request) {
        Dialogs.Builder builder = new Dialogs.Builder(this)
                .setMessageRes(R.string.permission_rationale)
                .setPositiveRes(R.string.continue_button)
                .setNegativeRes(R.string.cancel)
                .onPositive((dialogs, which) -> onRationaleConfirmed(request, dialogs, which))
                .onNegative((dialogs, which) -> onRationaleCancelled(request, dialogs, which));

        builder.show();
    }

    private static void onRationaleConfirmed(PermissionRequest request, Dialogs dialogs, DialogAction which) {
        request.proceed();
    }

    private static void onRationaleCancelled(PermissionRequest request, Dialogs dialogs, DialogAction which) {
        request.cancel();
    }

    public static HashMap<Uri, Uri> getImageUris(Bundle state) {
        // A null state returns null instead of throwing.
        if (state == null) {
            return null;
        }
        return (HashMap<Uri, Uri>)state.getSerializable(imageUrisExtra);
    }

    public static void putImageUris(Intent intent, HashMap<Uri, Uri> imageUris) {
        intent.putExtra(imageUrisExtra, imageUris);
    }

    public static Map.Entry<Uri, Uri> getFirstImageUri(Bundle state) {
        // With a null state getImageUris returns null, so this call throws NullPointerException;
        // an empty map throws NoSuchElementException.
        return getImageUris(state).entrySet().iterator().next();
    }

    /**
     * Caller-supplied settings, parcelled into the launch intent. Defaults: no return intent,
     * cropping off, 1:1 aspect, rectangular crop, images only, photo mode.
     */
    public static final class CameraOptions implements Parcelable {
        public Intent returnIntent = null;
        public boolean forwardResult = false;

        public boolean cropEnabled = false;
        public int aspectX = 1;
        public int aspectY = 1;
        /**
         * Stored as the enum ordinal so it parcels as an int; getCropShape maps it back through
         * values().
         */
        private int cropShapeIndex = CropImageView.CropShape.RECTANGLE.ordinal();

        public BaseActivity.MediaType mediaType = BaseActivity.MediaType.IMAGE;

        /**
         * Package-private, so only code in this package can switch to barcode mode.
         */
        CaptureMode captureMode = CaptureMode.PHOTO;

        public CameraOptions() {}

        public final CropImageView.CropShape getCropShape() {
            return CropImageView.CropShape.values()[cropShapeIndex];
        }

        public final CameraOptions setCropShape(CropImageView.CropShape cropShape) {
            cropShapeIndex = cropShape.ordinal();
            return this;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; changing one order
         * without the other misreads every later field.
         */
        CameraOptions(Parcel in) {
            this.returnIntent = in.readParcelable(Intent.class.getClassLoader());
            this.forwardResult = in.readByte() != 0;
            this.cropEnabled = in.readByte() != 0;
            this.aspectX = in.readInt();
            this.aspectY = in.readInt();
            this.cropShapeIndex = in.readInt();
            this.mediaType = (BaseActivity.MediaType)in.readSerializable();
            this.captureMode = (CaptureMode)in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.returnIntent, flags);
            // Booleans are written as single bytes, and the constructor reads any non-zero byte as
            // true.
            dest.writeByte(this.forwardResult ? (byte) 1 : (byte) 0);
            dest.writeByte(this.cropEnabled ? (byte) 1 : (byte) 0);
            dest.writeInt(this.aspectX);
            dest.writeInt(this.aspectY);
            dest.writeInt(this.cropShapeIndex);
            dest.writeSerializable(this.mediaType);
            dest.writeSerializable(this.captureMode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<CameraOptions> CREATOR = new Parcelable.Creator<CameraOptions>() {
            @Override
            public CameraOptions createFromParcel(Parcel in) {
                return new CameraOptions(in);
            }

            @Override
            public CameraOptions[] newArray(int size) {
                return new CameraOptions[size];
            }
        };
    }

    public enum CaptureMode {
        PHOTO, BARCODE
    }

    /**
     * Runs barcode detection on each preview frame it receives and shows the first result on the
     * UI thread, using the activity's shared detector.
     */
    final class BarcodeProcessor implements FrameProcessor {
        @Override
        public final void processFrame(Frame frame) {
            final ByteBuffer data = ByteBuffer.wrap(frame.data);
            ImageFrame.Builder builder = new ImageFrame.Builder();
            final int width = frame.size.width;
            final int height = frame.size.height;
            if (data == null) {
                throw new IllegalArgumentException("Null image data supplied.");
            }

            // The buffer must hold at least width times height bytes; for example a 640x480 frame
            // needs 307200.
            if (data.capacity() < width* height){
                throw new IllegalArgumentException("Invalid image data size.");
            }

            builder.frame.imageData = data;
            ImageFrame.Metadata metaData = builder.frame.metadata;
            metaData.width = width;
            metaData.height = height;
            // The frame's bytes are described to the detector as YV12.
            metaData.format = ImageFormat.YV12;
            if (builder.frame.imageData == null && builder.frame.bitmap == null) {
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }

            ImageFrame imageFrame = builder.frame;

            SparseArray<Barcode> barcodes;

            barcodes = barcodeDetector.detect(imageFrame);



            // Only the first detected barcode is reported, and frames without a barcode do
            // nothing.
            if (barcodes.size() != 0) {
                new StringBuilder("Barcode: ").append(barcodes.valueAt(0).rawValue);
                // Detection runs where the frame arrives, so showing the snackbar is posted to the
                // UI thread.
                runOnUiThread(() -> showBarcode(barcodes));
            }
        }

        private void showBarcode(SparseArray<Barcode> barcodes) {
            String value = barcodes.valueAt(0).rawValue;
            CameraActivity.this.showSnackbar(value, Snackbar.LENGTH_LONG);
        }
    }
}
