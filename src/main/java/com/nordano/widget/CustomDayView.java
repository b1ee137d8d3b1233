/*
 * Draws one day cell for the ldf calendar. refreshContent reads the inherited day's date and state
 * and restyles the single date TextView. copy gives the calendar a new cell built from the same
 * layout.
 */
package com.nordano.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;
import com.nordano.cardata.R;

/**
 * 日历中的一天：选中为主题色底白字，今天为主题色字，非本月为灰字
 */
public class CustomDayView extends DayView {

    private TextView dateTv;
    private final CalendarDate today = new CalendarDate();

    public CustomDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateTv = (TextView) findViewById(R.id.date);
    }

    @Override
    public void refreshContent() {
        CalendarDate date = day.getDate();
        State state = day.getState();
        int themeColor = getResources().getColor(R.color.theme_maincolor);
        dateTv.setText(String.valueOf(date.getDay()));
        // Selection is checked first and returns early, so it wins over today and over other-month
        // days.
        if (state == State.SELECT) {
            dateTv.setBackgroundColor(themeColor);
            dateTv.setTextColor(Color.WHITE);
            return;
        }
        // Reset because refreshContent runs again on the same view; without it, a cell selected
        // earlier would keep the theme background.
        dateTv.setBackgroundColor(Color.TRANSPARENT);
        // Days from the neighbouring months turn grey even when they match today.
        if (state == State.PAST_MONTH || state == State.NEXT_MONTH) {
            dateTv.setTextColor(Color.GRAY);
        } else if (date.getYear() == today.getYear() && date.getMonth() == today.getMonth()
                && date.getDay() == today.getDay()) {
            dateTv.setTextColor(themeColor);
        } else {
            dateTv.setTextColor(Color.BLACK);
        }
    }

    @Override
    public IDayRenderer copy() {
        return new CustomDayView(context, layoutResource);
    }
}
