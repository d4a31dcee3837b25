package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a sectioned adapter needs from a row: its id, its view type, its layout and its holder.
 */
public interface ListItem {

    long getIdentifier();

    int getType();

    int getLayoutRes();

    RecyclerView.ViewHolder getViewHolder(View view);
}
