/*
 * Shows an AlertDialog holding a DatePicker and TimePicker, inflated from R.layout.datetime, and
 * writes the chosen moment, formatted as yyyy-MM-dd HH:mm, into a text field according to a type
 * code. Each dialog method inflates the layout, calls init to set the pickers to now and attach a
 * date listener, registers this object as the time listener, builds and shows the dialog, then
 * calls onDateChanged so dateTimess and the title match the pickers. The positive button checks
 * the picked values against the current time, or against the start and end saved in static fields,
 * and writes either dateTimess or a current-time fallback with a toast. Because those start and
 * end fields are static, every instance shares them, so an end picked in one dialog object is
 * checked against a start confirmed in another.
 */
package com.nordano.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nordano.cardata.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimePickerDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	
	private Activity activity;
	/**
	 * Holds the most recently created toast; each rejection builds a new one and centers it before
	 * showing it.
	 */
	Toast toast;
	/**
	 * Scratch Calendar that init, the date listeners and onDateChanged each reassign before
	 * reading, so none of them depends on a value left by another.
	 */
	Calendar calendar;
	int dialogType = 0;//传入的时间点类型
	/**
	 * Zero means nothing has been saved yet; the type-1 branch of dateTimePicKDialog2 tests
	 * end_year != 0 for this. The months hold DatePicker's zero-based month.
	 */
	private static int start_year = 0;//定义静态变量以保证所有对象调用的起始时间都是同一个值
	private static int start_month = 0;
	private static int start_day = 0;
	private static int start_hour = 0;
	private static int start_minute = 0;
	/**
	 * Filled only when a type-2 confirm in dateTimePicKDialog2 passes; nothing in this class
	 * resets these values, so they last as long as the class is loaded.
	 */
	private static int end_year = 0;
	private static int end_month = 0;
	private static int end_day = 0;
	private static int end_hour = 0;
	private static int end_minute = 0;

	/**
	 * Replaced each time a dialog method runs, so onDateChanged and the listeners always act on
	 * the most recently built dialog of this instance.
	 */
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog alertDialog;
	/**
	 * The text written to the target field on confirm. It is set from both pickers, by the class's
	 * onDateChanged on time changes and by the date listener in init on date changes.
	 */
	private String dateTimess;//保存年月日时分至字符串
	/**
	 * Used as the builder's title; the onDateChanged call made right after show() replaces it with
	 * the formatted selection.
	 */
	private String initDateTime;
	
	public DateTimePickerDialog(Activity activity) {
		// Used to inflate the layout, build the dialog and create toasts, so it must be a live
		// Activity when a dialog method is called.
		this.activity = activity;
	}

	/**
	 * Sets the pickers to now and puts a date listener on the date picker. That listener, not this
	 * class, is the DatePicker's listener, so the class's onDateChanged runs only on time changes
	 * and direct calls. Every type allows years 2000 to 2055.
	 */
	public void init(DatePicker datePicker, TimePicker timePicker, final int type) {
		// Fresh "now" that seeds both pickers below; the title string is built from the same
		// instant.
		calendar = Calendar.getInstance();
		initDateTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH) + " "+calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
		// Both branches seed the same values and install listeners with the same body, so the type
		// passed in does not change what the pickers show or how dateTimess is built.
		if (type == 0) {
			// DatePicker.init sets the start date and makes the anonymous listener the picker's
			// date listener.
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
						int MAX = 2055;//设置最大年份选择
						int MIN = 2000;//最小年份选择
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// The hour and minute are read from the time picker, so changing the
							// date keeps the time already chosen.
							calendar = Calendar.getInstance();
							if (dialogType == 4) {
								calendar.set(year, monthOfYear, dayOfMonth, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
							}else{
								calendar.set(year, monthOfYear, dayOfMonth, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
							}
							//时分取自时间选择器
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// SimpleDateFormat pads every field, so dateTimess always has the
							// fixed width of the pattern, for example 09:05 rather than 9:05.
							DateTimePickerDialog.this.dateTimess = sdf.format(calendar.getTime());//dateTimess为所选时间(即位于确认按钮之前)，需要全局变量，而initDateTime为公用标题栏
							// alertDialog must already be assigned here; the listener runs only on
							// user changes, which happen after the dialog method has built and
							// shown the dialog.
							alertDialog.setTitle(dateTimess);
							// Years are kept within MIN and MAX: a picked year of 2060 is reset to
							// 2055 and 1990 to 2000, with month and day kept.
							if (year > MAX) {
								view.updateDate(MAX, monthOfYear, dayOfMonth);
							} else if (year < MIN) {
								view.updateDate(MIN, monthOfYear, dayOfMonth);
							}
						}
					});
			//设置构造方法型参数为当前时间的具体值
			timePicker.setIs24HourView(true);//设置24小时制显示
			// The time picker starts at the current hour and minute, so an untouched dialog yields
			// the moment it was opened.
			if (dialogType == 4) {
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			}else{
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));//获取当前小时
			}
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));//获取当前分钟
		} else {
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
						int MAX = 2055;//设置最大年份选择
						int MIN = 2000;//最小年份选择
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							calendar = Calendar.getInstance();
								calendar.set(year, monthOfYear, dayOfMonth, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
							//时分取自时间选择器
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							DateTimePickerDialog.this.dateTimess = sdf.format(calendar.getTime());//dateTimess为所选时间(即位于确认按钮之前)，需要全局变量，而initDateTime为公用标题栏
							alertDialog.setTitle(dateTimess);
							if (year > MAX) {
								view.updateDate(MAX, monthOfYear, dayOfMonth);
							} else if (year < MIN) {
								view.updateDate(MIN, monthOfYear, dayOfMonth);
							}
						}
					});
			//设置构造方法型参数为当前时间的具体值
			timePicker.setIs24HourView(true);//设置24小时制显示
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));//获取当前小时
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));//获取当前分钟
		}
	}
	
	/**
	 * Builds, shows and returns the dialog for an EditText. On confirm, type 0 and 4 require a
	 * time after now, type 1 a time before now and type 2 a date no earlier than today; any other
	 * type writes nothing. Cancel always writes the current time.
	 */
	public AlertDialog dateTimePicKDialog(final EditText dateTimeTextEdite,final int type) { //第一个为空的EditText名称，第二个类型为0：获取最小时间，为1：获取最大时间
		this.dialogType = type;//保存传过来的时间点类型，存到全局变量中
		// now and curDate are captured once when the dialog opens, so every confirm compares
		// against that moment, not the moment the button is pressed.
		final Calendar now =  Calendar.getInstance();//构造现在时间的Calendar对象，便于判断
		final SimpleDateFormat sday = new SimpleDateFormat("yyyy-MM-dd");//构造只显示年月日的对象
		final SimpleDateFormat shour = new SimpleDateFormat("HH");
		final SimpleDateFormat smin = new SimpleDateFormat("mm");
		final java.util.Date curDate = new java.util.Date(System.currentTimeMillis());//构造系统当前时间对象
		// Both branches give the same value. hour2 is an int, so the fallback text shows a
		// single-digit hour unpadded, e.g. 9:05, while dateTimess would read 09:05.
		int hour;
		if(type == 4){
			hour = Integer.parseInt(shour.format(curDate));
		}else{
			hour = Integer.parseInt(shour.format(curDate));
		}

		final int hour2 = hour;
		LinearLayout dateTimeLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.datetime, null);
		datePicker = (DatePicker)dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker)dateTimeLayout.findViewById(R.id.timepicker);
		// Always passes 0 to init; type affects only the button handlers.
		init(datePicker, timePicker,0);
		timePicker.setIs24HourView(true);
		// Without this registration a time change would not reach onDateChanged, and dateTimess
		// would keep the old hour and minute.
		timePicker.setOnTimeChangedListener(this);//设置时间变化监听
		// show() runs before the assignment completes, so alertDialog is null until show()
		// returns; onDateChanged is therefore called only afterwards.
		alertDialog = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Type 0 compares fields from the year down to the hour. Example: with now
						// 14:30 on the same day, 15:00 gives an hour difference of 1 and is
						// accepted, while 14:59 gives 0 and falls back.
						if(type == 0){//若为起始时间获取

							// Compares year and month, then day, then hour. Minutes are not compared.
							if (datePicker.getYear() > now.get(Calendar.YEAR) || datePicker.getYear() == now.get(Calendar.YEAR) && (datePicker.getMonth() - now.get(Calendar.MONTH))>0){
								//如果年月大于当前年月，就直接赋值给EditText了
								dateTimeTextEdite.setText(dateTimess);
							}
							else if(datePicker.getYear() == now.get(Calendar.YEAR) && (datePicker.getMonth() - now.get(Calendar.MONTH))==0){//如果年月也相同的话，才开始判断日期
								if ((datePicker.getDayOfMonth() - now.get(Calendar.DAY_OF_MONTH))>0){//如果日期大于当前日期，直接赋值
									dateTimeTextEdite.setText(dateTimess);
								}
								else if ((datePicker.getDayOfMonth() - now.get(Calendar.DAY_OF_MONTH))==0){//如果日期相同的话，才判断小时
									if ((timePicker.getCurrentHour() - now.get(Calendar.HOUR_OF_DAY))>0){
										dateTimeTextEdite.setText(dateTimess);
									}
									else{
										// Fallback: the field gets the opening time built from
										// sday, hour2 and smin, and a toast is shown.
										dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
										toast = Toast.makeText(activity,"请选择大于当前时间1小时的时间",Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER,0,0);
										toast.show();
									}
								}else {//日期小于当前日期，则按系统当前时间显示
									dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));
									toast = Toast.makeText(activity,"请选择大于当前时间1小时的时间",Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER,0,0);
									toast.show();
								}
							}else{//年月小于当前年月就按系统当前时间显示
								dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
								toast = Toast.makeText(activity,"请选择大于当前时间1小时的时间",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}
						}
						else if(type==1){ // 若为结束时间获取
							// Type 1 accepts only a time strictly before now, down to the minute.
							// With now 14:30 on the same day, 14:29 is written and 14:30 or later
							// falls back to the current time.
							if(datePicker.getYear() > now.get(Calendar.YEAR)){//如果选择的年份大于当前年份,则将其值赋为系统当前时间
								dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));
								toast = Toast.makeText(activity,"请选择小于当前时间的时间", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else if(datePicker.getYear() < now.get(Calendar.YEAR)){//如果年份小于当前的年份，则按所选值显示
								dateTimeTextEdite.setText(dateTimess);
							}
							else if(datePicker.getMonth()<now.get(Calendar.MONTH)){//如果月份也小的话，则按所选值显示
								dateTimeTextEdite.setText(dateTimess);
							}
							else if(datePicker.getMonth()==now.get(Calendar.MONTH)){//如果月份也相同的话，再判断日期
								if(datePicker.getDayOfMonth() < now.get(Calendar.DAY_OF_MONTH)){//如果日期小于当前日期的话
									dateTimeTextEdite.setText(dateTimess);//那么就按所选时间
								}
								else if(datePicker.getDayOfMonth() == now.get(Calendar.DAY_OF_MONTH)){//如果日期是当天时间的话
									if(timePicker.getCurrentHour() < now.get(Calendar.HOUR_OF_DAY)){//如果小时比当前小
										dateTimeTextEdite.setText(dateTimess);//那么就赋所选的值
									}
									else if (timePicker.getCurrentHour() == now.get(Calendar.HOUR_OF_DAY)){//如果小时时间跟当前一样
										if(timePicker.getCurrentMinute() < now.get(Calendar.MINUTE)){//如果分钟小于当前
											dateTimeTextEdite.setText(dateTimess);//那么就按所选时间
										}
										else{
											dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
											toast = Toast.makeText(activity,"请选择小于当前时间的时间",Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER,0,0);
											toast.show();
										}
									}
									else {//如果小时大于当前时间
										dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
										toast = Toast.makeText(activity,"请选择小于当前时间的时间",Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER,0,0);
										toast.show();
									}
								}
								else{//如果日期大于当前的话
									dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
									toast = Toast.makeText(activity,"请选择小于当前时间的时间",Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER,0,0);
									toast.show();
								}
							}
							else {//如果月份大于当前月份的话
								dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
								toast = Toast.makeText(activity,"请选择小于当前时间的时间",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}
						}else if(type == 2){
							if(datePicker.getYear() < now.get(Calendar.YEAR)){//如果选择的年份小于当前年份,则提示
								toast = Toast.makeText(activity,"请选择大于当前时间",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}else if(datePicker.getYear() == now.get(Calendar.YEAR) && datePicker.getMonth() < now.get(Calendar.MONTH)){
								toast = Toast.makeText(activity,"请选择大于当前时间",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}else if(datePicker.getYear() == now.get(Calendar.YEAR) && datePicker.getMonth() == now.get(Calendar.MONTH) && datePicker.getDayOfMonth() < now.get(Calendar.DAY_OF_MONTH)){
								toast = Toast.makeText(activity,"请选择大于当前时间",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}else{
								dateTimeTextEdite.setText(dateTimess);
							}
						}else if(type==4){ // 若为出车时间获取
							// Same chain as type 0, except that the hour test uses >=, so the
							// current hour passes: with now 14:30, 14:10 today is accepted.
							if (datePicker.getYear() > now.get(Calendar.YEAR) || datePicker.getYear() == now.get(Calendar.YEAR) && (datePicker.getMonth() - now.get(Calendar.MONTH))>0){
								//如果年月大于当前年月，就直接赋值给EditText了
								dateTimeTextEdite.setText(dateTimess);
							}
							else if(datePicker.getYear() == now.get(Calendar.YEAR) && (datePicker.getMonth() - now.get(Calendar.MONTH))==0){//如果年月也相同的话，才开始判断日期
								if ((datePicker.getDayOfMonth() - now.get(Calendar.DAY_OF_MONTH))>0){//如果日期大于当前日期，直接赋值
									dateTimeTextEdite.setText(dateTimess);
								}
								else if ((datePicker.getDayOfMonth() - now.get(Calendar.DAY_OF_MONTH))==0){//如果日期相同的话，才判断小时
									if ((timePicker.getCurrentHour() - now.get(Calendar.HOUR_OF_DAY))>=0){
										dateTimeTextEdite.setText(dateTimess);
									}
									else{
										dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
										toast = Toast.makeText(activity,"请选择大于当前时间的用车时间",Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER,0,0);
										toast.show();
									}
								}else {//日期小于当前日期，则按系统当前时间显示
									dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));
									toast = Toast.makeText(activity,"请选择大于当前时间的用车时间",Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER,0,0);
									toast.show();
								}
							}else{//年月小于当前年月就按系统当前时间显示
								dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
								toast = Toast.makeText(activity,"请选择大于当前时间的用车时间",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Both branches write the same text, so cancel always puts the opening time in
					// the field.
					public void onClick(DialogInterface dialog, int whichButton) {
						//输入系统当前时间
						if(type == 0){//若为起始时间获取
							dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
						}
						else{
							dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
						}
					}
				}).show();
		// Fills dateTimess and the title from the pickers, so confirming without touching them
		// writes the shown selection instead of null; it must follow the assignment of
		// alertDialog.
		onDateChanged(null, 0, 0, 0);
		return alertDialog;
	}

	//========================输入对象为TextView的版本，确定按钮不做处理=========================
	public AlertDialog dateTimePicKDialogTextView(final TextView dateTimeTextEdite,final int type) { //第一个为空的TextView名称，第二个为时间点类型
		this.dialogType = type;//保存传过来的时间点类型，存到全局变量中
		Calendar now =  Calendar.getInstance();
		final SimpleDateFormat sday = new SimpleDateFormat("yyyy-MM-dd");//构造只显示年月日的对象
		final SimpleDateFormat shour = new SimpleDateFormat("HH");
		final SimpleDateFormat smin = new SimpleDateFormat("mm");
		final java.util.Date curDate = new java.util.Date(System.currentTimeMillis());//构造系统当前时间对象
		int hour;
		if(type == 4){
			hour = Integer.parseInt(shour.format(curDate));
		}else{
			hour = Integer.parseInt(shour.format(curDate));
		}

		final int hour2 = hour;
		final LinearLayout dateTimeLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.datetime, null);
		datePicker = (DatePicker)dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker)dateTimeLayout.findViewById(R.id.timepicker);
		// Passes 0 to init, so the listener setup matches dateTimePicKDialog.
		init(datePicker, timePicker,0);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);//设置时间变化监听
		alertDialog = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Type 0 gets the opening time in the unpadded-hour form; every other type
						// is cleared to an empty string.
						if(type == 0){//若为起始时间获取
							dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
						}
						else{
							dateTimeTextEdite.setText("");//否则清空时间选择
						}
					}
				}).show();
		// Sets dateTimess and replaces the initDateTime title, as in the EditText version.
		onDateChanged(null, 0, 0, 0);
		return alertDialog;
	}

	//修改用车申请时使用：type为1时起始时间不能晚于当前时间，type为2时结束时间不能早于起始时间
	//通过校验的起始和结束时间保存在静态变量中，供不同对象之间比较
	public AlertDialog dateTimePicKDialog2(final EditText dateTimeTextEdite,final int type) { //第一个为空的EditText名称，第二个为时间点类型
		// Unlike the other dialog methods, this one does not set dialogType. It passes type to
		// init, whose year limit is 2055 for every type.
		Calendar now =  Calendar.getInstance();//构造现在时间的Calendar对象，便于判断
		final SimpleDateFormat sday = new SimpleDateFormat("yyyy-MM-dd");//构造只显示年月日的对象
		final SimpleDateFormat shour = new SimpleDateFormat("HH");
		final SimpleDateFormat smin = new SimpleDateFormat("mm");
		final java.util.Date curDate = new java.util.Date(System.currentTimeMillis());//构造系统当前时间对象


		int hour;
		// Zero-padded hour string parsed to an int, which drops the padding in the fallback text.
		hour = Integer.parseInt(shour.format(curDate));

		final int hour2 = hour;
		final LinearLayout dateTimeLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.datetime, null);
		datePicker = (DatePicker)dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker)dateTimeLayout.findViewById(R.id.timepicker);
		// Passes type through, though both branches of init behave alike.
		init(datePicker, timePicker,type);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);//设置时间变化监听
		alertDialog = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Type 0 repeats the future-time check of dateTimePicKDialog, comparing
						// down to the hour.
						if(type == 0){

							if (datePicker.getYear() > now.get(Calendar.YEAR) || datePicker.getYear() == now.get(Calendar.YEAR) && (datePicker.getMonth() - now.get(Calendar.MONTH))>0){
								//如果年月大于当前年月，就直接赋值给EditText了
								dateTimeTextEdite.setText(dateTimess);
							}
							else if(datePicker.getYear() == now.get(Calendar.YEAR) && (datePicker.getMonth() - now.get(Calendar.MONTH))==0){//如果年月也相同的话，才开始判断日期
								if ((datePicker.getDayOfMonth() - now.get(Calendar.DAY_OF_MONTH))>0){//如果日期大于当前日期，直接赋值
									dateTimeTextEdite.setText(dateTimess);
								}
								else if ((datePicker.getDayOfMonth() - now.get(Calendar.DAY_OF_MONTH))==0){//如果日期相同的话，才判断小时
									if ((timePicker.getCurrentHour() - now.get(Calendar.HOUR_OF_DAY))>0){
										dateTimeTextEdite.setText(dateTimess);
									}
									else{
										dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
										toast = Toast.makeText(activity,"请选择大于当前时间1小时的时间",Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER,0,0);
										toast.show();
									}
								}else {//日期小于当前日期，则按系统当前时间显示
									dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));
									toast = Toast.makeText(activity,"请选择大于当前时间1小时的时间",Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER,0,0);
									toast.show();
								}
							}else{//年月小于当前年月就按系统当前时间显示
								dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
								toast = Toast.makeText(activity,"请选择大于当前时间1小时的时间",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}
						}
						else if(type==1){ // 若为起始时间获取
							// Any rejection here leaves the field's text and the start_* values
							// unchanged. The end_* checks inside the branches rejected for being
							// after now only add a second toast; a past start later than the saved
							// end is rejected before it is kept.
							if(datePicker.getYear() > now.get(Calendar.YEAR)){//如果选择的年份大于当前年份
								toast = Toast.makeText(activity,"请选择小于当前时间的年份", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								//与已保存的结束时间比较
								if (end_year!=0 && datePicker.getYear() > end_year){
									toast = Toast.makeText(activity, "请选择小于结束时间的年份", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}

							}
							else if(datePicker.getYear()==now.get(Calendar.YEAR) && datePicker.getMonth() > now.get(Calendar.MONTH)){
								//如果月份大于当前月
								toast = Toast.makeText(activity,"请选择小于当前时间的月份", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								//与已保存的结束时间比较
								if (end_month!=0 && datePicker.getMonth() > end_month){
									toast = Toast.makeText(activity, "请选择小于结束时间的月份", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							}
							else if(datePicker.getYear()==now.get(Calendar.YEAR) && datePicker.getMonth()==now.get(Calendar.MONTH) && datePicker.getDayOfMonth() > now.get(Calendar.DAY_OF_MONTH)){
								//如果日期大于当前日期的话
								toast = Toast.makeText(activity,"请选择小于当前时间的天数", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								//与已保存的结束时间比较
								if (end_day!=0 && datePicker.getDayOfMonth() > end_day){
									toast = Toast.makeText(activity, "请选择小于结束时间的天数", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							}
							else if(datePicker.getYear()==now.get(Calendar.YEAR) && datePicker.getMonth()==now.get(Calendar.MONTH) && datePicker.getDayOfMonth() == now.get(Calendar.DAY_OF_MONTH) && timePicker.getCurrentHour() > now.get(Calendar.HOUR_OF_DAY)){
								//如果小时大于当前小时
								toast = Toast.makeText(activity,"请选择小于当前时间的小时", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								//与已保存的结束时间比较
								if (end_hour!=0 && timePicker.getCurrentHour() > end_hour){
									toast = Toast.makeText(activity, "请选择小于结束时间的小时", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							}
							else if(datePicker.getYear()==now.get(Calendar.YEAR) && datePicker.getMonth()==now.get(Calendar.MONTH) && datePicker.getDayOfMonth() == now.get(Calendar.DAY_OF_MONTH) && timePicker.getCurrentHour() == now.get(Calendar.HOUR_OF_DAY) && timePicker.getCurrentMinute() > now.get(Calendar.MINUTE)){
								//如果分钟大于当前分钟
								toast = Toast.makeText(activity,"请选择小于当前时间的分钟", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								//与已保存的结束时间比较
								if (end_minute!=0 && timePicker.getCurrentMinute() > end_minute){
									toast = Toast.makeText(activity, "请选择小于结束时间的分钟", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							}
							else if(end_year!=0 && dateTimess.compareTo(String.format("%04d-%02d-%02d %02d:%02d", end_year, end_month + 1, end_day, end_hour, end_minute)) > 0){
								//如果起始时间晚于已保存的结束时间
								toast = Toast.makeText(activity, "请选择小于结束时间的时间", Toast.LENGTH_SHORT);
								// Reached when dateTimess sorts after the same pattern built from
								// end_*. Both strings are zero-padded and fixed-width, so string
								// order equals time order, and end_month gets +1 because it holds
								// the zero-based month. An exact match with the end compares as 0
								// and is allowed.
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else{
								//保存时间对象
								start_year = datePicker.getYear();
								start_month = datePicker.getMonth();
								start_day = datePicker.getDayOfMonth();
								start_hour = timePicker.getCurrentHour();
								start_minute = timePicker.getCurrentMinute();
								//赋值所选时间
								dateTimeTextEdite.setText(dateTimess);
							}
						}else if(type == 2){ // 若为结束时间获取
							// Compares field by field against the saved start. If no start has
							// been saved, start_year is 0, so every picked year passes and any end
							// is accepted; an end equal to the start is also accepted.
							if(datePicker.getYear() < start_year){
								//如果结束时间的年份小于开始时间的年份
								toast = Toast.makeText(activity,"请选择大于开始时间的年份", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else if(datePicker.getYear()==start_year && datePicker.getMonth() < start_month){
								//如果结束时间的月份小于开始时间的月份
								toast = Toast.makeText(activity,"请选择大于开始时间的月份", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else if(datePicker.getYear()==start_year && datePicker.getMonth()==start_month && datePicker.getDayOfMonth() < start_day){
								//如果结束时间的天数小于开始时间的天数
								toast = Toast.makeText(activity,"请选择大于开始时间的天数", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else if(datePicker.getYear()==start_year && datePicker.getMonth()==start_month && datePicker.getDayOfMonth() == start_day && timePicker.getCurrentHour() < start_hour){
								//如果结束时间的小时小于开始时间的小时
								toast = Toast.makeText(activity,"请选择大于开始时间的小时", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else if(datePicker.getYear()==start_year && datePicker.getMonth()==start_month && datePicker.getDayOfMonth() == start_day && timePicker.getCurrentHour() == start_hour && timePicker.getCurrentMinute() < start_minute){
								//如果结束时间的分钟小于开始时间的分钟
								toast = Toast.makeText(activity,"请选择大于开始时间的分钟", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else{
								//保存时间对象
								end_year = datePicker.getYear();
								end_month = datePicker.getMonth();
								end_day = datePicker.getDayOfMonth();
								end_hour = timePicker.getCurrentHour();
								end_minute = timePicker.getCurrentMinute();
								//赋值所选时间
								dateTimeTextEdite.setText(dateTimess);
							}

						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Type 0 writes the opening time; the start and end types clear the field,
						// and the static values are left as they are.
						if(type == 0){
							dateTimeTextEdite.setText(sday.format(curDate)+" "+hour2+":"+smin.format(curDate));//赋值为当前时间
						}
						else{
							dateTimeTextEdite.setText("");
						}
					}
				}).show();
		// Must come after the assignment of alertDialog, because onDateChanged sets its title.
		onDateChanged(null, 0, 0, 0);
		return alertDialog;
	}
	//============================================================
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// The arguments are ignored; onDateChanged reads both pickers, so a time change refreshes
		// dateTimess and the title.
		onDateChanged(null, 0, 0, 0);
	}
	
	/**
	 * Reads the datePicker, timePicker and alertDialog fields rather than its arguments, which is
	 * why the calls passing null and zeros work. It needs all three fields set, so it is valid
	 * only after a dialog method has built the dialog.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		//获取一个日历对象，并初始化为当前选中的时间
		calendar = Calendar.getInstance();
		// Seconds and milliseconds stay from the current time, but the pattern below drops them.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateTimess = sdf.format(calendar.getTime());//dateTimess为所选时间(即位于确认按钮之前)，需要全局变量，而initDateTime为公用标题栏
		// The title always shows the pending selection, which is what confirm will write when the
		// checks pass.
		alertDialog.setTitle(dateTimess);
	}
}
