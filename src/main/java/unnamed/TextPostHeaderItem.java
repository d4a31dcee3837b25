/*
 * Supplies the header row of a text-only post: the shared post-header base gets the post, context
 * and commander, and this class adds only its view type and holder.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.ui.post.adapter.post.AbstractPostDetailsHeaderItem;

/**
 * Header of a post made of text only.
 */
public class TextPostHeaderItem extends AbstractPostDetailsHeaderItem {

    public TextPostHeaderItem(PostDetails item, Context context, ShareMentionCommander commander) {
        super(item, context, commander);
    }

    @Override
    public int getType() {
        // A distinct type keeps text headers from reusing holders of other header kinds.
        return R.id.item_post_header_text_type;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }
}
