/*
 * Abstract dialog fragment base that inflates and binds a subclass layout and shows it as a
 * full-screen dialog with no title, a transparent background and a custom window animation. The
 * lifecycle overrides are final, so subclasses customise it through getLayoutResId and
 * createViewModel, and call initViews once the view exists.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

public abstract class BaseDialogFragment<VM extends BaseViewModel> extends BaseDialogLike {

    /**
     * Assigned from createViewModel in onCreate; null by default.
     */
    private VM viewModel;

    /** The layout's loading indicator, where it has one. */
    protected View loadingView;

    @Override
    public final void
    onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
    }

    @Override
    public final void
    onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            final Window window = getDialog().getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = dk.torvador.app.R.style.DialogWindowAnimation;
            }
        }
    }

    @Override
    public final void
    onStart() {
        super.onStart();
        if (getDialog() != null) {
            final Window window = getDialog().getWindow();
            if (window != null) {
                // Matching the parent in both directions with a transparent background makes the
                // window fill the screen with no default backdrop behind the layout.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public final View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResId(), null);
        ButterKnife.bind(this, view);
        if (getDialog() != null) {
            // The title feature must be removed before the dialog's content is set, which is why
            // it happens during view creation.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    public final void show(FragmentManager fm) {
        // commitAllowingStateLoss lets show be called after the host has saved its state without
        // throwing, but the add can then be lost when that state is restored.
        fm.beginTransaction().add(this, null).commitAllowingStateLoss();
    }

    /** Looks up the views that this base handles. */
    protected final void initViews() {
        // Requires the view from onCreateView, since getView returns null before it exists.
        loadingView = getView().findViewById(dk.torvador.app.R.id.loadingView);
    }

    public final void setLoading(boolean loading) {
        // Does nothing for layouts without a loadingView.
        if (loadingView != null) loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public VM createViewModel() {
        return null;
    }

    public abstract int getLayoutResId();
}
