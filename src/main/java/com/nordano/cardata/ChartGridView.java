/*
 * Draws the fixed background for a line chart: six horizontal rules at the heights in Y and, at
 * their left edge, a column of axis labels. The style given to the constructor picks the label
 * scale. Style 1 labels the rules 5 down to 0, style 2 labels them 50 down to 0, and style 0
 * labels them 55 down to 0. Any other style draws the rules with no labels.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ChartGridView extends View{

	 /**
	  * Grid rows 80 px apart. 440 is the zero line, the same y that LineChartView uses for a value of 0.
	  */
	 private static final float Y[] = {40,120,200,280,360,440};
	 int style;
	 public ChartGridView(Context context,int style) {
	        super(context);
	        this.style=style;
	    }
	 @SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        Paint paint = new Paint();
	        //取消锯齿
	        paint.setAntiAlias(true);
	        
	        // Each rule runs from x 0 to x 100800, far past the last point LineChartView plots at
	        // x 1315.
	        for (int i = 0; i < 6; i++) {
	        	canvas.drawLine(0, Y[i], 100800, Y[i], paint);// 画线 
			}
	        
	        // reset clears the anti-alias flag set above, so the labels draw without it. The rules
	        // before this used the default black colour and a hairline stroke.
	        paint.reset();
	        paint.setColor(Color.BLACK);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeWidth(2);
	        paint.setTextSize(24);
	        if (style==1) {
				// The y passed to drawText is the text baseline, so each label sits just above its
				// rule.
				canvas.drawText("5", 10, Y[0], paint);// 画文字
				canvas.drawText("4", 10, Y[1], paint);
				canvas.drawText("3", 10, Y[2], paint);
				canvas.drawText("2", 10, Y[3], paint);
				canvas.drawText("1", 10, Y[4], paint);
				canvas.drawText("0", 10, Y[5], paint);
			}
	        if (style==2) {
				canvas.drawText("50", 10, Y[0], paint);// 画文字
				canvas.drawText("40", 10, Y[1], paint);
				canvas.drawText("30", 10, Y[2], paint);
				canvas.drawText("20", 10, Y[3], paint);
				canvas.drawText("10", 10, Y[4], paint);
				canvas.drawText("0", 10, Y[5], paint);
			}
	        if (style==0) {
				canvas.drawText("55", 10, Y[0], paint);// 画文字
				canvas.drawText("44", 10, Y[1], paint);
				canvas.drawText("33", 10, Y[2], paint);
				canvas.drawText("22", 10, Y[3], paint);
				canvas.drawText("11", 10, Y[4], paint);
				canvas.drawText("0", 10, Y[5], paint);
			}
	        
	        
	        
	        
	 }
}
