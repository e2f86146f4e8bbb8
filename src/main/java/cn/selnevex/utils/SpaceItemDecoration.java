package cn.selnevex.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps around every item; the first item may get its own left gap.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left, top, right, bottom, firstLeft;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this(left, top, right, bottom, left);
    }

    /** firstLeft is the left gap of the first item only (the edge of a horizontal strip). */
    public SpaceItemDecoration(int left, int top, int right, int bottom, int firstLeft) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.firstLeft = firstLeft;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(parent.getChildAdapterPosition(view) == 0 ? firstLeft : left, top, right, bottom);
    }
}
