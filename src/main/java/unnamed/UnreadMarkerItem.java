/*
 * Marks where unread chat messages start, as a MessageItem keyed and dated like the others, with
 * its own layout and a holder that adds nothing.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;

import java.util.Date;

/** The line above the first unread message. */
public class UnreadMarkerItem extends MessageItem {

    public UnreadMarkerItem(long key, Date date) {
        super(key, date);
    }

    @Override
    protected int rank() {
        // Every marker has rank 0; MessageItem uses this rank, so changing it can move the marker
        // among rows.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_chat_unread_marker;
    }

    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
