package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;

/**
 * The bottom edge of a list drawn as a receipt: one strip below the rows.
 */
public class ReceiptItem extends StableIdItem {

    public ReceiptItem() {
        super(R.id.receipt_footer_item);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        return R.id.receipt_footer_item;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_receipt_footer;
    }

    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
