/*
 * Shows the pictures chosen so far as 80dp thumbnails, where an entry equal to "choisePic" stands
 * for the add-picture slot. The list comes from the CommonAdapter base and can be swapped through
 * setDatas. convert draws each entry and sends two taps, on the picture and on its delete button,
 * to one RecyclerViewItemListener together with the entry's position.
 */
package com.nordano.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nordano.cardata.R;
import com.nordano.common.DensityUtils;
import com.nordano.interfaces.RecyclerViewItemListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 已选图片适配器
 */

public class ChooseImgAdapter extends CommonAdapter<String> {

    private RecyclerViewItemListener mViewItemListener; // 子项控件的点击监听器

    /**
     * 设置子项控件监听器
     * @param listener
     */
    public void setViewItemListener(RecyclerViewItemListener listener) {
        this.mViewItemListener = listener;
    }

    /**
     * 由外部重新设置数据
     * @param newData
     */
    public void setDatas(List<String> newData) {
        // Keeps the caller's list itself and does not notify; the caller must refresh the adapter
        // for the new entries to appear.
        this.mDatas = newData;
    }

    public ChooseImgAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String s, final int position) {
        RelativeLayout rootLayout  = (RelativeLayout) holder.getView(R.id.rootLayout);
        ImageView ivProductImg = (ImageView) holder.getView(R.id.chooseIma_imageView);
        ImageView delBtn = (ImageView) holder.getView(R.id.chooseIma_delBtn);

        // The slot is matched by exact string, and equals is called on the entry, so entries must
        // be non-null.
        if (s.equals("choisePic")) {
            // The add slot has no delete button; real pictures turn it back on below, which
            // matters because rows are recycled.
            delBtn.setVisibility(View.GONE);
            ivProductImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 占位项显示添加图片按钮
            Glide.with(mContext.getApplicationContext()).load(R.drawable.btn_tianjia)
                    .override(DensityUtils.dp2px(mContext, 80), DensityUtils.dp2px(mContext, 80))
                    .dontAnimate().into(ivProductImg);
        } else {
            // Both the slot and the photos are loaded at 80dp square. Real photos are drawn
            // CENTER_CROP; the slot above sets back FIT_CENTER, the layout's default.
            Glide.with(mContext.getApplicationContext()).load(s)
                    .override(DensityUtils.dp2px(mContext, 80), DensityUtils.dp2px(mContext, 80))
                    .dontAnimate().placeholder(R.drawable.img_tupian)
                    .error(R.drawable.img_tupian)
                    .into(ivProductImg);

            delBtn.setVisibility(View.VISIBLE);
            ivProductImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // 照片点击查看预览
        ivProductImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps on the picture are ignored.
                if (mViewItemListener != null) {
                    mViewItemListener.onItemClick(position);
                }
            }
        });

        // 删除图片
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter removes nothing itself; it only reports the position, and the
                // listener decides what to delete and when to refresh.
                if (mViewItemListener != null) {
                    mViewItemListener.onChildViewListener(position);
                }
            }
        });
    }
}
