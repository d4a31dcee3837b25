/*
 * Concrete main activity. Its intent factories chain down to one method that defaults to no first
 * launch and HOME. It adds or removes a USERS tab by role and maps three menu ids to fragments.
 * onRoleChanged runs after each owner update from the parent, so the tab list follows role
 * changes.
 */
package dk.torvador.app.ui.main;

import android.content.Context;
import android.content.Intent;

import dk.torvador.app.R;
import dk.torvador.app.ui.messages.MessagesFragment;
import dk.torvador.app.ui.mission.MissionsHostFragmentImpl;
import dk.torvador.app.ui.user.SearchUsersFragment;

import unnamed.MenuEntryBuilder;
import unnamed.NavigationDescriptor;
import unnamed.RoleConfig;
import unnamed.User3;

public class MainActivityImpl extends AbstractMainActivity {
    public static Intent createIntent(Context context) {
        return createIntent(context, false);
    }

    public static Intent createIntent(Context context, boolean firstLaunch) {
        return createIntent(context, firstLaunch, NavigationDescriptor.HOME);
    }

    /**
     * Every factory overload ends here, and addFirstLaunchExtras stores the descriptor and the
     * flag that the parent reads when the activity is created.
     */
    public static Intent createIntent(Context context, boolean firstLaunch, NavigationDescriptor descriptor) {
        Intent intent = new Intent(context, MainActivityImpl.class);
        AbstractMainActivity.addFirstLaunchExtras(intent, firstLaunch, descriptor);
        return intent;
    }

    /**
     * Called from the parent's bindUser after the MESSAGES tab has been added or removed, so index
     * 5 below counts MESSAGES when it is present.
     */
    @Override
    protected final void onRoleChanged(User3.Role role) {
        super.onRoleChanged(role);

        // Inject tabs based on roles
        boolean isChainUser = RoleConfig.CASE_TAB_ROLES.contains(role);
        if ("productionserver".equals("tririgaserver")) {
            // The users tab is hidden on the tririga server flavor
            isChainUser = false;
        }

        // The USERS tab is inserted at index 5 only when absent, so repeated role updates don't
        // duplicate it; otherwise it is removed.
        if (isChainUser) {
            if (tabController.findTab(NavigationDescriptor.USERS.menuId) == null) {
                tabController.addTab(new MenuEntryBuilder().setIcon(R.drawable.ic_perm_identity_tab_black_24px).setTitleRes(R.string.people_title).setMenuId(NavigationDescriptor.USERS.menuId), 5);
            }
        } else {
            tabController.removeTab(NavigationDescriptor.USERS.menuId);
        }


    }

    @Override
    public final FragmentEntry findMenuEntry(NavigationDescriptor menuDescriptor) {
        // search_users (in inline search mode), action_messages and action_missions map to
        // fragments here. Every other descriptor yields null.
        if (menuDescriptor.menuId == R.id.search_users) {
            return new FragmentEntry(SearchUsersFragment.newInstance(SearchUsersFragment.Mode.INLINE_SEARCH));
        }
        if (menuDescriptor.menuId == R.id.action_messages) {
            return new FragmentEntry(MessagesFragment.newInstance());
        }
        if (menuDescriptor.menuId == R.id.action_missions) {
            return new FragmentEntry(MissionsHostFragmentImpl.newInstance());
        }

        return null;
    }
}
