/*
 * getItemOffsets reserves mHeight pixels under every child, and onDraw paints a rectangle of that
 * height into that space, starting below the child's bottom margin. The two must stay in step:
 * changing one without the other would paint over the next row or leave an unpainted gap.
 */
package us.jalvadex.live.foundation.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height and colour below each row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHeight;
    private final Paint mPaint = new Paint();

    public DividerItemDecoration(Context context, int height, int colorRes) {
        mHeight = height;
        mPaint.setColor(ContextCompat.getColor(context, colorRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset applies to every row, the last one included, so the list also ends with one
        // divider's height of space.
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only children attached at the moment are drawn. The cast relies on the LayoutParams
            // that RecyclerView gives its children.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(child.getLeft(), top, child.getRight(), top + mHeight, mPaint);
        }
    }
}
