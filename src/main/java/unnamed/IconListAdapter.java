/*
 * Shows choice rows in a RecyclerView and reports taps to the callback. add appends a row at the
 * end and tells the view about that one insert. The click listener is set once per holder in
 * onCreateViewHolder and reads the holder's current position at tap time, so it follows rebinding.
 * The dialog must be set with setDialog before a tap for the callback to receive it; until then
 * the callback receives null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a choice dialog. A tap hands the dialog, the row's index and the row to the
 * callback; the dialog that shows this adapter passes itself in with setDialog.
 */
public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.ViewHolder> {

    public interface Callback<D> {
        void onItemSelected(D dialog, int index, IconListItem item);
    }

    private final Callback<Object> callback;
    private final List<IconListItem> items = new ArrayList<>();
    private Object dialog;

    @SuppressWarnings("unchecked")
    public <D> IconListAdapter(Callback<D> callback) {
        // The dialog type is erased to Object, so the dialog given to setDialog must be of the
        // type the callback expects, or the callback fails with a ClassCastException when it is
        // called.
        this.callback = (Callback<Object>) callback;
    }

    public void add(IconListItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /** The dialog that shows these rows, handed to the callback. */
    public void setDialog(Object dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_list, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // NO_POSITION comes when the holder is no longer bound to a row, for example while it
            // is being removed; the tap is then dropped.
            if (index != RecyclerView.NO_POSITION && callback != null) {
                callback.onItemSelected(dialog, index, items.get(index));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IconListItem item = items.get(position);
        holder.contentTextView.setText(item.content);
        holder.iconImageView.setImageDrawable(item.icon);
        // The same padding on all four sides; it is 0 when the row was built without
        // withIconPadding.
        holder.iconImageView.setPadding(item.iconPadding, item.iconPadding, item.iconPadding, item.iconPadding);
        holder.itemView.setBackgroundColor(item.backgroundColor);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconImageView;
        final TextView contentTextView;

        ViewHolder(View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.iconImageView);
            contentTextView = itemView.findViewById(R.id.contentTextView);
        }
    }
}
