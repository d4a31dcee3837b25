/*
 * Runs the main tabbed screen. initViews styles the toolbar, builds the TabController from a fixed
 * list of tabs and, on a fresh start, opens the descriptor carried by the launching intent or
 * HOME. createViewModel gets the MainViewModel and observes its live data, so owner, count,
 * loading, redirect and error updates reach bindUser, updatePoints, updateCoins and the other
 * handlers, which update the drawer, the badges and the tabs. bindUser and the count handlers use
 * drawerWrapper and tabController, which initViews creates. Back presses first unwind the tab
 * history and then ask before leaving, and the logout tab is replaced by a confirmation dialog.
 */
package dk.torvador.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractNavigationToolbarActivity;
import dk.torvador.app.ui.common.DrawerWrapper;
import dk.torvador.app.ui.intro.IntroActivityImpl;
import dk.torvador.app.ui.login.LoginActivityImpl;
import dk.torvador.app.ui.messages.MessagesFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ColorCompat;
import unnamed.ConfirmDialog;
import unnamed.DialogAction;
import unnamed.ImageLoaderProvider;
import unnamed.ImageTransforms;
import unnamed.IndicatorStyle;
import unnamed.KeyFactory;
import unnamed.MainViewModel;
import unnamed.BaseViewModel;
import unnamed.MenuEntryBuilder;
import unnamed.NavigationDescriptor;
import unnamed.RoleConfig;
import unnamed.ScreenFragment;
import unnamed.TabBadge;
import unnamed.TabController;
import unnamed.TabControllerBuilder;
import unnamed.TabItem;
import unnamed.TabStyle;
import unnamed.User3;
import unnamed.ViewModelFactory;

public abstract class AbstractMainActivity extends AbstractNavigationToolbarActivity implements TabController.Host, MessagesFragment.Callback {

    /**
     * Intent extra key for the first-launch flag; addFirstLaunchExtras writes it and
     * createViewModel reads it.
     */
    private static final String FIRST_LAUNCH_KEY = KeyFactory.create("AbstractMainActivity", "FIRST_LAUNCH");

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    /**
     * Package-private so the subclass can add and remove tabs in onRoleChanged; it is null until
     * initViews builds it, which is why the back handlers check it first.
     */
    TabController tabController;
    /**
     * Built from the controller's drawer content in initViews; bindUser writes the owner's name,
     * avatar, badges and progress into its views.
     */
    private DrawerWrapper drawerWrapper;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public final boolean isNavigationEnabled() {
        return true;
    }

    /**
     * Builds the controller with savedInstanceState, so after recreation the controller restores
     * its own state and only a fresh start navigates from the intent.
     */
    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        showBackwardAction();
        backwardActionTextView.setCompoundDrawablePadding(0);
        setBackwardLeftDrawable(R.drawable.green_re_badge);
        configureForwardAction();


        // Prepare tab and indicator styles
        TabStyle tabStyle = new TabStyle(ColorCompat.getColor(this, R.color.colorPrimary), ColorCompat.getColor(this, R.color.colorPrimary));
        // This tabStyle object is given only to the POINTS and COINS entries, so only those two
        // tabs get the primary colour with an accent blue indicator.
        IndicatorStyle indicatorStyle = new IndicatorStyle();
        indicatorStyle.colorRes = R.color.accentBlue;
        tabStyle.indicatorStyle = indicatorStyle;


