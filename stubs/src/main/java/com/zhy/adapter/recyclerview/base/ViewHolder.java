// Stand-in for baseAdapter's ViewHolder (com.zhy.adapter.recyclerview.base): called members only.
package com.zhy.adapter.recyclerview.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /** The view with this id in the row, or null. */
    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }
}
