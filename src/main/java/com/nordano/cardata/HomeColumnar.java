package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Bar chart on the same grid as ChartGridView style 1: the zero line is y 440 and 5 reaches the top
 * line at y 40, 80 px per unit. Bar i stands above its label at x = i*200+100.
 */
public class HomeColumnar extends View{

	private List<Score> score;

	public HomeColumnar(Context context, List<Score> score) {
		super(context);
		this.score = score;
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		//取消锯齿
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(20);
		for (int i = 0; i < score.size(); i++) {
			canvas.drawText(score.get(i).date, i*200+100, 500, paint);
		}
		paint.setColor(getResources().getColor(R.color.theme_maincolor));
		for (int i = 0; i < score.size(); i++) {
			// A missing score draws as 0, an empty bar on the zero line.
			Integer value = score.get(i).score;
			int top = 440 - 80 * (value == null ? 0 : value);
			canvas.drawRect(i*200+100, top, i*200+140, 440, paint);
		}
	}
}
