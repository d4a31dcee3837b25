/*
 * Base list item for content tiles that show an image with a progress bar, a dimming scrim, a
 * retry icon and a menu icon. Each item carries its state (progress, completion, retryable,
 * editable), and equals and hashCode include that state, so a diff treats a state change as a
 * content change and rebinds the row. The ViewHolder turns that state into overlay visibility, and
 * it animates progress only when the same item is bound again, tracked by the last bound
 * identifier.
 */
package dk.torvador.app.ui.post.adapter;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import dk.torvador.app.R;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import unnamed.BaseIdentifiableItem;
import unnamed.BaseViewHolder;
import unnamed.ColorCompat;
import unnamed.IconDrawable;
import unnamed.ImageLoaderProvider;
import unnamed.ImageLoaderRequest;
import unnamed.ListItem;
import unnamed.TransitionUtils;
import unnamed.ValueAnimations;
import unnamed.ViewVisibilityTransition;

public abstract class BaseContentItem<I extends BaseContentItem, VH extends BaseContentItem.ViewHolder> extends BaseIdentifiableItem<I, VH> {

    // region FIELDS

    public int progress;
    /**
     * An item that is neither complete nor retryable counts as in progress and shows the bar; a
     * retryable item shows the retry icon.
     */
    public boolean isComplete;
    public boolean retryable;
    /**
     * Editable by default, so the menu icon is shown unless a subclass or caller clears this.
     */
    public boolean editable = true;

    // endregion

    // region CONSTRUCTORS

    protected BaseContentItem(long identifier) {
        super(identifier);
    }

    // endregion

    // region implements

    @Override
    public boolean equals(Object o) {
        // Two items are equal only if they are the same class, pass the base class identity check,
        // and match in all four state fields.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        BaseContentItem<?, ?> that = (BaseContentItem<?, ?>) o;

        if (progress != that.progress) {
            return false;
        }
        if (isComplete != that.isComplete) {
            return false;
        }
        if (retryable != that.retryable) {
            return false;
        }
        return editable == that.editable;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal items always hash alike.
        int result = super.hashCode();
        result = 31 * result + progress;
        result = 31 * result + (isComplete ? 1 : 0);
        result = 31 * result + (retryable ? 1 : 0);
        result = 31 * result + (editable ? 1 : 0);
        return result;
    }

    @Override
    public final int getLayoutRes() {
        // Final, so every subclass shares this layout and differs only in its own binding.
        return R.layout.item_base_content;
    }

    // endregion

    // region ViewHolders

    public static abstract class ViewHolder<I extends BaseContentItem> extends BaseViewHolder {

        // region VIEWS

        @BindView(R.id.constraintLayout)
        ConstraintLayout constraintLayout;

        @BindView(R.id.imageView)
        protected ImageView imageView;

        @BindView(R.id.materialProgressBar)
        MaterialProgressBar materialProgressBar;

        @BindView(R.id.menuImageView)
        ImageView menuImageView;

        @BindView(R.id.retryImageView)
        ImageView retryImageView;

        @BindView(R.id.scrimImageView)
        View scrimImageView;

        // endregion

        // region VARIABLES

        private ValueAnimator progressAnimator;

        /**
         * Starts at 0; it holds the identifier of the item last bound, which tells a rebind of the
         * same item apart from a recycled view showing another one.
         */
        private long lastItemId;

        // endregion

        // region CONSTRUCT

        public ViewHolder(View itemView) {
            // The retry icon is loaded once per holder and reused for every item bound to it.
            super(itemView);

            ((ImageLoaderRequest) ImageLoaderProvider.with(retryImageView))
                .load(new IconDrawable(context)
                    .icon(GoogleMaterial.Icon.gmd_refresh)
                    .color(ColorCompat.getColor(context, R.color.content_retry_icon))
                    .sizeDp(24))
                .into(retryImageView);
        }

        // endregion

        // region ANDROID LIFECYCLE

        @Override
        public final void unbindView(ListItem item) {

        }

        @Override
        public void bindView(ListItem item, List<Object> payloads) {
            // An unchecked cast to the subclass's item type; binding a different item type would
            // fail in the typed bindView.
            bindView((I) item, payloads);
        }

        // endregion

        // region HELPERS

        public void bindView(I item, List<Object> payloads) {
            long id = item.getIdentifier();

            int progress = item.progress;

            // A running animation from the previous binding is cancelled so it cannot overwrite
            // the progress set for this item.
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }

            materialProgressBar.setIndeterminate(false);

            // Visibility changes made below to the bar, retry icon and menu icon are animated as
            // one delayed transition.
            TransitionUtils.beginDelayedTransition(constraintLayout, new ViewVisibilityTransition()
                .addTarget(materialProgressBar)
                .addTarget(retryImageView)
                .addTarget(menuImageView));

            if (!item.isComplete && !item.retryable) {
                scrimImageView.setVisibility(View.VISIBLE);
                materialProgressBar.setVisibility(View.VISIBLE);

                // Example: the same item rebound going from 40 to 70 animates from the bar's
                // current value to 70, a different item jumps straight to 70, and 100 while still
                // incomplete switches to an indeterminate bar.
                if (progress != 100) {
                    // Animate only when the same item is rebound
                    if (id == lastItemId) {
                        progressAnimator = ValueAnimations.animateProgress(materialProgressBar,
                            materialProgressBar.getProgress(), progress);
                        progressAnimator.start();
                    } else {
                        materialProgressBar.setProgress(progress);
                    }
                } else {
                    materialProgressBar.setIndeterminate(true);
                }
            } else {
                // A retryable item leaves the scrim in whatever state it had, so a tile that was
                // dimmed stays dimmed behind the retry icon.
                if (!item.retryable) {
                    scrimImageView.setVisibility(View.GONE);
                }
                materialProgressBar.setVisibility(View.GONE);
            }

            menuImageView.setVisibility(item.editable ? View.VISIBLE : View.GONE);
            retryImageView.setVisibility(item.retryable ? View.VISIBLE : View.GONE);

            // Recorded only after binding, so the next call compares against this item.
            lastItemId = item.getIdentifier();
        }

        // endregion

        // region GETTERS

        public ImageView getMenuImageView() {
            return menuImageView;
        }

        public ImageView getRetryImageView() {
            return retryImageView;
        }

        // endregion
    }

    // endregion
}
