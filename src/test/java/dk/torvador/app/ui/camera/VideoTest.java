/*
 * Robolectric tests of EditVideoActivity. video() writes a small file to the cache directory and
 * registers a duration and one AVC track for its path with the shadow metadata retriever and media
 * extractor. start() launches the activity for a URI. The tests then check whether the
 * VideoTrimmerView shows, which URI Done returns, and how the player's volume follows the
 * controls. trimmer() finds the trimmer among the direct children of constraintLayout, and drag()
 * sends a down, move and up touch sequence to a time bar.
 */
package dk.torvador.app.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import unnamed.VideoTrimmerView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** Runs what is left in the main looper (ButterKnife re-enables clicks there) before Robolectric drops it. */
    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLongClipShowsTheTrimmerAndDoneReturnsTheTrimmedFile() throws Exception {
        // Twenty seconds is longer than the 10 s window, so the trimmer shows.
        Uri clip = video("long.mp4", 20_000);
        EditVideoActivity edit = start(clip);
        assertTrue(edit.findViewById(R.id.hintTextView).isShown());
        assertEquals(View.VISIBLE, trimmer(edit).getVisibility());
        // The window is 3 to 10 s of the 20 s clip: it starts as its first 10 s.
        assertEquals(0.5f, trimmer(edit).getRightProgress(), 0.001f);

        edit.findViewById(R.id.forwardActionTextView).performClick();
        TestSupport.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Uri trimmed = EditVideoActivity.getVideoUri(shadowOf(edit).getResultIntent());
        File file = new File(trimmed.getPath());
        // The trimmed file is written to the trimmed_video_cache folder of the cache directory,
        // and it must not be empty.
        assertEquals(new File(edit.getCacheDir(), "trimmed_video_cache"), file.getParentFile());
        assertTrue(file.length() > 0);
    }

    @Test
    public void aClipOfTenSecondsOrLessShowsNoTrimmer() throws Exception {
        // Six seconds fits in the window, so neither the trimmer nor the hint shows.
        EditVideoActivity edit = start(video("short.mp4", 6_000));

        assertEquals(View.GONE, trimmer(edit).getVisibility());
        assertFalse(edit.findViewById(R.id.hintTextView).isShown());
    }

    @Test
    public void doneOnAClipWithNoFilePathReturnsTheClipAsItIs() {
        // A content URI has no file path, so Done hands back the same URI instead of a trimmed
        // file.
        Uri clip = Uri.parse("content://media/external/video/media/7");
        EditVideoActivity edit = start(clip);

        edit.findViewById(R.id.forwardActionTextView).performClick();
        TestSupport.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(clip, EditVideoActivity.getVideoUri(shadowOf(edit).getResultIntent()));
    }

    @Test
    public void theVolumeControlsMuteUnmuteAndSetThePlayersVolume() throws Exception {
        EditVideoActivity edit = start(video("clip.mp4", 6_000));
        Player player = ((PlayerView) edit.findViewById(R.id.playerView)).getPlayer();
        View volumeUp = edit.findViewById(R.id.exo_volume_up);
        View volumeOff = edit.findViewById(R.id.exo_volume_off);
        // The volume-up icon shows at the start, which means the player starts unmuted.
        assertTrue(volumeUp.isShown());

        // The first drag sets the volume, before any tap on the mute buttons.
        drag(edit.findViewById(R.id.volume_bar), 0.4f);
        // The tolerance allows for the drag's end point being rounded to pixels.
        assertEquals(0.4f, player.getVolume(), 0.05f);

        volumeUp.performClick();
        // Muting sets the volume to exactly zero and swaps the two icons.
        assertEquals(0f, player.getVolume(), 0f);
        assertTrue(volumeOff.isShown());
        assertFalse(volumeUp.isShown());

        // Unmuting brings back the level dragged to.
        volumeOff.performClick();
        assertEquals(0.4f, player.getVolume(), 0.05f);
    }

    // ---- helpers

    /** A clip file the device's media framework knows, of the given length, with one video track. */
    private static Uri video(String name, long millis) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are only there so the file exists; the duration and the track are
            // registered under this file's path below.
            out.write(new byte[64]);
        }
        // The duration is given in milliseconds, as a string.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(millis));
        // One 320×240 AVC track, with 4096 bytes of sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[4096]);
        return Uri.fromFile(file);
    }

    private static EditVideoActivity start(Uri clip) {
        return Robolectric.buildActivity(EditVideoActivity.class,
                EditVideoActivity.createIntent(RuntimeEnvironment.getApplication(), clip)).setup().get();
    }

    /**
     * Only direct children of the layout are searched; returns null if the trimmer is not among
     * them.
     */
    private static VideoTrimmerView trimmer(EditVideoActivity edit) {
        ViewGroup layout = edit.findViewById(R.id.constraintLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof VideoTrimmerView) return (VideoTrimmerView) layout.getChildAt(i);
        }
        return null;
    }

    /** Drags a time bar from its start to the given fraction of its length. */
    private static void drag(View bar, float fraction) {
        // Touches run along the middle of the bar's height.
        float y = bar.getHeight() / 2f;
        float from = bar.getPaddingLeft() + 1;
        // The end point is a fraction of the width inside the padding. For example, a width of 300
        // with paddings of 10 and 10 at 0.4 gives 10 + 0.4 × 280 = 122.
        float to = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long time = android.os.SystemClock.uptimeMillis();
        // All three events share the same down time and are 10 ms apart, so the bar sees them as
        // one gesture.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 10, android.view.MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 20, android.view.MotionEvent.ACTION_UP, to, y, 0));
    }
}
