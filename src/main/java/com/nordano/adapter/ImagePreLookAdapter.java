/*
 * Feeds a ViewPager with prebuilt page views for full-screen image preview. The page count follows
 * the view list, and when a page is created the PhotoView inside the view at that position is
 * loaded from the URL at the same position in the second list. The two lists are matched by index,
 * so the URL list must be at least as long as the view list.
 */
package com.nordano.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordano.cardata.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览适配器
 */

public class ImagePreLookAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Pages are taken from this list rather than inflated, so each view is reused when its page
     * comes back.
     */
    private List<View> mImageViews;
    private List<String> mImageData;

    public ImagePreLookAdapter(Context context, List<View> list, List<String> imgData) {
        mContext = context;
        mImageViews = list;
        mImageData = imgData;
    }

    @Override
    public int getCount() {
        return mImageViews.size() == 0 ? 0 : mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the page key.
        return view == object;
    }

    /**
     * Takes the page view out of the pager but keeps it in the list, so it can be added again
     * later.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView(mImageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mImageViews.get(position);
        PhotoView photoView = (PhotoView)view.findViewById(R.id.preLookItem_photoView);

        String url = mImageData.get(position);

        // DiskCacheStrategy.SOURCE makes Glide cache the original image data on disk, so reopening
        // a page does not fetch it again.
        Glide.with(mContext.getApplicationContext()).load(url)
                .placeholder(R.drawable.bg_wuzhuangtai_115)
                .error(R.drawable.bg_wuzhuangtai_115)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(photoView);

        ((ViewPager)container).addView(view);
        // The view is returned as the page key that isViewFromObject compares against.
        return mImageViews.get(position);
    }
}
