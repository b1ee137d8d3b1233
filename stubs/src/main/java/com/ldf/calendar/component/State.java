// Stand-in for SuperCalendar's State (com.ldf.calendar.component): called members only.
package com.ldf.calendar.component;

/** How a day cell relates to the month its page shows. */
public enum State {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
