/*
 * Shows a strip of small image thumbnails and reports the position of a tapped thumbnail to a
 * RecyclerViewListener. Each entry is an image source handed to Glide, with a shared placeholder
 * shown while it loads and when loading fails.
 */
package com.nordano.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordano.cardata.R;
import com.nordano.common.DensityUtils;
import com.nordano.interfaces.RecyclerViewListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 小图数据适配器
 */

public class SmallImageAdapter extends CommonAdapter<String> {

    private RecyclerViewListener mRecyclerViewListener; // 小图点击监听器
    private int mCheckedPosition = -1; // 默认一启动无选中项

    /**
     * 设置列表项点击监听器
     * @param listener
     */
    public void setRecyclerViewListener(RecyclerViewListener listener) {
        this.mRecyclerViewListener = listener;
    }

    public SmallImageAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String s, final int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.item_image);
        // The 49dp size is converted to pixels for the screen, so Glide decodes a small image
        // instead of the full picture.
        Glide.with(mContext).load(s)
                .override(DensityUtils.dp2px(mContext, 49), DensityUtils.dp2px(mContext, 49))
                .dontAnimate()
                .placeholder(R.drawable.img_tupian)
                .error(R.drawable.img_tupian)
                .into(imageView);
        // The position is captured when the row is bound, and that is the value reported on a tap.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (mRecyclerViewListener != null) {
                    mRecyclerViewListener.onItemClick(position);
                }
            }
        });
    }

}
