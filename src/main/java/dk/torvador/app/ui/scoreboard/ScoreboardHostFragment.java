/*
 * Hosts three scoreboard pages under a tab bar and swaps the page in a child container when a tab
 * is picked. onViewsReady sets the title, adds the tabs in the order league, team, achievements,
 * and wires selection to showPage, whose positions must match that order. The first page is placed
 * only when the container is empty, so a page the child fragment manager restored after recreation
 * is kept instead of replaced.
 */
package dk.torvador.app.ui.scoreboard;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import butterknife.BindView;

import dk.torvador.app.R;

import unnamed.BaseFragment;
import unnamed.BaseViewModel;
import unnamed.LeagueFragmentFactory;
import unnamed.StatisticsFragmentFactory;
import unnamed.TeamFragmentFactory;

/**
 * The scoreboard: tabs for the league (whole client), the team (own site) and the own
 * achievements, each shown below the tabs.
 */
public class ScoreboardHostFragment extends BaseFragment<BaseViewModel> {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    public static ScoreboardHostFragment newInstance() {
        return new ScoreboardHostFragment();
    }

    /**
     * Opened from a scoreboard notification; its data travels as the arguments.
     */
    public static ScoreboardHostFragment newInstance(Bundle notification) {
        ScoreboardHostFragment fragment = new ScoreboardHostFragment();
        // The notification bundle becomes the fragment's arguments as it is; nothing in this class
        // reads them.
        fragment.setArguments(notification);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_scoreboard_host;
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // Title and actions are set only when a listener is attached; without one the tabs still
        // work.
        if (listener != null) {
            listener.setTitle(R.string.scoreboard_title);
            listener.resetActions();
        }
        tabLayout.addTab(tabLayout.newTab().setText(R.string.league_title));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.team_title));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.achievements_title));
        // Only a new selection swaps pages; reselecting the current tab does nothing, so its page
        // keeps its state.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A page already in the container was restored with the fragment, so the league page is
        // placed only on a first start.
        if (getChildFragmentManager().findFragmentById(R.id.scoreboardContainerFrameLayout) == null) {
            showPage(0);
        }
    }

    private void showPage(int position) {
        Fragment page;
        // Position 1 gives the team page, 2 the statistics page, and any other value, 0 included,
        // the league page.
        switch (position) {
            case 1:
                page = TeamFragmentFactory.create();
                break;
            case 2:
                page = StatisticsFragmentFactory.create();
                break;
            default:
                page = LeagueFragmentFactory.create();
                break;
        }
        // replace drops the previous page, so the container holds one page at a time; commit is
        // scheduled, so the new page appears a little later.
        getChildFragmentManager().beginTransaction().replace(R.id.scoreboardContainerFrameLayout, page).commit();
    }
}
