/*
 * Callbacks for moving a list item between positions or dismissing one.
 */
package com.dorvitra.busapp.common;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
