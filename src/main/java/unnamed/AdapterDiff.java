/*
 * Replaces the rows of one section of a shared RecyclerView adapter, then turns a DiffUtil diff
 * into range notifications at the section's place in that adapter. The diff runs on the calling
 * thread before the rows are swapped, so it reads the old rows while they are still in place. The
 * swap itself notifies nothing, and the dispatch that follows reports the change.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.List;

/**
 * Replaces the rows of a section and reports only what changed: rows are matched by identifier
 * and type, and compared with equals.
 */
public final class AdapterDiff {

    private AdapterDiff() {
    }

    public static <T> void set(ListAdapterState<T> section, List<? extends T> items) {
        final List<T> old = section.snapshot();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return items.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // Rows of both lists must implement ListItem, or this cast throws
                // ClassCastException while diffing, before any row has been replaced.
                ListItem a = (ListItem) old.get(oldPosition);
                ListItem b = (ListItem) items.get(newPosition);
                return a.getIdentifier() == b.getIdentifier() && a.getType() == b.getType();
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return old.get(oldPosition).equals(items.get(newPosition));
            }
        });
        section.replaceSilently(items);
        final RecyclerViewObserver<?> adapter = section.getAdapter();
        // With no adapter attached the rows are still replaced; only the notifications are
        // skipped.
        if (adapter == null) return;
        // Diff positions count within the section, and the offset shifts them to adapter
        // positions: with offset 3, an insert of 2 rows at 0 becomes notifyItemRangeInserted(3,
        // 2).
        final int offset = adapter.offsetOf(section);
        result.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(offset + position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(offset + position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(offset + fromPosition, offset + toPosition);
            }

            @Override
            public void onChanged(int position, int count, @Nullable Object payload) {
                adapter.notifyItemRangeChanged(offset + position, count, payload);
            }
        });
    }

    public static <T> void update(ListAdapterState<T> section, List<? extends T> items) {
        set(section, items);
    }
}
