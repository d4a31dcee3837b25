/*
 * Joins several sections of rows into one RecyclerView adapter. Adapter positions run through the
 * sections in list order, and each lookup walks them to find the section and the position inside
 * it. Each row supplies its view type, layout and holder; the adapter binds rows into
 * BaseViewHolder holders and unbinds them on recycle. Row click listeners and event hooks are
 * wired when a holder is created, so they must be set before the list makes its holders.
 * Selection, once turned on, is kept by position and can be saved to and restored from a bundle.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One RecyclerView adapter over several sections of rows, shown one after another in the given
 * order. Rows make their own holders; clicks go to the event hooks and the row click listeners.
 * The second argument of the factories (other adapter extensions) is always null in this app.
 */
public class RecyclerViewObserver<I> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Bundle key for the saved selected positions.
     */
    private static final String KEY_SELECTIONS = "RecyclerViewObserver.selections";

    /** Row click listeners; the first two are asked first, and a true answer ends the click. */
    public OnItemClickListener<I> preClickListener;
    /**
     * onRowClick asks the listeners in this order: preClickListener, enabledPredicate,
     * onClickListener, onItemClickListener, clickListener, selectablePredicate.
     */
    public OnItemClickListener<I> enabledPredicate;
    public OnItemClickListener<I> onClickListener;
    public OnItemClickListener<I> onItemClickListener;
    public OnItemClickListener<I> clickListener;
    public OnItemClickListener<I> selectablePredicate;

    private final List<ItemOwner> sections;
    private final List<EventHook> hooks = new ArrayList<>();
    /**
     * The last row seen of each view type, which serves as the prototype for building holders of
     * that type.
     */
    private final SparseArray<AdapterItem> typeItems = new SparseArray<>();
    private SelectionExtension selection;

    RecyclerViewObserver(Collection<? extends ItemOwner> sections) {
        // The sections are copied, so later changes to the caller's collection do not reach this
        // adapter.
        this.sections = new ArrayList<>(sections);
        // Called from the constructor, so every section is attached as soon as the adapter exists.
        registerObservers();
    }

    public static <I> RecyclerViewObserver<I> create(Collection<? extends ItemOwner> sections, Object extensions) {
        // The extensions argument is never used; every factory returns a SectionedAdapter.
        return new SectionedAdapter<>(sections);
    }

    public static <I> RecyclerViewObserver<I> create(ItemOwner section) {
        return new SectionedAdapter<>(Collections.singletonList(section));
    }

    public static <I> RecyclerViewObserver<I> with(Collection<? extends ItemOwner> sections, Object extensions) {
        return new SectionedAdapter<>(sections);
    }

    public static <I> RecyclerViewObserver<I> withAdapter(ItemOwner section) {
        return create(section);
    }

    public static <I> RecyclerViewObserver<I> withAdapters(Collection<? extends ItemOwner> sections, Object extensions) {
        return new SectionedAdapter<>(sections);
    }

    public static <I> RecyclerViewObserver<I> of(Collection<? extends ItemOwner> sections, Object extensions) {
        return new SectionedAdapter<>(sections);
    }

    /** Ties every section to this adapter, so their changes are shown. */
    public void registerObservers() {
        for (ItemOwner section : sections) {
            section.attach(this);
        }
    }

    // ---- sections and positions

    /** The adapter position of the first row of this section. */
    public int offsetOf(ItemOwner section) {
        // Adds up the row counts of the sections before it. A section that is not in the list gets
        // the total count.
        int offset = 0;
        for (ItemOwner s : sections) {
            if (s == section) return offset;
            offset += s.getItemCount();
        }
        return offset;
    }

    ItemOwner sectionAt(int position) {
        // Subtracts each section's count until the position falls inside one. Example: with counts
        // 2 and 3, position 3 is not below 2, so 1 is left, which is below 3, giving the second
        // section. Empty sections are passed over.
        for (ItemOwner s : sections) {
            int count = s.getItemCount();
            if (position < count) return s;
            position -= count;
        }
        // Positions at or past the total row count throw.
        throw new IndexOutOfBoundsException("no row at this position");
    }

    int sectionIndexAt(int position) {
        return sections.indexOf(sectionAt(position));
    }

    public AdapterItem getAdapterItem(int position) {
        ItemOwner section = sectionAt(position);
        // The position inside the section is the adapter position minus the section's first
        // position.
        return (AdapterItem) section.getItem(position - offsetOf(section));
    }

    /** The adapter position of the row with this identifier, -1 when there is none. */
    public int getPosition(long identifier) {
        // A linear scan, and each step calls getAdapterItem, which walks the sections again.
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (getAdapterItem(i).getIdentifier() == identifier) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ItemOwner s : sections) {
            count += s.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = getAdapterItem(position);
        // Recording the item here lets onCreateViewHolder find a prototype, because RecyclerView
        // asks for a position's type before it creates a holder of that type.
        typeItems.put(item.getType(), item);
        return item.getType();
    }

    // ---- holders

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AdapterItem prototype = typeItems.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(prototype.getLayoutRes(), parent, false);
        // The row builds its own holder, and clicks are wired once per holder, not on each bind.
        RecyclerView.ViewHolder holder = prototype.getViewHolder(view);
        attachClicks(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Holders that are not BaseViewHolder are left unbound.
        if (holder instanceof BaseViewHolder) {
            AdapterItem item = getAdapterItem(position);
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            // The item is kept so onViewRecycled can unbind the same item without looking up a
            // position that may have changed.
            baseHolder.boundItem = item;
            baseHolder.bindView(item, payloads);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            if (baseHolder.boundItem != null) {
                // boundItem is cleared so a holder is unbound at most once per bind.
                baseHolder.unbindView(baseHolder.boundItem);
                baseHolder.boundItem = null;
            }
        }
    }

    private void attachClicks(final RecyclerView.ViewHolder holder) {
        // The row click is wired only when some listener is set at creation time; holders made
        // before that never get one.
        if (preClickListener != null || enabledPredicate != null || onClickListener != null
                || onItemClickListener != null || clickListener != null || selectablePredicate != null) {
            holder.itemView.setOnClickListener(v -> onRowClick(v, holder));
        }
        // Hooks are grouped by target view, so each view gets one listener that runs its hooks in
        // the order they were added. The LinkedHashMap keeps the views in first-seen order.
        Map<View, List<EventHook>> byView = new LinkedHashMap<>();
        for (EventHook hook : hooks) {
            List<View> views = hook.targetViews(holder);
            if (views == null) continue;
            for (View view : views) {
                List<EventHook> list = byView.get(view);
                if (list == null) {
                    list = new ArrayList<>();
                    byView.put(view, list);
                }
                list.add(hook);
            }
        }
        for (Map.Entry<View, List<EventHook>> entry : byView.entrySet()) {
            final List<EventHook> viewHooks = entry.getValue();
            entry.getKey().setOnClickListener(v -> {
                // The position is read at click time because rows may have moved since the holder
                // was made. NO_POSITION means the row is being removed or is not laid out yet.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                AdapterItem item = getAdapterItem(position);
                for (EventHook hook : viewHooks) {
                    // The first hook that returns true ends the click.
                    if (hook.onTargetClick(v, position, this, item)) return;
                }
            });
            entry.getKey().setOnLongClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return false;
                AdapterItem item = getAdapterItem(position);
                for (EventHook hook : viewHooks) {
                    if (hook.onTargetLongClick(v, position, this, item)) return true;
                }
                // Returning false reports the long click as unhandled when no hook took it.
                return false;
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void onRowClick(View view, RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        // Row clicks require every section to be a ListAdapterState.
        ListAdapterState section = (ListAdapterState) sectionAt(position);
        I item = (I) getAdapterItem(position);
        for (OnItemClickListener<I> listener : java.util.Arrays.asList(preClickListener, enabledPredicate,
                onClickListener, onItemClickListener, clickListener, selectablePredicate)) {
            // Null listeners are skipped, and the first listener that returns true ends the click.
            if (listener != null && listener.onClick(view, section, item, position)) return;
        }
    }

    // ---- hooks

    public RecyclerViewObserver<I> withEventHook(EventHook hook) {
        // A hook added after holders exist is not wired to those holders.
        hooks.add(hook);
        return this;
    }

    public RecyclerViewObserver<I> addEventHook(EventHook hook) {
        return withEventHook(hook);
    }

    public RecyclerViewObserver<I> addClickListener(EventHook hook) {
        return withEventHook(hook);
    }

    public RecyclerViewObserver<I> addItemHandler(EventHook hook) {
        return withEventHook(hook);
    }

    public void setItemListener(EventHook hook) {
        withEventHook(hook);
    }

    public void setItemClickListener(EventHook hook) {
        withEventHook(hook);
    }

    // ---- observers and notifications

    public void registerObserver(RecyclerView.AdapterDataObserver observer) {
        registerAdapterDataObserver(observer);
    }

    public void registerDataObserver(RecyclerView.AdapterDataObserver observer) {
        registerAdapterDataObserver(observer);
    }

    public void notifyItemChanged(int position, int count, Object payload) {
        // This and the next four methods only pass their arguments on to RecyclerView's notify
        // methods under other names.
        notifyItemRangeChanged(position, count, payload);
    }

    public void notifyItemsChanged(int position, int count, Object payload) {
        notifyItemRangeChanged(position, count, payload);
    }

    public void notifyRangeChanged(int position, int count, Object payload) {
        notifyItemRangeChanged(position, count, payload);
    }

    public void notifyChanged(int position) {
        notifyItemChanged(position);
    }

    public void notifyAdapterItemChanged(int position) {
        notifyItemChanged(position);
    }

    /** Rebinds every row. */
    public void refresh() {
        notifyDataSetChanged();
    }

    // ---- selection

    public void enableSelection() {
        // Calling again keeps the existing selection.
        if (selection == null) {
            selection = new SelectionExtension(this);
        }
    }

    public void enableSections() {
        enableSelection();
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtension(Class<T> type) {
        // Returns null before selection is turned on, and for any type that the selection is not
        // an instance of.
        return type.isInstance(selection) ? (T) selection : null;
    }

    /** Puts the selected positions into the bundle and returns it. */
    public Bundle saveState(Bundle bundle) {
        if (bundle != null && selection != null) {
            // The positions are copied into an ArrayList because Bundle stores Integer lists only
            // as ArrayList.
            bundle.putIntegerArrayList(KEY_SELECTIONS, new ArrayList<>(selection.getSelections()));
        }
        return bundle;
    }

    public void restoreState(Bundle bundle) {
        // Nothing is restored before enableSelection has been called.
        if (bundle == null || selection == null) return;
        ArrayList<Integer> positions = bundle.getIntegerArrayList(KEY_SELECTIONS);
        if (positions == null) return;
        for (int position : positions) {
            // Saved positions at or past the current row count are dropped. Selection follows
            // positions, not rows, so in a reordered list whatever row now sits there is selected.
            if (position < getItemCount()) selection.select(position);
        }
    }
}
