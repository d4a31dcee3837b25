package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One section of rows. Changes are reported to the adapter that shows it, at the section's place
 * among the adapter's sections.
 */
public class ListAdapterState<T> implements AdapterSection, SectionAdapter, ItemAdapterBase,
        ListSource, ListSection, SelectableSection, SubAdapter, BaseSubAdapter, ItemProvider {

    private final List<T> items = new ArrayList<>();
    private RecyclerViewObserver<?> adapter;

    @Override
    public void attach(RecyclerViewObserver<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int size() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    public T get(int index) {
        return items.get(index);
    }

    /** The rows themselves, read-only. */
    public List<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    public List<T> getAdapterItems() {
        return getItems();
    }

    @SafeVarargs
    public final void add(T... newItems) {
        addList(Arrays.asList(newItems));
    }

    private void addList(List<? extends T> newItems) {
        int start = items.size();
        items.addAll(newItems);
        if (adapter != null && !newItems.isEmpty()) {
            adapter.notifyItemRangeInserted(toAdapterPosition(start), newItems.size());
        }
    }

    @SafeVarargs
    public final void addAll(T... newItems) {
        add(newItems);
    }

    @SafeVarargs
    public final void addItems(T... newItems) {
        add(newItems);
    }

    /** Replaces all rows. */
    @SafeVarargs
    public final void setItems(T... newItems) {
        setItems(Arrays.asList(newItems));
    }

    public final void setItems(List<? extends T> newItems) {
        clear();
        addList(newItems);
    }

    public void clear() {
        int count = items.size();
        if (count == 0) return;
        int start = toAdapterPosition(0);
        items.clear();
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(start, count);
        }
    }

    /** Index of the row with this identifier, -1 when there is none. */
    public int indexOfId(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (((ListItem) items.get(i)).getIdentifier() == id) {
                return i;
            }
        }
        return -1;
    }

    /** The adapter position of the row at this index of the section. */
    public int toAdapterPosition(int index) {
        return adapter != null ? adapter.offsetOf(this) + index : index;
    }

    public int getGlobalPosition(int index) {
        return toAdapterPosition(index);
    }

    /** Swaps the rows without telling the adapter; {@link AdapterDiff} reports the changes. */
    void replaceSilently(List<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    List<T> snapshot() {
        return new ArrayList<>(items);
    }

    RecyclerViewObserver<?> getAdapter() {
        return adapter;
    }
}
