/*
 * Queries and lists daily-check records for the vehicle in OrderData.V_ID over a start/end time
 * range. init fills the two time fields with defaults and starts a query right away; the query
 * button runs it again. Each query builds a GET URL and runs it on a NetThread, and the reply
 * comes back on handler as message DailyCheck. The handler parses the reply's aaData array into
 * the shared checks list and attaches a new adapter. Tapping a row reads that same list to open
 * the detail screen with the record's project string and id. The time fields are set only through
 * a calendar picker, and an end time earlier than the start is refused.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.DailyChecks;
import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.utils.CalendarUtil;
import com.nordano.utils.CommonUtil;
import com.nordano.utils.CustomCalendarUtil;
import com.nordano.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日常点检记录 查询
 */
public class CheckrecordActivity extends BaseActivity {
    private static final String TAG = "CheckrecordActivity";
    private Context mContext;
    LinearLayout bt_back;
    Button bt_query;
    EditText start_time;
    EditText end_time;
    ListView mListView;
    /**
     * Message code shared by the network thread and handler, so replies can be matched to this
     * query.
     */
    private final int DailyCheck = 1;
    /**
     * Parent view handed to CustomCalendarUtil for the picker.
     */
    private LinearLayout mParentLayout;

    // 算是一个错误，命名都给个m,之前的也有
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        init();
    }

    public void init() {
        setContentView(R.layout.check_record);
        mParentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);

        start_time = (EditText) findViewById(R.id.start_time);
        end_time = (EditText) findViewById(R.id.end_time);
        bt_query = (Button) findViewById(R.id.bt_query);
        bt_query.setOnClickListener(onClickListener);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // Reads from checks, the list most recently parsed by the handler, so a row
                // position matches the adapter built from that same list.
                Intent intent = new Intent(
                        CheckrecordActivity.this.getApplication(),
                        CheckrecorddetailsActivity.class);
                intent.putExtra("DC_PROJECT", checks.get(position)
                        .getDC_PROJECT());
                intent.putExtra("DC_ID", checks.get(position).getDC_ID());
                startActivity(intent);
            }
        });
        // 当前时间拿到
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        // The start time is built from the current year and month, a day part, and midnight; the
        // end time is the current moment to the minute.
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat simpleStartDayFormat = new SimpleDateFormat("dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String endTime = simpleDateFormat.format(curDate);
        // format(1) formats the number 1 as a millisecond instant just after the epoch, so the day
        // part comes from that instant in the device's time zone and not from curDate.
        String startTime = simpleTimeFormat.format(curDate) + "-" + simpleStartDayFormat.format(1) + " 00:00";
        end_time.setText(endTime);

        start_time.setText(startTime);
        start_time.setSelection(start_time.length());
        // Returning true consumes every touch, so the EditText does not act on the touch itself.
        // Only the finger-up event opens the picker.
        start_time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    showPickTime(1);
                }
                return true;
            }
        });
        end_time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    // An end time cannot be picked until a start time exists, because the picker
                    // callback compares the chosen end against the start text.
                    if (TextUtils.isEmpty(start_time.getText().toString().trim())) {
                        ToastUtil.showLong(mContext, "请先选择开始时间");
                        return true;
                    }
                    showPickTime(2);
                }
                return true;
            }
        });
        // Runs the first query with the default range, so the list fills without a button press.
        timequery();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.bt_query:
                    timequery();
                    break;
            }

        }
    };

    public void timequery() {
        // Only the date part before the first space is sent. For example, text with both a date
        // and "08:30" sends just the date, so the hours and minutes shown in the fields do not
        // narrow the query. An empty field splits to a single empty string, and an empty value is
        // passed on.
        String stime = start_time.getText().toString();
        String[] stsr = stime.split(" ");
        String stime2 = stsr[0];
        String etime = end_time.getText().toString();
        String[] etsr = etime.split(" ");
        String etime2 = etsr[0];
        Map<String, String> params = new HashMap<String, String>();
        CommonUtil.addToParams(params, "vId", OrderData.V_ID);
        CommonUtil.addToParams(params, "startFromTime", stime2);
        CommonUtil.addToParams(params, "startToTime", etime2);
        String url = CommonUtil.buildGetUrl(Configs.url
                + "api/business/appDailyCheck/GetRecord", params);

        // 用户数据请求json
        new Thread(new NetThread.carDataThread(handler, url, DailyCheck)).start();
    }

    List<DailyChecks> checks = new ArrayList<DailyChecks>();

    // 用户数据处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DailyCheck:
                    try {
                        // A null obj makes toString throw. That case, malformed JSON and a missing
                        // aaData key are all logged by the catch and leave the list as it was.
                        String str = msg.obj.toString();
                        System.out.println(str);
                        // A reply that is exactly "[]" is treated as no data and leaves the
                        // current list and adapter unchanged.
                        if (str != null && !str.equals("[]")) {
                            JSONObject jsonObject = new JSONObject(str);
                            JSONArray jsonArray = jsonObject
                                    .getJSONArray("aaData");
                            Gson gson = new Gson();
                            TypeToken<List<DailyChecks>> token = new TypeToken<List<DailyChecks>>() {
                            };
                            // Replaces checks with a new list instead of changing the old one, and
                            // a new adapter is attached for each reply. The item click listener
                            // then reads this new list.
                            checks = gson.fromJson(jsonArray.toString(), token.getType());
                            ChildAdapter ca = new ChildAdapter(CheckrecordActivity.this.getApplicationContext(), checks);
                            mListView.setAdapter(ca);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "handleMessage: Exception", e);
                    }
                    break;
            }
        }
    };

    /**
     * 适配器
     */
    class ChildAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        private List<DailyChecks> list;
        /**
         * Used only for the static format(String, Date) call in getView, which reformats the
         * parsed date.
         */
        DateFormat mDateFormat = new DateFormat();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public ChildAdapter(Context context, List<DailyChecks> list) {
            this.context = context;
            this.list = list;
            this.mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when the ListView has none to reuse. Reused rows keep their
            // TextViews in a ViewHolder in the tag, so findViewById is not repeated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.check_record_list, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getDC_CREATER());
            try {
                // DC_CHECKDATE must match "yyyy-MM-dd HH:mm:ss". The seconds are then dropped for
                // display. A null or differently shaped value throws, and the row's time is left
                // blank instead of showing stale text from a reused view.
                String date = list.get(position).getDC_CHECKDATE();
               Date d = simpleDateFormat.parse(date);
                holder.time.setText(mDateFormat.format("yyyy-MM-dd HH:mm", d));
            } catch (Exception e) {
                Log.w(TAG, "getView: Exception>>" + e.getMessage());
                holder.time.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            public TextView name;
            public TextView time;
        }
    }

    private void showPickTime(final int type) {
        // type 1 writes the start field; any other value picks the end time.
        new CustomCalendarUtil(mContext, mParentLayout).setPickerCallBack(new PickerCallBack() {
            @Override
            public void onSelectTime(String shortTime, String strTime) {
                if (type == 1) {
                    start_time.setText(strTime);
                    // Puts the cursor after the new text.
                    start_time.setSelection(strTime.length());
                } else {
                    String endTimeString = start_time.getText().toString();
                    // ":00" adds seconds to both "yyyy-MM-dd HH:mm" strings before comparing them.
                    // When calculateDiffTime returns a positive value, the end field keeps its
                    // previous text and a toast is shown.
                    if (CalendarUtil.calculateDiffTime(endTimeString + ":00", strTime + ":00") > 0) {
                        ToastUtil.showLong(mContext, "请选择大于开始时间");
                    } else {
                        end_time.setText(strTime);
                        end_time.setSelection(strTime.length());
                    }
                }
            }
        });
    }
}
