/*
 * Robolectric tests of the moderation picker, which opens from a post's status label on the
 * details screen. One account shares a post and another opens it. Tapping the label starts the
 * picker for a result. The test builds the picker from that captured intent, taps an action and
 * then send, and hands the picker's result code and intent back to the details screen itself.
 * Outcomes are checked both in the list's texts and in the post status read back from the API. Two
 * tests build the picker straight from createIntent to check its hint and which actions a status
 * enables.
 */
package dk.torvador.app.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.Post;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ManagePostActivityTest {

    /**
     * Set by openNewPost and read by moderate. Each openNewPost call replaces both with a newly
     * opened screen.
     */
    private PostDetailsActivityImpl details;
    private RecyclerView list;

    /** Lars shares a post; the user given opens it. */
    private long openNewPost(String user, String password, String text) {
        TestSupport.logIn("lars", "lars1234");
        long id = TestSupport.share(text);
        TestSupport.logIn(user, password);
        TestSupport.keepPost(id);
        details = Robolectric.buildActivity(PostDetailsActivityImpl.class,
                PostDetailsActivityImpl.createIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        list = details.findViewById(R.id.recycler_view_simple);
        TestSupport.await(() -> TestSupport.texts(list).contains(text));
        return id;
    }

    /** Taps the post's status, picks the action in the picker that opens, sends it and hands the result back. */
    private void moderate(int action) {
        // The first labelTextView in the list is the post's status label. The tap must start an
        // activity for a result, or picker below is null.
        list.findViewById(R.id.labelTextView).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(details).getNextStartedActivityForResult();
        ManagePostActivity manage = Robolectric.buildActivity(ManagePostActivity.class, picker.intent).setup().get();
        tap(manage.findViewById(action));
        tap(manage.findViewById(R.id.fragment_manage_post_send_button_text_view));
        // The picker finishes only once an action was chosen before send. Without one it stays
        // open, as the hint test checks.
        assertTrue(manage.isFinishing());
        shadowOf(details).receiveResult(picker.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
    }

    /** A tap, then the frame after it (the buttons take one tap per frame). */
    private static void tap(View view) {
        view.performClick();
        TestSupport.await(() -> true);
    }

    private static String status(long id) {
        // The API names statuses differently from the screen's labels, for example "fixed" where
        // the screen shows "Resolved".
        return TestSupport.call(TestSupport.api().getPost(id)).data.status;
    }

    @Test
    public void aModeratorSkipsAPostThroughTheActionPicker() {
        long id = openNewPost("anna", "anna1234", "Bin outside is full");

        moderate(R.id.fragment_manage_post_skip_linear_layout);

        TestSupport.await(() -> TestSupport.texts(list).contains("Skipped"));
        assertEquals("skipped", status(id));
    }

    @Test
    public void registeringAndMarkingForFixingAreSentAndDeletingClosesThePost() {
        long id = openNewPost("anna", "anna1234", "Door handle is loose");
        moderate(R.id.fragment_manage_post_register_linear_layout);
        TestSupport.await(() -> TestSupport.texts(list).contains("Registered"));
        assertEquals("registered", status(id));

        moderate(R.id.fragment_manage_post_mark_linear_layout);
        TestSupport.await(() -> TestSupport.texts(list).contains("Resolved"));
        assertEquals("fixed", status(id));

        // openNewPost replaces details and list, so the isFinishing checks below apply to this
        // fresh post's screen and not the resolved one.
        id = openNewPost("anna", "anna1234", "Duplicate report");
        assertFalse(details.isFinishing());
        moderate(R.id.fragment_manage_post_delete_linear_layout);
        TestSupport.await(details::isFinishing);
    }

    @Test
    public void sendingWithoutAnActionShowsTheHint() {
        // Built straight from createIntent with post id 1 and status NEW, without a details screen
        // behind it.
        ManagePostActivity manage = Robolectric.buildActivity(ManagePostActivity.class,
                ManagePostActivity.createIntent(RuntimeEnvironment.getApplication(), 1L, Post.Status.NEW)).setup().get();

        tap(manage.findViewById(R.id.fragment_manage_post_send_button_text_view));

        assertEquals("Choose an action first.", ((TextView) manage.findViewById(R.id.hintTextView)).getText().toString());
        assertFalse(manage.isFinishing());
    }

    @Test
    public void theStatusAllowsOnlyItsActions() {
        ManagePostActivity manage = Robolectric.buildActivity(ManagePostActivity.class,
                ManagePostActivity.createIntent(RuntimeEnvironment.getApplication(), 1L, Post.Status.REGISTERED)).setup().get();

        assertFalse(manage.findViewById(R.id.fragment_manage_post_register_linear_layout).isEnabled());
        assertFalse(manage.findViewById(R.id.fragment_manage_post_skip_linear_layout).isEnabled());
        assertFalse(manage.findViewById(R.id.fragment_manage_post_delete_linear_layout).isEnabled());
        assertTrue(manage.findViewById(R.id.fragment_manage_post_mark_linear_layout).isEnabled());
        assertTrue(manage.findViewById(R.id.fragment_manage_post_postpone_linear_layout).isEnabled());
    }

    @Test
    public void aUserWhoDoesNotModerateCannotOpenThePicker() {
        // The post's own author opens it here, and that account is not one that can moderate.
        openNewPost("lars", "lars1234", "Nice view from the roof");
        // Drains the activities the details screen had already started, so the null check below
        // sees only what the label tap starts.
        while (shadowOf(details).getNextStartedActivityForResult() != null) {
            // The screens started before this one.
        }

        list.findViewById(R.id.labelTextView).performClick();

        assertNull(shadowOf(details).getNextStartedActivityForResult());
    }
}
