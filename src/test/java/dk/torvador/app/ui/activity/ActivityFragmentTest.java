/*
 * Robolectric tests of the home feed. Each test first creates posts through TestSupport as one
 * user, then calls openHome, which may log in as another user. openHome builds MainActivityImpl
 * and returns the ActivityFragment held in containerFrameLayout. The test then clicks rows of that
 * fragment's RecyclerView and polls with TestSupport.await until the expected texts appear.
 * openHome also sets the main field, which later checks of started activities and of the fragment
 * manager read, so it must run before them. Likes, edits, status changes and deletes are checked
 * both in the list and on the server through TestSupport.api().
 */
package dk.torvador.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.main.MainActivityImpl;
import dk.torvador.app.ui.post.ChooseAffinitiesDialogFragment;
import dk.torvador.app.ui.post.PostDetailsActivityImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The h2000dp qualifier makes the screen 2000dp tall, so the list lays out more of its rows at
 * once than at the default size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ActivityFragmentTest {

    /**
     * Text of a post these tests never create; the scrolling test expects it to lie beyond the
     * first page once ten newer posts exist.
     */
    private static final String SHELF = "Cleared the shared shelf in the kitchen. Free space for everyone!";

    /**
     * Set by each openHome call; null until then.
     */
    private MainActivityImpl main;

    /** Logs in and opens the main screen (with the push token it registers); its HOME entry shows the feed. */
    private ActivityFragment openHome(String user, String password) {
        // The login has to happen before the activity is built, because the returned Intent is
        // what starts the main screen.
        Intent start = TestSupport.logIn(user, password);
        TestSupport.receivePushToken();
        // setup() runs the activity through create, start and resume, so the fragment in the
        // container is attached and has a view by the time it is looked up.
        main = Robolectric.buildActivity(MainActivityImpl.class, start).setup().get();
        // The cast assumes the main screen's first entry places an ActivityFragment in the
        // container; any other fragment there throws ClassCastException.
        return (ActivityFragment) main.getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout);
    }

    @Test
    public void homeShowsTheMissionsAndPostsOfTheUsersSites() {
        // The post is shared as lars, but the feed is opened as demo, so it has to reach demo's
        // feed from another user.
        TestSupport.logIn("lars", "lars1234");
        TestSupport.share("Shelf labels are done");
        ActivityFragment home = openHome("demo", "demo1234");
        RecyclerView list = home.getView().findViewById(R.id.recyclerView);

        // The feed loads asynchronously, so the test polls until the new post is in, then takes
        // one snapshot of the texts for the checks below.
        TestSupport.await(() -> TestSupport.texts(list).contains("Shelf labels are done"));
        List<String> texts = TestSupport.texts(list);
        // As the test name says, only missions of the user's sites belong in the feed: the first
        // mission is expected and the second is not.
        assertTrue(texts.contains("Spot a safety hazard"));
        assertFalse(texts.contains("Tidy workspace week"));

        TestSupport.rowWith(list, "Shelf labels are done").performClick();
        // The row click has to start the post details screen; getNextStartedActivity reads that
        // start from the shadow of main.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(PostDetailsActivityImpl.class.getName()));
    }

    @Test
    public void scrollingToTheEndLoadsOlderPosts() {
        TestSupport.logIn("lars", "lars1234");
        // Ten new posts are meant to fill the first page, pushing older posts such as SHELF beyond
        // it.
        for (int i = 0; i < 10; i++) TestSupport.share("Paging post " + i);
        RecyclerView list = openHome("lars", "lars1234").getView().findViewById(R.id.recyclerView);
        TestSupport.await(() -> TestSupport.texts(list).contains("Paging post 9"));
        // The first page is checked before any scrolling, so the later appearance of SHELF can
        // only come from loading more.
        assertFalse(TestSupport.texts(list).contains(SHELF));

        // Each poll scrolls to the current last item, and the item count grows as pages arrive; if
        // one page still ends before SHELF, the next round scrolls further and asks for another.
        TestSupport.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return TestSupport.texts(list).contains(SHELF);
        });
    }

    @Test
    public void likingAPostInTheFeedSendsTheLike() {
        TestSupport.logIn("lars", "lars1234");
        // share returns the new post's id, which is used below to read the post back from the
        // server.
        long id = TestSupport.share("Like me from the feed");
        RecyclerView list = openHome("demo", "demo1234").getView().findViewById(R.id.recyclerView);
        TestSupport.await(() -> TestSupport.texts(list).contains("Like me from the feed"));

        TestSupport.rowWith(list, "Like me from the feed").findViewById(R.id.likeContainerLinearLayout).performClick();

        // The server's copy, read as demo, must report the post as liked before the row text is
        // checked.
        TestSupport.await(() -> TestSupport.call(TestSupport.api().getPost(id)).data.liked);
        // The row is looked up again on every poll because the list may rebind it to a new view
        // once the count changes.
        TestSupport.await(() -> TestSupport.texts(TestSupport.rowWith(list, "Like me from the feed")).contains("1 likes"));
    }

    @Test
    public void aRowIsTranslatedAndChangedThroughItsMenu() throws Exception {
        TestSupport.logIn("demo", "demo1234");
        // The post is created directly with a Danish language tag so that its row offers
        // translation; the JSON reply carries the id.
        long id = TestSupport.send("posts", "{\"text\":\"Kaffen er slut\",\"lang\":\"da\"}").get("id").getAsLong();
        RecyclerView list = openHome("demo", "demo1234").getView().findViewById(R.id.recyclerView);
        TestSupport.await(() -> TestSupport.texts(list).contains("Kaffen er slut"));

        TestSupport.rowWith(list, "Kaffen er slut").findViewById(R.id.translateTextView).performClick();
        // The translation is expected to be the original text prefixed with "[en] ", and a second
        // click on the same control brings back the original.
        TestSupport.await(() -> TestSupport.texts(list).contains("[en] Kaffen er slut"));
        TestSupport.rowWith(list, "[en] Kaffen er slut").findViewById(R.id.translateTextView).performClick();
        TestSupport.await(() -> TestSupport.texts(list).contains("Kaffen er slut"));

        // Choosing Edit text opens a dialog whose text field is prefilled with the post text; the
        // field is found by that text.
        pickMenuItem(list, "Kaffen er slut", "Edit text");
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(edit.getWindow().getDecorView(), "Kaffen er slut")).setText("Kaffen er fyldt op");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> TestSupport.texts(list).contains("Kaffen er fyldt op"));
        // The edit has to reach the server, not just the row.
        assertEquals("Kaffen er fyldt op", TestSupport.call(TestSupport.api().getPost(id)).data.text);

        pickMenuItem(list, "Kaffen er fyldt op", "Mark resolved");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row shows "Resolved", while the server stores the status as "fixed".
        TestSupport.await(() -> TestSupport.texts(TestSupport.rowWith(list, "Kaffen er fyldt op")).contains("Resolved"));
        assertEquals("fixed", TestSupport.call(TestSupport.api().getPost(id)).data.status);

        pickMenuItem(list, "Kaffen er fyldt op", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !TestSupport.texts(list).contains("Kaffen er fyldt op"));
        // After deleting, the container must still hold the feed fragment, so a delete from the
        // list does not move the user to another screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout) instanceof ActivityFragment);
    }

    /**
     * Opens a row's overflow menu by its menu icon, then picks the entry with the given title
     * through TestSupport.
     */
    private static void pickMenuItem(RecyclerView list, String rowText, String title) {
        TestSupport.rowWith(list, rowText).findViewById(R.id.menuImageView).performClick();
        TestSupport.pickMenuItem(title);
    }

    @Test
    public void choosingASiteShowsOnlyThatSitesPosts() {
        // The later checks need lars's post to belong to the Aarhus Office site and anna's to
        // belong to another site.
        TestSupport.logIn("lars", "lars1234");
        TestSupport.share("News from Aarhus");
        TestSupport.logIn("anna", "anna1234");
        TestSupport.share("News from Copenhagen");
        ActivityFragment home = openHome("demo", "demo1234");
        RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        // Waiting for the newest of the two posts confirms the unfiltered feed has loaded before
        // the filter is changed.
        TestSupport.await(() -> TestSupport.texts(list).contains("News from Copenhagen"));

        home.getView().findViewById(R.id.siteFilterTextView).performClick();
        // The site dialog is a child fragment of the feed, and its list of sites loads later, so
        // the test polls until the dialog has a view containing "Aarhus Office".
        TestSupport.await(() -> dialog(home) != null && TestSupport.texts(dialog(home).getView()).contains("Aarhus Office"));
        View aarhus = find(dialog(home).getView(), "Aarhus Office");
        aarhus.performClick();
        // Selecting a site does nothing on its own; the filter is applied only by the apply
        // button.
        dialog(home).getView().findViewById(R.id.applyButton).performClick();

        TestSupport.await(() -> TestSupport.texts(list).contains("News from Aarhus")
                && !TestSupport.texts(list).contains("News from Copenhagen"));
        // Applying also dismisses the dialog, so no child site dialog with a view is left.
        assertTrue(dialog(home) == null);
    }

    /**
     * Returns the first child of the fragment that is a site dialog and still has a view, or null;
     * a dialog whose view is gone counts as closed.
     */
    private static ChooseAffinitiesDialogFragment dialog(ActivityFragment home) {
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof ChooseAffinitiesDialogFragment && child.getView() != null) return (ChooseAffinitiesDialogFragment) child;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first TextView, or subclass such as EditText, whose
     * whole text equals the given one; contentEquals compares the character content, so styled
     * text also matches. Returns null if nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
