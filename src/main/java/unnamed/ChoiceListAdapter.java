/*
 * Renders each ChoiceItem as an icon-and-text row and sends a row tap to the callback with the
 * dialog, the position and the item at that position.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.torvador.app.R;

/**
 * The rows of a choice dialog; a tap on a row goes to the callback with its position.
 */
public final class ChoiceListAdapter extends IconRows<ChoiceItem> implements AlertPopup.Selectable {

    public interface Callback {
        void onChoiceSelected(AlertPopup dialog, int position, ChoiceItem item);
    }

    private final Callback callback;

    public ChoiceListAdapter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSelected(AlertPopup dialog, int position) {
        // With a null callback a tap does nothing; position must be a valid index into items.
        if (callback != null) callback.onChoiceSelected(dialog, position, items.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceItem item = items.get(position);
        TextView view = row(convertView, parent, item.content, item.icon);
        // Padded rows get twice the small spacing between icon and text; other rows get none.
        view.setCompoundDrawablePadding(item.padded ? parent.getResources().getDimensionPixelSize(R.dimen.space_small) * 2 : 0);
        view.setBackgroundColor(item.backgroundColor);
        return view;
    }
}
