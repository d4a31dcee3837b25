/*
 * Spaces and divides the rows of a RecyclerView. getItemOffsets makes the room: spacing before
 * every row but the first, plus a divider gap under a row that shares a non-zero section id with
 * the next row. onDraw paints the dividers into those gaps. The Builder gathers the section
 * lookup, the spacing and visibility, and build makes a new decoration. setRecyclerView or any of
 * its aliases puts the decoration on a list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration of a list. With a section lookup it draws a thin divider between two rows next
 * to each other that share one non-zero section id; with a spacing it puts that much room between
 * rows. Made through {@link Builder}.
 */
public class ReceiptSectionHolder extends RecyclerView.ItemDecoration {

    /** The section id of the row at a position; 0 is no section. */
    public interface SectionLookup {
        /**
         * section is the index of the adapter section that holds the row, or 0 when the adapter is
         * not a RecyclerViewObserver; position is the adapter position.
         */
        long sectionId(int section, int position);
    }

    private final SectionLookup lookup;
    private final int spacing;
    private final boolean visible;
    private final Paint paint = new Paint();
    private final int dividerHeight;
    /**
     * The list this decoration is on, kept so that moving to another list can take it off the old
     * one.
     */
    private RecyclerView recyclerView;

    ReceiptSectionHolder(Builder builder) {
        this.lookup = builder.lookup;
        this.spacing = builder.spacing;
        this.visible = builder.visible;
        float density = builder.context.getResources().getDisplayMetrics().density;
        // One density-independent pixel, but never under one pixel. Example: density 2.75 gives 3,
        // and density 0.4 rounds to 0 and is raised to 1.
        this.dividerHeight = Math.max(1, Math.round(density));
        paint.setColor(0x1F000000);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static Builder from(Context context) {
        return new Builder(context);
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    /** Puts this decoration on the list, once, and redraws it. */
    public void setRecyclerView(RecyclerView recyclerView) {
        // Checking against the held list keeps the decoration from being added twice; for the same
        // list only a redraw is asked for.
        if (this.recyclerView != recyclerView) {
            if (this.recyclerView != null) {
                this.recyclerView.removeItemDecoration(this);
            }
            this.recyclerView = recyclerView;
            // recyclerView must not be null here.
            recyclerView.addItemDecoration(this);
        } else {
            recyclerView.invalidateItemDecorations();
        }
    }

    public void attach(RecyclerView recyclerView) {
        setRecyclerView(recyclerView);
    }

    public void invalidate(RecyclerView recyclerView) {
        setRecyclerView(recyclerView);
    }

    public void refresh(RecyclerView recyclerView) {
        setRecyclerView(recyclerView);
    }

    public void decorate(RecyclerView recyclerView) {
        setRecyclerView(recyclerView);
    }

    public void addTo(RecyclerView recyclerView) {
        setRecyclerView(recyclerView);
    }

    private long sectionIdOf(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // Adapters of any other kind count as section 0.
        int section = adapter instanceof RecyclerViewObserver
                ? ((RecyclerViewObserver<?>) adapter).sectionIndexAt(position) : 0;
        return lookup.sectionId(section, position);
    }

    /** A divider goes under the row when the next row is in the same non-zero section. */
    private boolean dividerBelow(RecyclerView parent, int position) {
        if (lookup == null || position == RecyclerView.NO_POSITION) return false;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // The last row never gets a divider, since no row follows it.
        if (adapter == null || position + 1 >= adapter.getItemCount()) return false;
        long id = sectionIdOf(parent, position);
        // Example: rows 3 and 4 with ids 7 and 7 get a divider between them, while ids 7 and 8, or
        // 0 and 0, get none.
        return id != 0 && id == sectionIdOf(parent, position + 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The first row, and a view with no adapter position (-1), get no spacing, so spacing
        // falls only between rows.
        if (spacing > 0 && position > 0) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            // A horizontal list spaces rows on the left and any other list on top.
            if (layoutManager != null && layoutManager.canScrollHorizontally()) {
                outRect.left = spacing;
            } else {
                outRect.top = spacing;
            }
        }
        if (visible && dividerBelow(parent, position)) {
            // This gap under the row is where onDraw paints the divider.
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Without a lookup no row has a section, so nothing is drawn.
        if (!visible || lookup == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child that is being removed reports -1, which dividerBelow treats as no divider.
            if (dividerBelow(parent, parent.getChildAdapterPosition(child))) {
                int top = child.getBottom();
                // The divider fills the gap left under the child, from its bottom edge down
                // dividerHeight pixels and across its width.
                canvas.drawRect(child.getLeft(), top, child.getRight(), top + dividerHeight, paint);
            }
        }
    }

    /** Every method returns the builder, so the calls chain; build or create ends the chain. */
    public static final class Builder {
        final Context context;
        SectionLookup lookup;
        int spacing;
        /**
         * Dividers show unless invisible() is called. A null lookup still means none are drawn.
         */
        boolean visible = true;

        Builder(Context context) {
            this.context = context;
        }

        /** The default decoration: visible dividers, no spacing. */
        public Builder defaults() {
            // Any lookup already set is kept.
            visible = true;
            spacing = 0;
            return this;
        }

        public Builder withDefaults() {
            return defaults();
        }

        public Builder useDefaults() {
            return defaults();
        }

        public Builder builder() {
            return this;
        }

        public Builder newBuilder() {
            return this;
        }

        public Builder newDecoration() {
            return this;
        }

        /** No dividers are drawn. */
        public Builder invisible() {
            visible = false;
            return this;
        }

        public Builder spacing(int pixels) {
            spacing = pixels;
            return this;
        }

        /**
         * Every lookup method below sets this same field, so the last one called wins.
         */
        public Builder withSizeLookup(SectionLookup lookup) {
            this.lookup = lookup;
            return this;
        }

        public Builder withSizeProvider(SectionLookup lookup) {
            return withSizeLookup(lookup);
        }

        public Builder itemFlags(SectionLookup lookup) {
            return withSizeLookup(lookup);
        }

        public Builder sectionIdProvider(SectionLookup lookup) {
            return withSizeLookup(lookup);
        }

        public Builder headerIds(SectionLookup lookup) {
            return withSizeLookup(lookup);
        }

        public Builder setStickyIdProvider(SectionLookup lookup) {
            return withSizeLookup(lookup);
        }

        public Builder setTypeResolver(SectionLookup lookup) {
            return withSizeLookup(lookup);
        }

        public ReceiptSectionHolder build() {
            // Each call makes a new decoration from the builder's current values.
            return new ReceiptSectionHolder(this);
        }

        public ReceiptSectionHolder create() {
            return build();
        }
    }
}
