/*
 * Robolectric tests for the post editor, covering a new post, rejected shares, failed and retried
 * uploads, removed attachments, the attachment limit and editing an existing post. open grants the
 * media permissions and starts CreatePostActivity, storing it in editor, which every other helper
 * reads. Each test must therefore call open before using them. The helpers drive the screen as a
 * user would: they find views by their text, answer the system picker with ClipData, run the crop
 * screen, and judge an upload finished by the progress and retry icons on its tile.
 */
package dk.torvador.app.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.main.MainActivityImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CreatePostActivityTest {

    /**
     * Set by open; null until then, so helpers used before it fail.
     */
    private CreatePostActivity editor;

    private void open(Intent intent) {
        // Granted before the activity is built, so its permission checks pass and the library
        // picker can be reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor = Robolectric.buildActivity(CreatePostActivity.class, intent).setup().get();
    }

    /** A tap, then the frame after it (the buttons take one tap per frame). */
    private static void tap(View view) {
        view.performClick();
        TestSupport.await(() -> true);
    }

    private static View find(View view, String text) {
        // Depth-first search: returns the first TextView whose text equals the given string,
        // checking a view before its children, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static Uri photo(String name, boolean exists) throws IOException {
        // Files go in the app's cache directory, named for the test, for example shed.png.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // With exists false, only a Uri to a file that is not on disk is returned, which makes
        // that upload fail.
        if (exists) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
        }
        return Uri.fromFile(file);
    }

    private void chooseSite(String name) {
        RecyclerView sites = editor.findViewById(R.id.sitesRecyclerView);
        // The sites load asynchronously, so the test waits until one with this name is on screen.
        TestSupport.await(() -> find(sites, name) != null);
        tap(find(sites, name));
    }

    /** The add tile, "Choose from the library", and the system picker answering with these files. */
    private void pickFromLibrary(Uri... files) {
        RecyclerView content = editor.findViewById(R.id.contentRecyclerView);
        // The last child of the content list is the add tile; with no attachments it is the only
        // item.
        tap(content.getChildAt(content.getChildCount() - 1));
        View choice = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from the library");
        while (!choice.hasOnClickListeners()) choice = (View) choice.getParent();
        tap(choice);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        Intent result = new Intent();
        // The first file starts the clip and the rest are added as items, so at least one Uri must
        // be passed.
        ClipData clip = ClipData.newRawUri(null, files[0]);
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(files[i]));
        result.setClipData(clip);
        // Delivers the result as if the picker had returned RESULT_OK for the request the editor
        // made.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    /** A single picked photo goes to the crop screen first; it is cropped as it comes. */
    private void cropAsItComes() {
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // The finish button is found by the text the editor put in the crop request's finish-text
        // extra.
        View done = find(cropper.getWindow().getDecorView(), request.intent.getStringExtra(CropImageActivity.EXTRA_FINISH_TEXT));
        done.performClick();
        // Hands the crop screen's own result code and intent back to the editor, as the system
        // would.
        shadowOf(editor).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private RecyclerView.ViewHolder tile(int index) {
        RecyclerView content = editor.findViewById(R.id.contentRecyclerView);
        // Returns null while that position has no bound view holder, which is why one wait also
        // checks tile(1) != null.
        return content.findViewHolderForAdapterPosition(index);
    }

    private boolean uploaded(int index) {
        View tile = tile(index).itemView;
        // An upload counts as done only when its tile shows neither the progress bar nor the retry
        // icon.
        return tile.findViewById(R.id.materialProgressBar).getVisibility() != View.VISIBLE
                && tile.findViewById(R.id.retryImageView).getVisibility() != View.VISIBLE;
    }

    private void share() {
        tap(editor.findViewById(R.id.forwardActionTextView));
    }

    @Test
    public void aNewPostWithASiteAndPhotosIsSharedAndShowsInTheFeed() throws IOException {
        Intent start = TestSupport.logIn("demo", "demo1234");
        TestSupport.receivePushToken();
        ActivityController<MainActivityImpl> main = Robolectric.buildActivity(MainActivityImpl.class, start).setup();
        tap(main.get().findViewById(R.id.createPostButton));
        open(shadowOf(main.get()).getNextStartedActivity());
        // The main screen is paused and stopped while the editor is in front, then resumed later
        // so its feed reloads.
        main.pause().stop();

        chooseSite("Aarhus Office");
        ((TextView) editor.findViewById(R.id.descriptionEditText)).setText("Our new bike shed is ready");
        pickFromLibrary(photo("shed", true), photo("bikes", true));
        // Both uploads must finish first; sharing earlier is refused with a toast, as the next
        // test shows.
        TestSupport.await(() -> uploaded(0) && uploaded(1));
        share();

        TestSupport.await(editor::isFinishing);
        main.start().resume();
        RecyclerView feed = main.get().findViewById(R.id.recyclerView);
        TestSupport.await(() -> TestSupport.texts(feed).contains("Our new bike shed is ready"));
        assertTrue(TestSupport.texts(feed).contains("Demo Jensen"));
    }

    @Test
    public void eachMissingPartShowsItsError() throws IOException {
        TestSupport.logIn("demo", "demo1234");
        open(CreatePostActivity.newIntent(RuntimeEnvironment.getApplication()));

        // The checks come in this order: site first, then at least one attachment, then every
        // upload finished.
        share();
        assertEquals("Choose a site for the post.", ShadowToast.getTextOfLatestToast());
        chooseSite("Copenhagen HQ");
        share();
        assertEquals("Add at least one photo or video.", ShadowToast.getTextOfLatestToast());
        // Sharing right after picking finds the uploads still running, so the third message shows
        // and the editor stays open.
        pickFromLibrary(photo("slow", true), photo("slower", true));
        share();
        assertEquals("Wait until every attachment is uploaded.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aFailedUploadIsRetriedAndAnAttachmentRemoved() throws IOException {
        TestSupport.logIn("lars", "lars1234");
        open(CreatePostActivity.newIntent(RuntimeEnvironment.getApplication()));
        Uri missing = photo("not-there-yet", false);
        pickFromLibrary(missing, photo("there", true));
        // The file is not on disk yet, so the first upload fails and shows its retry icon while
        // the second succeeds.
        TestSupport.await(() -> tile(0).itemView.findViewById(R.id.retryImageView).getVisibility() == View.VISIBLE);
        TestSupport.await(() -> uploaded(1));

        // Writing the file now lets the retry succeed.
        photo("not-there-yet", true);
        tap(tile(0).itemView.findViewById(R.id.retryImageView));
        TestSupport.await(() -> uploaded(0));
        // The tile's menu button removes the second attachment.
        tap(tile(1).itemView.findViewById(R.id.menuImageView));

        RecyclerView content = editor.findViewById(R.id.contentRecyclerView);
        // One attachment plus the add tile makes 2.
        TestSupport.await(() -> content.getAdapter().getItemCount() == 2);
    }

    @Test
    public void anAttachmentRemovedBeforeItsUploadStartsIsNeverUploaded() throws IOException {
        TestSupport.logIn("lars", "lars1234");
        open(CreatePostActivity.newIntent(RuntimeEnvironment.getApplication()));
        pickFromLibrary(photo("kept", true), photo("dropped", true));
        TestSupport.await(() -> editor.viewModel.attachments.getValue().size() == 2 && tile(1) != null);
        // Kept so the test can check afterwards that this removed attachment never got an event
        // set.
        unnamed.EventEditor.Attachment dropped = editor.viewModel.attachments.getValue().get(1);

        // The first upload still waits to start; the second is only queued behind it.
        tap(tile(1).itemView.findViewById(R.id.menuImageView));
        // Two more photos give three attachments after the removal: kept, later and last.
        pickFromLibrary(photo("later", true), photo("last", true));

        TestSupport.await(() -> editor.viewModel.attachments.getValue().size() == 3
                && editor.viewModel.attachments.getValue().stream().allMatch(kept -> kept.event != null));
        assertNull(dropped.event);
    }

    @Test
    public void noMoreThanFiveAttachmentsCanBeAdded() throws IOException {
        TestSupport.logIn("lars", "lars1234");
        open(CreatePostActivity.newIntent(RuntimeEnvironment.getApplication()));
        RecyclerView content = editor.findViewById(R.id.contentRecyclerView);
        // With no attachments the list holds only the add tile.
        assertEquals(1, content.getAdapter().getItemCount());

        pickFromLibrary(photo("a", true), photo("b", true), photo("c", true), photo("d", true), photo("e", true));

        // Five attachments fill the list: the count is 5, not 6, because the add tile is gone.
        TestSupport.await(() -> content.getAdapter().getItemCount() == 5);
        // Position 4 holds the fifth photo rather than an add tile.
        assertTrue(content.findViewHolderForAdapterPosition(4) instanceof unnamed.MediaContentItem.ViewHolder);
    }

    @Test
    public void thePostsAuthorEditsItFromItsMenu() throws IOException {
        TestSupport.logIn("lars", "lars1234");
        // Creates the post on the server and returns its id, so the details screen opens that
        // post.
        long id = TestSupport.share("Sign on the door is wrong");
        PostDetailsActivityImpl details = Robolectric.buildActivity(PostDetailsActivityImpl.class,
                PostDetailsActivityImpl.createIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        RecyclerView post = details.findViewById(R.id.recycler_view_simple);
        TestSupport.await(() -> TestSupport.texts(post).contains("Sign on the door is wrong"));
        post.findViewById(R.id.menuImageView).performClick();
        TestSupport.pickMenuItem("Edit post");
        open(shadowOf(details).getNextStartedActivity());

        // Opened for an existing post, the editor shows the edit title and hides the site list.
        assertEquals("Edit post", ((TextView) editor.findViewById(R.id.toolbarTitleTextView)).getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.sitesRecyclerView).getVisibility());
        ((TextView) editor.findViewById(R.id.descriptionEditText)).setText("Sign on the door is fixed");
        pickFromLibrary(photo("sign", true));
        cropAsItComes();
        TestSupport.await(() -> uploaded(0));
        share();

        TestSupport.await(editor::isFinishing);
        // The saved post is read back from the server to check that the new text and a single
        // content item were stored.
        unnamed.IssueSiteRequest saved = TestSupport.call(TestSupport.api().getPost(id)).data;
        assertEquals("Sign on the door is fixed", saved.text);
        assertEquals(1, saved.contents.size());
    }
}