        // Prepare tabs
        List<MenuEntryBuilder> builders = new ArrayList<>(Arrays.asList(
                new MenuEntryBuilder().setIcon(R.drawable.ic_home_tab_black_24px).setTitleRes(R.string.home_title).setMenuId(NavigationDescriptor.HOME.menuId),
                new MenuEntryBuilder().setIcon(R.drawable.ic_record_voice_over_black_18px).setTitleRes(R.string.points_title).setMenuId(NavigationDescriptor.POINTS.menuId).setStyle(tabStyle),
                new MenuEntryBuilder().setIcon(R.drawable.ic_shopping_cart_black_24px).setTitleRes(R.string.cart_title).setMenuId(NavigationDescriptor.SHOPPING.menuId),
                new MenuEntryBuilder().setIcon(R.drawable.ic_coins_black).setTitleRes(R.string.coins_title).setMenuId(NavigationDescriptor.COINS.menuId).setStyle(tabStyle),
                new MenuEntryBuilder().setIcon(R.drawable.ic_person_tab_black_24px).setTitleRes(R.string.profile_title).setMenuId(NavigationDescriptor.PROFILE.menuId),
                new MenuEntryBuilder().setIcon(R.drawable.ic_settings_missions).setTitleRes(R.string.my_missions).setMenuId(NavigationDescriptor.MISSIONS.menuId),
                new MenuEntryBuilder().setIcon(R.drawable.ic_exit_to_app_black_24px).setActive().setTitleRes(R.string.logout_title).setMenuId(NavigationDescriptor.LOGOUT.menuId)));
        // toArray into TabItem[] relies on each MenuEntryBuilder being a TabItem; the list order
        // is the starting tab order that the later addTab indexes count against.
        TabControllerBuilder controllerBuilder = new TabControllerBuilder()
                .withContext(this)
                .withDefaults()
                .withTabs(builders.toArray(new TabItem[builders.size()]))
                .withHost(this)
                .enableSwipe()
                .withListener(new TabController.Listener() {
                    // The keyboard is hidden at both the start and the end of each tab transition,
                    // including the swipes that enableSwipe allows.
                    @Override
                    public void onTabTransitionStart() {
                        hideKeyboard();
                    }

                    @Override
                    public void onTabTransitionEnd() {
                        hideKeyboard();
                    }
                })
                .withState(savedInstanceState);


        tabController = controllerBuilder.build();
        // On recreation the selection comes back through withState, so navigation from the intent
        // happens only on first creation.
        if (savedInstanceState == null) {
            NavigationDescriptor descriptor = readDescriptor(getIntent());
            // An intent without a usable descriptor falls back to HOME.
            if (descriptor == null) {
                descriptor = NavigationDescriptor.HOME;
            }

            navigateTo(descriptor);
            // Selecting the tab after navigating keeps the highlighted tab in step with the screen
            // being shown.
            tabController.selectTab(descriptor.menuId);
        }

