/*
 * Lists message entries from a ListViewModel as text rows. The model's entries become the
 * adapter's rows, and its hasNew and errorMessage signals stop the refresh spinner. Scrolling down
 * to the last row asks the model for more entries unless it reports none left, and pull to refresh
 * asks it to refresh. A host activity implementing Callback is told to reload when new entries
 * arrive.
 */
package dk.torvador.app.ui.messages;

import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import dk.torvador.app.R;

import unnamed.BaseFragment;
import unnamed.Entry;
import unnamed.ListViewModel;
import unnamed.TextRowAdapter;

/**
 * The messages list, newest first. Pull to refresh; scrolling to the end loads older messages.
 */
public class MessagesFragment extends BaseFragment<ListViewModel> {

    /**
     * Implemented by the host, which reloads its own data when new messages arrive.
     */
    public interface Callback {
        /**
         * Called only when a refresh reports new entries.
         */
        void reloadData();
    }

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * One adapter per fragment instance; showEntries replaces its whole row list.
     */
    private final TextRowAdapter adapter = new TextRowAdapter();

    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_messages;
    }

    @Override
    public ListViewModel createViewModel() {
        // The model is scoped to this fragment and made with the application-backed factory.
        ListViewModel viewModel = new ViewModelProvider(this,
                new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(ListViewModel.class);
        // Observers use the fragment as lifecycle owner. Entries fill the list, while hasNew and
        // errorMessage both stop the spinner.
        viewModel.entries.observe(this, this::showEntries);
        viewModel.hasNew.observe(this, this::onNewEntries);
        viewModel.errorMessage.observe(this, this::showError);
        // A load starts each time this method runs, even if the provider hands back an existing
        // model.
        viewModel.refresh();
        return viewModel;
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The listener may be null, in which case title and actions are left as they are.
        if (listener != null) {
            listener.setTitle(R.string.messages_title);
            listener.resetActions();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Loads more only when scrolling down, the last row is visible and noMoreEntries
                // is not true; a null value counts as more to load. Example: 20 rows, last visible
                // position 19, gives loadMore.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && !Boolean.TRUE.equals(viewModel.noMoreEntries.getValue())) {
                    viewModel.loadMore();
                }
            }
        });
        // Pulling down goes straight to the model's refresh; the spinner stops when hasNew or an
        // error arrives.
        swipeRefreshLayout.setOnRefreshListener(viewModel::refresh);
    }

    private void showEntries(List<Entry> entries) {
        // A null list gives no rows, which clears the adapter.
        List<CharSequence> rows = new ArrayList<>();
        if (entries != null) {
            for (Entry entry : entries) {
                rows.add(entry.getText());
            }
        }
        adapter.setRows(rows);
    }

    /**
     * A refresh has arrived: the spinner stops and the host reloads its counts.
     */
    private void onNewEntries(Boolean hasNew) {
        // The spinner stops whatever hasNew holds, including false and null.
        swipeRefreshLayout.setRefreshing(false);
        // The host reloads only for a true value and only if it implements Callback.
        if (Boolean.TRUE.equals(hasNew) && getActivity() instanceof Callback) {
            ((Callback) getActivity()).reloadData();
        }
    }

    private void showError(String message) {
        // An error also ends the spinner. A null message stops it without showing a toast.
        swipeRefreshLayout.setRefreshing(false);
        if (message != null) {
            showToast(message, Toast.LENGTH_SHORT);
        }
    }
}
