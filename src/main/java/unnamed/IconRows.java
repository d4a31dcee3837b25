/*
 * Base list adapter for dialog rows: subclasses render the items in the package-visible list and
 * use row to fill a recycled or new text view. addItem appends and asks the list to redraw every
 * row.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.torvador.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a dialog's list, each a text with an icon before it.
 */
abstract class IconRows<T> extends BaseAdapter {

    final List<T> items = new ArrayList<>();

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The row view showing text, and icon at 24dp square. */
    static TextView row(View convertView, ViewGroup parent, CharSequence text, Drawable icon) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice, parent, false));
        view.setText(text);
        if (icon != null) {
            // 24dp in pixels; at density 2.0 this is 48, giving bounds 0,0,48,48.
            int size = Math.round(24 * parent.getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
        }
        // The relative setter draws each drawable at its own bounds, hence the setBounds above; a
        // null icon clears any icon left on a recycled view.
        view.setCompoundDrawablesRelative(icon, null, null, null);
        return view;
    }
}
