/*
 * Hooks a row holder receives when a gesture selects it and releases it.
 */
package us.jalvadex.live.foundation.recyclerview;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
