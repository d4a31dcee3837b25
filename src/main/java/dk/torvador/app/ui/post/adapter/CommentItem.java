/*
 * List item and view holder for one comment, showing the author's name and avatar, a relative
 * time, text with mentions and an optional translate toggle. bind copies fields from a Comment and
 * resets the translation flags, and other code changes the public showTranslation and translating
 * flags. equals and hashCode cover every displayed field plus those flags, so flipping a flag
 * makes the item differ and be rebound. The holder forwards mention name lookups and mention
 * clicks to the ShareMentionCommander given to the item.
 */
package dk.torvador.app.ui.post.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionSet;

import butterknife.BindView;

import dk.torvador.app.R;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import dk.torvador.app.ui.view.mention.ShareMentionTextView;

import java.util.List;

import unnamed.BaseIdentifiableItem;
import unnamed.BaseViewHolder;
import unnamed.ColorCompat;
import unnamed.Comment;
import unnamed.IconDrawable;
import unnamed.ImageLoaderProvider;
import unnamed.ImageLoaderRequest;
import unnamed.ImageOptions;
import unnamed.ItemIdentifiers;
import unnamed.LanguageUtils;
import unnamed.ListItem;
import unnamed.ShareMentionCommander;
import unnamed.TextChangeTransition;
import unnamed.TransitionOptions;
import unnamed.TransitionUtils;

public final class CommentItem extends BaseIdentifiableItem {

    // region FIELDS

    public long userId;
    public boolean translating;
    String userName;
    /**
     * Passed to every view holder this item creates, and left out of equals and hashCode.
     */
    private final ShareMentionCommander listener;
    private long issueId;
    long createdAt;
    String text;
    public boolean showTranslation;
    String lang;
    String textTranslation;
    String userAvatar;

    // endregion

    // region CONSTRUCTORS

    public CommentItem(Comment comment, ShareMentionCommander listener) {
        // The identifier is built from the comment id together with the COMMENT type.
        super(ItemIdentifiers.create(comment.getId(), ItemIdentifiers.Type.COMMENT));
        // Runs before any field is filled, so it sees no comment data.
        initItem();

        this.listener = listener;
        bind(comment);
    }

    // endregion

    // region HELPERS

    public final void bind(Comment comment) {
        // Rebinding with a fresh Comment replaces every field and then clears the translation
        // flags, so a refreshed comment shows its original text.
        issueId = comment.getIssueId();
        userId = comment.getUserId();
        userName = comment.getUserName();
        userAvatar = comment.getUserAvatar();
        text = comment.getText();
        textTranslation = comment.getTextTranslation();
        createdAt = comment.getCreatedAt();
        lang = comment.getLang();

        resetTranslation();
    }

    private void resetTranslation() {
        showTranslation = false;
        translating = false;
    }

    // endregion

    // region implements

