// Stands in for ChipsLayoutManager (com.beloo.widget:ChipsLayoutManager), which is not served here;
// only the builder calls SearchFragment makes. Items flow left to right into rows and the rows
// scroll vertically. GridLayoutManager lays out and scrolls the rows; this class measures each item
// and gives it the share of the grid's spans that its width needs, so that the rows break where a
// chip no longer fits or the row holds maxViewsInRow items.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;

public class ChipsLayoutManager extends GridLayoutManager {

    /** Rows of items laid out horizontally, scrolling vertically (the only orientation here). */
    public static final int HORIZONTAL = 1;
    /** Items keep their own width; a row's free space stays at its end. */
    public static final int STRATEGY_DEFAULT = 0;
    /** The free space of a row is shared out among its items, which stretch to fill the row. */
    public static final int STRATEGY_FILL_VIEW = 1;

    private static final int SPANS = 240;

    private int maxViewsInRow = Integer.MAX_VALUE;
    private int rowStrategy = STRATEGY_DEFAULT;
    private boolean strategyForLastRow;
    private boolean scrollingEnabled = true;
    private int[] spans = new int[0];
    private boolean[] stretched = new boolean[0];

    private ChipsLayoutManager(Context context) {
        super(context, SPANS, RecyclerView.VERTICAL, false);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < spans.length ? spans[position] : SPANS;
            }
        });
    }

    public static Builder newBuilder(Context context) {
        return new ChipsLayoutManager(context).new Builder();
    }

    public class Builder {

        /**
         * Vertical gravity of items in a row. GridLayoutManager puts every item at the top of its
         * row, which is Gravity.TOP, the value used; others are refused.
         */
        public Builder setChildGravity(int gravity) {
            if (gravity != Gravity.TOP) {
                throw new IllegalArgumentException("Only Gravity.TOP is supported");
            }
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        public Builder setMaxViewsInRow(int max) {
            maxViewsInRow = max;
            return this;
        }

        /**
         * Horizontal gravity of each item in its row. Rows are always filled from the left, which
         * is what SearchFragment's resolver answers (Gravity.LEFT) for every item; items of a
         * stretched row fill their share.
         */
        public Builder setGravityResolver(IChildGravityResolver resolver) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            if (orientation != HORIZONTAL) {
                throw new IllegalArgumentException("Only HORIZONTAL is supported");
            }
            return this;
        }

        public Builder setRowStrategy(int strategy) {
            rowStrategy = strategy;
            return this;
        }

        /** Whether the row strategy also applies to the last row. */
        public Builder withLastRow(boolean withLastRow) {
            strategyForLastRow = withLastRow;
            return this;
        }

        public ChipsLayoutManager build() {
            return ChipsLayoutManager.this;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!state.isPreLayout()) {
            computeSpans(recycler, state);
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void addView(View child, int index) {
        // Items of a stretched row fill their cells; the others keep their own width.
        int position = getPosition(child);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        lp.width = position < stretched.length && stretched[position]
                ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        super.addView(child, index);
    }

    /**
     * Measures every item at its own width and packs the items into rows of SPANS spans.
     */
    private void computeSpans(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = state.getItemCount();
        spans = new int[count];
        stretched = new boolean[count];
        if (width <= 0) {
            for (int i = 0; i < count; i++) {
                spans[i] = SPANS;
            }
            return;
        }
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int horizontalMargins = lp.leftMargin + lp.rightMargin;
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalMargins), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int itemWidth = view.getMeasuredWidth() + horizontalMargins;
            spans[i] = Math.min(SPANS, Math.max(1, (int) Math.ceil((double) itemWidth * SPANS / width)));
            recycler.recycleView(view);
        }
        int start = 0;
        while (start < count) {
            int used = spans[start];
            int end = start + 1;
            while (end < count && end - start < maxViewsInRow && used + spans[end] <= SPANS) {
                used += spans[end];
                end++;
            }
            int free = SPANS - used;
            boolean lastRow = end == count;
            if (rowStrategy == STRATEGY_FILL_VIEW && (!lastRow || strategyForLastRow)) {
                int items = end - start;
                for (int i = start; i < end; i++) {
                    spans[i] += free / items + (i - start < free % items ? 1 : 0);
                    stretched[i] = true;
                }
            } else if (end < count) {
                // The row's last item takes the free spans, so the next item starts a new row even
                // where it would fit after maxViewsInRow items.
                spans[end - 1] += free;
            }
            start = end;
        }
        getSpanSizeLookup().invalidateSpanIndexCache();
    }
}
