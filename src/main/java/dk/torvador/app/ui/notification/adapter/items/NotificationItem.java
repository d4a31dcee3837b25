package dk.torvador.app.ui.notification.adapter.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import dk.torvador.app.R;

import java.util.List;

import unnamed.AdapterItem;
import unnamed.BoundViewHolder;
import unnamed.NotificationData;
import unnamed.NotificationHost;
import unnamed.StableIdItem;

/**
 * One row of the notifications list: who did it, what happened, when, and a picture of the post
 * or mission it is about. The subclasses fill the row from the notification of their types.
 */
public abstract class NotificationItem extends StableIdItem {

    /** The kinds of notification, by the key the server gives them. */
    public enum Type {
        LIKE("like"),
        COMMENT("comment"),
        MENTION("mention"),
        ISSUE_REGISTERED("issue_registered"),
        ISSUE_SKIPPED("issue_skipped"),
        COMMENT_MENTION_EVENT("comment_mention_event"),
        ISSUE_FIX("issue_fix"),
        MISSION_LAUNCH("mission_launch"),
        MISSION_WINNER("mission_winner");

        private final String key;

        Type(String key) {
            this.key = key;
        }

        /** The type of this key, null for an unknown one. */
        public static Type of(String key) {
            for (Type type : values()) {
                if (type.key.equals(key)) return type;
            }
            return null;
        }
    }

    /** Taps on the parts of a row that are not its picture. */
    public interface Listener {
        interface Action {
            int PERSON = 1;
        }

        void onNotificationAction(long id, int action);
    }

    public final Type type;
    protected final Listener listener;
    protected final NotificationHost host;

    /** Filled by the subclasses. */
    protected String text;
    protected String avatarUrl;
    protected String coverUrl;
    /** The user the row names, 0 for none. */
    protected long personId;
    protected final long createdAt;
    protected final boolean viewed;

    protected NotificationItem(NotificationData data, Listener listener, NotificationHost host) {
        super(data.getId());
        this.type = data.getType();
        this.listener = listener;
        this.host = host;
        this.text = data.getText();
        this.createdAt = data.getCreatedAt();
        this.viewed = data.isViewed();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        NotificationItem that = (NotificationItem) o;
        return viewed == that.viewed && personId == that.personId
                && java.util.Objects.equals(text, that.text)
                && java.util.Objects.equals(avatarUrl, that.avatarUrl)
                && java.util.Objects.equals(coverUrl, that.coverUrl);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(super.hashCode(), text, viewed);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        return R.id.notification_item;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_notification;
    }

    public static class ViewHolder extends BoundViewHolder {

        @BindView(R.id.avatarImageView)
        ImageView avatarImageView;

        @BindView(R.id.textTextView)
        TextView textTextView;

        @BindView(R.id.dateTextView)
        TextView dateTextView;

        @BindView(R.id.coverImageView)
        public ImageView coverImageView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AdapterItem adapterItem, List payloads) {
            final NotificationItem item = (NotificationItem) adapterItem;
            textTextView.setText(item.text);
            // createdAt is in seconds.
            dateTextView.setText(android.text.format.DateUtils.getRelativeTimeSpanString(item.createdAt * 1000));
            itemView.setAlpha(item.viewed ? 0.7f : 1f);
            Glide.with(avatarImageView).load(item.avatarUrl)
                    .placeholder(R.drawable.notification_avatar_placeholder).circleCrop().into(avatarImageView);
            Glide.with(coverImageView).load(item.coverUrl)
                    .placeholder(R.drawable.notification_cover_placeholder).centerCrop().into(coverImageView);
            final long personId = item.personId;
            // The avatar and the text both open the named user's profile.
            avatarImageView.setOnClickListener(personId == 0 ? null
                    : v -> item.listener.onNotificationAction(personId, Listener.Action.PERSON));
            textTextView.setOnClickListener(personId == 0 ? null : v -> item.host.onUserClick(personId));
        }

        @Override
        public void unbind(AdapterItem item) {
            avatarImageView.setOnClickListener(null);
            textTextView.setOnClickListener(null);
        }
    }
}
