/*
 * Lets the user choose a section of a local video and returns it to the caller. onCreate adds a
 * VideoTrimmerView and uses the clip's duration to decide whether the trim bar and hint are shown.
 * Meanwhile an ExoPlayer loops the clip; it is created and released at lifecycle points that
 * depend on the API level. Tapping Done runs trimVideo on one background thread, which writes the
 * selected range to a cache file and then hops back to the UI thread for finishWithResult. The
 * result intent stores its URI under the same key as the incoming video, so getVideoUri can read
 * either one.
 */
package dk.torvador.app.ui.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.kucherenkoihor.vpl.VideoProcessing;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.KeyFactory;
import unnamed.MimeUtils;
import unnamed.VideoTrimmerView;

public class EditVideoActivity extends AbstractToolbarActivity {
    /**
     * createIntent, getVideoUri and finishWithResult all use this key, so the input extra and the
     * result extra share it.
     */
    private static final String videoUriKey = KeyFactory.createKey("EditVideoActivity", "VIDEO_URI");

    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, EditVideoActivity.class);
        intent.putExtra(videoUriKey, uri);
        return intent;
    }

    /**
     * Returns null for a null intent. Because the result is stored under the same key, callers can
     * also pass the intent they receive in onActivityResult.
     */
    public static Uri getVideoUri(Intent intent) {
        return intent == null ? null : intent.getParcelableExtra(videoUriKey);
    }

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    @BindView(R.id.playerView)
    PlayerView playerView;
    @BindView(R.id.hintTextView)
    TextView hintTextView;

    private ExoPlayer player;
    private Uri videoUri;
    /**
     * Created in code instead of bound from the layout. trimVideo later reads its left and right
     * progress as fractions of the clip.
     */
    private VideoTrimmerView videoTrimmer;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_edit_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureBackwardDefault();
        setTitleRes(R.string.edit);
        setForwardVisible(true);
        setForwardTextRes(R.string.done);

        // Starts INVISIBLE, so it keeps its space but shows nothing until the duration check below
        // decides. It also stays invisible when the path or duration cannot be read, or the clip
        // is shorter than 3.
        videoTrimmer = new VideoTrimmerView(this);
        videoTrimmer.setVisibility(View.INVISIBLE); // Hide
        constraintLayout.addView(videoTrimmer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Must be set before onStart/onResume, because initPlayer builds its media item from
        // videoUri.
        videoUri = getVideoUri(getIntent());
        videoTrimmer.setVideoPath(videoUri);
        videoTrimmer.setDelegate(new VideoTrimmerView.Delegate() {
        });

        // A failure while resolving the path or reading the duration is only logged, and the
        // trimmer and hint keep their current visibility.
        try {
            // Video Trim
            String path = MimeUtils.getPath(this, videoUri);
            if (path != null) {
                VideoProcessing videoProcessing = new VideoProcessing();
                final float duration = videoProcessing.getDuration(path);
                // Skip trim because video is too short
                if (!(duration < 3)) {
                    // For clips over 10, the trimmer is shown with its selection limited to
                    // between 3 and 10, expressed as fractions of the duration. For clips from 3
                    // to 10 inclusive, both views are removed. With a 20-long clip, the limits are
                    // 3/20 = 0.15 and 10/20 = 0.5 of the bar.
                    if (duration > 10) {
                        videoTrimmer.setMinProgressDiff(3.f / duration);
                        videoTrimmer.setMaxProgressDiff(10.f / duration);
                        videoTrimmer.setVisibility(View.VISIBLE); // Show
                        hintTextView.setVisibility(View.VISIBLE);
                    } else {
                        videoTrimmer.setVisibility(View.GONE);
                        hintTextView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("EditVideoActivity", e);
        }

        // The controller appears at once, and it never hides on touch or on a timeout, because a
        // timeout of -1 turns auto-hiding off.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setControllerAutoShow(false);
        playerView.setControllerHideOnTouch(false);
        playerView.setControllerShowTimeoutMs(-1);
        playerView.showController();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the player lives from onResume to onPause. Above that it lives from onStart
        // to onStop, so it keeps playing while the activity is visible but not focused.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On newer API levels onStart has normally built the player already, so this only builds
        // one when none exists.
        if (Util.SDK_INT <= 23 || player == null) {
            initPlayer();
        }
    }

    private void initPlayer() {
        player = new ExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                .setTrackSelector(new DefaultTrackSelector(this)).setLoadControl(new DefaultLoadControl())
                .build();

        // Loops the clip and starts playback as soon as the player is ready.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                "share"
        );

        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videoUri));

        // The two true flags reset the position and the state, so a newly built player starts from
        // the beginning.
        player.prepare(mediaSource, true, true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Reports RESULT_CANCELED, so the caller receives no URI.
     */
    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    @Override
    public void onForwardActionClick(View view) {
        super.onForwardActionClick(view);
        // toggleShareFragment is switched on here and switched off again in finishWithResult once
        // trimming has ended.
        toggleShareFragment(true);

        // Trimming runs off the main thread. Its result comes back through runOnUiThread. The
        // executor's thread ends once the trim is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(this::trimVideo);
        executor.shutdown();
    }

    /**
     * Runs on the executor thread. Only the UI-thread hops, at the end or when the path cannot
     * be resolved, touch the activity's result.
     */
    private void trimVideo() {
        Uri uri = videoUri;
        Uri trimmedUri = null;
        String trimmedPath = null;
        StringBuilder log = new StringBuilder();
        log.append("trim() called with: uri").append(" = [").append(uri).append("]");
        try {
            // Resolve original video path
            String originalPath = MimeUtils.getPath(this, uri);
            // With no file path there is nothing to trim, so the activity finishes with the
            // original URI.
            if (originalPath == null) {
                runOnUiThread(() -> finishWithResult(null));
                return;
            }

            VideoProcessing videoProcessing = new VideoProcessing();
            // Determine cuts time in seconds
            final float sourceDuration = videoProcessing.getDuration(originalPath);

            // The file name comes from the source URI's hash, so trimming the same video again
            // reuses the same file. The file is deleted and re-created first, and the three
            // boolean results are only written to the log.
            File trimmedFile = new File(getCacheDir(), String.format("trimmed_video_cache/%d.mp4",
                    uri.hashCode()));
            boolean isDeleted = trimmedFile.delete();
            boolean parentExists = trimmedFile.getParentFile().mkdirs();
            boolean createSuccess = trimmedFile.createNewFile();
            log.append(String.format("Deleting: %s MkDirs: %s Create: %s", isDeleted, parentExists, createSuccess));

            trimmedPath = trimmedFile.toString();
            // Progress fractions become positions in the clip. With a 20-long clip, a left
            // progress of 0.25 and a right progress of 0.6 give start 5.0 and end 12.0.
            double start = videoTrimmer.getLeftProgress() * sourceDuration;
            double end = videoTrimmer.getRightProgress() * sourceDuration;
            log.append(String.format("Start: %s; End: %s", start, end));

            videoProcessing.trim(originalPath, trimmedPath,
                    start, end);
            trimmedUri = Uri.fromFile(trimmedFile);
        } catch (Exception exception) {
            // After any failure trimmedUri stays null, so the caller receives the original video
            // instead of a trimmed one.
            Log.w("EditVideoActivity", log.toString(), exception);
        }

        // Copied into an effectively final local so the lambda can capture it.
        Uri finalTrimmedUri = trimmedUri;
        runOnUiThread(() -> finishWithResult(finalTrimmedUri));
    }

    /**
     * Runs on the UI thread. It always reports RESULT_OK, falls back to the original URI when no
     * trimmed file was made, and releases the player before finishing.
     */
    private void finishWithResult(Uri trimmedUri) {
        releasePlayer();
        Intent intent = new Intent();
        intent.putExtra(videoUriKey, trimmedUri == null ? videoUri : trimmedUri);
        setResult(RESULT_OK, intent);
        toggleShareFragment(false);
        finish();
    }

}
