/*
 * Searches users and either toggles them in a selection or opens their profile, depending on the
 * mode in the arguments. newInstance packs the mode, an optional forward-action title and excluded
 * ids into the arguments. createViewModel builds a SelectionViewModel with the exclusions and
 * starts an empty search the first time. initArguments reads the mode, adds a search toolbar whose
 * queries go to viewModel.search, and sets up the chip strip and the result list. The view model's
 * items become result rows with a selected badge, its selected items become chips, and scrolling
 * near the end asks it for the next page.
 */
package dk.torvador.app.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.chat.SearchToolbarWrapper;
import dk.torvador.app.ui.common.adapters.ShortUserExtendedItem;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterItem;
import unnamed.BaseFragment;
import unnamed.ChannelMessage;
import unnamed.ClickHook;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.ListUtils;
import unnamed.RecyclerViewObserver;
import unnamed.RecyclerViews;
import unnamed.SelectionViewModel;

/**
 * Finds users by name. In SELECT mode a tap picks or drops a user (the picked ones show above the
 * field, and the host reads them from the view model); in INLINE_SEARCH mode a tap opens the
 * user's profile.
 */
public class SearchUsersFragment extends BaseFragment<SelectionViewModel> {

    public enum Mode {
        SELECT,
        INLINE_SEARCH
    }

    private static final String MODE_KEY = KeyFactory.create("SearchUsersFragment", "MODE");
    private static final String FORWARD_TITLE_KEY = KeyFactory.create("SearchUsersFragment", "FORWARD_TITLE");
    private static final String EXCLUDED_IDS_KEY = KeyFactory.create("SearchUsersFragment", "EXCLUDED_IDS");

    @BindView(R.id.searchContainerFrameLayout)
    FrameLayout searchContainerFrameLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Read in initArguments; onUserClick treats any value other than SELECT, null included, like
     * INLINE_SEARCH.
     */
    private Mode mode;
    /**
     * Backs the result list and is replaced whole by showUsers.
     */
    private final ListAdapterState<ShortUserExtendedItem> userItems = new ListAdapterState<>();
    /**
     * Backs the chip strip and is replaced whole by showChips.
     */
    private final ListAdapterState<UserChipItem> chipItems = new ListAdapterState<>();

    public static SearchUsersFragment newInstance(Mode mode) {
        // No forward title and no exclusions, so the forward action stays hidden and no ids are
        // excluded.
        return newInstance(mode, null, null);
    }

    /** forwardTitle names the host's forward action; users with excludedIds are not listed. */
    public static SearchUsersFragment newInstance(Mode mode, Integer forwardTitle, long[] excludedIds) {
        Bundle args = new Bundle();
        args.putSerializable(MODE_KEY, mode);
        // The title key is written only when given, because initArguments uses its presence to
        // decide whether to show the forward action.
        if (forwardTitle != null) args.putInt(FORWARD_TITLE_KEY, forwardTitle);
        // A null array is stored as it is; createViewModel turns it into an empty one.
        args.putLongArray(EXCLUDED_IDS_KEY, excludedIds);
        SearchUsersFragment fragment = new SearchUsersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search_users;
    }

