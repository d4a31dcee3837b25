/*
 * A single mutable header row for a group's info; the screen changes its public fields and rebinds
 * it. Its identity is always 0, whatever the fields hold. bindItem shows the progress bar while
 * uploading and shows the add-participants row only for the admin. The ViewHolder's public views
 * are the ones the screen can reach to take taps.
 */
package dk.torvador.app.ui.chat.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dk.torvador.app.R;

import java.util.List;

import unnamed.AdapterItem;
import unnamed.BaseItem;
import unnamed.BaseViewHolder;
import unnamed.StableIdItem;

/**
 * The top of a group's info: avatar (tap to change), name (tap to rename), member count, adding
 * participants (for the admin) and leaving. The screen changes the fields and rebinds the row.
 */
public class GroupChatHeaderItem extends StableIdItem implements BaseItem {
    /**
     * While true, the upload progress bar is visible.
     */
    public boolean uploading;
    public boolean admin;
    /**
     * Goes into message_subtitle_members; for example, 3 formats that string with 3.
     */
    public int memberCount;
    public String name;
    public String avatar;

    /** The screen finds this row by identifier 0. */
    public GroupChatHeaderItem() {
        super(0L);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_group_chat_header;
    }

    public static class ViewHolder extends BaseViewHolder {
        @BindView(R.id.avatarImageView)
        public ImageView avatarImageView;
        @BindView(R.id.uploadProgressBar)
        ProgressBar uploadProgressBar;
        @BindView(R.id.nameTextView)
        public TextView nameTextView;
        @BindView(R.id.memberCountTextView)
        TextView memberCountTextView;
        @BindView(R.id.addParticipantsConstraintLayout)
        public ConstraintLayout addParticipantsConstraintLayout;
        @BindView(R.id.leaveAndDeleteTextView)
        public TextView leaveAndDeleteTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(AdapterItem adapterItem, List payloads) {
            GroupChatHeaderItem item = (GroupChatHeaderItem) adapterItem;
            // The group icon is shown while loading and when the avatar cannot be loaded.
            Glide.with(avatarImageView).load(item.avatar).apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.ic_group_woodsmoke_20dp).error(R.drawable.ic_group_woodsmoke_20dp)
                    .into(avatarImageView);
            uploadProgressBar.setVisibility(item.uploading ? View.VISIBLE : View.GONE);
            nameTextView.setText(item.name);
            memberCountTextView.setText(context.getString(R.string.message_subtitle_members, item.memberCount));
            // For non-admins the row is GONE, so it takes no space. leaveAndDeleteTextView is not
            // touched here and keeps the visibility the layout gives it.
            addParticipantsConstraintLayout.setVisibility(item.admin ? View.VISIBLE : View.GONE);
        }
    }
}
