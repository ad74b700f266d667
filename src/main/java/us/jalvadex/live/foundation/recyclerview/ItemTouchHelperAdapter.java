/*
 * Callbacks a touch helper uses to delete a swiped row, move a dragged one, and ask whether
 * swiping or dragging is allowed.
 */
package us.jalvadex.live.foundation.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);

    boolean isItemSwipeEnabled(RecyclerView.ViewHolder viewHolder);

    boolean isItemDragEnabled(RecyclerView.ViewHolder viewHolder);
}
