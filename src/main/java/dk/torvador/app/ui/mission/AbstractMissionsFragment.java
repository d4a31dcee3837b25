/*
 * Shows a paged, pull-to-refresh list of missions, optionally filtered by the status passed in the
 * arguments. Four list sources are joined in one adapter in the fixed order header, missions,
 * footer, progress row. The view model's items replace the mission rows, its refreshing flag
 * drives the swipe spinner, its endReached flag stops paging, and scrolling near the end adds a
 * progress row and asks for the next page. The parent fragment or activity, if it implements
 * ResultCallback, is told the scroll direction, and a host can push a new set of affinity ids
 * through updateAffinityIds.
 */
package dk.torvador.app.ui.mission;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;
import dk.torvador.app.ui.mission.adapter.AbstractMissionItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.BaseViewModel;
import unnamed.ColorCompat;
import unnamed.Event;
import unnamed.EventViewState;
import unnamed.ItemClickListener;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.ListSource;
import unnamed.ListUtils;
import unnamed.FeedViewModel;
import unnamed.ItemListViewModel;
import unnamed.MissionRow;
import unnamed.MissionsViewModelFactory;
import unnamed.EndlessScrollListener;
import unnamed.ProgressItem;
import unnamed.ProgressItemFactory;
import unnamed.ReceiptItem;
import unnamed.ReceiptSectionHolder;
import unnamed.RecyclerItem;
import unnamed.RecyclerViewSetup;
import unnamed.RecyclerViewObserver;
import unnamed.ResultCallback;
import unnamed.ViewModelProviders;

