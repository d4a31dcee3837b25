/*
 * Base activity that drives a custom toolbar layout. It hides the action bar's own title and sends
 * titles to a bound text view that it makes visible. It manages a backward and a forward action,
 * where the forward action has TEXT, ICON and DEFAULT modes. It also keeps a container for extra
 * appbar views, whose changes are animated through delayed transitions. In ICON mode, later
 * changes to the points count or icon URL redraw the forward action. When the activity is
 * transition-aware, transitions started by setToolbarView report their end or cancellation to the
 * most recently added fragment.
 */
package dk.torvador.app.ui.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.transition.Transition;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.dummylabs.flexdrawablestextview.views.FlexDrawablesTextView;

import dk.torvador.app.R;
import dk.torvador.app.ui.main.HostActivity;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import unnamed.ActivityListener;
import unnamed.BaseActivity;
import unnamed.ColorCompat;
import unnamed.CountFormatter;
import unnamed.FontSpan;
import unnamed.ImageLoaderProvider;
import unnamed.NavigationDescriptor;
import unnamed.TransitionOptions;
import unnamed.TransitionUtils;
import unnamed.BaseViewModel;
import unnamed.ViewVisibilityTransition;

public abstract class AbstractToolbarActivity<VM extends BaseViewModel> extends BaseActivity<VM> implements Transition.TransitionListener, ActivityListener {
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.appbarContainer)
    LinearLayout appbarContainer;
    @BindView(R.id.toolbarTitleImageView)
    ImageView toolbarTitleImageView;
    @BindView(R.id.toolbarTitleTextView)
    TextView toolbarTitleTextView;

    @BindView(R.id.dotImageView)
    ImageView dotImageView;
    @BindView(R.id.backwardActionTextView)
    protected FlexDrawablesTextView backwardActionTextView;
    @BindView(R.id.forwardActionTextView)
    protected FlexDrawablesTextView forwardActionTextView;
    @BindView(R.id.rootConstraintLayout)
    ConstraintLayout rootConstraintLayout;
    /**
     * Holds one of the State constants. It starts at 0, which matches none of them. setPointsCount and
     * setIconUrl redraw the forward action only while it is State.ICON.
     */
    private int actionState;
    private String iconUrl;
    private long pointsCount;
    /**
     * Cleared in resetState; no shown method reads it.
     */
    private BackwardActionListener backwardListener;
    /**
     * Called by onForwardActionClick. It is replaced by configureForwardAction and cleared by
     * resetState.
     */
    private ForwardActionListener forwardListener;

    @Override
    public void initViews(final Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        setSupportToolbar(toolbar);

        final ActionBar actionBar = getDelegateCompat().getSupportActionBar();

        if (actionBar != null) {
            // Display options of 0 turn off the home, title and logo parts of the action bar, so
            // the toolbar's own views show these instead.
            actionBar.setDisplayOptions(0);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.invalidateOptionsMenu();
        }
    }

    @OnClick(R.id.backwardActionTextView)
    protected void onBackwardActionClick(final View view) {
    }

    @OnClick(R.id.forwardActionTextView)
    protected void onForwardActionClick(final View view) {
        // With no listener set, for example right after resetState, a click does nothing.
        if (forwardListener != null) {
            forwardListener.onToolbarForwardActionClicked(view);
        }
    }

    @Override
    public final void setToolbarTitle(final CharSequence title) {

        // The title view may be missing; in that case the call is ignored and the image title is
        // not hidden.
        if (toolbarTitleTextView == null) {
            return;
        }
        showTextTitle();
        toolbarTitleTextView.setText(title);
    }

    /**
     * The action bar's own title is hidden, so a title set on the activity goes to the toolbar.
     */
    @Override
    public void setTitle(final CharSequence title) {
        super.setTitle(title);
        setToolbarTitle(title);
    }

    @Override
    public final void setTitleRes(final int title) {
        // Both helpers check the views for null themselves, so this method needs no guard.
        showTextTitle();
        setTitleTextRes(title);
    }

    public final void applyTitleColor() {

        if (toolbarTitleTextView == null) {
            return;
        }

        toolbarTitleTextView.setTextColor(ColorCompat.getColor(this, R.color.app_orange));
    }

    private void setTitleTextRes(final int title) {

        if (toolbarTitleTextView == null) {
            return;
        }

        toolbarTitleTextView.setText(title);
    }

    private void showTextTitle() {
        if (toolbarTitleImageView != null)
            toolbarTitleImageView.setVisibility(View.GONE);

        if (toolbarTitleTextView != null)
            toolbarTitleTextView.setVisibility(View.VISIBLE);
    }

    private void resetBackwardText() {
        backwardActionTextView.setText(R.string.tooltip_back);
    }

    private void resetForwardState() {
        // Setting the text to its plain string removes spans, such as the FontSpan added by
        // configureForwardAction. Moving to TEXT stops setPointsCount and setIconUrl from
        // redrawing.
        forwardActionTextView.setText(forwardActionTextView.getText().toString());
        this.actionState = State.TEXT;
    }

    public final void applyBackwardColor() {
        backwardActionTextView.setTextColor(ColorCompat.getColor(this, R.color.app_orange));
    }

    public final void setBackwardLeftDrawable(final int resId) {
        backwardActionTextView.setLeftDrawable(resId);
    }

    public final void showBackwardAction() {
        backwardActionTextView.setVisibility(View.VISIBLE);
    }

    private void applyBackwardPadding() {
        backwardActionTextView.setCompoundDrawablePadding(
                getResources().getDimensionPixelOffset(R.dimen.drawable_padding)
        );
    }

    @Override
    public final void setForwardTitle(final CharSequence title) {
        resetForwardState();
        setForwardTextInternal(title);
    }

    @Override
    public final void setForwardTextRes(final int title) {
        // Unlike setForwardTitle, this keeps the current actionState and any text spans.
        forwardActionTextView.setText(title);
    }

    @Override
    public final void setForwardIconRes(final int resId) {
        resetForwardState();
        setForwardRightDrawable(resId);
    }

    @Override
    public final void setForwardVisible(final boolean visible) {
        forwardActionTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void setForwardEnabled(final boolean enabled) {
        forwardActionTextView.setEnabled(enabled);
    }

    public final void resetForwardPadding() {
        forwardActionTextView.setCompoundDrawablePadding(0);
    }

    @Override
    public final void setForwardListener(final ForwardActionListener listener) {
        this.forwardListener = listener;
    }

    protected boolean isTransitionAware() {
        return false;
    }

    public void addToolbarView(final View view) {
        appbarContainer.addView(view);
    }

    @Override
    public void setToolbarView(final View view) {
        // Old views are removed without their own transition. Running transitions end first, so
        // the delayed transition captures a clean start state before the new view is added.
        clearAppbarViews(false);
        TransitionUtils.endTransitions(toolbar);

        final TransitionOptions transitionOptions = new TransitionOptions();
        transitionOptions.animateChanges = true;
        transitionOptions.addTarget(toolbar);

        // Only this transition gets this activity as its listener, so onTransitionEnd and
        // onTransitionCancel fire for toolbar view swaps.
        TransitionUtils.beginDelayedTransition(toolbar, transitionOptions.addListener(this));
        appbarContainer.addView(view);
    }

    public final void clearAppbarViews(final boolean animated) {
        // An empty container returns at once, so no transition starts for nothing.
        if (appbarContainer.getChildCount() == 0) return;

        if (animated) {
            TransitionUtils.endTransitions(toolbar);

            final TransitionOptions options = new TransitionOptions();
            options.animateChanges = true;
            options.addTarget(toolbar);
            // The delayed transition must begin before removeAllViews so that the removal is
            // animated.
            TransitionUtils.beginDelayedTransition(toolbar, options);
        }
        appbarContainer.removeAllViews();
    }

    @Override
    public final void configureForwardAction() {
        // ICON is set first, so every later setPointsCount or setIconUrl call runs this whole
        // method again, which starts a new image load each time.
        this.actionState = State.ICON;
        forwardActionTextView.setCompoundDrawablePadding(
                getResources().getDimensionPixelOffset(R.dimen.drawable_padding)
        );
        setForwardVisible(true);
        if (!TextUtils.isEmpty(iconUrl)) {
            final String iconUrl = this.iconUrl;
            if (TextUtils.isEmpty(iconUrl)) {
                forwardActionTextView.setRightDrawable(null);
            } else {
                // The loaded drawable is set as the right drawable when ready. A failed or cleared
                // load changes nothing, so the drawable set before it stays.
                ImageLoaderProvider.with(this)
                        .load(iconUrl)
                        .into(new CustomViewTarget<FlexDrawablesTextView, Drawable>(forwardActionTextView) {
                            @Override
                            public void onResourceReady(final Drawable resource, final com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                forwardActionTextView.setRightDrawable(resource);
                            }

                            @Override
                            public void onLoadFailed(final Drawable drawable) {
                            }

                            @Override
                            protected void onResourceCleared(final Drawable drawable) {
                            }
                        });
            }
        } else {
            // Without an icon URL the chat icon is used.
            setForwardRightDrawable(R.drawable.ic_chat);
        }
        // The count is formatted into plain text here, then wrapped below in a span with the
        // typeface loaded from the asset font.
        setForwardTextInternal(CountFormatter.format(pointsCount));
        // This replaces any listener that was set before, so a forward click opens the host
        // activity on the chat descriptor.
        forwardListener = view -> openHostActivity(view);

        final CalligraphyTypefaceSpan forwardActionTypeface = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(),
                "fonts/Proxima Nova Semibold.otf"));

        forwardActionTextView.setText(new FontSpan(forwardActionTextView.getText().toString(), forwardActionTypeface));
    }

    private void openHostActivity(final View view) {
        // The clicked view is not used.
        startActivity(HostActivity.createIntent(this, NavigationDescriptor.CHAT));
    }

    @Override
    public final void showDefaultState() {
        // DEFAULT, like TEXT, stops points and icon updates from redrawing. The forward listener
        // is left as it was.
        actionState = State.DEFAULT;
        setForwardVisible(true);
        resetForwardPadding();
        setForwardRightDrawable(R.drawable.logo_orchard);
        setForwardTextInternal("");
    }

    private void setForwardTextInternal(final CharSequence title) {
        forwardActionTextView.setText(title);
    }

    private void setForwardRightDrawable(final int drawableResId) {
        forwardActionTextView.setRightDrawable(drawableResId);
    }

    /**
     * navigateTo calls this before each fragment change. It clears both listeners and re-enables
     * the forward action, but keeps actionState, text and drawables.
     */
    public final void resetState() {
        backwardListener = null;
        forwardListener = null;

        setForwardEnabled(true);
        setForwardVisible(true);
    }

    public final void configureBackwardDefault() {
        applyBackwardPadding();
        showBackwardAction();
        setBackwardLeftDrawable(R.drawable.ic_back);
        resetBackwardText();
    }

    public final void setDotVisible(final boolean dotVisible) {
        // Only a real change of visibility starts an animation. INVISIBLE counts as not visible,
        // so hiding a dot that is INVISIBLE does nothing.
        if ((dotImageView.getVisibility() == View.VISIBLE) != dotVisible) {
            TransitionUtils.endTransitions(toolbar);
            TransitionUtils.beginDelayedTransition(toolbar,
                    new ViewVisibilityTransition().addTarget(dotImageView));
            dotImageView.setVisibility(dotVisible ? View.VISIBLE : View.GONE);
        }
    }

    public final void setPointsCount(long pointsCount) {
        // The value is always stored. Outside ICON mode it appears only at the next
        // configureForwardAction; for example, 5 set in TEXT mode waits for that call.
        this.pointsCount = pointsCount;
        if (this.actionState == State.ICON) {
            configureForwardAction();
        }
    }

    public final void setIconUrl(String iconUrl) {
        // As with the points count, the URL is stored always but drawn only in ICON mode; an empty
        // or null URL falls back to the chat icon.
        this.iconUrl = iconUrl;
        if (this.actionState == State.ICON) {
            configureForwardAction();
        }
    }

    @Override
    public ViewGroup getTransitionRoot() {
        return null;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        new StringBuilder("onTransitionStart() called with: transition = [").append(transition).append("]");
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        new StringBuilder("onTransitionEnd() called with: transition = [").append(transition).append("]");

        // Subclasses opt in by overriding isTransitionAware; otherwise fragments are not told.
        if (!isTransitionAware()) {
            return;
        }

        final List<Fragment> fragments = getFragmentManagerCompat().getFragments();

        if (!fragments.isEmpty()) {
            // The last fragment in the manager's list is taken as the one entering. An empty list
            // skips the callback.
            final Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment instanceof TransitionCallback) {
                ((TransitionCallback) fragment).onEnterFinished();
            }
        }
    }

    @Override
    public final void onTransitionCancel(Transition transition) {
        new StringBuilder("onTransitionCancel() called with: transition = [").append(transition).append("]");

        if (!isTransitionAware()) {
            return;
        }

        final List<Fragment> fragments = getFragmentManagerCompat().getFragments();

        if (!fragments.isEmpty()) {
            // This mirrors onTransitionEnd, but calls onEnterCancelled instead.
            final Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment instanceof TransitionCallback) {
                ((TransitionCallback) fragment).onEnterCancelled();
            }
        }
    }

    @Override
    public final void onTransitionPause(Transition transition) {
        new StringBuilder("onTransitionPause() called with: transition = [").append(transition).append("]");
    }

    @Override
    public final void onTransitionResume(Transition transition) {
        new StringBuilder("onTransitionResume() called with: transition = [").append(transition).append("]");
    }

    /**
     * Implemented by fragments that need to know when the toolbar transition they entered with has
     * finished or been cancelled.
     */
    public interface TransitionCallback {
        void onEnterFinished();
        void onEnterCancelled();
    }

    /**
     * Display modes of the forward action.
     */
    public static final class State {
        /**
         * The values are only compared for equality with actionState; its starting value of 0
         * equals none of them.
         */
        public static final int DEFAULT = 1;
        public static final int TEXT = 3;
        public static final int ICON = 2;

        private static final int[] VALUES = new int[]{DEFAULT, ICON, TEXT};

        protected State() {
        }
    }
}
