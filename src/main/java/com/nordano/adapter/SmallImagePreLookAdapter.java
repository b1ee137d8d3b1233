/*
 * Shows a strip of 49dp thumbnails for the preview screen and highlights the current one.
 * mCheckedPosition, set from outside through setCheckedPosition, picks the row whose layout gets
 * the yellow background, and every other row gets the gray one. A tap on a row's layout reports
 * its position to a RecyclerViewListener; the adapter does not move the highlight itself.
 */
package com.nordano.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.nordano.cardata.R;
import com.nordano.common.DensityUtils;
import com.nordano.interfaces.RecyclerViewListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 小图预览数据适配器
 */

public class SmallImagePreLookAdapter extends CommonAdapter<String> {

    /**
     * -1 matches no position, so no row is highlighted until a caller sets one.
     */
    private int mCheckedPosition = -1; // 默认一启动无选中项
    private RecyclerViewListener mRecyclerViewListener; // 小图点击监听器

    /**
     * 设置列表项点击监听器
     * @param listener
     */
    public void setRecyclerViewListener(RecyclerViewListener listener) {
        this.mRecyclerViewListener = listener;
    }

    public SmallImagePreLookAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String s, final int position) {

        LinearLayout layout = (LinearLayout) holder.getView(R.id.smallphotoLayout);
        ImageView smallphoto = (ImageView) holder.getView(R.id.smallphoto);

        Glide.with(mContext).load(s)
                .override(DensityUtils.dp2px(mContext, 49), DensityUtils.dp2px(mContext, 49))
                .dontAnimate()
                .placeholder(R.drawable.img_tupian)
                .error(R.drawable.img_tupian)
                .into(smallphoto);

        // Both branches set a background, so a recycled row never keeps the highlight of the row
        // it showed before.
        if (mCheckedPosition == position) {
            layout.setBackgroundResource(R.drawable.shape_rectangle_yellowbg);
        } else {
            layout.setBackgroundResource(R.drawable.shape_rectangle_graybg);
        }
        // The click is set on the whole row layout, so taps on its background count as well as
        // taps on the image.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerViewListener != null) {
                    mRecyclerViewListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * 设置选中小图项
     */
    public void setCheckedPosition(int position) {
        // Only stores the position; rows already drawn change only after the caller notifies the
        // adapter, e.g. setCheckedPosition(3) followed by notifyDataSetChanged.
        mCheckedPosition = position;
    }
}
