/*
 * Extends ListView with a refresh header and a load-more footer, both built in code and added as
 * unselectable rows. onTouchEvent tracks raw Y deltas before passing every event on to ListView.
 * At the top of the list it resizes the header, at the end it totals an upward pull, and on
 * release it compares either one with mReadyHeight. mRefreshing and mPullLoading hold each state
 * from the listener call until the caller's stop call.
 */
package com.nordano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.cardata.R;
import com.nordano.common.DensityUtils;

/**
 * 下拉刷新、上拉加载更多列表
 * Pulling the header down past 60 dp and letting go refreshes; tapping the footer, or pulling up at
 * the end of the list, loads more. Each runs once until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * May stay null; the callbacks are then skipped, but the states still change.
     */
    private IXListViewListener mListener;

    private LinearLayout mHeader;
    private TextView mHeaderHint, mHeaderTime;
    private TextView mFooterHint;

    private int mHeaderHeight; // 头部当前高度，0为隐藏
    private int mReadyHeight; // 超过该距离松手即刷新/加载
    /**
     * Raw Y of the previous event, so each move adds only the distance since the last one.
     */
    private float mLastY;
    private float mFooterPull; // 列表底部上拉的距离

    /**
     * True from a release past mReadyHeight until stopRefresh; header drags are ignored in
     * between.
     */
    private boolean mRefreshing;
    /**
     * False until setPullLoadEnable(true), so by default the footer stays hidden and no load more
     * starts.
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mReadyHeight = DensityUtils.dp2px(context, 60);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeader.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Height 0 hides the header; setHeaderHeight grows it, and bottom gravity keeps the hint
        // at its lower edge.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        mHeader.addView(mHeaderHint);
        mHeader.addView(mHeaderTime);
        // Takes adapter position 0, so data rows start at 1.
        addHeaderView(mHeader, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(context, 12);
        mFooterHint.setPadding(0, padding, 0, padding);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        mFooterHint.setVisibility(View.GONE);
        footer.addView(mFooterHint, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The whole footer can be tapped; startLoadMore itself ignores taps while disabled or
        // already loading.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * 是否允许加载更多：关闭时隐藏底部“查看更多”
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
        // While a load is running, the loading text stays instead of the normal one.
        if (enable && !mPullLoading) {
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void stopRefresh() {
        // Does nothing when no refresh is running; otherwise the header collapses to height 0.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
    }

    /**
     * Callers pass row indexes of their own data; the header row ahead of them is skipped.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position + getHeaderViewsCount());
    }

    private void startLoadMore() {
        // Allows at most one load at a time, whether it was started by a tap or a pull.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0: an upward drag of an open header shrinks it only until it
        // closes.
        mHeaderHeight = Math.max(height, 0);
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mFooterPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Header branch: the list is at its top and the header is either already open or
                // moving down, so an upward move can shrink an open header. A drag of 390 px in
                // one move grows it by 195.
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || dy > 0)) {
                    // 阻尼：头部只跟随手指一半的距离
                    setHeaderHeight(mHeaderHeight + (int) (dy / 2));
                    // The hint switches to ready once the height passes the threshold, and back
                    // when it drops below.
                    mHeaderHint.setText(mHeaderHeight > mReadyHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                } else if (mEnablePullLoad && !mPullLoading && dy < 0
                        && getLastVisiblePosition() == getCount() - 1) {
                    // Upward moves have a negative dy, so the total grows positive: three moves of
                    // -30 px give 90.
                    mFooterPull -= dy;
                    mFooterHint.setText(mFooterPull > mReadyHeight
                            ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: // 松手
                if (!mRefreshing) {
                    // On release past the threshold, the header is held at exactly mReadyHeight
                    // while loading, and the listener runs once.
                    if (mHeaderHeight > mReadyHeight) {
                        mRefreshing = true;
                        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(mReadyHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        // A short pull snaps the header shut.
                        setHeaderHeight(0);
                    }
                }
                if (mFooterPull > mReadyHeight) {
                    startLoadMore();
                } else if (!mPullLoading && mEnablePullLoad) {
                    // Clears a ready hint left by a pull that fell short.
                    mFooterHint.setText(R.string.xlistview_footer_hint_normal);
                }
                mFooterPull = 0;
                break;
        }
        // Every event still reaches ListView, so scrolling and row clicks keep working alongside
        // the pulls.
        return super.onTouchEvent(ev);
    }
}
