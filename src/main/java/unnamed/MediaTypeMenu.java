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
 * The rows of a media type menu in a MaterialDialog; a tap goes to the callback with the row's
 * index.
 */
public final class MediaTypeMenu extends BaseAdapter {

    public interface Callback {
        void onSelected(MaterialDialog dialog, int which, PopupItem item);
    }

    private final Callback callback;
    private final List<PopupItem> items = new ArrayList<>();

    public MediaTypeMenu(Callback callback) {
        this.callback = callback;
    }

    public void addItem(PopupItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    void select(MaterialDialog dialog, int which) {
        if (callback != null) callback.onSelected(dialog, which, items.get(which));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PopupItem getItem(int position) {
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
        PopupItem item = items.get(position);
        view.setText(item.title);
        if (item.tintColor != 0) view.setTextColor(item.tintColor);
        if (item.icon != null) {
            int size = Math.round(24 * parent.getResources().getDisplayMetrics().density);
            item.icon.setBounds(0, 0, size, size);
        }
        view.setCompoundDrawablesRelative(item.icon, null, null, null);
        view.setCompoundDrawablePadding(parent.getResources().getDimensionPixelSize(R.dimen.space_small) * 2);
        return view;
    }
}
