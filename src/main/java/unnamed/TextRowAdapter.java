/*
 * Shows one-line texts in a RecyclerView: setRows replaces the whole content and redraws it, and
 * each holder keeps its TextView so binding only sets text.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dk.torvador.app.R;

/**
 * A list of one-line text rows (layout item_text_row).
 */
public final class TextRowAdapter extends RecyclerView.Adapter<TextRowAdapter.RowHolder> {

    /**
     * The adapter's own copy, so later changes to the caller's list do not reach the view until
     * setRows runs again.
     */
    private final List<CharSequence> rows = new ArrayList<>();

    public void setRows(List<? extends CharSequence> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        // A full refresh without per-row animations, since old and new rows are not compared.
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // CharSequence keeps any spans, so styled text shows as given.
        holder.textView.setText(rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        RowHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, not on each bind.
            textView = itemView.findViewById(R.id.rowTextView);
        }
    }
}
