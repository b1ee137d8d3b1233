/*
 * Shows a bottom popup where the user picks a day from a paged month calendar and a time from hour
 * and minute wheels, then reports the result through PickerCallBack as year-MM-dd HH:mm. The
 * constructor shows the popup at once. mViewInterface, passed to the popup builder, binds the
 * inflated views and runs initCalendarView, initCurrentDate and initTimeDate in that order.
 * currentDate, mSaveHour and mSaveMinute are shared state: day taps, page swipes and wheel
 * selections write them, and the confirm button reads them. The day and time header labels switch
 * between the calendar panel and the time panel.
 */
package com.nordano.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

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

public class CustomCalendarUtil {
    private Context mContext;

    private CommonPopupWindow mCalendarPopupWindow;

    private TextView mConfirmBtn;
    private OnSelectDateListener onSelectDateListener;
    /**
     * Page index of the month pager; it starts at CURRENT_DAY_INDEX, the same item initMonthPager
     * opens on, and onPageSelected updates it.
     */
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    private CalendarViewAdapter calendarAdapter;
    /**
     * Date that confirm reports. initCurrentDate sets it first, then calendar taps and page swipes
     * replace it. Confirm reads it without a null check, which works because the confirm listener
     * is attached only after initCurrentDate has run.
     */
    private CalendarDate currentDate;
    MonthPager monthPager;

    private LinearLayout mCalendarLayout;
    private LinearLayout mTimeLayout;
    private TextView mDetailDay;
    private TextView mDetailMinute;

    private WheelView mHourWheelView;
    private WheelView mMinuteWheelView;

    /**
     * Hour wheel items run from "0" to "23" without padding. Because the list starts at 0, an
     * item's index equals its value, and initTimeDate relies on this to pick the starting item.
     */
    private List<String> mFirstDate;
    private List<String> mSecondDate;
    /**
     * Two-digit hour and minute strings, e.g. 9 is stored as "09". initTimeDate and the wheel
     * listeners write them; the time label and the confirm button read them.
     */
    private String mSaveHour;
    private String mSaveMinute;

    /**
     * Copy of the adapter's page views, fetched again on every page selection.
     */
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();

    private HashMap<String, String> mMarkData;

    private PickerCallBack mPickerCallBack;

    /**
     * mViewInterface is a field initializer, so it is already assigned when this body runs and
     * passes it to the builder. setPickerCallBack can still be called after construction, because
     * confirm reads the callback only when it is clicked.
     */
    public CustomCalendarUtil(Context context, View parentView) {
        mContext = context;
        showSharePopup(parentView);
    }

    public void setPickerCallBack(PickerCallBack callBack) {
        mPickerCallBack = callBack;
    }

