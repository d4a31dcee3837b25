/*
 * Robolectric test of the likes screen. Three accounts log in one after another, and each likes
 * one newly shared post through the API. The screen is then opened for that post. The test checks
 * the list for order, row count and dividers, and checks that tapping a row opens a profile. Each
 * logIn switches the account that the next API call acts for, so the order of logIn and like calls
 * sets who liked first.
 */
package dk.torvador.app.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.StateRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LikesActivityTest {

    /**
     * Likes the post as whichever account logged in last, by sending a StateRequest whose state is
     * true.
     */
    private static void like(long postId) {
        StateRequest request = new StateRequest();
        request.state = true;
        TestSupport.call(TestSupport.api().likePost(postId, request));
    }

    @Test
    public void listsEveryoneWhoLikedNewestFirstPageByPageAndOpensTheirProfile() {
        TestSupport.logIn("lars", "lars1234");
        long id = TestSupport.share("Team lunch on Friday");
        like(id);
        TestSupport.logIn("anna", "anna1234");
        like(id);
        TestSupport.logIn("demo", "demo1234");
        like(id);

        LikesActivity likes = Robolectric.buildActivity(LikesActivity.class,
                LikesActivity.createIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        RecyclerView list = likes.findViewById(R.id.recyclerView);

        List<String> names = Arrays.asList("Demo Jensen", "Anna Berg", "Lars Holm");
        TestSupport.await(() -> TestSupport.texts(list).containsAll(names));
        // Waits one more second after all three names show, so any later page load or loading-row
        // removal has run before the row count is checked.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.await(() -> System.currentTimeMillis() > end);
        List<String> texts = TestSupport.texts(list);
        // The newest like comes first, so the account that liked last must be on top and the one
        // that liked first at the bottom.
        assertTrue(texts.indexOf("Demo Jensen") < texts.indexOf("Anna Berg") && texts.indexOf("Anna Berg") < texts.indexOf("Lars Holm"));
        // The receipt's top and bottom rows around the three likes; no loading row is left once paging ended.
        assertEquals(5, list.getAdapter().getItemCount());
        // A thin line parts each like from the next one, down to the last.
        RecyclerView.LayoutManager rows = list.getLayoutManager();
        assertTrue(rows.getBottomDecorationHeight(TestSupport.rowWith(list, "Demo Jensen")) > 0
                && rows.getBottomDecorationHeight(TestSupport.rowWith(list, "Anna Berg")) > 0);

        TestSupport.rowWith(list, "Anna Berg").performClick();
        assertEquals(ProfileActivityImpl.class.getName(), shadowOf(likes).getNextStartedActivity().getComponent().getClassName());
    }
}
