// Stand-in for SuperCalendar's DayView (com.ldf.calendar.view): called members only.
package com.ldf.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ldf.calendar.interf.IDayRenderer;

/**
 * A day renderer built from a layout: subclasses show {@link #day} in refreshContent and return
 * a fresh instance from copy.
 */
public abstract class DayView extends RelativeLayout implements IDayRenderer {
    protected Day day;
    protected Context context;
    protected int layoutResource;

    public DayView(Context context, int layoutResource) {
        super(context);
        this.context = context;
        this.layoutResource = layoutResource;
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    @Override
    public void refreshContent() {
    }

    /**
     * Takes the day, refreshes the content and draws: onto the canvas when one is given, else
     * (a cell of the grid, canvas null) by redrawing itself in place.
     */
    @Override
    public void drawDay(Canvas canvas, Day day) {
        this.day = day;
        refreshContent();
        if (canvas != null) {
            draw(canvas);
        } else {
            invalidate();
        }
    }
}
