/*
 * Shows the local pictures for multi-selection with numbered badges. Position 0 is drawn as the
 * take-photo button and has no badge; every other position loads its file path. mCheckedList holds
 * the chosen positions in the order they were picked, so a badge number is the pick order. The
 * list is seeded from paths in the constructor, rebuilt by setNotifyChecked, changed by tapping a
 * badge, and turned back into paths by getChooseList. After a badge tap or a setNotifyChecked
 * call, the adapter posts "haveImgPath" or "noImgPath" on the default EventBus and redraws every
 * row.
 */
package com.nordano.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordano.cardata.R;
import com.nordano.interfaces.RecyclerViewItemListener;
import com.nordano.widget.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地图片
 */

public class LocalImgAdapter extends CommonAdapter<String> {

    private RecyclerViewItemListener mViewItemListener; // 子项控件的点击监听器

    /**
     * 设置子项控件监听器
     * @param listener
     */
    public void setViewItemListener(RecyclerViewItemListener listener) {
        this.mViewItemListener=listener;
    }

    private List<Integer> mCheckedList = new ArrayList<>(); // 被选中图片在数据集中的位置，按选中顺序排列


    public LocalImgAdapter(Context context, int layoutId, List<String> datas, List<String> checkedPicPaths) {
        super(context, layoutId, datas);
        // With no paths given, the adapter starts with nothing selected and posts no event.
        if (null == checkedPicPaths || checkedPicPaths.isEmpty()) {
            return;
        }

        for (int i = 0; i < checkedPicPaths.size(); i++) {
            String itemPath = checkedPicPaths.get(i);
            // Paths missing from the data are dropped, and the order of checkedPicPaths becomes
            // the badge order.
            if (datas.contains(itemPath)) {
                mCheckedList.add(datas.indexOf(itemPath));
            }
        }
    }

    @Override
    protected void convert(ViewHolder holder, String s, final int position) {
        final String path = mDatas.get(position);
        ImageView imageview = (ImageView) holder.getView(R.id.photo);
        final TextView selected_num_tv = (TextView) holder.getView(R.id.item_ischoose);
        // Badge and background are reset first because rows are recycled; the checks below then
        // set the real state.
        selected_num_tv.setVisibility(View.VISIBLE);
        selected_num_tv.setText("");
        selected_num_tv.setBackgroundResource(R.drawable.btn_xuanze_def_15);

        LinearLayout layoutBG = (LinearLayout) holder.getView(R.id.photoBgLayout);
        // Position 0 is the camera slot, so its badge is hidden whatever the selection holds.
        if (position == 0) {
            Glide.with(mContext).load(R.drawable.btn_paishe_80)
                    .dontAnimate()
                    .placeholder(R.drawable.img_tupian)
                    .error(R.drawable.img_tupian)
                    .into(imageview);
            selected_num_tv.setVisibility(View.GONE);
            selected_num_tv.setText("");
        } else {
            Glide.with(mContext).load(s)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.img_tupian)
                    .error(R.drawable.img_tupian)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageview);
        }

        if (mCheckedList.contains(position)) {
            // The badge shows the one-based pick order: with mCheckedList [5, 2, 8], position 2 is
            // at index 1 and shows "2".
            selected_num_tv.setText(String.valueOf(mCheckedList.indexOf(position) + 1));
            selected_num_tv.setBackgroundResource(R.drawable.btn_shuzi_set_15);
            layoutBG.setBackgroundResource(R.drawable.shape_rectangle_yellowbg);
        } else {
            selected_num_tv.setText("");
            selected_num_tv.setBackgroundResource(R.drawable.btn_xuanze_def_15);
            layoutBG.setBackgroundResource(R.drawable.shape_rectangle_graybg);
        }

        selected_num_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckedList.contains(position)) {
                    // remove is given the index found by indexOf, so it removes the entry at that
                    // index and not an entry whose stored position has that value.
                    int index = mCheckedList.indexOf(position);
                    mCheckedList.remove(index);
                } else {
                    // Caps the selection at 9; a tenth tap shows a toast and returns without
                    // posting an event or redrawing.
                    if (mCheckedList.size() == 9) {
                        ToastUtil.showL(mContext, "最多只能选择9张照片");
                        return;
                    } else {
                        mCheckedList.add(position);
                    }
                }

                if (mCheckedList.size() > 0) {
                    // 通过EventBus通知当前已有选中图片
                    EventBus.getDefault().post("haveImgPath");
                } else {
                    EventBus.getDefault().post("noImgPath");
                }

                // The whole list must redraw because removing one pick renumbers the rest:
                // removing 5 from [5, 2, 8] makes 2 show "1" and 8 show "2".
                notifyDataSetChanged();
            }
        });

        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture itself only reports the position to the listener and does
                // not change the selection.
                if (mViewItemListener != null) {
                    mViewItemListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * 按选中位置集合mCheckedList，返回被选中项的文件路径
     */
    public List<String> getChooseList() {
        // Paths come out in pick order, matching the badge numbers.
        List<String> chooseList = new ArrayList<>();
        for (int i = 0; i < mCheckedList.size(); i++) {
            int position = mCheckedList.get(i);
            chooseList.add(mDatas.get(position));
        }
        return chooseList;
    }

    public void setNotifyChecked(List<String> filePathList) {
        // Clearing first makes this call replace the selection rather than add to it.
        mCheckedList.clear();

        // An empty or null list clears every badge and posts "noImgPath".
        if (null == filePathList || filePathList.isEmpty()) {
            EventBus.getDefault().post("noImgPath");
            notifyDataSetChanged();
            return;
        }

        for (int i = 0; i < filePathList.size(); i++) {
            String filepath = filePathList.get(i);
            if (mDatas.contains(filepath)) {
                int index = mDatas.indexOf(filepath);
                mCheckedList.add(index);
            }
        }

        // Paths missing from the data are skipped, so a non-empty input with no matches still
        // posts "noImgPath".
        EventBus.getDefault().post(mCheckedList.isEmpty() ? "noImgPath" : "haveImgPath");
        notifyDataSetChanged();
    }

}