public abstract class AbstractMissionsFragment
        extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for a serializable Event.Status; without it statusFilter stays null and is
     * passed to the factory as null.
     */
    public static final String statusArgKey = KeyFactory.key("AbstractMissionsFragment", "STATUS");

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set in onAttach from the parent fragment or activity; stays null when neither implements
     * ResultCallback, in which case scroll events are not reported.
     */
    private ResultCallback hostCallback;

    private EndlessScrollListener paginationScrollListener;

    @Nullable
    private Event.Status statusFilter;

    private ListAdapterState<MissionRow> missionItemsAdapter;
    private ListAdapterState<ReceiptHeaderItem> headerAdapter;
    private ListAdapterState<ReceiptItem> footerAdapter;
    /**
     * Holds at most one ProgressItem: loadMore clears it before adding, and it is cleared again
     * when no more pages exist.
     */
    private ListAdapterState<ProgressItem> progressAdapter;

    private RecyclerViewObserver<MissionRow> concatAdapter;

    private ReceiptSectionHolder sectionDecoration;

    @Override
    public final void initImagePicker(@Nullable Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);

        Bundle args = getArguments();

        this.statusFilter = args == null ? null : (Event.Status) args.getSerializable(statusArgKey);
    }

    @Override
    public final void initArguments(@Nullable Bundle savedInstanceState) {
        super.initArguments(savedInstanceState);

        swipeRefreshLayout.setColorSchemeColors(ColorCompat.getColor(requireContext(), R.color.primary),
                ColorCompat.getColor(requireContext(), R.color.accent));
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewSetup.configure(recyclerView);

        missionItemsAdapter = new ListAdapterState<>();
        headerAdapter = new ListAdapterState<>();
        footerAdapter = new ListAdapterState<>();
        progressAdapter = new ListAdapterState<>();

        // The order of sources fixes adapter positions: header, missions, footer, then progress.
        // sectionIdAt relies on this order.
        concatAdapter = RecyclerViewObserver.create(new ArrayList<ListSource>() {{
            add(headerAdapter);
            add(missionItemsAdapter);
            add(footerAdapter);
            add(progressAdapter);
        }}, null);

        sectionDecoration = ReceiptSectionHolder.create(requireContext())
                .builder()
                .setStickyIdProvider(this::sectionIdAt)
                .build();

        recyclerView.setAdapter(concatAdapter);
        // Paging is driven by this listener; its loading flag is reset in onMissionsLoaded and its
        // finished flag is set by onEndReachedChanged.
        paginationScrollListener = new EndlessScrollListener(progressAdapter) {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // While the list can scroll, scrolling down reports onFailure and scrolling up
                // reports onSuccess; a zero dy reports nothing.
                if (recyclerView.canScrollVertically(0)) {
                    if (hostCallback == null) return;

                    if (dy > 0) {
                        hostCallback.onFailure();
                    } else if (dy < 0) {
                        hostCallback.onSuccess();
                    }
                }
            }

            @Override
            public void onLoadMore() {
                if (recyclerView == null) return;

                // The adapter change is deferred with post rather than made inside the scroll
                // callback that triggers it.
                recyclerView.post(this::loadMore);
            }

            private void loadMore() {
                // Show a single progress row at the end of the list while the next page loads
                progressAdapter.clear();
                progressAdapter.addAll(new ProgressItem[]{(ProgressItem) new ProgressItemFactory().create()});

                if (recyclerView != null) {
                    // Posted so the check runs after the new progress row is part of the adapter
                    // count.
                    recyclerView.post(AbstractMissionsFragment.this::scrollToLastIfAtEnd);
                }

                ((FeedViewModel) AbstractMissionsFragment.this.viewModel).loadMore(true);
            }

        };
        recyclerView.addOnScrollListener(paginationScrollListener);

        scheduleListUpdate(recyclerView, sectionDecoration, concatAdapter, missionItemsAdapter, headerAdapter, footerAdapter);
        observeListChanges(recyclerView, sectionDecoration, concatAdapter, missionItemsAdapter, headerAdapter, footerAdapter);

        // Each click is cast to MissionRow and opens the details screen for that mission id.
        concatAdapter.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(@NonNull View view,
                                    int position,
                                    @NonNull RecyclerViewObserver observer,
                                    @NonNull RecyclerItem recyclerItem) {

                MissionRow item = (MissionRow) recyclerItem;

                startActivity(MissionDetailsActivityImpl.createIntent(view.getContext(), item.getMissionId()));
            }

            @Nullable
            @Override
            public View findClickView(RecyclerView.ViewHolder holder) {
                // Only mission item holders expose a click view; for any other holder null is
                // returned.
                if (holder instanceof AbstractMissionItemViewHolder) {
                    return ((AbstractMissionItemViewHolder) holder).constraintLayout;
                }

                return null;
            }

        });
    }

    // Rows that belong to the mission list share one section id
    private long sectionIdAt(int viewType, int position) {
        int headerSize = headerAdapter.size();
        int dataSize = missionItemsAdapter.size();

        // The footer and progress rows follow the missions. Example: with header 1, missions 10,
        // footer 0 and progress 1, positions 1 to 10 satisfy 1 <= p < 11 and get id 3. Everything
        // else gets 0.
        boolean isDataItem = position >= headerSize && position < headerSize + dataSize;

        if (isDataItem) {
            return 3L;
        }

        return 0L;
    }

    private void observeRefreshing(Boolean refreshing) {
        if (refreshing == null) return;
        if (swipeRefreshLayout == null) return;

        // Posted so the spinner state is changed on the view's message queue; setRefreshingState
        // checks the view again because it may be gone when the post runs.
        swipeRefreshLayout.post(() -> setRefreshingState(refreshing));
    }

    @UiThread
    private void setRefreshingState(Boolean loading) {
        if (swipeRefreshLayout == null) return;

        swipeRefreshLayout.setRefreshing(loading);
    }

    private void onEndReachedChanged(Boolean noMorePages) {
        if (noMorePages == null) return;

        // When no more pages exist, the listener stops triggering loads and the progress row is
        // removed; otherwise paging is re-enabled but no row is added.
        if (noMorePages) {
            paginationScrollListener.finished = true;
            progressAdapter.clear();
        } else {
            paginationScrollListener.finished = false;
        }
    }

    private void onMessage(String message) {
        if (message == null) return;

        showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A parent fragment is preferred over the activity when both implement ResultCallback.
        if (getParentFragment() instanceof ResultCallback) {
            hostCallback = (ResultCallback) getParentFragment();
        } else if (getActivity() instanceof ResultCallback) {
            hostCallback = (ResultCallback) getActivity();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        ((FeedViewModel) viewModel).loadCachedItems();
    }

    private void scrollToTop() {
        if (recyclerView == null) return;

        recyclerView.scrollToPosition(0);
    }

    /**
     * Scrolls only when the last visible row is the last adapter position. Example: 12 rows and
     * last visible position 11 scroll smoothly to 11, bringing the new progress row into view;
     * last visible 8 leaves the list where it is.
     */
    private void scrollToLastIfAtEnd() {
        if (recyclerView == null) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        boolean atEnd = (layoutManager != null ? layoutManager.findLastVisibleItemPosition() : 0) ==
                concatAdapter.getItemCount() - 1;

        if (atEnd) {
            recyclerView.smoothScrollToPosition(concatAdapter.getItemCount() - 1);
        }
    }

    @Override
    public final void onRefresh() {
        ((FeedViewModel) viewModel).refresh(false);
    }

    /**
     * Called by the host pager for each page. Clearing, adding and refreshing all happen while
     * holding viewModel.lock, so code that synchronizes on the same lock never sees a half-filled
     * id list.
     */
    public final void updateAffinityIds(List<Long> affinities) {
        FeedViewModel viewModel = (FeedViewModel) this.viewModel;

        synchronized (viewModel.lock) {
            viewModel.pendingIds.clear();
            viewModel.pendingIds.addAll(affinities);
            viewModel.refresh(true);
        }
    }

    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();

        MissionsViewModelFactory factory = new MissionsViewModelFactory(requireActivity().getApplication(), statusFilter);
        FeedViewModel viewModel = ViewModelProviders.of(this, factory).get(ItemListViewModel.class);

        viewModel.refresh(true);

        viewModel.items.observe(this, this::onMissionsLoaded);
        viewModel.refreshing.observe(this, this::observeRefreshing);
        viewModel.endReached.observe(this, this::onEndReachedChanged);
        viewModel.errorMessage.observe(this, this::onMessage);

        return viewModel;
    }

    private void onMissionsLoaded(List<EventViewState> missions) {
        if (missions == null) return;

        // The first visible position is read before the rows are replaced, so it reflects what the
        // user saw.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int firstVisibleItem = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : 0;

        List<MissionRow> finalList = toMissionItems(missions);
        ListUtils.replaceItems(missionItemsAdapter, finalList);

        updateReceiptSections(recyclerView, sectionDecoration, concatAdapter, missionItemsAdapter, headerAdapter, footerAdapter);

        // Jumps to the top only when the list was at its first row or showed nothing, where the
        // position is -1; otherwise the user's scroll position is kept.
        if (firstVisibleItem <= 0) {
            if (recyclerView != null) {
                recyclerView.post(AbstractMissionsFragment.this::scrollToTop);
            }
        }

        // Cleared only after the rows are in place, so the next scroll to the end can trigger
        // another load.
        paginationScrollListener.loading = false;
    }

    @NonNull
    protected abstract List<MissionRow> toMissionItems(@NonNull List<EventViewState> entries);

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_missions;
    }

}
