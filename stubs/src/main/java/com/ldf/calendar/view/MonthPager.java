// Stand-in for SuperCalendar's MonthPager (com.ldf.calendar.view): called members only.
package com.ldf.calendar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Pages through months; page CURRENT_DAY_INDEX shows this month. */
public class MonthPager extends ViewPager {
    public static int CURRENT_DAY_INDEX = 1000;
    private int mViewHeight;

    public MonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The height in pixels to take when the layout does not fix one. */
    public void setViewHeight(int viewHeight) {
        mViewHeight = viewHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mViewHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Turns offset months forward (+) or back (-). */
    public void selectOtherMonth(int offset) {
        setCurrentItem(getCurrentItem() + offset);
    }
}
