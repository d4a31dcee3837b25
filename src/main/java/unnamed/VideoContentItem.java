/*
 * Shows one video as a page that fills the list. Binding sizes the row to match its parent, shows
 * the thumbnail loaded through Glide and hides the video view. A tap on the thumbnail swaps it for
 * the video view, gives that view the item's url and starts playback. When playback completes, the
 * thumbnail shows again. Taps on the playing video pass the item's issue id and index to the
 * callback.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import dk.torvador.app.R;
import dk.torvador.app.ui.post.adapter.BaseContentItem;

/**
 * A full-screen video page of the media viewer: its thumbnail until tapped, then the video.
 * A tap on the playing video toggles the viewer's bars.
 */
public class VideoContentItem extends BaseContentItem<VideoContentItem, VideoContentItem.ViewHolder> implements ContentItem {

    final String url;
    final long issueId;
    final int index;
    final String thumbnail;
    final ContentItemCallback callback;
    final VideoPlaybackHost host;

    public VideoContentItem(long id, String url, long issueId, int index, String thumbnail,
                            ContentItemCallback callback, VideoPlaybackHost host) {
        super(id);
        this.url = url;
        this.issueId = issueId;
        this.index = index;
        this.thumbnail = thumbnail;
        this.callback = callback;
        this.host = host;
        // These inherited flags are fixed here: a video page is created complete and not editable.
        this.isComplete = true;
        this.editable = false;
    }

    @Override
    public int getType() {
        return R.id.item_video_content_type;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends BaseContentItem.ViewHolder<VideoContentItem> {

        private final VideoView videoView;

        public ViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.videoView);
        }

        @Override
        public void bindView(VideoContentItem item, List<Object> payloads) {
            super.bindView(item, payloads);
            // Both sizes are set on every bind, so the page fills the list whatever layout params
            // the reused view had before.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(params);

            // imageView comes from the base holder. FIT_CENTER shows the whole thumbnail at its
            // own aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Every bind starts in the thumbnail state, so a reused holder never opens on the
            // previous item's video view.
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            Glide.with(imageView).load(item.thumbnail).into(imageView);

            // These listeners are set again on each bind and capture the item, so a reused holder
            // plays and reports only the item it was bound to last.
            imageView.setOnClickListener(v -> {
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.parse(item.url));
                // Brings the thumbnail back when the video ends; another tap sets the uri again
                // and plays it from the start.
                videoView.setOnCompletionListener(mp -> {
                    videoView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                });
                videoView.start();
            });
            // Reports issueId and index rather than the item's id.
            videoView.setOnClickListener(v -> item.callback.toggleFullscreen(item.issueId, item.index));
        }
    }
}
