/*
 * Draws divider strips between RecyclerView items using one drawable, whose intrinsic width and
 * height set the strip thickness. getItemOffsets runs during layout and reserves room. Most items
 * get a right and a bottom gap, items in the last row only a right gap, and items reaching the
 * right edge only a bottom gap. onDrawOver then paints a strip below and a strip to the right of
 * each attached child. The row test reads the span count from a GridLayoutManager or
 * StaggeredGridLayoutManager; other layout managers yield -1 and never count as last row.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.valrevia.vericard.R;

/**
 * 自用RecycleView的分割线
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Provides both the image that is drawn and, through its intrinsic size, the thickness of
     * every gap and strip.
     */
    private Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        this.mDivider = context.getResources().getDrawable(R.drawable.divider_bg);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Runs after the children are drawn, so the strips lie on top of item content; they land
        // in gaps only where getItemOffsets reserved room.
        super.onDrawOver(c, parent, state);

        drawHorizontal(c, parent);
        drawVertical(c, parent);

    }

    /**
     * Returns -1 for any layout manager other than the two grid types.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    /**
     * Only children currently attached are drawn. Each strip runs under the child from its left
     * margin to one divider width past its right margin, so it also fills the corner where it
     * meets the vertical strip.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin
                    + mDivider.getIntrinsicWidth();
            // The strip starts just below the child's bottom margin and is one intrinsic height
            // tall.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Each strip covers the child's height including its top and bottom margins. It sits just
     * right of the right margin and is one intrinsic width wide.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private boolean isLastColum(RecyclerView parent, int pos, int spanCount,
                                int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (((GridLayoutManager) layoutManager).getSpanSizeLookup()
                    .getSpanSize(pos)
                    + ((GridLayoutManager) layoutManager)
                    .getSpanSizeLookup().getSpanIndex(pos,
                            spanCount) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount)
                    return true;
            }

        }
        return false;
    }

    /**
     * In vertical grids, an item is in the last row if its position is at or past the first
     * position of that row. For example, 10 items in 3 columns gives 9, so only position 9
     * counts, and 9 items in 3 columns gives 6. Other layout managers always return false.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
            if (pos >= childCount)
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount)
                    return true;
            } else {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Uses the adapter position, not the index among attached children, so the row test works
        // on the item's place in the whole data set.
        int itemPosition = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(parent);
        // Item count of the whole adapter, taken from RecyclerView.State; isLastRow needs it to
        // find where the last row starts.
        int childCount = state.getItemCount();
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else if (view.getX() + view.getWidth() + 10 >= parent.getWidth()) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            // Interior items get gaps on both the right and the bottom, so the strips drawn in
            // onDrawOver fall into space left free.
            outRect.set(0, 0, mDivider.getIntrinsicWidth(),
                    mDivider.getIntrinsicHeight());
        }
    }
}
