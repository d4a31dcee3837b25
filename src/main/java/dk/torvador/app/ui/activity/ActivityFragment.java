package dk.torvador.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import dk.torvador.app.R;
import dk.torvador.app.ui.activity.common.ActivityPanelWrapper;

import unnamed.BaseFragment;
import unnamed.Counters;
import unnamed.InboxItem;
import unnamed.InboxViewModel;
import unnamed.KeyFactory;
import unnamed.TextRowAdapter;

/**
 * The own user's activity: the counters panel above the activity inbox, newest first.
 */
public class ActivityFragment extends BaseFragment<InboxViewModel> {

    private static final String REFRESH_ON_OPEN_KEY = KeyFactory.createKey("ActivityFragment", "REFRESH_ON_OPEN");

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.activityPanelLayout)
    View activityPanelLayout;

    private final TextRowAdapter adapter = new TextRowAdapter();
    private ActivityPanelWrapper panelWrapper;

    /**
     * With refreshOnOpen the inbox is fetched from the server as soon as the screen opens;
     * otherwise the stored inbox shows until the user pulls to refresh.
     */
    public static ActivityFragment newInstance(boolean refreshOnOpen) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        args.putBoolean(REFRESH_ON_OPEN_KEY, refreshOnOpen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_activity;
    }

    @Override
    public InboxViewModel createViewModel() {
        InboxViewModel viewModel = new ViewModelProvider(this,
                new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(InboxViewModel.class);
        viewModel.items.observe(this, this::showItems);
        viewModel.counters.observe(this, this::showCounters);
        viewModel.refreshing.observe(this, refreshing -> swipeRefreshLayout.setRefreshing(Boolean.TRUE.equals(refreshing)));
        viewModel.errorMessage.observe(this, message -> {
            if (message != null) showToast(message, 0);
        });
        if (getArguments() != null && getArguments().getBoolean(REFRESH_ON_OPEN_KEY)) {
            viewModel.refresh();
        }
        return viewModel;
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        if (listener != null) {
            listener.setTitle(R.string.home_title);
            listener.resetActions();
        }
        panelWrapper = new ActivityPanelWrapper(activityPanelLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && !Boolean.TRUE.equals(viewModel.noMoreItems.getValue())) {
                    viewModel.loadMore();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(viewModel::refresh);
    }

    private void showItems(List<InboxItem> items) {
        List<CharSequence> rows = new ArrayList<>();
        if (items != null) {
            for (InboxItem item : items) {
                rows.add(item.getText());
            }
        }
        adapter.setRows(rows);
    }

    private void showCounters(Counters counters) {
        if (counters == null || panelWrapper == null) {
            return;
        }
        panelWrapper.setIssueCount(counters.getIssues());
        panelWrapper.setCommentCount(counters.getComments());
        panelWrapper.setLikeCount(counters.getLikes());
    }
}
