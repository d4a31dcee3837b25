/*
 * Opens the Messages drawer item for the seeded account and waits for a known comment text to
 * appear in its list. It then waits until the view model's refreshing value turns false, so a
 * refresh must both load rows and end.
 */
package dk.torvador.app.ui.messages;

import android.view.View;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.main.MainActivityImpl;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {

    @Test
    public void theDrawersMessagesItemListsCommentsOnTheUsersPostsAndEndsTheRefresh() {
        MainActivityImpl main = TestSupport.openDrawerItem("demo", "demo1234", "Messages");
        MessagesFragment messages = (MessagesFragment) main.getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout);
        View list = messages.recyclerView;

        ArrayList<View> found = new ArrayList<>();
        TestSupport.await(() -> {
            // findViewsWithText appends each match, so the list only grows between polls and any
            // match ends the wait.
            list.findViewsWithText(found, "Looks great!", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // Once the refresh's mark-read is answered, the view model no longer reports a refresh.
        TestSupport.await(() -> Boolean.FALSE.equals(messages.viewModel.refreshing.getValue()));
    }
}