    /**
     * 显示日期时间选择弹窗
     */
    private void showSharePopup(View parentView) {

        // Full-width, wrap-content popup shown at the bottom of the window that holds parentView,
        // with zero offsets.
        mCalendarPopupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_calendar)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .setViewOnclickListener(mViewInterface)
                .create();
        mCalendarPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    //为弹窗赋值
    private CommonPopupWindow.ViewInterface mViewInterface = new CommonPopupWindow.ViewInterface() {
        // The three init calls must stay in this order. initCalendarView needs monthPager.
        // initCurrentDate sets the starting currentDate and day label once the pager exists.
        // initTimeDate needs both wheels and mDetailMinute. The confirm listener is attached last,
        // after currentDate has a value.
        @Override
        public void getChildView(View view, int layoutResId) {

            mConfirmBtn = (TextView) view.findViewById(R.id.comfirmBtn);

            monthPager = (MonthPager) view.findViewById(R.id.calendar_view);
            mCalendarLayout = (LinearLayout) view.findViewById(R.id.calendarLayout);
            // The calendar pager's height is fixed at 270 dp, converted to pixels.
            monthPager.setViewHeight(Utils.dpi2px(mContext, 270));

            mDetailDay = (TextView) view.findViewById(R.id.detailDay);
            mDetailMinute = (TextView) view.findViewById(R.id.detailminute);

            mTimeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
            mHourWheelView = (WheelView) view.findViewById(R.id.wheelView_hour);
            mHourWheelView.setOffset(2);
            mHourWheelView.setTextSize(16);
            mMinuteWheelView = (WheelView) view.findViewById(R.id.wheelView_minute);
            mMinuteWheelView.setOffset(2);
            mMinuteWheelView.setTextSize(16);

            initCalendarView();

            initCurrentDate();

            initTimeDate();

            // The two header labels act as tabs. The day label shows the calendar panel, hides the
            // time panel and takes the pressed background with white text, while the minute label
            // reverts to normal; the minute label's listener does the reverse.
            mDetailDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCalendarLayout.setVisibility(View.VISIBLE);
                    mTimeLayout.setVisibility(View.GONE);
                    mDetailDay.setBackgroundResource(R.drawable.shape_calendar_press);
                    mDetailDay.setTextColor(mContext.getResources().getColor(R.color.white));
                    mDetailMinute.setBackgroundResource(R.drawable.shape_calendar_normal_right);
                    mDetailMinute.setTextColor(mContext.getResources().getColor(R.color.blue));
                }
            });

            mDetailMinute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCalendarLayout.setVisibility(View.GONE);
                    mTimeLayout.setVisibility(View.VISIBLE);
                    mDetailDay.setBackgroundResource(R.drawable.shape_calendar_normal);
                    mDetailDay.setTextColor(mContext.getResources().getColor(R.color.blue));
                    mDetailMinute.setBackgroundResource(R.drawable.shape_calendar_press_right);
                    mDetailMinute.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            });

            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the result from currentDate and the saved time strings. For example,
                    // year Y, month 3, day 7, hour 9 and minute 5 give "Y-03-07 09:05"; the year
                    // is not padded. The popup is dismissed even when no callback is set.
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
                        // The trailing space separates the date from the time appended next.
                        String day = currentDate.getYear() + "-" + monthStr + "-" + dayDtr + " ";
                        String time = mSaveHour + ":" + mSaveMinute;
                        mPickerCallBack.onSelectTime("", day + time);
                    }
                    mCalendarPopupWindow.dismiss();
                }
            });
        }
    };

    //初始化当前时间
    private void initCurrentDate() {
        // Replaces currentDate with a new no-argument CalendarDate and writes it to the day label
        // as year年MM月dd日, adding a leading zero to a month or day below 10.
        String day, month;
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
        mDetailDay.setText(currentDate.getYear() + "年" + month + "月" + day + "日");
    }

    //初始化时分
    private void initTimeDate() {
        //当前系统时间
        Date date = new Date();
        // Reads the current hour of day (0–23) and minute from a default Calendar set to now.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = c.get(java.util.Calendar.MINUTE);

        // Padded starting values, so confirm still has a time if neither wheel is moved.
        if (hour < 10) {
            mSaveHour = "0" + hour;
        } else {
            mSaveHour = String.valueOf(hour);
        }
        if (minute < 10){
            mSaveMinute = "0" + minute;
        } else {
            mSaveMinute = String.valueOf(minute);
        }
        mDetailMinute.setText(mSaveHour + ":" + mSaveMinute);

        // Add the first data of the wheel scroll view.
        mFirstDate = new ArrayList<>();
        // Item i is the string of i, so firstIndex ends equal to hour; hour 14 selects item 14.
        // The minute loop below works the same way.
        int firstIndex = 0;
        for (int i = 0; i < 24; i++) {
            if (i == hour) {
                firstIndex = i;
            }
            mFirstDate.add(i + "");
        }
        // Add the second data of the wheel scroll view.
        mSecondDate = new ArrayList<>();
        int secondIndex = 0;
        for (int i = 0; i < 60; i++) {
            if (i == minute) {
                secondIndex = i;
            }
            mSecondDate.add(i + "");
        }
        // Items and starting positions are set before the listeners are registered, so these
        // initial positions do not pass through onSelected.
        mHourWheelView.setItems(mFirstDate, firstIndex);
        mMinuteWheelView.setItems(mSecondDate, secondIndex);

        mHourWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {

                // Parses the unpadded item and pads it again: index 7 gives "7", which is stored
                // as "07". The label is then redrawn with the current minute.
                int hour = Integer.parseInt(mFirstDate.get(index));
                if (hour < 10) {
                    mSaveHour = "0" + mFirstDate.get(index);
                } else {
                    mSaveHour = mFirstDate.get(index);
                }
                mDetailMinute.setText(mSaveHour + ":" + mSaveMinute);
            }
        });

        mMinuteWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Minutes are padded the same way: item "5" is stored as "05".
                int minute = Integer.parseInt(mSecondDate.get(index));
                if (minute < 10){
                    mSaveMinute = "0" + mSecondDate.get(index);
                } else {
                    mSaveMinute = mSecondDate.get(index);
                }
                mDetailMinute.setText(mSaveHour + ":" + mSaveMinute);
            }
        });
    }

    private void initCalendarView() {
        // initListener must run first because the adapter receives onSelectDateListener in its
        // constructor and would otherwise get null. initMonthPager in turn needs calendarAdapter
        // to exist.
        initListener();
        //获取日历控件对象
        CustomDayView customDayView = new CustomDayView(mContext, R.layout.custom_day);
        // Month view whose weeks start on Monday, with each day cell drawn from CustomDayView.
        calendarAdapter = new CalendarViewAdapter(
                mContext,
                onSelectDateListener,
                CalendarAttr.CalendarType.MONTH,
                CalendarAttr.WeekArrayType.Monday,
                customDayView);
        initMonthPager();
    }

    private void initMarkData() {
        // Gives the adapter an empty mark map, kept in mMarkData.
        mMarkData = new HashMap<>();

        calendarAdapter.setMarkData(mMarkData);
    }

    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                // A tapped day becomes currentDate and refreshes the day label.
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
        // Stores the date for confirm, then shows it in the same year年MM月dd日 form that
        // initCurrentDate uses.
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
        mDetailDay.setText(date.getYear() + "年" + month + "月" + day + "日");
    }

    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);
        // Opens on CURRENT_DAY_INDEX, which matches the initial value of mCurrentPage.
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                //do transformation here
                float alpha = (float) Math.sqrt(1 - Math.abs(position));
                // Alpha is sqrt(1 - |position|). The centred page (0) is opaque, a page at ±0.75
                // gets 0.5, and a page at ±1 is fully transparent.
                page.setAlpha(alpha);
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                // Positions go beyond the number of page views, so position % size maps onto the
                // adapter's list; with 3 views, position 1000 uses view 1. The instanceof test
                // fails only for a null entry. A swipe therefore makes that page's seed date the
                // new currentDate and refreshes the label.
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
