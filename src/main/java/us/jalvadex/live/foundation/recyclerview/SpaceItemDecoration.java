/*
 * Adds spacing around grid or list rows so the gaps between rows and columns match the outer
 * margins. Each side stores half of the given space, and outer edges get double, so two
 * neighbouring halves add up to one full gap. Column position comes from the span index for grid
 * and staggered layouts, and from the position modulo the column count otherwise. Two flags can
 * drop the top spacing.
 */
package us.jalvadex.live.foundation.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mTopSpace;
    private int mBottomSpace;
    private int mLeftSpace;
    private int mRightSpace;
    private int mColumnCnt;
    private boolean applyFirstTopOffset = true;
    private boolean applyTopOffset = true;

    /**
     * With space 20 each side stores 10: neighbouring columns meet at 10 + 10 = 20, and outer
     * edges get 2 × 10 = 20. Odd values lose one through integer division, so 15 gives 7 and gaps
     * of 14.
     */
    public SpaceItemDecoration(int space, int column) {
        this.mColumnCnt = column;
        mLeftSpace = space / 2;
        mTopSpace = space / 2;
        mRightSpace = space / 2;
        mBottomSpace = space / 2;
    }

    /**
     * Each side is halved the same way, so pass the full gap wanted on that side.
     */
    public SpaceItemDecoration(int column, int left, int top, int right, int bottom) {
        this.mColumnCnt = column;
        mLeftSpace = left / 2;
        mTopSpace = top / 2;
        mRightSpace = right / 2;
        mBottomSpace = bottom / 2;
    }

    public SpaceItemDecoration(int space) {
        this(space, 1);
    }

    /**
     * Compares the adapter position with the column count, so it assumes the first row holds
     * exactly mColumnCnt items.
     */
    private boolean isFirstRow(RecyclerView parent, View view) {
        return (parent.getChildAdapterPosition(view) < mColumnCnt);
    }

    private boolean isLeftColumn(RecyclerView parent, View view) {
        boolean ret = true;
        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            ret = (params.getSpanIndex() == 0);
        } else if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            ret = (params.getSpanIndex() == 0);
        } else {
            // Used for other layout managers: with 3 columns, positions 0, 3 and 6 count as left.
            int pos = parent.getChildAdapterPosition(view);
            ret = (pos % mColumnCnt) == 0;
        }
        return ret;
    }

    private boolean isRightColumn(RecyclerView parent, View view) {
        boolean ret = true;
        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            ret = (params.getSpanIndex() == mColumnCnt - 1);
        } else if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            ret = (params.getSpanIndex() == mColumnCnt - 1);
        } else {
            // With 3 columns, positions 2, 5 and 8 count as right.
            int pos = parent.getChildAdapterPosition(view);
            ret = (pos % mColumnCnt) == (mColumnCnt - 1);
        }
        return ret;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int top = mTopSpace;
        int bottom = mBottomSpace;

        boolean isFirstRow = isFirstRow(parent, view);

        if(isFirstRow) {
            top = mTopSpace * 2;
        }

        // The first row doubles its top to match the outer margin, or gets none when
        // applyFirstTopOffset is false. Other rows lose both top and bottom when applyTopOffset is
        // false.
        if (isFirstRow) {
            top = applyFirstTopOffset ? mTopSpace * 2 : 0;
        } else {
            if (!applyTopOffset) {
                top = 0;
                bottom = 0;
            }
        }

        // Example with space 20 and 3 columns: the left column gets left 20 and right 10, the
        // middle gets 10 and 10, and the right column gets 10 and 20. The left check runs first,
        // so a span that is both left and right takes the left rule.
        if(mColumnCnt > 1){
            if (isLeftColumn(parent, view)) {
                outRect.set(mLeftSpace * 2, top, mRightSpace, bottom);
            } else if (isRightColumn(parent, view)) {
                outRect.set(mLeftSpace, top, mRightSpace * 2, bottom);
            } else {
                outRect.set(mLeftSpace, top, mRightSpace, bottom);
            }
        } else {
            // A single column gets the full outer margin on both sides.
            outRect.set(mLeftSpace * 2, top, mRightSpace * 2, bottom);
        }
    }

    /**
     * Decides whether the first row keeps its doubled top spacing.
     */
    public void applyFirstTopOffset(boolean isApply) {
        this.applyFirstTopOffset = isApply;
    }

    public void applyTopOffset(boolean isApply) {
        this.applyTopOffset = isApply;
    }
}
