/*
 * Plots seven integer values as a polyline with a filled dot on each point, and writes seven text
 * labels below them. The values and labels come from the three-argument constructor. The vertical
 * scale comes from setTopValue, which maps topValue to the top of the view and 0 to y 440. All
 * three passes in onDraw share one x spacing of 200 px, so each label lines up under its point.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class LineChartView extends View{

	
	private Context context;
	int [] temp = new int[7];
	String [] dayTime = new String[7];
	private Canvas canvass;
	private Paint paint;
	private double topValue;
	
	public void setTopValue(double topValue) {
		this.topValue = topValue;
	}
	public LineChartView(Context context) {
        super(context);
    }
	public LineChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
	
	public LineChartView(Context context, int values[], String time[]) {
        super(context);
        temp=values;
        dayTime
        =time;
        this.context = context;
        
    }
	
	
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvass=canvas;
        paint = new Paint();
        //取消锯齿
        paint.setAntiAlias(true);
        
        //清除画笔
        paint.reset();
        // reset also clears anti-aliasing, so it is turned on again here and after each later
        // reset.
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setTextSize(20);
        for (int i = 0; i < 7; i++) {
        	// Labels start at x 100 and are 200 px apart, on a baseline at y 500, below the zero
        	// line at 440.
        	canvas.drawText(dayTime[i], i*200+100, 500, paint);
		}
        //根据数据点连线画出走势
        //清除画笔
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.theme_maincolor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        Path path = new Path();
        // A value v maps to y = 440 - 440*v/topValue, so 0 lands on 440 and topValue on 0. For
        // example, with topValue 50 a value of 20 gives 440 - 176 = 264. The division is int by
        // double, so fractions are kept.
        path.moveTo(115, (float) (440-440*(temp[0]/topValue)));
        // The loop starts at index 0 again, so the first lineTo repeats the moveTo point. x then
        // runs 115, 315 … 1315.
        for (int i = 0; i < 7; i++) {
			path.lineTo((float) (i*200+115), 440-(float)(440*(temp[i]/topValue)));
		}
        canvas.drawPath(path, paint);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.theme_maincolor));
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 7; i++) {
        	// Each dot has radius 12 and uses the same x and y formula as the path vertices, so it
        	// sits centred on them.
        	canvas.drawCircle((float) (i*200+115), 440-(float)(440*(temp[i]/topValue)), 12, paint);
		}
    }
	
}
