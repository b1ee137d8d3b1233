/*
 * Shows a bottom popup with a paged month calendar and reports the chosen day through
 * PickerCallBack as year-MM-dd followed by a space. The constructor shows the popup at once.
 * mViewInterface binds the inflated views, runs initCalendarView, initCurrentDate and initTimeDate
 * in that order, and then attaches the confirm listener. currentDate is the shared state: it
 * starts as a no-argument CalendarDate, day taps and page swipes replace it, mShowDateTv mirrors
 * it, and confirm reads it.
 */
package com.nordano.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ldf.calendar.Utils;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.nordano.cardata.R;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.widget.CommonPopupWindow;
import com.nordano.widget.CustomDayView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomOnlyCalendarUtil {
    private Context mContext;

    private CommonPopupWindow mCalendarPopupWindow;

    private TextView mConfirmBtn;
    private OnSelectDateListener onSelectDateListener;
    /**
     * Starts at CURRENT_DAY_INDEX, the item the pager opens on, and onPageSelected updates it.
     */
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    private CalendarViewAdapter calendarAdapter;
    /**
     * Date sent on confirm; it is set before the confirm listener exists, and taps and swipes
     * replace it.
     */
    private CalendarDate currentDate;
    MonthPager monthPager;

    private LinearLayout mCalendarLayout;
    private TextView mShowDateTv;

    private List<String> mFirstDate;
    private List<String> mSecondDate;
    /**
     * Padded hour and minute strings that initTimeDate fills; the confirm result in this class
     * includes only the date.
     */
    private String mSaveHour;
    private String mSaveMinute;

    private ArrayList<Calendar> currentCalendars = new ArrayList<>();

    private PickerCallBack mPickerCallBack;

    /**
     * The field initializer has already assigned mViewInterface before this body hands it to the
     * builder. The callback may be set afterwards, because confirm reads it only at click time.
     */
    public CustomOnlyCalendarUtil(Context context, View parentView) {
        mContext = context;
        showSharePopup(parentView);
    }

    public void setPickerCallBack(PickerCallBack callBack) {
        mPickerCallBack = callBack;
    }

    /**
     * 显示日期选择弹窗
     */
    private void showSharePopup(View parentView) {

        // Same popup setup as the date-and-time picker, but with the calendar-only layout.
        mCalendarPopupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_onlycalendar)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .setViewOnclickListener(mViewInterface)
                .create();
        mCalendarPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    //为弹窗赋值
    private CommonPopupWindow.ViewInterface mViewInterface = new CommonPopupWindow.ViewInterface() {
        // initCalendarView needs monthPager, and initCurrentDate then sets the starting date and
        // label. The confirm listener is attached only after currentDate has a value.
        @Override
        public void getChildView(View view, int layoutResId) {

            mConfirmBtn = (TextView) view.findViewById(R.id.comfirmBtn);

            mShowDateTv = (TextView) view.findViewById(R.id.showDateTv);
            monthPager = (MonthPager) view.findViewById(R.id.calendar_view);
            mCalendarLayout = (LinearLayout) view.findViewById(R.id.calendarLayout);
            monthPager.setViewHeight(Utils.dpi2px(mContext, 270));

            initCalendarView();

            initCurrentDate();

            initTimeDate();

            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pads month and day below 10, e.g. month 3 and day 7 of year Y give "Y-03-07
                    // ".
                    String monthStr, dayDtr;
                    if (mPickerCallBack != null) {
                        if (currentDate.getMonth() < 10) {
                            monthStr = "0" + currentDate.getMonth();
                        } else {
                            monthStr = String.valueOf(currentDate.getMonth());
                        }
                        if (currentDate.getDay() < 10) {
                            dayDtr = "0" + currentDate.getDay();
                        } else {
                            dayDtr = String.valueOf(currentDate.getDay());
                        }
                        String day = currentDate.getYear() + "-" + monthStr + "-" + dayDtr + " ";
                        // The date string keeps its trailing space, and the first argument is
                        // empty.
                        mPickerCallBack.onSelectTime("", day);
                    }
                    // The popup closes whether or not a callback is set.
                    mCalendarPopupWindow.dismiss();
                }
            });
        }
    };

    //初始化当前时间
    private void initCurrentDate() {
        String day, month;
        // Starts from a new no-argument CalendarDate and shows it as year年MM月dd日 with two-digit
        // month and day.
        currentDate = new CalendarDate();
        if (currentDate.getMonth() < 10) {
            month = "0" + currentDate.getMonth();
        } else {
            month = String.valueOf(currentDate.getMonth());
        }
        if (currentDate.getDay() < 10) {
            day = "0" + currentDate.getDay();
        } else {
            day = String.valueOf(currentDate.getDay());
        }
        mShowDateTv.setText(currentDate.getYear() + "年" + month + "月" + day + "日");
    }

    //初始化时分
    private void initTimeDate() {
        //当前系统时间
        Date date = new Date();
        // Computes the padded current hour and minute and the 0–23 and 0–59 item lists, as the
        // date-and-time picker does. This layout binds no wheels or time label, so the results
        // stay in the fields.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = c.get(java.util.Calendar.MINUTE);

        if (hour < 10) {
            mSaveHour = "0" + hour;
        } else {
            mSaveHour = String.valueOf(hour);
        }
        if (minute < 10) {
            mSaveMinute = "0" + minute;
        } else {
            mSaveMinute = String.valueOf(minute);
        }

        // Add the first data of the wheel scroll view.
        mFirstDate = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            mFirstDate.add(i + "");
        }
        // Add the second data of the wheel scroll view.
        mSecondDate = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            mSecondDate.add(i + "");
        }
    }

    private void initCalendarView() {
        // Runs before the adapter is built, because the adapter takes onSelectDateListener in its
        // constructor. initMonthPager then uses the finished adapter.
        initListener();
        //获取日历控件对象
        CustomDayView customDayView = new CustomDayView(mContext, R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(
                mContext,
                onSelectDateListener,
                CalendarAttr.CalendarType.MONTH,
                CalendarAttr.WeekArrayType.Monday,
                customDayView);
        initMonthPager();
    }

    private void initMarkData() {
        // Mark map keyed by year-month-day strings without zero padding, unlike the padded strings
        // this class builds, with string values; it is passed to the adapter.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("2017-8-9", "1");
        hashMap.put("2017-7-9", "0");
        hashMap.put("2017-6-9", "1");
        hashMap.put("2017-6-10", "0");

        calendarAdapter.setMarkData(hashMap);
    }

    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                // A tapped day becomes currentDate and updates mShowDateTv.
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                // Forwards the month offset to the pager.
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    private void refreshClickDate(CalendarDate date) {
        String day, month;
        // Stores the date for confirm, then shows it padded as year年MM月dd日.
        currentDate = date;
        if (currentDate.getMonth() < 10) {
            month = "0" + currentDate.getMonth();
        } else {
            month = String.valueOf(currentDate.getMonth());
        }
        if (currentDate.getDay() < 10) {
            day = "0" + currentDate.getDay();
        } else {
            day = String.valueOf(currentDate.getDay());
        }
        mShowDateTv.setText(date.getYear() + "年" + month + "月" + day + "日");
    }

    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);
        // Opens on CURRENT_DAY_INDEX, matching mCurrentPage's starting value.
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                //do transformation here
                float alpha = (float) Math.sqrt(1 - Math.abs(position));
                // Alpha is sqrt(1 - |position|): 1 for the centred page, 0.5 at ±0.75 and 0 at ±1.
                page.setAlpha(alpha);
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected position and fetches the adapter's page list again before
                // indexing it.
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                // Position modulo the size of the adapter's pager list picks the page view for
                // this position. Its seed date becomes currentDate, which confirm sends, and
                // mShowDateTv shows it.
                if (currentCalendars.get(position % currentCalendars.size()) instanceof Calendar) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    currentDate = date;
                    refreshClickDate(date);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
