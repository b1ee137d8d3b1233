/*
 * Lets the user pick a date and a 24-hour time, then hands them back to the calling screen as a
 * "year-month-day hour:minute" string in the "datetime" extra. The "key" extra says whether the
 * pick is a start time (3) or an end time (4). initView seeds both pickers with the current moment
 * and builds dateString and timeString from them, and the picker listeners rebuild those strings
 * as the user scrolls. onClick joins the strings and checks the pick against the other bound,
 * which is held in the static fields of DataAndTime along with a from marker, so both bounds
 * outlive this activity between launches. A start later than the saved end, or an end earlier than
 * the saved start, is refused with a toast, and the screen stays open.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nordano.common.BaseActivity;
import com.nordano.common.DataAndTime;

import java.util.Calendar;

public class DateTimePickActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "DateTimePickActivity";

	private LinearLayout button_back;
	private DatePicker mDatePicker;// 日期选择器
	private TimePicker mTimePicker;// 时间选择器
	private Button button;// 确定按钮
	/**
	 * Kept in step with the pickers: set once in initView, rebuilt by the listeners, and read only
	 * when the confirm button is pressed.
	 */
	private String dateString;// 日期的字符串
	private String timeString;// 时间的字符串
	private String dateAndTimeString;//日期加时间字符串，格式为 ：年-月-日 时:分
	private int key = 0;//标识时间类型，3是开始用车的时间，4是结束用车的时间
	private Context context;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datetimepick);
		// Kept as a field so the toasts raised inside onClick have a context to show against.
		context = this;
		// initView must run after setContentView, because every findViewById call in it needs the
		// inflated layout.
		initView();
	}

	private void initView() {
		// Defaults to 0 when the extra is absent. With 0, or any value other than 3 or 4, the
		// listeners never rebuild the strings and onClick sets no result and leaves the screen
		// open.
		key = getIntent().getIntExtra("key",0);
		button_back = (LinearLayout) findViewById(R.id.datetimepick_leftLayout);
		button = (Button) findViewById(R.id.datetimepick_button1);
		mDatePicker = (DatePicker) findViewById(R.id.datetimepick_datePicker1);
		mTimePicker = (TimePicker) findViewById(R.id.datetimepick_timePicker1);

		// 获取当前日期、时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, the same as DatePicker, so the value passes straight into
		// init without adjustment.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// 设置初始化时的日期
		mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// Both branches build the same string, with the month shifted by one for display
				// and no zero padding. For example, year Y, monthOfYear 0 and day 5 give "Y-1-5".
				if(key == 3){
					dateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;// 所选日期
					Log.e(TAG, "日期" + dateString);
				}else if(key == 4){
					dateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;// 所选日期
					Log.e(TAG, "日期" + dateString);
				}
				
			}
		});
		// Built once from the picker, so the confirm button still has a date when the user never
		// touches the date picker; the listener only fires on later changes.
		dateString = mDatePicker.getYear() + "-" + (mDatePicker.getMonth() + 1)
				+ "-" + mDatePicker.getDayOfMonth();// 日期的字符串
		// In 24-hour mode getCurrentHour returns 0 to 23, which matches the HOUR_OF_DAY value fed
		// in on the next line.
		mTimePicker.setIs24HourView(true);// 设置是否是24小时制
		mTimePicker.setCurrentHour(hour);// 设置初始化时的时间
		mTimePicker.setCurrentMinute(minute);// 设置初始化时的分钟
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// Pads each part below 10 with a leading zero, so 9:05 becomes "09:05", 14:05
				// becomes "14:05" and 9:30 becomes "09:30".
				if(key == 3){
					if (minute < 10 && hourOfDay < 10) {
						String min = "0" + minute;
						String hour = "0" + hourOfDay;
						timeString = hour + ":" + min;
					} else if (minute < 10) {
						String min = "0" + minute;
						timeString = hourOfDay + ":" + min;
					} else if (hourOfDay < 10) {
						String hour = "0" + hourOfDay;
						timeString = hour + ":" + minute;
					} else {
						timeString = hourOfDay + ":" + minute;
					}
					Log.e(TAG, "时间" + timeString);
				}else if(key == 4){
					// Same padding as the key 3 branch, so start and end times are formatted
					// alike.
					if (minute < 10 && hourOfDay < 10) {
						String min = "0" + minute;
						String hour = "0" + hourOfDay;
						timeString = hour + ":" + min;
					} else if (minute < 10) {
						String min = "0" + minute;
						timeString = hourOfDay + ":" + min;
					} else if (hourOfDay < 10) {
						String hour = "0" + hourOfDay;
						timeString = hour + ":" + minute;
					} else {
						timeString = hourOfDay + ":" + minute;
					}
					Log.e(TAG, "时间" + timeString);
				}
				
			}
		});
		// Seeds timeString before any change event, padding only the minute: 9:05 gives "9:05" and
		// 14:07 gives "14:07".
		if (mTimePicker.getCurrentMinute() < 10) {
			timeString = mTimePicker.getCurrentHour() + ":"
					+ "0" + mTimePicker.getCurrentMinute();// 时间的字符串
		} else {

			timeString = mTimePicker.getCurrentHour() + ":"
					+ mTimePicker.getCurrentMinute();// 时间的字符串
		}

		// Both clickable views go to the same onClick, which tells them apart by view id.
		button_back.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.datetimepick_button1:
			// Joined from the strings last written by initView or the listeners. The DataAndTime
			// fields below are read straight from the pickers instead.
			dateAndTimeString = dateString+" "+timeString;//日期加时间字符串，格式为 ：年-月-日 时:分
			Intent intent = new Intent();
			intent.putExtra("datetime", dateAndTimeString);
			
			// Saved months stay zero-based, as getMonth returns them. The result code tells the
			// caller which bound was set: 30 for a start and 40 for an end.
			switch (key) {
			case 3://开始
				// A from value of -1 means no time has been saved yet, so the start is stored with
				// no comparison.
				if(DataAndTime.from == -1){
					DataAndTime.syear = mDatePicker.getYear();
					DataAndTime.smonth = mDatePicker.getMonth();
					DataAndTime.sday = mDatePicker.getDayOfMonth();
					DataAndTime.shour = mTimePicker.getCurrentHour();
					DataAndTime.sminute = mTimePicker.getCurrentMinute();
					DataAndTime.from = 3;
					setResult(30, intent);
					finish();
				}else if(DataAndTime.from == 3){//再次设置开始时间，就检验有没有结束时间是的话要跟结束时间比较，若不是就直接保存就可以了
					// A -1 in any one of the end fields counts as no end chosen.
					if(DataAndTime.eyear == -1 ||  DataAndTime.emonth == -1 ||  DataAndTime.eday == -1 ||  DataAndTime.ehour == -1 ||  DataAndTime.eminute == -1){
						//若没选了结束时间，就直接保存就可以了
						DataAndTime.syear = mDatePicker.getYear();
						DataAndTime.smonth = mDatePicker.getMonth();
						DataAndTime.sday = mDatePicker.getDayOfMonth();
						DataAndTime.shour = mTimePicker.getCurrentHour();
						DataAndTime.sminute = mTimePicker.getCurrentMinute();
						DataAndTime.from = 3;
						setResult(30, intent);
						finish();
					}else{
					//若选了结束时间就和结束日期比较，若大于是不能保存的。
						if(mDatePicker.getYear() > DataAndTime.eyear){
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							// Returning here skips setResult and finish, so the pickers stay up
							// and the user can choose again.
							return;
						}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() > DataAndTime.emonth){			
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth && mDatePicker.getDayOfMonth() > DataAndTime.eday){
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth && mDatePicker.getDayOfMonth() == DataAndTime.eday && mTimePicker.getCurrentHour() > DataAndTime.ehour){
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth && mDatePicker.getDayOfMonth() == DataAndTime.eday && mTimePicker.getCurrentHour() == DataAndTime.ehour && mTimePicker.getCurrentMinute() > DataAndTime.eminute){
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else{					
							DataAndTime.syear = mDatePicker.getYear();
							DataAndTime.smonth = mDatePicker.getMonth();
							DataAndTime.sday = mDatePicker.getDayOfMonth();
							DataAndTime.shour = mTimePicker.getCurrentHour();
							DataAndTime.sminute = mTimePicker.getCurrentMinute();
							DataAndTime.from = 3;
							setResult(30, intent);
							finish();
						}
					}
					
				}else{
					if(DataAndTime.eyear == -1 ||  DataAndTime.emonth == -1 ||  DataAndTime.eday == -1 ||  DataAndTime.ehour == -1 ||  DataAndTime.eminute == -1){
						//若没选了结束时间，就直接保存就可以了
						DataAndTime.syear = mDatePicker.getYear();
						DataAndTime.smonth = mDatePicker.getMonth();
						DataAndTime.sday = mDatePicker.getDayOfMonth();
						DataAndTime.shour = mTimePicker.getCurrentHour();
						DataAndTime.sminute = mTimePicker.getCurrentMinute();
						DataAndTime.from = 3;
						setResult(30, intent);
						finish();
					}else{
					//若选了结束时间就和结束日期比较，若大于是不能保存的。
						if(mDatePicker.getYear() > DataAndTime.eyear){
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() > DataAndTime.emonth){			
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth && mDatePicker.getDayOfMonth() > DataAndTime.eday){
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth && mDatePicker.getDayOfMonth() == DataAndTime.eday && mTimePicker.getCurrentHour() > DataAndTime.ehour){
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth && mDatePicker.getDayOfMonth() == DataAndTime.eday && mTimePicker.getCurrentHour() == DataAndTime.ehour && mTimePicker.getCurrentMinute() > DataAndTime.eminute){
							Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else{					
							DataAndTime.syear = mDatePicker.getYear();
							DataAndTime.smonth = mDatePicker.getMonth();
							DataAndTime.sday = mDatePicker.getDayOfMonth();
							DataAndTime.shour = mTimePicker.getCurrentHour();
							DataAndTime.sminute = mTimePicker.getCurrentMinute();
							DataAndTime.from = 3;
							setResult(30, intent);
							finish();
						}
					}				
				}						
				break;
				
			case 4://结束
				// Stores the end without comparison and marks from as 4, so the next start pick
				// goes through the end check.
				if(DataAndTime.from == -1){//若还没选过时间就直接设置结束时间了的话，就直接保存结束时间就可以了
					DataAndTime.eyear = mDatePicker.getYear();
					DataAndTime.emonth = mDatePicker.getMonth();
					DataAndTime.eday = mDatePicker.getDayOfMonth();
					DataAndTime.ehour = mTimePicker.getCurrentHour();
					DataAndTime.eminute = mTimePicker.getCurrentMinute();
					DataAndTime.from = 4;
					setResult(40, intent);
					finish();
			
				}else if(DataAndTime.from == 4){//表示重复设置了结束时间
					//若已有结束时间，就要检验与开始时间的大小关系
					if(DataAndTime.eyear == -1 ||  DataAndTime.emonth == -1 ||  DataAndTime.eday == -1 ||  DataAndTime.ehour == -1 ||  DataAndTime.eminute == -1){
						DataAndTime.eyear = mDatePicker.getYear();
						DataAndTime.emonth = mDatePicker.getMonth();
						DataAndTime.eday = mDatePicker.getDayOfMonth();
						DataAndTime.ehour = mTimePicker.getCurrentHour();
						DataAndTime.eminute = mTimePicker.getCurrentMinute();
						DataAndTime.from = 4;
						setResult(40, intent);
						finish();
					}else{//与开始时间比较，若小于就不保存
						// Mirror of the start check: rejects only when the end is strictly
						// earlier, field by field, so an end equal to the start is accepted. For
						// example, on the same day an end of 10:15 against a start of 10:30
						// reaches the minute test and is refused.
						if(mDatePicker.getYear() < DataAndTime.syear){
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() < DataAndTime.smonth){
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth && mDatePicker.getDayOfMonth() < DataAndTime.sday){
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth && mDatePicker.getDayOfMonth() == DataAndTime.sday && mTimePicker.getCurrentHour() < DataAndTime.shour){
							
							// Hour is earlier on the same day, so the minute is never consulted.
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth && mDatePicker.getDayOfMonth() == DataAndTime.sday && mTimePicker.getCurrentHour() == DataAndTime.shour && mTimePicker.getCurrentMinute() < DataAndTime.sminute){
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else{
							DataAndTime.eyear = mDatePicker.getYear();
							DataAndTime.emonth = mDatePicker.getMonth();
							DataAndTime.eday = mDatePicker.getDayOfMonth();
							DataAndTime.ehour = mTimePicker.getCurrentHour();
							DataAndTime.eminute = mTimePicker.getCurrentMinute();
							DataAndTime.from = 4;
							setResult(40, intent);
							finish();
						}
					}
					
				}else{//若前面是从开始时间过来的，就要保存结束时间了。还有检查开始时间和结束时间的大小关系。
					// A -1 in any start field means no start has been saved, so the end is kept as
					// chosen.
					if(DataAndTime.syear == -1 ||   DataAndTime.smonth == -1 ||   DataAndTime.sday == -1 ||   DataAndTime.shour == -1 ||   DataAndTime.sminute == -1){//表示还没设置开始时间，就直接保存就好	
						DataAndTime.eyear = mDatePicker.getYear();
						DataAndTime.emonth = mDatePicker.getMonth();
						DataAndTime.eday = mDatePicker.getDayOfMonth();
						DataAndTime.ehour = mTimePicker.getCurrentHour();
						DataAndTime.eminute = mTimePicker.getCurrentMinute();
						DataAndTime.from = 4;
						setResult(40, intent);
						finish();
					}else{//若前面选了开始时间就判断大小
						// Same strictly-earlier test as the from == 4 branch, run against the
						// saved start fields.
						if(mDatePicker.getYear() < DataAndTime.syear){
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() < DataAndTime.smonth){
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth && mDatePicker.getDayOfMonth() < DataAndTime.sday){
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth && mDatePicker.getDayOfMonth() == DataAndTime.sday && mTimePicker.getCurrentHour() < DataAndTime.shour){
							
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth && mDatePicker.getDayOfMonth() == DataAndTime.sday && mTimePicker.getCurrentHour() == DataAndTime.shour && mTimePicker.getCurrentMinute() < DataAndTime.sminute){
							Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
							return;
						}else{
							DataAndTime.eyear = mDatePicker.getYear();
							DataAndTime.emonth = mDatePicker.getMonth();
							DataAndTime.eday = mDatePicker.getDayOfMonth();
							DataAndTime.ehour = mTimePicker.getCurrentHour();
							DataAndTime.eminute = mTimePicker.getCurrentMinute();
							DataAndTime.from = 4;
							// Stores the end and reports code 40 only after every earlier field
							// test has passed.
							setResult(40, intent);
							finish();
						}
					}
					
				}
				
				break;

			// Any other key leaves the screen open, with no result and no stored fields changed.
			default:
				break;
			}
			
			break;

		case R.id.datetimepick_leftLayout:
			// Finishing without setResult gives the caller RESULT_CANCELED with no data, so no
			// pick reaches it.
			finish();
			break;
		}

	}

}
