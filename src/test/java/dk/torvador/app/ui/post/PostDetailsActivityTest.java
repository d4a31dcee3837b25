/*
 * Robolectric tests of the post details screen. Each test prepares posts and comments through the
 * API as one account, often logs in again as another, then opens the screen and waits for a text
 * in its list. They cover what a viewer, a commenter, the author and a moderator can do there.
 * Results are checked in the list's texts, in the screens the taps start, and by reading the post
 * or its comments back from the API.
 */
package dk.torvador.app.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.post.content.ContentViewActivity;
import dk.torvador.app.ui.view.mention.ShareMentionEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppComponent;
import unnamed.Entry;
import unnamed.Event;
import unnamed.EventHolder;
import unnamed.MissionFilter;
import unnamed.MissionWithSite;
import unnamed.Post;
import unnamed.TextRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PostDetailsActivityTest {

    /**
     * Set by show, or directly by a test. click and awaitText read them, so a screen must be
     * opened first.
     */
    private PostDetailsActivityImpl details;
    private RecyclerView list;

    /**
     * Leaves the posting account logged in, so callers log in again to act as someone else.
     */
    private static long postByLars(String text) {
        TestSupport.logIn("lars", "lars1234");
        return TestSupport.share(text);
    }

    private static void comment(long postId, String text) {
        TextRequest request = new TextRequest();
        request.text = text;
        TestSupport.call(TestSupport.api().postComment(postId, request));
    }

    /** Opens the post as the logged-in user, as a tap on its row in the feed does, and waits for the text. */
    private void show(long postId, String text) {
        TestSupport.keepPost(postId);
        details = Robolectric.buildActivity(PostDetailsActivityImpl.class,
                PostDetailsActivityImpl.createIntent(RuntimeEnvironment.getApplication(), postId)).setup().get();
        list = details.findViewById(R.id.recycler_view_simple);
        awaitText(text);
    }

    private void awaitText(String text) {
        TestSupport.await(() -> TestSupport.texts(list).contains(text));
    }

    private void click(int id) {
        // Finds the first matching view anywhere in the list. Where post and comment rows share an
        // id, that is the post's view, which is why the comment translate step goes through
        // rowWith instead.
        list.findViewById(id).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void pickMenuItem(String title) {
        // Opens the post row's overflow menu, then picks the item whose shown title matches.
        click(R.id.menuImageView);
        TestSupport.pickMenuItem(title);
    }

    private static String serverText(long postId) {
        return TestSupport.call(TestSupport.api().getPost(postId)).data.text;
    }

    @Test
    public void showsThePostItsMediaAndItsComments() {
        TestSupport.logIn("lars", "lars1234");
        // One PNG upload is attached, so the media list must hold exactly one item.
        long id = TestSupport.share("Broken window in the stairwell", TestSupport.upload("image/png"));
        comment(id, "I will call the caretaker");
        TestSupport.logIn("demo", "demo1234");
        // Waits on the comment's text, so the checks run only once comments have shown.
        show(id, "I will call the caretaker");

        assertTrue(TestSupport.texts(list).contains("Broken window in the stairwell"));
        assertTrue(TestSupport.texts(list).contains("Lars Holm"));
        RecyclerView media = list.findViewById(R.id.mediaRecyclerView);
        assertEquals(1, media.getAdapter().getItemCount());
        media.getChildAt(0).performClick();
        assertEquals(ContentViewActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPostStoredOnlyWithTheMissionItWonOpens() {
        TestSupport.logIn("anna", "anna1234");
        // The missions list stores each mission with its winning posts, and no site for those.
        Post winner = null;
        // Keeps the winning post of the last mission that has a win. If none has one, winner stays
        // null and getId below throws.
        for (MissionWithSite mission : TestSupport.call(TestSupport.api().getMissions(new MissionFilter())).getData()) {
            if (mission.win != null) {
                // Mapping the mission through the Event entry of the app's dtoServices is what
                // stores the mission and its winners locally.
                Event stored = ((EventHolder<?>) ((AppComponent) RuntimeEnvironment.getApplication()).dtoServices.get(Event.class)).map(mission);
                winner = stored.getWin().getIssues().get(0);
            }
        }
        details = Robolectric.buildActivity(PostDetailsActivityImpl.class,
                PostDetailsActivityImpl.createIntent(RuntimeEnvironment.getApplication(), winner.getId())).setup().get();
        list = details.findViewById(R.id.recycler_view_simple);
        awaitText(winner.getText());
    }

    @Test
    public void aCommentWithAMentionIsSentAndShown() {
        long id = postByLars("Who can fix the printer?");
        TestSupport.logIn("demo", "demo1234");
        show(id, "Who can fix the printer?");
        ShareMentionEditText input = details.findViewById(R.id.status_message_auto_complete);

        // Typing "@" and the start of a name at the cursor brings up the mention suggestions. The
        // first suggestion is then picked from the popup list.
        input.getText().insert(input.getSelectionEnd(), "Ask @La");
        TestSupport.await(input::isPopupShowing);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView().performItemClick(null, 0, 0);
        input.getText().insert(input.getSelectionEnd(), "about it");
        details.findViewById(R.id.post_comment).performClick();

        awaitText("Ask @Lars Holm about it");
        assertEquals("", input.getText().toString());
        // The screen shows the mention as @ and the name. The stored comment keeps the user id as
        // well, in the form @{id:name}, as the pattern below checks.
        Entry sent = TestSupport.call(TestSupport.api().getEntries(id)).getData().get(0);
        assertTrue(sent.getText(), sent.getText().matches("Ask @\\{\\d+:Lars Holm\\} about it"));
    }

    @Test
    public void yourOwnCommentCanBeDeletedButNotOthers() {
        long id = postByLars("Lights left on in the meeting room");
        comment(id, "Turned them off");
        TestSupport.logIn("demo", "demo1234");
        comment(id, "Remove me");
        show(id, "Remove me");

        // performLongClick returns false when nothing handles it, so another account's comment
        // offers no delete while one's own opens a confirmation.
        assertFalse(TestSupport.rowWith(list, "Turned them off").performLongClick());
        assertTrue(TestSupport.rowWith(list, "Remove me").performLongClick());
        confirm();

        TestSupport.await(() -> !TestSupport.texts(list).contains("Remove me"));
        // Only the other account's comment is left on the server.
        assertEquals(1, TestSupport.call(TestSupport.api().getEntries(id)).getData().size());
    }

    @Test
    public void likingAndUnlikingIsSentAndTheCountOpensTheLikes() {
        long id = postByLars("New coffee machine on floor two");
        TestSupport.logIn("demo", "demo1234");
        // The count reads "0 likes" before any like. After each tap the label is awaited first,
        // then the server's liked flag.
        show(id, "0 likes");

        click(R.id.likeContainerLinearLayout);
        awaitText("1 likes");
        TestSupport.await(() -> TestSupport.call(TestSupport.api().getPost(id)).data.liked);
        click(R.id.likeContainerLinearLayout);
        awaitText("0 likes");
        TestSupport.await(() -> !TestSupport.call(TestSupport.api().getPost(id)).data.liked);

        click(R.id.likesContainerConstraintLayout);
        Intent likes = shadowOf(details).getNextStartedActivity();
        assertEquals(LikesActivity.class.getName(), likes.getComponent().getClassName());
    }

    @Test
    public void aPostAndACommentInAnotherLanguageAreTranslatedAndBack() throws Exception {
        TestSupport.logIn("lars", "lars1234");
        // The app does not name a post's or a comment's language; the server is told it directly here.
        long id = TestSupport.send("posts", "{\"text\":\"Elevatoren virker ikke\",\"lang\":\"da\"}").get("id").getAsLong();
        TestSupport.send("posts/" + id + "/comments", "{\"text\":\"Jeg ringer til service\",\"lang\":\"da\"}");
        show(id, "Jeg ringer til service");

        click(R.id.translateTextView);
        // Translated text shows with an "[en] " prefix. A second tap on the same control brings
        // the original text back.
        awaitText("[en] Elevatoren virker ikke");
        click(R.id.translateTextView);
        awaitText("Elevatoren virker ikke");

        // The comment's own translate control is found inside its row, since click would hit the
        // post's.
        TestSupport.rowWith(list, "Jeg ringer til service").findViewById(R.id.translateTextView).performClick();
        awaitText("[en] Jeg ringer til service");
    }

    @Test
    public void theAuthorCorrectsTheTextFromTheMenu() {
        long id = postByLars("Meeting at 10");
        show(id, "Meeting at 10");

        pickMenuItem("Edit text");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit dialog's text field is found by walking the dialog's whole view tree with find.
        EditText input = find(dialog.getWindow().getDecorView());
        input.setText("Meeting at 11");
        confirm();

        awaitText("Meeting at 11");
        assertEquals("Meeting at 11", serverText(id));
    }

    @Test
    public void aModeratorMarksThePostResolvedFromTheMenu() {
        long id = postByLars("Leaking tap in the kitchen");
        TestSupport.logIn("anna", "anna1234");
        // A new post's status label reads "New". Waiting on it confirms the screen is open as the
        // moderating account.
        show(id, "New");

        pickMenuItem("Mark resolved");
        confirm();

        awaitText("Resolved");
        // The server names the resolved status "fixed".
        assertEquals("fixed", TestSupport.call(TestSupport.api().getPost(id)).data.status);
    }

    @Test
    public void deletingThePostFromTheMenuClosesTheScreen() {
        long id = postByLars("Posted by mistake");
        show(id, "Posted by mistake");
        assertFalse(details.isFinishing());

        pickMenuItem("Delete");
        confirm();

        TestSupport.await(details::isFinishing);
        Object[] answer = new Object[1];
        // Subscribes to getPost directly instead of through TestSupport.call, so an error answer
        // is captured too. The one-slot array holds either the reply or the Throwable.
        TestSupport.api().getPost(id).subscribe(r -> answer[0] = r, e -> answer[0] = e);
        TestSupport.await(() -> answer[0] != null);
        // A deleted post must answer with an error, not with data.
        assertTrue(answer[0] instanceof Throwable);
    }

    /**
     * Depth-first search that checks the view itself first and returns the first EditText found,
     * or null when the tree holds none. For a view that is not a ViewGroup the loop ends at once.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
