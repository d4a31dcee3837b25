/*
 * Binds a post's header row from the PostDetails fields of a PostHeaderItem: author, relative
 * date, status label, mention-aware text with a translate toggle, like and comment counts, and a
 * mission hint for mission posts. The holder builds its menu icon once, then on each bind sets
 * visibility and text from the item's flags. The likes count sits in a separate LikesBinding so
 * callers can reach its container. The mission hint wrapper keeps state across binds and is
 * stopped and hidden on unbind.
 */
package dk.torvador.app.ui.post.adapter.post;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import dk.torvador.app.R;
import dk.torvador.app.ui.view.mention.ShareMentionTextView;
import dk.torvador.app.ui.view.wrappers.PostMissionStatusHintWrapper;

import java.util.List;

import unnamed.BaseViewHolder;
import unnamed.LanguageUtils;
import unnamed.ListItem;
import unnamed.Post;
import unnamed.PostDetails;
import unnamed.PostHeaderItem;
import unnamed.ShareMentionCommander;

/**
 * The header row of a post's details: author, status, text, likes and comments. Subclasses add
 * what their kind of post shows.
 */
public abstract class AbstractPostDetailsHeaderItem extends PostHeaderItem {

    /**
     * Handed to the text view on each bind so that mentions in the post text are resolved through
     * it.
     */
    protected final ShareMentionCommander commander;

    protected AbstractPostDetailsHeaderItem(PostDetails item, Context context, ShareMentionCommander commander) {
        super(item);
        this.commander = commander;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_post_header;
    }

    /**
     * Maps a non-null status to its label string. Any status other than the three named falls to
     * the "new" label.
     */
    private static int statusText(Post.Status status) {
        switch (status) {
            case SKIPPED:
                return R.string.post_status_skipped;
            case FIXED:
                return R.string.post_status_fixed;
            case REGISTERED:
                return R.string.post_status_registered;
            default:
                return R.string.post_status_new;
        }
    }

    /**
     * The likes count of the header; a tap opens the users who liked.
     */
    public static final class LikesBinding {

        /**
         * Public so the screen can attach the tap that lists who liked. The field is bound by
         * ButterKnife against the holder's own item view.
         */
        @BindView(R.id.likesContainerConstraintLayout)
        public ConstraintLayout likesContainerConstraintLayout;

        @BindView(R.id.likesCountTextView)
        TextView likesCountTextView;

        LikesBinding(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class ViewHolder extends BaseViewHolder {

        @BindView(R.id.headerConstraintLayout)
        public ConstraintLayout headerConstraintLayout;

        @BindView(R.id.labelTextView)
        public TextView labelTextView;

        @BindView(R.id.likeContainerLinearLayout)
        public LinearLayout likeContainerLinearLayout;

        @BindView(R.id.commentContainerLinearLayout)
        public LinearLayout commentContainerLinearLayout;

        @BindView(R.id.translateTextView)
        public TextView translateTextView;

        @BindView(R.id.menuImageView)
        public ImageView menuImageView;

        @BindView(R.id.avatarImageView)
        ImageView avatarImageView;

        @BindView(R.id.nameTextView)
        TextView nameTextView;

        @BindView(R.id.dateTextView)
        TextView dateTextView;

        @BindView(R.id.textTextView)
        ShareMentionTextView textTextView;

        @BindView(R.id.likeImageView)
        ImageView likeImageView;

        @BindView(R.id.commentsCountTextView)
        TextView commentsCountTextView;

        public final LikesBinding likesBinding;

        private final PostMissionStatusHintWrapper missionHint;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both helpers look up their views in the same item view, so they must be created
            // after super has bound the holder's fields.
            likesBinding = new LikesBinding(itemView);
            missionHint = new PostMissionStatusHintWrapper(itemView);
            // The menu icon never changes, so it is built once per holder instead of on every
            // bind.
            menuImageView.setImageDrawable(new IconicsDrawable(context)
                    .icon(GoogleMaterial.Icon.gmd_more_vert)
                    .color(0xFF616161)
                    .sizeDp(24));
        }

        @Override
        public void bindView(ListItem listItem, List<Object> payloads) {
            AbstractPostDetailsHeaderItem item = (AbstractPostDetailsHeaderItem) listItem;

            nameTextView.setText(item.userName);
            // createdAt is in seconds.
            CharSequence date = DateUtils.getRelativeTimeSpanString(item.createdAt * 1000,
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            // createdAt is in seconds, so it is multiplied by 1000 first. Minute resolution means
            // a post from 90 seconds ago reads "1 minute ago". When a subject name is set, it
            // follows the date after a middle dot.
            dateTextView.setText(item.subjectName != null ? date + " · " + item.subjectName : date);
            Glide.with(avatarImageView)
                    .load(item.userAvatar)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.ic_photo_avatar_placeholder_black_24dp)
                            .error(R.drawable.ic_photo_avatar_placeholder_black_24dp))
                    .into(avatarImageView);

            // statusText is called only for a non-null status, because a switch on null would
            // throw.
            if (item.reportStatus != null) {
                labelTextView.setVisibility(View.VISIBLE);
                labelTextView.setText(statusText(item.reportStatus));
            } else {
                labelTextView.setVisibility(View.GONE);
            }
            // These are the three flags PostHeaderMenu.show turns into items, so the icon shows
            // only when the menu would have at least one entry.
            menuImageView.setVisibility(item.canReport || item.canResolve || item.canDelete ? View.VISIBLE : View.GONE);

            textTextView.setShareMentionCommander(item.commander);
            // Shows the translated text only while the item is marked translated, otherwise the
            // original.
            textTextView.setMentionText(item.translated ? item.text : item.originalText, TextView.BufferType.SPANNABLE, true);

            // The toggle label flips between translate and show-original, and it is disabled while
            // a translation is in progress so it cannot be tapped twice.
            if (LanguageUtils.isTranslatable(item.lang)) {
                translateTextView.setVisibility(View.VISIBLE);
                translateTextView.setText(item.translated ? R.string.post_show_original : R.string.post_translate);
                translateTextView.setEnabled(!item.translating);
            } else {
                translateTextView.setVisibility(View.GONE);
            }

            // A liked post gets a filled red heart, and an unliked post gets a grey outline.
            likeImageView.setImageDrawable(new IconicsDrawable(context)
                    .icon(item.liked ? GoogleMaterial.Icon.gmd_favorite : GoogleMaterial.Icon.gmd_favorite_border)
                    .color(item.liked ? 0xFFD32F2F : 0xFF616161)
                    .sizeDp(24));
            likesBinding.likesCountTextView.setText(context.getString(R.string.post_likes_count, item.likeCount));
            commentsCountTextView.setText(context.getString(R.string.post_comments_count, item.commentsCount));

            if (item.missionPost) {
                missionHint.setLayoutVisibility(View.VISIBLE);
                missionHint.hintEnabled = true;
                missionHint.showStatus(item.missionWon, !item.missionActive);
            } else {
                // Stops any pending auto-hide and turns the hint off before hiding the layout, so
                // a holder reused after a mission post keeps none of that hint's state.
                missionHint.cancelAutoHide();
                missionHint.hintEnabled = false;
                missionHint.setLayoutVisibility(View.GONE);
            }
        }

        @Override
        public void unbindView(ListItem item) {
            // Cancelling before hiding stops a scheduled hide from running on a holder that is
            // about to be reused.
            missionHint.cancelAutoHide();
            missionHint.hideHint();
        }
    }
}
