/*
 * Lists users ranked for one scope, passed in the arguments, as numbered text rows in a
 * swipe-to-refresh list. When the view model is first needed, the own user's scope id is read from
 * Realm, and a LevelFeedViewModel is obtained for that scope and id. The leaderboard, refreshing
 * state and error messages are observed, and a refresh is requested. Once the views are ready, the
 * list gets its adapter, and a pull on the list calls the same refresh.
 */
package dk.torvador.app.ui.scoreboard;

import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import dk.torvador.app.R;

import io.realm.Realm;
import unnamed.AppComponent;
import unnamed.BaseFragment;
import unnamed.ChannelMessage;
import unnamed.KeyFactory;
import unnamed.LeaderboardViewModel;
import unnamed.LevelFeedViewModel;
import unnamed.Site;
import unnamed.TextRowAdapter;
import unnamed.UserSiteMap;

/**
 * The ranked users of the own client (TOP_LEVEL) or of the own site (SUB_LEVEL). The stored
 * ranking shows at once and is refreshed from the server when the screen opens.
 */
public class LeaderboardFragment extends BaseFragment<LeaderboardViewModel> {

    /**
     * Argument key under which newInstance stores the scope and createViewModel reads it back.
     */
    private static final String SCOPE_KEY = KeyFactory.createKey("LeaderboardFragment", "SCOPE");

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private final TextRowAdapter adapter = new TextRowAdapter();

    public static LeaderboardFragment newInstance(LeaderboardViewModel.LeaderboardScope scope) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle args = new Bundle();
        args.putSerializable(SCOPE_KEY, scope);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_leaderboard;
    }

    @Override
    public LeaderboardViewModel createViewModel() {
        final LeaderboardViewModel.LeaderboardScope scope =
                (LeaderboardViewModel.LeaderboardScope) requireArguments().getSerializable(SCOPE_KEY);
        final Application application = requireActivity().getApplication();
        // Computed on every call, although the factory uses it only when the provider holds no
        // view model yet.
        final long id = ownScopeId(application, scope);
        // The provider keeps one LevelFeedViewModel per fragment and returns the stored one when
        // it exists. The scope and id it was created with then stay in force.
        LeaderboardViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new LevelFeedViewModel(application, scope, id);
            }
        }).get(LevelFeedViewModel.class);
        viewModel.leaderboard.observe(this, this::showUsers);
        // A null value counts as not refreshing.
        viewModel.refreshing.observe(this, refreshing -> swipeRefreshLayout.setRefreshing(Boolean.TRUE.equals(refreshing)));
        viewModel.errorMessage.observe(this, message -> {
            // Null messages are skipped, so only real errors show a toast.
            if (message != null) showToast(message, Toast.LENGTH_SHORT);
        });
        // Requested on every call, so opening the screen always asks the server even while stored
        // rows are shown.
        viewModel.refresh();
        return viewModel;
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reuses the view model's refresh, whose progress comes back through the
        // refreshing observer.
        swipeRefreshLayout.setOnRefreshListener(viewModel::refresh);
    }

    /**
     * The own user's first site, or its client for TOP_LEVEL; 0 while no site of the user is
     * stored.
     */
    private static long ownScopeId(Application application, LeaderboardViewModel.LeaderboardScope scope) {
        // The own user's id is read from the settings repository stored on the application.
        long ownId = ((AppComponent) application).settingsRepository.getLong("own_id");
        Realm realm = Realm.getDefaultInstance();
        try {
            UserSiteMap userSites = realm.where(UserSiteMap.class).equalTo("userId", ownId).findFirst();
            if (userSites == null || userSites.getSites().isEmpty()) {
                // Returns 0 when no UserSiteMap row exists for the own id or it lists no sites.
                return 0;
            }
            Site site = userSites.getSites().get(0);
            // Only the first stored site is used. For example, a first site with id 7 and group id
            // 3 gives 3 for TOP_LEVEL and 7 for SUB_LEVEL.
            return scope == LeaderboardViewModel.LeaderboardScope.TOP_LEVEL ? site.getGroupId() : site.getId();
        } finally {
            // Closed in finally so the Realm instance is released even if the query throws. Only
            // plain longs leave this method, never managed objects.
            realm.close();
        }
    }

    private void showUsers(List<ChannelMessage> users) {
        List<CharSequence> rows = new ArrayList<>();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                // Ranks come from list order starting at 1, so the first user reads as number 1. A
                // null list yields no rows and empties the adapter.
                rows.add(getString(R.string.leaderboard_row, i + 1, users.get(i).getName()));
            }
        }
        adapter.setRows(rows);
    }
}
