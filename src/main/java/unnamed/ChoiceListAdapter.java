package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.torvador.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a choice dialog; a tap on a row goes to the callback with its position.
 */
public final class ChoiceListAdapter extends BaseAdapter implements AlertPopup.Selectable {

    public interface Callback {
        void onChoiceSelected(AlertPopup dialog, int position, ChoiceItem item);
    }

    private final Callback callback;
    private final List<ChoiceItem> items = new ArrayList<>();

    public ChoiceListAdapter(Callback callback) {
        this.callback = callback;
    }

    public void addItem(ChoiceItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void onSelected(AlertPopup dialog, int position) {
        if (callback != null) callback.onChoiceSelected(dialog, position, items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChoiceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice, parent, false));
        ChoiceItem item = items.get(position);
        view.setText(item.content);
        if (item.icon != null) {
            int size = Math.round(24 * parent.getResources().getDisplayMetrics().density);
            item.icon.setBounds(0, 0, size, size);
        }
        view.setCompoundDrawablesRelative(item.icon, null, null, null);
        view.setCompoundDrawablePadding(item.padded ? parent.getResources().getDimensionPixelSize(R.dimen.space_small) * 2 : 0);
        view.setBackgroundColor(item.backgroundColor);
        return view;
    }
}
