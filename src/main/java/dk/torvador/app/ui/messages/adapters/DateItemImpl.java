/*
 * Builds the chat-list row that stands for one calendar day: the key and date go to the base item,
 * and the holder writes that date into the item_chat_date layout.
 */
package dk.torvador.app.ui.messages.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.torvador.app.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import unnamed.AdapterItem;
import unnamed.BaseViewHolder;
import unnamed.MessageItem;

/** The day above that day's messages. */
public class DateItemImpl extends MessageItem {

    public DateItemImpl(long key, Date date) {
        super(key, date);
    }

    @Override
    protected int rank() {
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_chat_date;
    }

    public static class ViewHolder extends BaseViewHolder {
        @BindView(R.id.dateTextView)
        TextView dateTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(AdapterItem item, List payloads) {
            // Formats in medium style with the device's default locale, so the same date reads
            // differently per locale. A new formatter is taken on every bind. The cast assumes
            // this holder is only given DateItemImpl items.
            dateTextView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(((DateItemImpl) item).date));
        }
    }
}
