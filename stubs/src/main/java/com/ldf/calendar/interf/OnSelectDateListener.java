// Stand-in for SuperCalendar's OnSelectDateListener (com.ldf.calendar.interf): called members only.
package com.ldf.calendar.interf;

import com.ldf.calendar.model.CalendarDate;

public interface OnSelectDateListener {
    void onSelectDate(CalendarDate date);

    /** A day of the previous (-1) or next (+1) month was tapped; called before onSelectDate. */
    void onSelectOtherMonth(int offset);
}
