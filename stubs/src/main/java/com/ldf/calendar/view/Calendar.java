// Stand-in for SuperCalendar's Calendar view (com.ldf.calendar.view): called members only.
package com.ldf.calendar.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;

/**
 * One month page: six week rows of seven day cells, each cell a copy of the day renderer (a
 * DayView). Days of the neighbouring months fill the first and last rows. Tapping a cell calls
 * onSelectDate, after onSelectOtherMonth(-1 or +1) when the day lies in a neighbouring month.
 */
public class Calendar extends LinearLayout {
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;
    private final OnSelectDateListener mListener;
    private final int mFirstDayOfWeek;
    private CalendarDate mSeedDate;

    public Calendar(Context context, OnSelectDateListener listener, IDayRenderer renderer,
                    CalendarAttr.WeekArrayType weekArrayType) {
        super(context);
        setOrientation(VERTICAL);
        mListener = listener;
        mFirstDayOfWeek = weekArrayType == CalendarAttr.WeekArrayType.Monday
                ? java.util.Calendar.MONDAY : java.util.Calendar.SUNDAY;
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < COLUMNS; c++) {
                row.addView((View) renderer.copy(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /** Shows the month of seed, the 1st of that month; selected is marked if it falls in it. */
    public void showMonth(CalendarDate seed, CalendarDate selected) {
        mSeedDate = seed;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(seed.getYear(), seed.getMonth() - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -((c.get(java.util.Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7));
        for (int i = 0; i < ROWS * COLUMNS; i++) {
            final CalendarDate date = new CalendarDate(c.get(java.util.Calendar.YEAR),
                    c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
            final int offset = Integer.signum(date.getYear() * 12 + date.getMonth()
                    - seed.getYear() * 12 - seed.getMonth());
            State state = offset < 0 ? State.PAST_MONTH : offset > 0 ? State.NEXT_MONTH
                    : date.equals(selected) ? State.SELECT : State.CURRENT_MONTH;
            View cell = ((LinearLayout) getChildAt(i / COLUMNS)).getChildAt(i % COLUMNS);
            ((IDayRenderer) cell).drawDay(null, new Day(state, date));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (offset != 0) {
                        mListener.onSelectOtherMonth(offset);
                    }
                    mListener.onSelectDate(date);
                }
            });
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** The 1st day of the month this page shows. */
    public CalendarDate getSeedDate() {
        return mSeedDate;
    }
}
