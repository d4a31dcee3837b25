/*
 * Drives the post-mission hint panel: showStatus fills the bound text and icon views with one of
 * three outcomes, and taps on the panel toggle the hint text while hintEnabled is true. Each
 * toggle restarts a five-second timer on a Handler, which then hides the text again with an
 * animated transition. cancelAutoHide drops that pending hide. The constructor must bind the views
 * before any other method is used.
 */
package dk.torvador.app.ui.view.wrappers;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dk.torvador.app.R;

import unnamed.ImageLoaderProvider;
import unnamed.ImageLoaderRequest;
import unnamed.TransitionUtils;

public class PostMissionStatusHintWrapper {

    @BindView(R.id.missionHintConstraintLayout)
    ConstraintLayout missionHintConstraintLayout;

    @BindView(R.id.hintTextView)
    TextView hintTextView;

    @BindView(R.id.winIconImageView)
    ImageView winIconImageView;

    /**
     * Public switch checked on every tap; while false, taps change nothing and no auto-hide is
     * scheduled.
     */
    public boolean hintEnabled = false;

    private final Handler handler;
    /**
     * A single Runnable instance is kept so removeCallbacks can find and drop the exact task that
     * was posted earlier.
     */
    private final Runnable autoHideTask;

    public PostMissionStatusHintWrapper(View rootView) {
        ButterKnife.bind(this, rootView);
        // The no-argument Handler binds to the Looper of the constructing thread, so the wrapper
        // must be created on a thread that has a Looper.
        handler = new Handler();
        autoHideTask = () -> autoHide();
    }

    private void autoHide() {
        TransitionUtils.beginDelayedTransition(missionHintConstraintLayout);
        hideHint();
    }

    public final void setLayoutVisibility(int visibility) {
        missionHintConstraintLayout.setVisibility(visibility);
    }

    public final void hideHint() {
        hintTextView.setVisibility(View.GONE);
    }

    private void setHintText(int hintTextId) {
        hintTextView.setText(hintTextId);
    }

    public final void showStatus(boolean wonMission, boolean isTimerDepleted) {
        int winIconResourceId;
        int statusStringResourceId;

        // wonMission is tested first, so a win with an expired timer still shows the
        // congratulations icon and text.
        if (wonMission) {
            winIconResourceId = R.drawable.ic_congrats;
            statusStringResourceId = R.string.congratulations;
        } else if (isTimerDepleted) {
            winIconResourceId = R.drawable.ic_disheartened;
            statusStringResourceId = R.string.you_did_too_well;
        } else {
            winIconResourceId = R.drawable.ic_disheartened2;
            statusStringResourceId = R.string.you_did_not_do_good_enough;
        }

        setHintText(statusStringResourceId);
        loadWinIcon(winIconResourceId);
    }

    private void loadWinIcon(int iconResourceId) {
        ((ImageLoaderRequest) ImageLoaderProvider
                .with(winIconImageView))
                .placeholder(iconResourceId)
                .into(winIconImageView);
    }

    @OnClick(R.id.missionHintConstraintLayout)
    void onMissionHintClick() {
        if (!hintEnabled) {
            return;
        }

        handler.removeCallbacks(autoHideTask);

        TransitionUtils.beginDelayedTransition(missionHintConstraintLayout);

        int visibility = hintTextView.getVisibility();
        visibility = visibility == View.VISIBLE ? View.GONE : View.VISIBLE;

        hintTextView.setVisibility(visibility);

        handler.postDelayed(autoHideTask, 5000);
    }

    public final void cancelAutoHide() {
        handler.removeCallbacks(autoHideTask);
    }
}
