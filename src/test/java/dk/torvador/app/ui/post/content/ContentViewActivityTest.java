/*
 * Robolectric test that shares a post with one image and one video, opens its details screen and
 * taps the second media item. It builds the media viewer from the intent that tap starts. The
 * viewer must show two pages, with the opened one titled "2 of 2".
 */
package dk.torvador.app.ui.post.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.post.PostDetailsActivityImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContentViewActivityTest {

    @Test
    public void showsThePostsPhotosAndVideosAsNumberedPages() {
        TestSupport.logIn("lars", "lars1234");
        long id = TestSupport.share("Before and after", TestSupport.upload("image/png"), TestSupport.upload("video/mp4"));
        PostDetailsActivityImpl details = Robolectric.buildActivity(PostDetailsActivityImpl.class,
                PostDetailsActivityImpl.createIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        RecyclerView post = details.findViewById(R.id.recycler_view_simple);
        // The media list may not exist yet when the screen first lays out, so the wait checks for
        // the list and for both of its media views before tapping.
        TestSupport.await(() -> post.findViewById(R.id.mediaRecyclerView) != null
                && ((RecyclerView) post.findViewById(R.id.mediaRecyclerView)).getChildCount() == 2);

        ((RecyclerView) post.findViewById(R.id.mediaRecyclerView)).getChildAt(1).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        ContentViewActivity viewer = Robolectric.buildActivity(ContentViewActivity.class, open).setup().get();

        TextView title = viewer.findViewById(R.id.toolbarTitleTextView);
        // The title counts from one, so tapping index 1 of two items gives "2 of 2".
        TestSupport.await(() -> "2 of 2".contentEquals(title.getText()));
        assertEquals(2, ((RecyclerView) viewer.findViewById(R.id.container)).getAdapter().getItemCount());
    }
}