    @Override
    public boolean equals(Object o) {
        // Compares every copied comment field and both translation flags after the base class
        // identity check; string fields count two nulls as equal.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        CommentItem item = (CommentItem) o;

        if (issueId != item.issueId) {
            return false;
        }

        if (userId != item.userId) {
            return false;
        }

        if (createdAt != item.createdAt) {
            return false;
        }

        if (showTranslation != item.showTranslation) {
            return false;
        }

        if (translating != item.translating) {
            return false;
        }

        if (userName != null ? !userName.equals(item.userName) : item.userName != null) {
            return false;
        }
        if (userAvatar != null ? !userAvatar.equals(item.userAvatar) : item.userAvatar != null) {
            return false;
        }
        if (text != null ? !text.equals(item.text) : item.text != null) {
            return false;
        }
        if (textTranslation != null ? !textTranslation.equals(item.textTranslation) : item.textTranslation != null) {
            return false;
        }

        return lang != null ? lang.equals(item.lang) : item.lang == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();

        // Each long is folded into an int by XOR-ing its high and low 32 bits, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (issueId ^ (issueId >>> 32));
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (userAvatar != null ? userAvatar.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (textTranslation != null ? textTranslation.hashCode() : 0);
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + (lang != null ? lang.hashCode() : 0);
        result = 31 * result + (showTranslation ? 1 : 0);
        result = 31 * result + (translating ? 1 : 0);

        return result;
    }

    @Override
    public final RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view, listener);
    }

    @Override
    public final int getType() {
        return R.id.item_comment_type;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_comment;
    }

    // endregion

    public static class ViewHolder extends BaseViewHolder implements ShareMentionCommander {

        // region FIELDS

        private final ShareMentionCommander commander;

        @BindView(R.id.avatarImageView)
        public ImageView avatarImageView;

        @BindView(R.id.translateTextView)
        public TextView translateTextView;

        @BindView(R.id.constraintLayout)
        public ConstraintLayout constraintLayout;

        @BindView(R.id.dateTextView)
        TextView dateTextView;

        @BindView(R.id.nameTextView)
        TextView nameTextView;

        @BindView(R.id.textTextView)
        ShareMentionTextView textTextView;

        private final Drawable translateIcon;

        // endregion

        // region CONSTRUCTORS

        public ViewHolder(View itemView, ShareMentionCommander commander) {
            super(itemView);

            this.commander = commander;

            Context context = itemView.getContext();
            // The translate icon is built once per holder and set as the end compound drawable of
            // the toggle.
            translateIcon = new IconDrawable(context)
                .icon(GoogleMaterial.Icon.gmd_translate)
                .color(ColorCompat.getColor(context, R.color.comment_translate_icon))
                .sizeDp(16);

            translateTextView.setCompoundDrawables(null, null, translateIcon, null);

            // The text view asks this holder for mention names and clicks, and the holder passes
            // them on to the commander.
            textTextView.setShareMentionCommander(this);
        }

        // endregion

        // region BINDING

        @Override
        public final void bindView(ListItem item, List<Object> payloads) {
            CommentItem comment = ((CommentItem) item);

            nameTextView.setText(comment.userName);

            // createdAt is in seconds and is multiplied by 1000 to get milliseconds; with minute
            // resolution, spans shorter than a minute are not shown in seconds.
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(comment.createdAt * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            dateTextView.setText(timeAgo);

            // The toggle appears only for languages that LanguageUtils reports as translatable;
            // the text choice below still follows showTranslation when the toggle is hidden.
            boolean translateVisible = LanguageUtils.isTranslatable(comment.lang);
            String text = comment.text;
            String translation = comment.textTranslation;
            boolean showTranslation = comment.showTranslation;

            if (translateVisible) {
                translateTextView.setVisibility(View.VISIBLE);

                boolean translating = comment.translating;

                // Translation
                if (showTranslation) {
                    // The label names the action a tap would take: showing the original while a
                    // translation is displayed, otherwise translating.
                    translateTextView.setText(R.string.comment_show_original);
                } else {
                    translateTextView.setText(R.string.comment_translate);
                }

                // The toggle is disabled while translating is set, so it cannot be tapped again
                // until that flag is cleared and the item rebound.
                if (translating) {
                    translateTextView.setEnabled(false);
                } else {
                    translateTextView.setEnabled(true);
                }

                // Text
                TransitionSet transitionGroup = new TransitionSet();
                TextChangeTransition textTransition = new TextChangeTransition();
                textTransition.startBehavior = 0;
                textTransition.endBehavior = 0;
                // The switch between original and translated text is animated as one 125 ms
                // transition set on the text view.
                TransitionUtils.beginDelayedTransition(constraintLayout, transitionGroup
                    .addTransition(textTransition.addTarget(textTextView))
                    .addTransition(new TransitionOptions())
                    .setDuration(125));
            } else {
                translateTextView.setVisibility(View.GONE);
            }

            // Content
            String content = showTranslation ? translation : text;
            // The translated text is shown whenever showTranslation is set, and the original text
            // otherwise.
            textTextView.setMentionText(content, TextView.BufferType.SPANNABLE, true);

            // The same placeholder is used both while loading and when the avatar fails to load,
            // cropped to a circle like the real image.
            int defaultImage = R.drawable.ic_photo_avatar_placeholder_black_24dp;
            ((ImageLoaderRequest) ImageLoaderProvider.with(context))
                .load(comment.userAvatar)
                .apply(ImageOptions.defaults())
                .placeholder(defaultImage)
                .error(defaultImage)
                .circleCrop()
                .into(avatarImageView);
        }

        // endregion

        // region GETTERS

        @Override
        public final void unbindView(ListItem item) {

        }

        @Override
        public final String getMentionName(long userId) {
            return commander.getMentionName(userId);
        }

        @Override
        public final void onMentionClick(long userId) {
            commander.onMentionClick(userId);
        }

        // endregion
    }

}