        drawerWrapper = new DrawerWrapper(this, tabController.getDrawerContent());
        // The flag is stored before the intro starts, so the intro opens at most once for a given
        // data store, even if the user leaves it early.
        if (!getDataStore().contains("tutorial_shown")) {
            getDataStore().put("tutorial_shown", true);
            startActivity(new Intent(this, IntroActivityImpl.class));
        }
    }

    @Override
    public final boolean isTransitionAware() {
        return true;
    }

    /**
     * Returning true stops the navigation, so LOGOUT never opens a screen: it only shows the
     * dialog, whose positive action runs onLogoutConfirmed. Every other descriptor returns false
     * and proceeds.
     */
    @Override
    public final boolean isNavigationBlocked(NavigationDescriptor descriptor) {
        if (descriptor == NavigationDescriptor.LOGOUT) {
            new ConfirmDialog.Builder(this)
                    .setCancelable()
                    .setTitleRes(R.string.logout_dialog_title)
                    .setPositiveAction(this::onLogoutConfirmed)
                    .positiveText(R.string.logout_dialog_sync)
                    .neutralText(R.string.confirm_no)
                    .negativeText(R.string.cancel)
                    .build()
                    .show();

            return true;
        }

        return false;
    }

    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);

        if (tabController == null) {
            return;
        }

        // With tab history, back steps through it; at the root the back stack is cleared and the
        // counts and owner are reloaded, so the toolbar back action acts as a refresh.
        if (tabController.canGoBack()) {
            tabController.goBack();
            return;
        }


        tabController.clearBackStack();
        ((MainViewModel) viewModel).refreshCounts();
        ((MainViewModel) viewModel).reload();
    }

    @Override
    public void onForwardActionClick(View view) {
        super.onForwardActionClick(view);
    }

    /**
     * Empty hook, called at the end of each bindUser with a non-null owner, after the MESSAGES tab
     * has been added or removed.
     */
    protected void onRoleChanged(User3.Role role) {

    }

    private void bindUser(User3 owner) {
        if (owner == null) {
            return;
        }

        // Bind drawer header
        drawerWrapper.userId = owner.getId();
        drawerWrapper.nameTextView.setText(owner.getName());
        // The maximum is the next level's XP limit when a next level exists, otherwise the current
        // points, which fills the bar. For example, 120 points with a limit of 200 gives 120/200,
        // and 120 points with no next level gives 120/120. Both values are cast to int.
        drawerWrapper.shareProgressBar.setMaxProgress(owner.getNextLevel() != null ? (int) owner.getNextLevelXpLimit()
                : (int) owner.getPoints());
        drawerWrapper.shareProgressBar.setCurrentProgress((int) owner.getPoints());
        ImageLoaderProvider.with(drawerWrapper.avatarImageView).load(owner.getAvatar())
                .transition(ImageTransforms.withCrossFade()).placeholder(R.drawable.ic_photo_avatar_placeholder_black_24dp).error(R.drawable.ic_photo_avatar_placeholder_black_24dp).circleCrop()
                .into(drawerWrapper.avatarImageView);
        String levelImage = owner.getLevelImage();
        ImageLoaderProvider.with(drawerWrapper.avatarBadgeImageView).load(levelImage)
                .transition(ImageTransforms.withCrossFade()).into(drawerWrapper.avatarBadgeImageView);
        String nextLevelImage = owner.getNextLevelImage();
        // Falls back to the current level image when the next-level image is null or empty.
        ImageLoaderProvider.with(drawerWrapper.progressBadgeImageView)
                .load(!TextUtils.isEmpty(nextLevelImage) ? nextLevelImage : levelImage)
                .transition(ImageTransforms.withCrossFade()).into(drawerWrapper.progressBadgeImageView);

        // Bind backward action view model
        setPointsCount(owner.getPoints());
        setIconUrl(owner.getLevelImage());

        // Messages tab is only shown for some roles
        User3.Role role = owner.getRoleEnum();

        // The MESSAGES tab is inserted at index 3 only when absent, so repeated owner updates
        // don't duplicate it; for other roles it is removed.
        if (RoleConfig.TAB_ROLES.contains(role)) {
            if (tabController.findTab(NavigationDescriptor.MESSAGES.menuId) == null) {
                tabController.addTab(new MenuEntryBuilder().setIcon(R.drawable.ic_tab_email_black_24px).setTitleRes(R.string.messages_title).setMenuId(NavigationDescriptor.MESSAGES.menuId), 3);
            }
        } else {
            tabController.removeTab(NavigationDescriptor.MESSAGES.menuId);
        }

        onRoleChanged(role);
    }

    /**
     * Null values are ignored. A zero count clears the badge rather than showing "0", while 5
     * shows "5"; the current tab is then reselected and the dot is recomputed.
     */
    private void updatePoints(Long points) {
        if (points == null) {
            return;
        }

        tabController.setBadge(NavigationDescriptor.POINTS.menuId, points == 0 ? null : new TabBadge(String.valueOf(points)));
        syncPendingTab();
        updateDotVisibility();
    }

    private void updateCoins(Long coins) {
        if (coins == null) {
            return;
        }

        tabController.setBadge(NavigationDescriptor.COINS.menuId, coins == 0 ? null : new TabBadge(String.valueOf(coins)));
        syncPendingTab();
        updateDotVisibility();
    }

    /**
     * Forwards a non-null loading value to toggleShareFragment.
     */
    private void showLoading(Boolean toggle) {
        if (toggle == null) {
            return;
        }

        toggleShareFragment(toggle);
    }

    /**
     * Any non-null value, true or false, opens the login screen and finishes this activity.
     */
    private void redirectToLogin(Boolean redirect) {
        if (redirect == null) {
            return;
        }

        startActivity(new Intent(this, LoginActivityImpl.class));
        finish();
    }

    private void showMessage(String message) {
        if (message == null) {
            return;
        }

        showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * When the user is on POINTS or COINS, that tab is selected again so the screen whose badge
     * just changed goes through selection once more.
     */
    private void syncPendingTab() {
        long currentTab = tabController.getSelectedId();
        if (currentTab == NavigationDescriptor.POINTS.menuId || currentTab == NavigationDescriptor.COINS.menuId) {
            tabController.selectTab(currentTab);
        }
    }

    /**
     * Reads both live values rather than the changed argument, so the dot shows when either count
     * is non-null and non-zero. For example, points 0 and coins 3 shows the dot, and null and 0
     * hides it.
     */
    private void updateDotVisibility() {
        Long points = ((MainViewModel) viewModel).unseenCount.getValue();
        Long coins = ((MainViewModel) viewModel).unconsumedCount.getValue();

        boolean hasPoints = points != null && points != 0L;
        boolean hasCoins = coins != null && coins != 0L;
        setDotVisible(hasCoins || hasPoints);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The controller adds its state to outState first, and the bundle it returns is what the
        // superclass saves and what withState later reads back.
        super.onSaveInstanceState(tabController.saveState(outState));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Tab history is unwound first; at the root a dialog asks before leaving, and only its
     * positive action reaches the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (tabController != null && tabController.canGoBack()) {
            tabController.goBack();
            return;
        }

        new ConfirmDialog.Builder(this)
                .setCancelable()
                .setMessage(getString(R.string.leave_application_message, getString(R.string.app_name)))
                .positiveText(R.string.confirm_yes)
                .neutralText(R.string.confirm_no)
                .negativeText(R.string.cancel)
                .setPositiveAction(this::onLeaveConfirmed)
                .show();
    }

    /**
     * Calls the superclass directly, skipping this class's override, so confirming closes the
     * activity instead of opening the dialog again.
     */
    private void onLeaveConfirmed(ConfirmDialog dialog, DialogAction action) {
        super.onBackPressed();
    }

    /**
     * The tab id is a long cast to int; tabs with NO_ID do not navigate. Both paths return false.
     */
    @Override
    public final boolean onTabSelected(TabItem tabItem) {
        int menuId = (int) tabItem.getId();
        if (menuId == View.NO_ID) {
            return false;
        }

        navigateTo(NavigationDescriptor.fromId(menuId));
        return false;
    }

    @Override
    public final void onFragmentShown() {
        super.onFragmentShown();

        // Together with onStart, the owner and counts are refreshed whenever the activity starts
        // and whenever a fragment is shown.
        refreshUserAndCounts();
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshUserAndCounts();
    }

    @Override
    public final ViewGroup getTransitionRoot() {
        return constraintLayout;
    }

    /**
     * The null check covers calls that come before createViewModel has set viewModel.
     */
    private void refreshUserAndCounts() {
        // Force update user
        if (viewModel != null) {
            ((MainViewModel) viewModel).refreshCounts();
            ((MainViewModel) viewModel).reload();
        }
    }

    /**
     * The positive logout choice only asks the view model to sync the device.
     */
    private void onLogoutConfirmed(ConfirmDialog dialog, DialogAction action) {
        ((MainViewModel) viewModel).syncDevice();
    }

    @Override
    public final void reloadData() {
        ((MainViewModel) viewModel).reload();
    }

    /**
     * Reads the first-launch flag, which is false when the intent or extra is missing, and passes
     * it to syncIfNeeded, then registers the device. The observers are tied to this activity's
     * lifecycle, and each handler ignores null values.
     */
    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();

        boolean firstLaunch = false;
        Intent intent = getIntent();
        if (intent != null) {
            firstLaunch = intent.getBooleanExtra(FIRST_LAUNCH_KEY, false);
        }

        MainViewModel viewModel = ViewModelFactory.of(this, null).get(MainViewModel.class);
        viewModel.syncIfNeeded(firstLaunch);
        viewModel.registerDevice();

        viewModel.ownerLiveData.observe(this, this::bindUser);
        viewModel.unseenCount.observe(this, this::updatePoints);
        viewModel.unconsumedCount.observe(this, this::updateCoins);
        viewModel.loading.observe(this, this::showLoading);
        viewModel.refreshingFlag.observe(this, this::redirectToLogin);
        viewModel.errorMessage.observe(this, this::showMessage);

        return viewModel;
    }

    /**
     * Puts the descriptor and the first-launch flag into the intent, where initViews and
     * createViewModel read them on the next creation.
     */
    public static void addFirstLaunchExtras(Intent intent, boolean firstLaunch, NavigationDescriptor descriptor) {
        AbstractNavigationToolbarActivity.putDescriptor(intent, descriptor);
        intent.putExtra(FIRST_LAUNCH_KEY, firstLaunch);
    }

    /**
     * Pairs a fragment with a keepAlive flag; its one constructor always sets keepAlive to true.
     */
    public static final class FragmentEntry {
        public final boolean keepAlive;
        public final ScreenFragment fragment;

        public FragmentEntry(ScreenFragment fragment) {
            this.fragment = fragment;
            this.keepAlive = true;
        }
    }
}
