/*
 * Drives a paged, searchable list of entries that can be toggled on and off. search resets paging
 * and loads page 1, replacing the list; load(false) appends the next page. Loaded entries are
 * saved to the repository, those whose ids are in excludedIds are dropped, and publish rebuilds
 * the SelectableItem list from loadedItems and the selected ids. Selection is held both as ids in
 * a TreeSet and as objects in selectedList, found by id in the repository.
 */
package unnamed;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SelectionViewModel extends BaseViewModel {

    private final long[] excludedIds;
    private final AppRepository repository;
    public final LiveDataValue<List<SelectableItem>> items = new LiveDataValue<>();
    public final LiveDataValue<List<ChannelMessage>> selectedItems = new LiveDataValue<>();
    public final LiveDataValue<Boolean> hasSelection = new LiveDataValue<>();
    public final LiveDataValue<Boolean> endReached = new MutableValue<>();
    public final LiveDataValue<Set<Long>> selectedIdsLive = new LiveDataValue<>();
    private final List<ChannelMessage> selectedList = new ArrayList<>();
    private final Set<Long> selectedIds = new TreeSet<>();
    private final List<ChannelMessage> loadedItems = new ArrayList<>();
    private String searchQuery;
    /**
     * 0 means nothing has been loaded yet; load increments the page before each request, so the
     * first request asks for page 1.
     */
    private int page = 0;

    public SelectionViewModel(Application application, long[] excludedIds) {
        super(application);
        this.excludedIds = excludedIds;
        repository = createAppRepository();
        hasSelection.setValue(false);
    }

    /**
     * Linear scan over the whole array for each checked id.
     */
    private static boolean containsId(final long[] array, final long key) {
        for (long i : array) {
            if (i == key) return true;
        }
        return false;
    }

    public final void search(String text) {
        searchQuery = text;
        // Resetting to 0 makes the following load request page 1.
        page = 0;
        endReached.setValue(false);
        load(true);
    }

    private void select(long itemId) {
        selectedIds.add(itemId);
        // The id set and the object list are both changed, so publish keeps them in step.
        selectedList.add(repository.findById(itemId));
        publish();
    }

    private void deselect(long itemId) {
        selectedIds.remove(itemId);
        selectedList.remove(repository.findById(itemId));
        publish();
    }

    public final void toggle(long itemId) {
        // The id set alone decides whether a toggle selects or deselects.
        if (selectedIds.contains(itemId)) deselect(itemId);
        else select(itemId);
    }

    public final void load(boolean wipe) {
        // Earlier subscriptions are disposed, so a slower, older page cannot be applied after this
        // one.
        this.disposables.clear();
        page++;
        addDisposable(getApiService()
                .searchUsers(searchQuery, page)
                .subscribe((response) -> onLoaded(wipe, response), this::setError));
    }

    private void onLoaded(boolean wipe, UsersResponse response) throws Exception {
        List<ChannelMessage> loaded = response.data.getData();
        // The list is wiped even when the page is empty, so a search with no results shows an
        // empty list.
        if (wipe) loadedItems.clear();
        if (loaded.isEmpty()) {
            endReached.setValue(true);
        } else {
            // Every loaded entry is saved, including the excluded ones, before the filter runs.
            repository.saveAll(loaded);
            // The filter works on a copy, so the response's own list is left unchanged.
            loaded = new ArrayList<>(loaded);
            for (int i = 0, size = loaded.size(); i < size; i++) {
                ChannelMessage item = loaded.get(i);
                boolean excluded = containsId(excludedIds, item.getId());
                if (excluded) {
                    // After a removal, i and size go down by one so that the element shifted into
                    // slot i is checked next. With ids 5, 7 and 9 and 7 excluded, i steps back to
                    // 0 and the next pass reads 9 at index 1 with size 2.
                    loaded.remove(i);
                    i--;
                    size--;
                }
            }
            loadedItems.addAll(loaded);
        }
        // publish also runs for an empty page, so a wiped list and endReached reach observers
        // together.
        publish();
    }

    private void publish() {
        List<SelectableItem> selectable = new ArrayList<>();
        for (ChannelMessage item : loadedItems) {
            boolean selected = selectedIds.contains(item.getId());
            selectable.add(new SelectableItem(item, selected));
        }
        items.setValue(selectable);
        // The same set instance is pushed each time, not a copy.
        selectedIdsLive.setValue(selectedIds);
        selectedItems.setValue(selectedList);
        hasSelection.setValue(!selectedIds.isEmpty());
    }

    /**
     * A snapshot of whether the entry was selected when publish ran; it does not follow later
     * toggles.
     */
    public static final class SelectableItem {

        public final ChannelMessage subject;
        public final boolean selected;

        SelectableItem(ChannelMessage subject, boolean selected) {
            this.subject = subject;
            this.selected = selected;
        }
    }
}
