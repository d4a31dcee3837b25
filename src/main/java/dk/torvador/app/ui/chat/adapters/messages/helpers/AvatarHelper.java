/*
 * Fills in the author part of a message row from the message's showAvatar, showAuthor,
 * authorAvatar and authorName fields. One bind call sets both visibilities and both contents.
 */
package dk.torvador.app.ui.chat.adapters.messages.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dk.torvador.app.R;
import dk.torvador.app.ui.chat.adapters.messages.BaseMessageItem;

/** The author of an incoming message: avatar, and name in groups. */
public class AvatarHelper implements BaseMessageItem.Helper {
    public final ImageView avatarImageView;
    final TextView authorTextView;

    public AvatarHelper(View itemView) {
        avatarImageView = itemView.findViewById(R.id.avatarImageView);
        authorTextView = itemView.findViewById(R.id.authorTextView);
    }

    @Override
    public void bind(BaseMessageItem message) {
        // INVISIBLE keeps the avatar's space in the layout, so rows with and without an avatar
        // keep the same indent.
        avatarImageView.setVisibility(message.showAvatar ? View.VISIBLE : View.INVISIBLE);
        // The image is loaded even when the view is hidden. The placeholder and error share one
        // drawable, so a missing or failing avatar looks the same as one still loading.
        Glide.with(avatarImageView).load(message.authorAvatar)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.ic_account_circle_woodsmoke_20dp)
                .error(R.drawable.ic_account_circle_woodsmoke_20dp)
                .into(avatarImageView);
        // GONE, unlike the avatar above, drops the name's space entirely when it is not shown.
        authorTextView.setVisibility(message.showAuthor ? View.VISIBLE : View.GONE);
        authorTextView.setText(message.authorName);
    }
}
