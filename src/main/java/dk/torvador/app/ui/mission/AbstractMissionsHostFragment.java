/*
 * Hosts three mission lists, one per status, in a ViewPager whose tabs sit in the toolbar. The
 * toolbar's forward action opens an affinity picker; its result replaces the stored selection and
 * is pushed to every page through the pager adapter, visible page first. Pages report scroll
 * direction back through ResultCallback, which hides or shows the floating button that starts a
 * new mission.
 */
package dk.torvador.app.ui.mission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import dk.torvador.app.R;
import dk.torvador.app.ui.post.ChooseAffinitiesActivity;
import dk.torvador.app.ui.view.ShareFloatingActionImageView;
import dk.torvador.app.ui.view.wrappers.TabWrapper;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.BaseViewModel;
import unnamed.Event;
import unnamed.MissionFragments;
import unnamed.ProfileViewModel;
import unnamed.ProgressViewModel;
import unnamed.ResultCallback;
import unnamed.ScreenFragment;
import unnamed.TabHolder;
import unnamed.ToolbarContract;
import unnamed.ViewModelProviders;

public abstract class AbstractMissionsHostFragment
        extends BaseFragment
        implements ResultCallback, ToolbarContract.ForwardActionListener {

    /**
     * The declaration order fixes page positions and tab titles: ACTIVE is page 0, FINISHED 1,
     * CLOSED 2.
     */
    public enum MissionTab {

        ACTIVE(R.string.tab_missions_active, R.color.missions_tab_active),
        FINISHED(R.string.tab_missions_finished, R.color.material_red),
        CLOSED(R.string.tab_missions_closed, R.color.material_grey);

        @StringRes
        final int titleResId;

        @ColorRes
        private final int colorResId;

        MissionTab(int title, int colorResId) {
            this.titleResId = title;
            this.colorResId = colorResId;
        }

    }

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.shareFloatingActionImageView)
    ShareFloatingActionImageView shareFloatingActionImageView;

    /**
     * The current affinity selection, passed to the picker when it opens and replaced when it
     * returns.
     */
    private final ArrayList<Long> selectedAffinityIds = new ArrayList<>();

    private MissionsPagerAdapter pagerAdapter;

    final class MissionsPagerAdapter extends FragmentStatePagerAdapter {

        private final Context context;

        MissionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return MissionTab.values().length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(MissionTab.values()[position].titleResId);
        }

        /**
         * Each tab maps to a list fragment for the matching Event.Status.
         */
        @Override
        public ScreenFragment getItem(int position) {
            MissionTab tab = MissionTab.values()[position];

            switch (tab) {
                case ACTIVE: {
                    return MissionFragments.forStatus(Event.Status.ACTIVE);
                }
                case FINISHED: {
                    return MissionFragments.forStatus(Event.Status.FINISHED);
                }
                case CLOSED: {
                    return MissionFragments.forStatus(Event.Status.CLOSED);
                }
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * instantiateItem returns the page's existing fragment if the adapter already holds one
         * and creates it otherwise; the cast requires every page to be an
         * AbstractMissionsFragment.
         */
        final void refreshPage(final List<Long> pickedAffinityIds, int pageNo) {
            AbstractMissionsFragment createdFragment = (AbstractMissionsFragment) this.instantiateItem(viewPager, pageNo);
            createdFragment.updateAffinityIds(pickedAffinityIds);
        }

    }

    @Override
    public BaseViewModel createViewModel() {
        return createHostViewModel();
    }

    @Override
    public final void initArguments(@Nullable Bundle savedInstanceState) {
        super.initArguments(savedInstanceState);

        pagerAdapter = new MissionsPagerAdapter(getChildFragmentManager(), requireContext());
        // With three pages, a limit of 5 keeps every page alive once created.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);

        TabHolder tabHolder = new TabHolder(requireContext(), 1);
        TabLayout tabLayout = tabHolder.tabLayout;

        tabLayout.setupWithViewPager(viewPager);

        Context context = requireContext();

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;

            // Tab index i is paired with the enum constant at i, which matches because the tabs
            // are created from the pager adapter.
            TabWrapper tabWrapper = new TabWrapper(context).setTitleRes(MissionTab.values()[i].titleResId);

            tab.setCustomView(tabWrapper.textView);
        }

        // The toolbar is only set up when a listener is attached.
        if (listener != null) {
            listener.setToolbarView(tabLayout);
            listener.setTitleRes(R.string.my_missions);
            listener.setForwardTitle(getString(R.string.choose_affinities_action));
            listener.setForwardListener(this);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A button hidden by scrolling on one page reappears after switching pages.
                shareFloatingActionImageView.show();
            }

        });

        shareFloatingActionImageView.show();
    }

    public ProfileViewModel createHostViewModel() {
        super.createViewModel();

        return ViewModelProviders.of(this, null).get(ProgressViewModel.class);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9010 matches the request started in onToolbarForwardActionClicked; a null id list leaves
        // the selection unchanged.
        if (requestCode == 9010) {
            List<Long> affinityIds = ChooseAffinitiesActivity.getPickedIds(data);
            if (affinityIds == null) return;

            selectedAffinityIds.clear();
            selectedAffinityIds.addAll(affinityIds);

            int currentPageNo = viewPager.getCurrentItem();

            // Refresh the visible page first, then the others
            pagerAdapter.refreshPage(selectedAffinityIds, currentPageNo);

            for (int i = 0; i < MissionTab.values().length; i++) {
                if (i == currentPageNo) continue;

                pagerAdapter.refreshPage(selectedAffinityIds, i);
            }
        }
    }

    @Override
    public final void onSuccess() {
        // Called by a child list when the user scrolls up.
        shareFloatingActionImageView.show();
    }

    @Override
    public final void onFailure() {
        // Called by a child list when the user scrolls down.
        shareFloatingActionImageView.hide();
    }

    @OnClick(R.id.shareFloatingActionImageView)
    void onNewMissionClicked() {
        startActivity(EditMissionActivity.createIntent(requireContext()));
    }

    @Override
    public void onToolbarForwardActionClicked(@NonNull View view) {
        Context context = requireContext();

        // The current selection goes to the picker, and the result comes back in onActivityResult.
        Intent categoriesIntent = ChooseAffinitiesActivity.createIntent(context, selectedAffinityIds);
        startActivityForResult(categoriesIntent, 9010);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_missions_host;
    }

}
