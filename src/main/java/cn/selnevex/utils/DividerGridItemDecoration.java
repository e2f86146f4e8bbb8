/*
 * Draws the theme's listDivider between RecyclerView items. getItemOffsets reserves a
 * divider-sized gap to the right of every item not in the last column and below every item not in
 * the last row. onDraw calls getItemOffsets again for each child and paints the divider into
 * exactly those gaps. Any layout manager other than GridLayoutManager counts as a single column.
 */
package cn.selnevex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The theme's list divider between the rows and columns of a list or grid (none after the last row
 * or column).
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            getItemOffsets(offsets, child, parent, state);
            if (offsets.bottom > 0) {
                // The bottom divider reaches as far as the right offset, so it also fills the
                // corner where a row gap meets a column gap.
                mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + offsets.right,
                        child.getBottom() + offsets.bottom);
                mDivider.draw(c);
            }
            if (offsets.right > 0) {
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + offsets.right,
                        child.getBottom());
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Positions count from 0, so with spanCount 3 the row-ending positions are 2, 5 and 8.
        boolean lastColumn = (position + 1) % spanCount == 0;
        // The last row holds (count - 1) % spanCount + 1 items. For count 7 and spanCount 3 that
        // is 1, so only position 6 is in it. For count 6 it is 3, covering positions 3 to 5.
        boolean lastRow = position >= count - ((count - 1) % spanCount + 1);
        outRect.set(0, 0, lastColumn ? 0 : mDivider.getIntrinsicWidth(),
                lastRow ? 0 : mDivider.getIntrinsicHeight());
    }
}
