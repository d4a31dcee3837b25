/*
 * Adapter observer that, on each item insertion or removal, asks the given activity to post a
 * receipt list refresh with the RecyclerView, section holder and list states it was built with. It
 * does for activities what the listener built by BaseFragment.observeListChanges does for
 * fragments, and does not override item changes or moves.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** schedules a receipt list update on the activity whenever the observed adapter changes */
public final class ListUpdateObserver extends RecyclerView.AdapterDataObserver {
    final BaseActivity activity;
    final RecyclerView rv;
    final ReceiptSectionHolder rsh;
    final RecyclerViewObserver observer;
    final ListAdapterState sections;
    final ListAdapterState headerItems;
    final ListAdapterState items;

    public ListUpdateObserver(
        final BaseActivity activity,
        final RecyclerView rv, final ReceiptSectionHolder rsh, final RecyclerViewObserver observer,
        final ListAdapterState sections, final ListAdapterState headerItems,
        final ListAdapterState items
    ) {
        super();
        this.activity=activity; this.rv=rv; this.rsh=rsh; this.observer=observer;
        this.sections=sections; this.headerItems=headerItems; this.items=items;
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        // scheduleListUpdate does nothing when rv is null, and otherwise posts the refresh.
        activity.scheduleListUpdate(rv, rsh, observer, sections, headerItems, items);
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        activity.scheduleListUpdate(rv, rsh, observer, sections, headerItems, items);
    }
}
