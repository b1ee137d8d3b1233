/*
 * Callback for a click on the item at a position.
 */
package com.nordano.interfaces;

public interface RecyclerViewListener {
    void onItemClick(int position);
}
