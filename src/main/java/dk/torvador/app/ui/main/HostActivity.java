/*
 * Secondary activity that hosts one screen, chosen by the NavigationDescriptor stored in its
 * intent, with a toolbar back action that behaves like system back. createIntentWithBundle also
 * stores a bundle under a private key. findMenuEntry turns that bundle into a
 * ScoreboardHostFragment, but only for the shareboard descriptor.
 */
package dk.torvador.app.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractNavigationToolbarActivity;
import dk.torvador.app.ui.scoreboard.ScoreboardHostFragment;

import unnamed.BaseViewModel;
import unnamed.KeyFactory;
import unnamed.NavigationDescriptor;

public class HostActivity extends AbstractNavigationToolbarActivity<BaseViewModel> {

    public static Intent createIntent(Context context, NavigationDescriptor descriptor) {
        Intent i = new Intent(context, HostActivity.class);
        putDescriptor(i, descriptor);
        return i;
    }

    /**
     * Intent extra key for the bundle passed by createIntentWithBundle.
     */
    private static final String NOTIFICATION_BUNDLE_KEY = KeyFactory.create("HostActivity", "NOTIFICATION_BUNDLE");

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    public static Intent createIntentWithBundle(Context context, NavigationDescriptor descriptor, Bundle bundle) {
        Intent i = new Intent(context, HostActivity.class);
        putDescriptor(i, descriptor);
        i.putExtra(NOTIFICATION_BUNDLE_KEY, bundle);
        return i;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_host;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        configureBackwardDefault();
    }

    @Override
    public AbstractMainActivity.FragmentEntry findMenuEntry(NavigationDescriptor menuDescriptor) {
        // Returns null for any other descriptor, and also for shareboard when the intent carries
        // no bundle.
        if (menuDescriptor.menuId == R.id.shareboard) {
            Bundle extra = getIntent().getBundleExtra(NOTIFICATION_BUNDLE_KEY);
            if (extra != null) {
                return new AbstractMainActivity.FragmentEntry(ScoreboardHostFragment.newInstance(extra));
            }
        }

        return null;
    }

    @Override
    public final boolean isTransitionAware() {
        return true;
    }

    @Override
    public boolean isNavigationEnabled() {
        return true;
    }

    /**
     * After the superclass handles the click, onBackPressed runs, so the toolbar back action
     * closes the screen just as system back does.
     */
    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);
        onBackPressed();
    }

    @Override
    public final ViewGroup getTransitionRoot() {
        return constraintLayout;
    }
}
