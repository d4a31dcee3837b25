/*
 * Gathers crop screen options as extras on one template intent and launches the crop screen with
 * them. The constructor puts in the source plus default guidelines and shape, and every setter
 * overwrites one extra, so the last call for a key wins. setToolbarDefaults fills only the toolbar
 * extras still missing. getActivityResult reads the outcome back from the returned intent's
 * extras.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Builds a request to the crop screen; its result comes back under request code 203 and is read
 * with getActivityResult.
 */
public final class ImageCropper {

    /**
     * Only the options; the target class is set on a copy in getIntent.
     */
    private final Intent options = new Intent();

    private ImageCropper(Uri source) {
        options.putExtra(CropImageActivity.EXTRA_SOURCE, source);
        options.putExtra(CropImageActivity.EXTRA_GUIDELINES, CropImageView.Guidelines.ON_TOUCH);
        options.putExtra(CropImageActivity.EXTRA_CROP_SHAPE, CropImageView.CropShape.RECTANGLE);
    }

    public static ImageCropper of(Uri source) {
        return new ImageCropper(source);
    }

    public ImageCropper setGuidelines(CropImageView.Guidelines guidelines) {
        options.putExtra(CropImageActivity.EXTRA_GUIDELINES, guidelines);
        return this;
    }

    public ImageCropper setActivityTitle(CharSequence title) {
        options.putExtra(CropImageActivity.EXTRA_TITLE, title);
        return this;
    }

    public ImageCropper setAspectRatio(int aspectX, int aspectY) {
        options.putExtra(CropImageActivity.EXTRA_ASPECT_X, aspectX);
        options.putExtra(CropImageActivity.EXTRA_ASPECT_Y, aspectY);
        return this;
    }

    public ImageCropper setFixAspectRatio(boolean fixAspectRatio) {
        options.putExtra(CropImageActivity.EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
        return this;
    }

    public ImageCropper setCropShape(CropImageView.CropShape cropShape) {
        options.putExtra(CropImageActivity.EXTRA_CROP_SHAPE, cropShape);
        return this;
    }

    /** Fills in the toolbar's title, finish text and colour where they are not set. */
    public ImageCropper setToolbarDefaults() {
        // hasExtra keeps values set earlier: after setActivityTitle("Photo") the title stays
        // Photo, while the finish text and colour get their defaults.
        if (!options.hasExtra(CropImageActivity.EXTRA_TITLE)) options.putExtra(CropImageActivity.EXTRA_TITLE, "Crop");
        if (!options.hasExtra(CropImageActivity.EXTRA_FINISH_TEXT)) options.putExtra(CropImageActivity.EXTRA_FINISH_TEXT, "Done");
        if (!options.hasExtra(CropImageActivity.EXTRA_TOOLBAR_COLOR)) options.putExtra(CropImageActivity.EXTRA_TOOLBAR_COLOR, Color.DKGRAY);
        return this;
    }

    public ImageCropper setFinishText(CharSequence text) {
        options.putExtra(CropImageActivity.EXTRA_FINISH_TEXT, text);
        return this;
    }

    public ImageCropper setToolbarColor(int color) {
        options.putExtra(CropImageActivity.EXTRA_TOOLBAR_COLOR, color);
        return this;
    }

    public Intent getIntent(Context context) {
        // A copy, so one cropper can build several intents, and later setters do not alter an
        // intent already handed out.
        return new Intent(options).setClass(context, CropImageActivity.class);
    }

    public void start(Activity activity) {
        // The caller's onActivityResult must check for this 203 before passing the data to
        // getActivityResult.
        activity.startActivityForResult(getIntent(activity), 203);
    }

    /** The crop screen's result, or null when there is no result data. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) return null;
        // Missing extras come back as null fields, so a result with neither uri nor error is still
        // returned rather than null.
        return new CropImageView.CropResult(
                data.getParcelableExtra(CropImageActivity.EXTRA_RESULT_URI),
                data.getParcelableExtra(CropImageActivity.EXTRA_ORIGINAL_URI),
                (Exception) data.getSerializableExtra(CropImageActivity.EXTRA_ERROR));
    }
}