    @Override
    public void initArguments(Bundle savedInstanceState) {
        super.initArguments(savedInstanceState);
        Bundle args = requireArguments();
        mode = (Mode) args.getSerializable(MODE_KEY);

        // The forward action appears only with both a listener and a title; otherwise its
        // visibility is left untouched.
        if (listener != null && args.containsKey(FORWARD_TITLE_KEY)) {
            listener.setForwardTitle(getString(args.getInt(FORWARD_TITLE_KEY)));
            listener.setForwardVisible(true);
        }

        SearchToolbarWrapper searchToolbar = new SearchToolbarWrapper(requireContext(), this::onQueryChanged);
        searchContainerFrameLayout.addView(searchToolbar.rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        searchToolbar.chipsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        // The chip strip shows only in SELECT mode; in INLINE_SEARCH it takes no space.
        searchToolbar.chipsRecyclerView.setVisibility(mode == Mode.SELECT ? View.VISIBLE : View.GONE);
        RecyclerViewObserver<AdapterItem> chipAdapter = RecyclerViewObserver.create(chipItems);
        chipAdapter.addEventHook(new ClickHook() {
            @Override
            public View getTargetView(RecyclerView.ViewHolder viewHolder) {
                // Only chip holders react, and the whole chip is the tap target.
                return viewHolder instanceof UserChipItem.ViewHolder ? viewHolder.itemView : null;
            }

            @Override
            public void onClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
                // toggle receives the chip's identifier, which UserChipItem builds from the user's
                // id.
                viewModel.toggle(item.getIdentifier());
            }
        });
        searchToolbar.chipsRecyclerView.setAdapter(chipAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        ListUtils.applyDefaults(recyclerView);
        RecyclerViewObserver<AdapterItem> adapter = RecyclerViewObserver.create(userItems);
        adapter.addEventHook(new ClickHook() {
            @Override
            public View getTargetView(RecyclerView.ViewHolder viewHolder) {
                // Only a user row's constraint layout takes taps, not the whole row view.
                return viewHolder instanceof ShortUserExtendedItem.ViewHolder ? ((ShortUserExtendedItem.ViewHolder) viewHolder).constraintLayout : null;
            }

            @Override
            public void onClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
                onUserClick(item.getIdentifier());
            }
        });
        recyclerView.setAdapter(adapter);
        // The next page loads when the last rows come into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // nearEnd holds once the last visible position is within three of the end: with 20
                // items, positions 17 to 19 qualify.
                boolean nearEnd = layoutManager.findLastVisibleItemPosition() >= RecyclerViews.itemCount(view) - 3;
                // Only downward scrolls load, and none once endReached is true; a null endReached
                // counts as not reached.
                if (dy > 0 && nearEnd && !Boolean.TRUE.equals(viewModel.endReached.getValue())) viewModel.load(false);
            }
        });
    }

    private void onUserClick(long userId) {
        // SELECT mode toggles the user; any other mode opens the profile activity for that id.
        if (mode == Mode.SELECT) {
            viewModel.toggle(userId);
        } else {
            startActivity(ProfileActivityImpl.createIntent(requireContext(), userId));
        }
    }

    private void onQueryChanged(String query) {
        viewModel.search(query);
    }

    @Override
    public SelectionViewModel createViewModel() {
        super.createViewModel();
        long[] excludedIds = requireArguments().getLongArray(EXCLUDED_IDS_KEY);
        // Null exclusions become an empty array, so the view model always gets an array.
        long[] excluded = excludedIds != null ? excludedIds : new long[0];
        // The factory passes the application and exclusions to the constructor; ViewModelProvider
        // calls it only when this fragment has no SelectionViewModel yet, so a kept model keeps
        // its first exclusions.
        SelectionViewModel selectionViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return modelClass.cast(new SelectionViewModel(requireActivity().getApplication(), excluded));
            }
        }).get(SelectionViewModel.class);
        selectionViewModel.items.observe(this, this::showUsers);
        selectionViewModel.selectedItems.observe(this, this::showChips);
        // The empty-query search runs only while there are no items, so a model kept across
        // recreation is not searched again.
        if (selectionViewModel.items.getValue() == null) selectionViewModel.search("");
        return selectionViewModel;
    }

    private void showUsers(List<SelectionViewModel.SelectableItem> items) {
        List<ShortUserExtendedItem> rows = new ArrayList<>();
        for (SelectionViewModel.SelectableItem selectable : items) {
            ShortUserExtendedItem row = new ShortUserExtendedItem(selectable.subject);
            // The badge text is set on every row but shown only on selected ones.
            row.showBadge = selectable.selected;
            row.badgeText = getString(R.string.search_users_selected);
            rows.add(row);
        }
        ListUtils.setItems(userItems, rows);
        // The placeholder shows when there are no rows and hides otherwise.
        setPlaceholderState(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showChips(List<ChannelMessage> users) {
        List<UserChipItem> chips = new ArrayList<>();
        // One chip per selected user, in the order the view model gives.
        for (ChannelMessage user : users) chips.add(new UserChipItem(user));
        ListUtils.setItems(chipItems, chips);
    }
}
