/*
 * Base view holder for mission list rows. bindItem fills the fields every mission row shares: the
 * name, the "valid until" text and a circular avatar loaded with a cross-fade. It then calls
 * bindDetails so that each subclass can fill in its own views for the same model. Nothing is
 * released on unbind.
 */
package dk.torvador.app.ui.mission.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import dk.torvador.app.R;

import java.util.Date;
import java.util.List;

import unnamed.AdapterItem;
import unnamed.BaseViewHolder;
import unnamed.ImageLoaderProvider;
import unnamed.ImageLoaderRequest;
import unnamed.ImageRequest;
import unnamed.MissionListItem;

public abstract class AbstractMissionItemViewHolder<I extends MissionListItem>
        extends BaseViewHolder {
    @BindView(R.id.constraintLayout)
    public ConstraintLayout constraintLayout;
    @BindView(R.id.avatarImageView)
    ImageView avatarImageView;
    @BindView(R.id.siteTextView)
    protected TextView siteTextView;
    @BindView(R.id.comingSoonTextView)
    TextView comingSoonTextView;
    @BindView(R.id.validityTextView)
    TextView validityTextView;
    @BindView(R.id.missionNameTextView)
    TextView missionNameTextView;

    @Override
    public final void bindItem(AdapterItem item, List payloads) {
        I model = (I) item;
        missionNameTextView.setText(model.name);
        // The text is the label, one space, then validUntil read as epoch milliseconds and
        // formatted with the model's own dateFormat.
        validityTextView.setText(String.format("%s %s",
                context.getString(R.string.mission_valid_until_label),
                model.dateFormat.format(new Date(model.validUntil))));

        ImageLoaderRequest glide = (ImageLoaderRequest) ImageLoaderProvider.with(context);
        // The same placeholder drawable is shown while loading and when the load fails.
        ImageRequest<Drawable> requestBuilder = glide.load(model.avatarUrl)
                .placeholder(R.drawable.ic_photo_avatar_placeholder_black_24dp)
                .error(R.drawable.ic_photo_avatar_placeholder_black_24dp);
        DrawableCrossFadeFactory.Builder crossFadeBuilder = new DrawableCrossFadeFactory.Builder();
        crossFadeBuilder.setCrossFadeEnabled(true);
        // Cross-fade is enabled so the placeholder fades out as the image fades in; the result is
        // circle-cropped into the avatar view.
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade(crossFadeBuilder))
                .circleCrop()
                .into(avatarImageView);

        // Subclass binding runs last, so anything it sets overrides the shared fields above.
        bindDetails(model);
    }

    protected abstract void bindDetails(I model);

    @Override
    public final void onUnbind(AdapterItem item) {

    }

    protected AbstractMissionItemViewHolder(View itemView) {
        super(itemView);
    }
}
