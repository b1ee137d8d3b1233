// Stand-in for SuperCalendar's CalendarViewAdapter (com.ldf.calendar.component): called members only.
package com.ldf.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Month pages for a MonthPager: page p shows this month plus (p - CURRENT_DAY_INDEX) months.
 * Three Calendar views serve all pages, page p being getPagers().get(p % 3). A tapped day becomes
 * the selected day on every page. Only month pages are built, whatever the calendar type.
 */
public class CalendarViewAdapter extends PagerAdapter {
    private final ArrayList<Calendar> mPagers = new ArrayList<>();
    private final CalendarDate mToday = new CalendarDate();
    private CalendarDate mSelected = mToday;

    public CalendarViewAdapter(Context context, final OnSelectDateListener onSelectDateListener,
                               CalendarAttr.CalendarType calendarType,
                               CalendarAttr.WeekArrayType weekArrayType, IDayRenderer dayView) {
        OnSelectDateListener select = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                mSelected = date;
                for (Calendar calendar : mPagers) {
                    if (calendar.getSeedDate() != null) {
                        calendar.showMonth(calendar.getSeedDate(), date);
                    }
                }
                onSelectDateListener.onSelectDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                onSelectDateListener.onSelectOtherMonth(offset);
            }
        };
        for (int i = 0; i < 3; i++) {
            mPagers.add(new Calendar(context, select, dayView, weekArrayType));
        }
    }

    public ArrayList<Calendar> getPagers() {
        return mPagers;
    }

    /** Day marks are not drawn by this stand-in. */
    public void setMarkData(HashMap<String, String> markData) {
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar calendar = mPagers.get(position % mPagers.size());
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mToday.getYear(), mToday.getMonth() - 1, 1);
        c.add(java.util.Calendar.MONTH, position - MonthPager.CURRENT_DAY_INDEX);
        calendar.showMonth(new CalendarDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, 1), mSelected);
        if (calendar.getParent() == null) {
            container.addView(calendar);
        }
        return calendar;
    }

    /** The three pages stay in the pager; instantiateItem shows another month on them. */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
