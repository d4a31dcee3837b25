/*
 * Shows a pull-to-refresh list of posts, with the source picked by the subclass's user id and
 * mission id. initArguments runs first: it builds the adapter state and the adapter, and sends row
 * clicks to onPostClicked. createViewModel then makes the view model through its factory, ties the
 * rows, the spinner and the error toast to it, and starts the first load. A swipe starts another
 * load on the same view model.
 */
package unnamed;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import dk.torvador.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh list of posts, of one user or of one mission (see the subclasses).
 */
public abstract class PostListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    public ListAdapterState<ListItem> itemAdapter;

    protected RecyclerViewObserver<ListItem> adapter;

    protected abstract long getUserId();

    /**
     * 0 for the posts of a user.
     */
    protected abstract long getMissionId();

    protected abstract boolean isSelectable();

    protected abstract void onPostClicked(PostListItem item, int position);

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_post_list;
    }

    @Override
    public void initArguments(@Nullable Bundle savedInstanceState) {
        super.initArguments(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        itemAdapter = new ListAdapterState<>();
        adapter = RecyclerViewObserver.create(itemAdapter);
        // The listener is set before the adapter is given to the list, because the adapter wires a
        // row click only when some listener exists at the moment it creates a holder.
        adapter.onClickListener = (view, section, item, position) -> {
            onPostClicked((PostListItem) item, position);
            // Returning true ends the click, so the adapter's later listeners are not asked.
            return true;
        };
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public BaseViewModel createViewModel() {
        PostListViewModel viewModel = ViewModelProviders.of(this, new PostListViewModelFactory(
                requireActivity().getApplication(), getUserId(), getMissionId())).get(PostListViewModel.class);
        viewModel.posts.observe(this, this::showPosts);
        // Boolean.TRUE.equals turns a null loading value into a stopped spinner.
        viewModel.loading.observe(this, loading -> swipeRefreshLayout.setRefreshing(Boolean.TRUE.equals(loading)));
        viewModel.errorMessage.observe(this, this::showMessage);
        // The observers are registered before load, so the first result or error reaches this
        // screen.
        viewModel.load();
        return viewModel;
    }

    @Override
    public void onRefresh() {
        ((PostListViewModel) viewModel).load();
    }

    /**
     * Rows keep their selection across reloads.
     */
    private void showPosts(List<Post> posts) {
        // A null list leaves the shown rows as they are.
        if (posts == null) return;
        List<Long> selectedIds = new ArrayList<>();
        // Every row is taken to be a PostListItem, and checked ids are read before the rows are
        // replaced. Example: rows 5 and 9 are checked and the new posts are 9 and 12, so only the
        // new row 9 starts checked.
        for (ListItem item : itemAdapter.getItems()) {
            if (((PostListItem) item).selected) selectedIds.add(item.getIdentifier());
        }
        List<ListItem> items = new ArrayList<>();
        for (Post post : posts) {
            PostListItem item = new PostListItem(post, isSelectable());
            item.selected = selectedIds.contains(post.getId());
            items.add(item);
        }
        AdapterDiff.set(itemAdapter, items);
    }

    private void showMessage(String message) {
        if (message == null) return;
        showToast(message, Toast.LENGTH_LONG);
    }
}
