/*
 * Callbacks for a click, long click or child-view event at a position.
 */
package com.nordano.interfaces;

public interface RecyclerViewItemListener {
    void onItemClick(int position);

    void onItemLongClick(int position);

    void onChildViewListener(int position);
}
