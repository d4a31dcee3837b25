/*
 * Keeps the selected adapter positions in insertion order and keeps row state and redraws in step
 * with them. Select records a position and marks its row. Deselect unmarks every recorded row
 * before it clears the set.
 */
package unnamed;

import dk.torvador.app.ui.common.adapters.RadioItem;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Selected rows of an adapter, by adapter position. Selecting a {@link RadioItem} also marks the
 * row itself.
 */
public class SelectionExtension {

    private final RecyclerViewObserver<?> adapter;
    private final Set<Integer> selections = new LinkedHashSet<>();

    SelectionExtension(RecyclerViewObserver<?> adapter) {
        this.adapter = adapter;
    }

    public Set<Integer> getSelections() {
        // Returns a copy, so changing it leaves the stored selections as they are.
        return new LinkedHashSet<>(selections);
    }

    public void select(int position) {
        selections.add(position);
        mark(position, true);
    }

    /** Clears every selection. */
    public void deselect() {
        for (int position : getSelections()) {
            mark(position, false);
        }
        selections.clear();
    }

    private void mark(int position, boolean selected) {
        // Positions past the end, such as 5 in a 5-row adapter, are skipped with no redraw, but
        // they stay in the set.
        if (position >= adapter.getItemCount()) return;
        AdapterItem item = adapter.getAdapterItem(position);
        if (item instanceof RadioItem) {
            ((RadioItem) item).withSelected(selected);
        }
        adapter.notifyItemChanged(position);
    }
}
