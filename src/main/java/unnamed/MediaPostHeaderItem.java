/*
 * Draws the header of a post whose media sit in a horizontal strip inside the header row. Each
 * MediaViewHolder builds one MediaAdapter and binds it to whichever header item it is shown for.
 * The adapter copies the item's contents, identifier and fade state, then redraws the strip. A tap
 * sends the post identifier and the tapped position to the listener, which also supplies the view
 * pool and the content filter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Collections;
import java.util.List;

import dk.torvador.app.R;
import dk.torvador.app.ui.post.adapter.post.AbstractPostDetailsHeaderItem;

/**
 * Header of a post with photos or videos: the post's media in a horizontal strip; tapping one
 * opens it full screen.
 */
public class MediaPostHeaderItem extends AbstractPostDetailsHeaderItem {

    /**
     * Passed to each holder this item creates and from there to its adapter.
     */
    private final PostItemListener listener;

    public MediaPostHeaderItem(PostDetails item, Context context, PostItemListener listener, ShareMentionCommander commander) {
        super(item, context, commander);
        this.listener = listener;
    }

    @Override
    public int getType() {
        return R.id.item_post_header_media_type;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new MediaViewHolder(view, listener);
    }

    static final class MediaViewHolder extends AbstractPostDetailsHeaderItem.ViewHolder {

        private final RecyclerView mediaRecyclerView;
        private final MediaAdapter mediaAdapter;

        MediaViewHolder(View itemView, PostItemListener listener) {
            super(itemView);
            mediaRecyclerView = itemView.findViewById(R.id.mediaRecyclerView);
            // Made visible when the holder is created; nothing in this holder hides it again.
            mediaRecyclerView.setVisibility(View.VISIBLE);
            mediaRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Media views come from the pool the listener returns, so strips given the same pool
            // can reuse each other's views.
            mediaRecyclerView.setRecycledViewPool(listener.getRecycledViewPool());
            mediaAdapter = new MediaAdapter(listener);
            mediaRecyclerView.setAdapter(mediaAdapter);
        }

        @Override
        public void bindView(ListItem listItem, List<Object> payloads) {
            super.bindView(listItem, payloads);
            MediaPostHeaderItem item = (MediaPostHeaderItem) listItem;
            // The adapter outlives each bind, and bind replaces all of its state, so a recycled
            // holder shows only the new post's media.
            mediaAdapter.bind(item);
        }
    }

    /**
     * The media of one post; skipped posts show theirs faded unless the viewer may see all.
     */
    static final class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

        private final PostItemListener listener;
        /**
         * Starts empty, so getItemCount is zero before the first bind.
         */
        private List<Content> contents = Collections.emptyList();
        /**
         * The post's identifier, sent with every tap in the strip.
         */
        private long identifier;
        private boolean faded;

        MediaAdapter(PostItemListener listener) {
            this.listener = listener;
        }

        void bind(MediaPostHeaderItem item) {
            // Null contents become an empty list, giving zero items rather than a failure in
            // getItemCount.
            contents = item.contents != null ? item.contents : Collections.emptyList();
            identifier = item.getIdentifier();
            // Fades only when the post has a report status and the listener's filter for that
            // status is SKIPPED; a null status never fades.
            faded = item.reportStatus != null
                    && listener.getContentFilter(item.reportStatus) == PostItemListener.ContentFilter.SKIPPED;
            // A full refresh, since contents, identifier and fade can all change in one bind.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.item_post_media;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_media, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Content content = contents.get(position);
            // A video shows its thumbnail under a play overlay; any other type loads its url
            // directly with no overlay.
            boolean video = content.determineContentType() == Content.Type.VIDEO;
            Glide.with(holder.imageView)
                    .load(video ? content.getThumbnail() : content.getUrl())
                    .into(holder.imageView);
            holder.playImageView.setVisibility(video ? View.VISIBLE : View.GONE);
            // Alpha is set on every bind, back to 1 as well, so a recycled view never keeps the
            // fade of another post.
            holder.itemView.setAlpha(faded ? 0.3f : 1f);
            // The position is read when the view is tapped rather than at bind time, so it follows
            // later moves in the adapter.
            holder.itemView.setOnClickListener(v -> listener.onContentClicked(identifier, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final ImageView imageView;
            final ImageView playImageView;

            Holder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                playImageView = itemView.findViewById(R.id.playImageView);
                // Built once per holder: a white play outline, 48dp across.
                playImageView.setImageDrawable(new IconicsDrawable(itemView.getContext())
                        .icon(GoogleMaterial.Icon.gmd_play_circle_outline)
                        .color(Color.WHITE)
                        .sizeDp(48));
            }
        }
    }
}
