package dk.torvador.app.ui.common;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.torvador.app.R;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import unnamed.XpProgressBar;

/**
 * The drawer header: the own user's name, avatar, level badge and the bar of points towards the
 * next level. Tapping it opens that user's profile.
 */
public final class DrawerWrapper {

    @BindView(R.id.nameTextView)
    public TextView nameTextView;
    @BindView(R.id.avatarImageView)
    public ImageView avatarImageView;
    @BindView(R.id.avatarBadgeImageView)
    public ImageView avatarBadgeImageView;
    @BindView(R.id.progressBadgeImageView)
    public ImageView progressBadgeImageView;
    @BindView(R.id.shareProgressBar)
    public XpProgressBar shareProgressBar;

    /**
     * The user shown, set when the header is bound.
     */
    public long userId;

    public DrawerWrapper(final Activity activity, View drawerContent) {
        ButterKnife.bind(this, drawerContent);
        drawerContent.findViewById(R.id.drawerHeaderLayout).setOnClickListener(
                v -> activity.startActivity(ProfileActivityImpl.createIntent(activity, userId)));
    }
}
