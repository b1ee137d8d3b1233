// Stand-in for SuperCalendar's IDayRenderer (com.ldf.calendar.interf): called members only.
package com.ldf.calendar.interf;

import android.graphics.Canvas;

import com.ldf.calendar.view.Day;

/** Draws one day cell of the month grid; the grid asks copy() for one renderer per cell. */
public interface IDayRenderer {
    void refreshContent();

    void drawDay(Canvas canvas, Day day);

    IDayRenderer copy();
}
