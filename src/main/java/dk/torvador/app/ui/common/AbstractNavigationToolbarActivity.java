/*
 * Base activity that shows one screen at a time in the container frame, chosen by a
 * NavigationDescriptor. On a fresh start it reads the descriptor from the launching intent and
 * calls navigateTo. navigateTo asks the subclass for a ready menu entry, or else builds a fragment
 * from the descriptor's menuId, then resets the toolbar and swaps the fragment in. The current
 * descriptor is the shared state: navigateTo uses it to skip repeats, handleShareResult reads it,
 * and the instance state saves and restores it under one static key.
 */
package dk.torvador.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.activity.ActivityFragment;
import dk.torvador.app.ui.chat.ChatRoomsFragment;
import dk.torvador.app.ui.main.AbstractMainActivity;
import dk.torvador.app.ui.notification.NotificationsFragment;
import dk.torvador.app.ui.scoreboard.ScoreboardHostFragment;
import dk.torvador.app.ui.settings.SettingsFragment;

import unnamed.ActivityLauncher;
import unnamed.BaseFragmentLike;
import unnamed.KeyFactory;
import unnamed.LeagueFragmentFactory;
import unnamed.NavigationDescriptor;
import unnamed.ShareResultParser;
import unnamed.StatisticsFragmentFactory;
import unnamed.TeamFragmentFactory;
import unnamed.BaseViewModel;

public abstract class AbstractNavigationToolbarActivity<VM extends BaseViewModel> extends AbstractToolbarActivity<VM> {

    /**
     * Built from this abstract class rather than getClass(), so every subclass and the static
     * intent helpers share one key.
     */
    private static final String navigationKey = KeyFactory.buildKey(AbstractNavigationToolbarActivity.class.getSimpleName(), "NAVIGATION_DESCRIPTOR");
    @BindView(R.id.containerFrameLayout)
    FrameLayout containerFrameLayout;
    /**
     * Null until the first navigateTo that is not blocked, or until it is restored from saved
     * state.
     */
    private NavigationDescriptor currentDescriptor = null;

    @Override
    public void initViews(final Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // Only on a fresh start. On recreation the fragment manager restores the shown screen and
        // onRestoreInstanceState restores its descriptor.
        if (isNavigationEnabled() && savedInstanceState == null) {
            final Intent activityIntent = getIntent();

            // With no descriptor extra, readDescriptor gives null; the current descriptor is also
            // null, so navigateTo returns at its equality check and no fragment is shown.
            navigateTo(readDescriptor(activityIntent));
        }
    }

    @Override
    public final boolean handleShareResult(final Intent intent, final ShareResultParser.RouteResult result) {

        boolean statusIntercepted = false;
        // Interception happens only while the inbox screen is current, and only for MESSAGE_NEW
        // results; the intent is marked handled and then relaunched.
        if (currentDescriptor != null && currentDescriptor.menuId == R.id.action_mtrl_inbox) {
            switch (result.type) {
                case MESSAGE_NEW: {
                    ShareResultParser.markHandled(intent);
                    ActivityLauncher.launch(this, intent);
                    statusIntercepted = true;
                }
                break;
            }
        }

        // super is the left operand, so it always runs, even when the result was intercepted.
        return super.handleShareResult(intent, result) || statusIntercepted;
    }

    protected final void navigateTo(final NavigationDescriptor descriptor) {

        // The block check comes before the assignment, so a blocked descriptor leaves the current
        // one as it was.
        if (isNavigationBlocked(descriptor)) return;

        // This is a reference comparison: only the very same instance is skipped. Two separate
        // objects that describe the same screen still cause a new fragment.
        if (currentDescriptor == descriptor)
            return;

        currentDescriptor = descriptor;

        boolean keepAlive = false;
        BaseFragmentLike fragment = null;

        // A subclass entry takes priority; the switch below runs only when findMenuEntry returns
        // null.
        final AbstractMainActivity.FragmentEntry entry = findMenuEntry(descriptor);

        if (entry != null) {
            keepAlive = entry.keepAlive;
            fragment = entry.fragment;
        } else {
            switch (descriptor.menuId) {
                case R.id.action_scoreboard: {
                    fragment = ScoreboardHostFragment.newInstance();
                }
                break;
                case R.id.action_achievements: {
                    fragment = StatisticsFragmentFactory.create();
                }
                break;
                case R.id.action_team: {
                    fragment = TeamFragmentFactory.create();
                    keepAlive = true;
                }
                break;
                case R.id.action_league: {
                    fragment = LeagueFragmentFactory.create();
                }
                break;
                case R.id.action_mtrl_inbox: {
                    fragment = ChatRoomsFragment.newInstance();
                    keepAlive = true;
                }
                break;
                case R.id.action_happenings: {
                    fragment = ActivityFragment.newInstance(true);
                }
                break;
                case R.id.action_notifications: {
                    fragment = NotificationsFragment.newInstance();
                    keepAlive = true;
                }
                break;
                case R.id.action_settings: {
                    fragment = SettingsFragment.newInstance();
                    keepAlive = true;
                }
                break;
                // An unmatched menuId leaves the fragment null and sets keepAlive to true.
                default: {
                    keepAlive = true;
                }
                break;
            }
        }

        showFragment(fragment, keepAlive);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The descriptor is written before super, which stores the fragment state;
        // onRestoreInstanceState reads it back under the same key.
        outState.putSerializable(navigationKey, currentDescriptor);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        currentDescriptor = (NavigationDescriptor) savedInstanceState.getSerializable(navigationKey);
    }

    protected abstract boolean isNavigationEnabled();

    protected abstract AbstractMainActivity.FragmentEntry findMenuEntry(final NavigationDescriptor descriptor);

    /**
     * Subclasses override this to refuse a descriptor; it is checked before anything else in
     * navigateTo.
     */
    protected boolean isNavigationBlocked(NavigationDescriptor descriptor) {
        return false;
    }

    protected void onFragmentShown() {

    }

    /**
     * When keepAlive is true, any extra appbar views are removed with an animation. Toolbar
     * listeners are then cleared before the new fragment replaces whatever is in the container,
     * and onFragmentShown runs after the commit is queued.
     */
    private void showFragment(final BaseFragmentLike fragment, final boolean keepAlive) {

        if (keepAlive)
            clearAppbarViews(true);

        resetState();

        getFragmentManagerCompat().beginTransaction().replace(R.id.containerFrameLayout, fragment).commit();

        onFragmentShown();
    }

    /**
     * Returns null for a null intent, an intent without extras, or an intent without the key, so
     * callers must handle null.
     */
    public static NavigationDescriptor readDescriptor(final Intent intent) {
        if (intent == null) return null;
        final Bundle extras = intent.getExtras();
        if (extras == null) return null;
        return (NavigationDescriptor) extras.getSerializable(navigationKey);
    }

    /**
     * This is the writing half of readDescriptor; both use the shared static key.
     */
    public static void putDescriptor(final Intent intent, final NavigationDescriptor descriptor) {
        intent.putExtra(navigationKey, descriptor);
    }
}
