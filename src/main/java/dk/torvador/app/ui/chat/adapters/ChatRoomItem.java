/*
 * Turns one channel summary into an immutable chat-list row and binds it to item_chat_room. The
 * row's identity comes from the channel sid, while equals also compares everything the row shows,
 * so two items for the same chat differ when any shown value changed. ViewHolder.bindItem picks
 * the placeholder by chat type and picks the last-message text by photo, body or none.
 */
package dk.torvador.app.ui.chat.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dk.torvador.app.R;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import unnamed.AdapterItem;
import unnamed.BaseViewHolder;
import unnamed.ChannelListViewModel;
import unnamed.ChatMessage;
import unnamed.ChatRoom;
import unnamed.StableIdItem;

/** One chat of the list: avatar, title, the last message, its time and the unread count. */
public class ChatRoomItem extends StableIdItem {
    public final String channelId;
    public final ChatRoom.ChatType type;
    final String avatar;
    final String title;
    final String lastMessage;
    final boolean lastMessageIsPhoto;
    final Date date;
    final long unreadCount;

    public ChatRoomItem(ChannelListViewModel.ChannelSummary summary, String avatar, String title) {
        // The stable id is the hashCode of the sid, so two sids with equal hashes would get the
        // same id.
        super(summary.channel.getSid().hashCode());
        channelId = summary.channel.getSid();
        type = summary.channel.getTypeEnum();
        this.avatar = avatar;
        this.title = title;
        ChatMessage last = summary.lastMessage;
        lastMessage = last != null ? last.getBody() : null;
        // A last message with a media URL counts as a photo even when it has a body, and bind then
        // shows the photo label instead.
        lastMessageIsPhoto = last != null && last.getMediaUrl() != null;
        // The shown time is the summary's sortDate, which can be null.
        date = summary.sortDate;
        unreadCount = summary.channel.getUnconsumedMessagesCount();
    }

    @Override
    public boolean equals(Object o) {
        // The fields are compared only once super.equals has accepted o. channelId is not compared
        // here.
        if (!super.equals(o)) return false;
        ChatRoomItem that = (ChatRoomItem) o;
        return type == that.type && lastMessageIsPhoto == that.lastMessageIsPhoto && unreadCount == that.unreadCount
                && Objects.equals(avatar, that.avatar) && Objects.equals(title, that.title)
                && Objects.equals(lastMessage, that.lastMessage) && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        // Left as super's hash; equals only adds conditions on top of super's, so equal items
        // still have equal hashes.
        return super.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_chat_room;
    }

    public static class ViewHolder extends BaseViewHolder {
        @BindView(R.id.constraintLayout)
        public ConstraintLayout constraintLayout;
        @BindView(R.id.avatarImageView)
        ImageView avatarImageView;
        @BindView(R.id.titleTextView)
        TextView titleTextView;
        @BindView(R.id.lastMessageTextView)
        TextView lastMessageTextView;
        @BindView(R.id.dateTextView)
        TextView dateTextView;
        @BindView(R.id.unreadTextView)
        TextView unreadTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(AdapterItem adapterItem, List payloads) {
            ChatRoomItem item = (ChatRoomItem) adapterItem;
            // Group chats use the group icon, and all other types use the account icon. It is
            // shown while loading and when the avatar cannot be loaded.
            int placeholder = item.type == ChatRoom.ChatType.GROUP ? R.drawable.ic_group_woodsmoke_20dp : R.drawable.ic_account_circle_woodsmoke_20dp;
            Glide.with(avatarImageView).load(item.avatar).apply(RequestOptions.circleCropTransform())
                    .placeholder(placeholder).error(placeholder).into(avatarImageView);
            titleTextView.setText(item.title);
            if (item.lastMessageIsPhoto) {
                lastMessageTextView.setText(R.string.chat_photo);
            } else if (item.lastMessage != null) {
                lastMessageTextView.setText(item.lastMessage);
            } else {
                lastMessageTextView.setText(R.string.chat_no_messages);
            }
            // A span relative to the moment of binding, so it stays as it is until the row is
            // bound again.
            dateTextView.setText(item.date == null ? null : android.text.format.DateUtils.getRelativeTimeSpanString(item.date.getTime()));
            // The count is written even when hidden; a count of 0 hides the badge.
            unreadTextView.setVisibility(item.unreadCount > 0 ? View.VISIBLE : View.GONE);
            unreadTextView.setText(String.valueOf(item.unreadCount));
        }
    }
}
