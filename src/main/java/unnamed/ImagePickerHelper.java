/*
 * Starts the system content picker and turns its reply into a list of uris. init sets the request
 * code according to whether a fragment hosts the helper, so it must run before start and
 * handleActivityResult; until then the code is 0. handleActivityResult accepts only a matching,
 * successful reply, collects the uris from the clip data or else from the single data uri, and
 * stores the list on the reply intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Opens the system picker for images (or images and videos) from an activity (request 9006) or a
 * fragment (request 9007). The picked uris are put into the result under "extra_result_selection",
 * where the host's onActivityResult reads them.
 */
public abstract class ImagePickerHelper {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private final Activity activity;
    private final Fragment fragment;
    private int requestCode;

    public ImagePickerHelper(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ImagePickerHelper(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    protected abstract void onImagesSelected(ArrayList<Uri> uris);

    protected abstract void onError(String message);

    public void init() {
        requestCode = fragment != null ? 9007 : 9006;
    }

    public void start(BaseActivity.MediaType mediaType) {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Several picks arrive as clip data rather than as the single data uri.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (mediaType == BaseActivity.MediaType.MEDIA) {
            // A wildcard type together with EXTRA_MIME_TYPES narrows the choice to images and
            // videos.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply that already carries the selection extra is skipped, so handling the same intent
        // twice does not rebuild the list.
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null
                || data.hasExtra(EXTRA_RESULT_SELECTION)) return;
        final ArrayList<Uri> uris = new ArrayList<>();
        final ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // An empty pick reports an error but still stores the empty list.
        if (uris.isEmpty()) onError("Nothing was picked");
        data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
    }
}
