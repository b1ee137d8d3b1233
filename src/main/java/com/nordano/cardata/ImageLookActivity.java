/*
 * Preview state lives in two lists. mImgList holds the pages, and mChooseList holds the chosen
 * paths in the order they were chosen; mChooseList is also handed by reference to the strip
 * adapter. Clicks and page changes update mCurrentPosition or mChooseList and then call
 * refreshChoose, which recomputes the button texts and the strip highlight from both lists.
 * initView must run after both lists are filled, because it builds one page per image and gives
 * mChooseList to the adapter.
 */
package com.nordano.cardata;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nordano.adapter.ImagePreLookAdapter;
import com.nordano.adapter.SmallImagePreLookAdapter;
import com.nordano.common.BaseActivity;
import com.nordano.interfaces.RecyclerViewListener;
import com.nordano.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 * Pages through "key_list" from "chooseImgPosition", and toggles whether the current image is
 * among the chosen ones ("chooseImgList", at most 9). The strip below shows the chosen images.
 * Back returns result 1 and 完成 result 2, both with the chosen paths as "key_list".
 */
public class ImageLookActivity extends BaseActivity {

    /**
     * Cap on the chosen list, also shown as the denominator in 完成(n/9).
     */
    private static final int MAX_COUNT = 9;

    private TextView mBackTV, mChooseTV, mFinishTV;
    private ViewPager mViewPager;
    private RecyclerView mRecyclerView;
    private SmallImagePreLookAdapter mSmallAdapter;

    private List<String> mImgList = new ArrayList<>(); // 预览的图片
    private ArrayList<String> mChooseList = new ArrayList<>(); // 已选图片，按选中顺序
    /**
     * Index into mImgList of the page shown. It is only meaningful while mImgList is non-empty.
     */
    private int mCurrentPosition;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageLook_back:
                    back(1);
                    break;
                case R.id.imageLook_choose:
                    toggleChoose();
                    break;
                case R.id.imageLook_finish:
                    back(2);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_look);
        // Copies, so that editing the choice never changes the pages or the caller's list (both
        // extras may be the same list).
        List<String> imgList = (List<String>) getIntent().getSerializableExtra("key_list");
        if (imgList != null) {
            mImgList.addAll(imgList);
        }
        List<String> chooseList = (List<String>) getIntent().getSerializableExtra("chooseImgList");
        if (chooseList != null) {
            mChooseList.addAll(chooseList);
        }
        initView();
    }

    private void initView() {
        mBackTV = (TextView) findViewById(R.id.imageLook_back);
        mChooseTV = (TextView) findViewById(R.id.imageLook_choose);
        mFinishTV = (TextView) findViewById(R.id.imageLook_finish);
        mViewPager = (ViewPager) findViewById(R.id.imageLook_viewPager);
        mRecyclerView = (RecyclerView) findViewById(R.id.imageLook_recyclerView);
        mBackTV.setOnClickListener(mOnClickListener);
        mChooseTV.setOnClickListener(mOnClickListener);
        mFinishTV.setOnClickListener(mOnClickListener);

        // One inflated page per image, so an empty mImgList gives an empty pager.
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < mImgList.size(); i++) {
            pages.add(LayoutInflater.from(this).inflate(R.layout.item_prelook, null));
        }
        mViewPager.setAdapter(new ImagePreLookAdapter(this, pages, mImgList));
        mViewPager.setCurrentItem(getIntent().getIntExtra("chooseImgPosition", 0));
        // The pager keeps the start page within the pages.
        mCurrentPosition = mViewPager.getCurrentItem();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page change moves the choose button and the strip highlight to the new
                // image.
                mCurrentPosition = position;
                refreshChoose();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter shares mChooseList itself, so adds and removes in toggleChoose appear once
        // notifyDataSetChanged runs, with no new list handed over.
        mSmallAdapter = new SmallImagePreLookAdapter(this, R.layout.item_small_prelook, mChooseList);
        mSmallAdapter.setRecyclerViewListener(new RecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // 点击小图，翻到该图片
                int index = mImgList.indexOf(mChooseList.get(position));
                // A chosen path that is not among the pages gives -1, and the pager stays where it
                // is.
                if (index >= 0) {
                    mViewPager.setCurrentItem(index);
                }
            }
        });
        mRecyclerView.setAdapter(mSmallAdapter);
        refreshChoose();
    }

    private void toggleChoose() {
        // With no pages there is no current image, and get would throw.
        if (mImgList.isEmpty()) {
            return;
        }
        String path = mImgList.get(mCurrentPosition);
        // Unchoosing always works, even at the cap, because only adding checks the count. With 9
        // chosen, choosing a tenth shows the toast and leaves the list unchanged.
        if (mChooseList.contains(path)) {
            mChooseList.remove(path);
        } else if (mChooseList.size() >= MAX_COUNT) {
            ToastUtil.showL(this, "最多只能选择9张照片");
            return;
        } else {
            mChooseList.add(path);
        }
        refreshChoose();
    }

    /**
     * Shows whether the current image is chosen, the count, and highlights it in the strip.
     */
    private void refreshChoose() {
        // The current image's index in the chosen list is also its row in the strip. It is -1 when
        // the image is unchosen or there are no pages. For example, with [a, c] chosen and c
        // shown, checked is 1.
        int checked = mImgList.isEmpty() ? -1 : mChooseList.indexOf(mImgList.get(mCurrentPosition));
        mChooseTV.setText(checked >= 0 ? "已选择" : "选择");
        mFinishTV.setText("完成(" + mChooseList.size() + "/" + MAX_COUNT + ")");
        mSmallAdapter.setCheckedPosition(checked);
        // Redraws every row, so the previous highlight is cleared as well.
        mSmallAdapter.notifyDataSetChanged();
        if (checked >= 0) {
            mRecyclerView.scrollToPosition(checked);
        }
    }

    /**
     * LocalImageActivity reads "key_list" from the result without a null check, so it is always
     * sent.
     */
    private void back(int resultCode) {
        Intent intent = new Intent();
        // Sent even when empty, with the paths in the order they were chosen.
        intent.putExtra("key_list", mChooseList);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key returns result 1 like the back button, instead of finishing with no
        // result data.
        back(1);
    }
}
