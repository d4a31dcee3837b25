/*
 * Lists the user's achievements and trophies in one text list, rebuilding it whenever either
 * source changes. createViewModel takes an achievements model and a trophy model from one
 * provider, observes their lists and errors, and starts a refresh and a load. Each list observer
 * stores its list and calls render, which writes a header, one row per achievement marked earned
 * or open, a second header and one row per trophy. Errors from either model show as a short toast.
 */
package dk.torvador.app.ui.scoreboard;

import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import dk.torvador.app.R;

import unnamed.Achievement;
import unnamed.AchievementsViewModel;
import unnamed.BaseFragment;
import unnamed.Level;
import unnamed.TextRowAdapter;
import unnamed.TrophyViewModel;

/**
 * The own user's achievements, earned first, followed by the trophies. Both are refreshed from the
 * server when the screen opens.
 */
public class StatisticsFragment extends BaseFragment<AchievementsViewModel> {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The adapter exists before the views, so render can fill it even when data arrives before
     * onViewsReady attaches it.
     */
    private final TextRowAdapter adapter = new TextRowAdapter();
    /**
     * Both lists start empty, so render works when only one of the two sources has answered.
     */
    private List<Achievement> achievements = new ArrayList<>();
    private List<Level> trophies = new ArrayList<>();

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_statistics;
    }

    @Override
    public AchievementsViewModel createViewModel() {
        // Both models come from this provider, so they are scoped to this fragment and outlive
        // configuration changes.
        ViewModelProvider provider = new ViewModelProvider(this,
                new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()));
        AchievementsViewModel viewModel = provider.get(AchievementsViewModel.class);
        viewModel.achievements.observe(this, this::showAchievements);
        viewModel.errorMessage.observe(this, this::showError);
        // The refresh and the load start on every call here, whether or not the models already
        // hold data.
        viewModel.refresh();
        TrophyViewModel trophyViewModel = provider.get(TrophyViewModel.class);
        trophyViewModel.trophies.observe(this, this::showTrophies);
        trophyViewModel.errorMessage.observe(this, this::showError);
        trophyViewModel.load();
        return viewModel;
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
    }

    private void showAchievements(List<Achievement> achievements) {
        // A null list counts as empty; the other list is kept, so the screen shows whatever each
        // source last sent.
        this.achievements = achievements == null ? new ArrayList<>() : achievements;
        render();
    }

    private void showTrophies(List<Level> trophies) {
        this.trophies = trophies == null ? new ArrayList<>() : trophies;
        render();
    }

    private void render() {
        // Example: two achievements, one earned, and one trophy give five rows: header, earned
        // row, open row, trophies header, trophy name.
        List<CharSequence> rows = new ArrayList<>();
        rows.add(getString(R.string.achievements_title));
        for (Achievement achievement : achievements) {
            // The row strings take the achievement name as their format argument.
            rows.add(getString(achievement.isEarned() ? R.string.achievement_earned_row : R.string.achievement_open_row,
                    achievement.getName()));
        }
        rows.add(getString(R.string.trophies_title));
        for (Level trophy : trophies) {
            rows.add(trophy.getName());
        }
        adapter.setRows(rows);
    }

    private void showError(String message) {
        // A null message shows nothing.
        if (message != null) {
            showToast(message, Toast.LENGTH_SHORT);
        }
    }
}
