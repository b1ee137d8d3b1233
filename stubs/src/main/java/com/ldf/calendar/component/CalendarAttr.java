// Stand-in for SuperCalendar's CalendarAttr (com.ldf.calendar.component): called members only.
package com.ldf.calendar.component;

public class CalendarAttr {

    public enum CalendarType {
        WEEK, MONTH
    }

    /** The first day of each week row. */
    public enum WeekArrayType {
        Sunday, Monday
    }
}
