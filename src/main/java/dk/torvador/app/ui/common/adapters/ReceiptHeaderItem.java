/*
 * Places one fixed strip at the top of a list, with no data and nothing to bind.
 */
package dk.torvador.app.ui.common.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;

import unnamed.BaseViewHolder;
import unnamed.StableIdItem;

/**
 * The top edge of a list drawn as a receipt: one strip above the rows.
 */
public class ReceiptHeaderItem extends StableIdItem {

    public ReceiptHeaderItem() {
        // The stable id is a fixed resource id, so every instance has the same id.
        super(R.id.receipt_header_item);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        // The type reuses the same resource id as the stable id.
        return R.id.receipt_header_item;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_receipt_header;
    }

    /**
     * The layout is static, so the holder binds no views.
     */
    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
