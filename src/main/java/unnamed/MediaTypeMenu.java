/*
 * Supplies the rows of a MaterialDialog list built from PopupItems. getView draws each row with
 * the inherited row helper, and select forwards a tap to the callback with the dialog, the index
 * and the item at that index.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.torvador.app.R;

/**
 * The rows of a media type menu in a MaterialDialog; a tap goes to the callback with the row's
 * index.
 */
public final class MediaTypeMenu extends IconRows<PopupItem> {

    public interface Callback {
        void onSelected(MaterialDialog dialog, int which, PopupItem item);
    }

    private final Callback callback;

    public MediaTypeMenu(Callback callback) {
        this.callback = callback;
    }

    void select(MaterialDialog dialog, int which) {
        // With a null callback a tap does nothing.
        if (callback != null) callback.onSelected(dialog, which, items.get(which));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupItem item = items.get(position);
        TextView view = row(convertView, parent, item.title, item.icon);
        // A tint of 0 leaves the row's text colour as the row helper set it.
        if (item.tintColor != 0) view.setTextColor(item.tintColor);
        view.setCompoundDrawablePadding(parent.getResources().getDimensionPixelSize(R.dimen.space_small) * 2);
        return view;
    }
}
