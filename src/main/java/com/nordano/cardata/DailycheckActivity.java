/*
 * Shows a paged list of vehicle daily checks from the server, with a plate search box that offers
 * suggestions in a drop-down popup. Each request runs on its own NetThread, and the reply comes
 * back to the handler under a message code; the handler parses the JSON and installs a fresh
 * ChildAdapter or suggestion list. The activity's fields hold the shared state: the search keyword
 * in store, the paging window, the shown rows, and the parallel suggestion lists id and name. The
 * popup that initpop builds must exist before any suggestion reply is handled.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.Dailycheck;
import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the XListView listener in init, so pull-down and pull-up gestures on the list
 * reach onRefresh and onLoadMore.
 */
public class DailycheckActivity extends BaseActivity implements
        XListView.IXListViewListener {
    public static final String TAG = "DailycheckActivity";
    LinearLayout bt_back;
    XListView mListView;
    ImageView btn_query;
    //车牌搜索输入框
    EditText search;
    //输入超过2个字符后显示车牌联想列表的ListView
    ListView listView;

    //当前查询使用的关键字
    String store = "";

    /**
     * Message codes that tell the handler how to treat a reply; 999 is used separately by myThread
     * to stop the list indicators when offline.
     */
    private final int GetList = 1, GET_NEXT = 2, PULL = 3, GetVehcList = 4;
    View contatcview;
    private PopupWindow popup;
    /**
     * Server id of the plate last picked from the suggestions, taken from id at the same index as
     * the picked name.
     */
    String ids;
    /**
     * Rows shown now; the row buttons read from this field, not from the adapter's own list, so
     * each reply replaces this field and the adapter together.
     */
    List<Dailycheck> dailychecks = new ArrayList<>();
    /**
     * Paging window sent to the server; onLoadMore keeps the start at 0 and widens the length
     * instead of moving the start.
     */
    private int iDisplayStart = 0;
    private int iDisplayLength = 9;

    /**
     * Parallel lists filled from one suggestion reply, so name.get(i) is the plate text whose
     * server id is id.get(i).
     */
    List<String> id = new ArrayList<>();
    List<String> name = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Runs after init so popup and listView exist before the user can type and trigger a
        // suggestion reply that uses them.
        initpop();
    }


    public void init() {
        setContentView(R.layout.daily_check);
        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);
        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(textWatcher);
        btn_query = (ImageView) findViewById(R.id.btn_query);
        mListView = (XListView) findViewById(R.id.listview);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        getDataAction(GetList);
    }

    /**
     * 按关键字分页请求日常检查列表，结果以 index 作为消息类型返回*/
    public void getDataAction(int index) {
        // When offline no thread starts and no message arrives, so no list indicator is stopped
        // from here.
        if (NetWork.isNetStatue(getApplication())) {
            // With the starting values this asks for key= (empty), iDisplayStart=0 and
            // iDisplayLength=9, the first nine rows.
            String url = Configs.url + "api/business/DailyCheck/GetList?" +
                    "key=" + store +
                    "&iDisplayStart=" + iDisplayStart +
                    "&iDisplayLength=" + iDisplayLength;
            Thread thread = new Thread(new NetThread.carDataThread(handler, url, index));
            thread.start();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            search.setFocusable(true);

            String stores = search.getText().toString().trim();
            // After a suggestion is picked, store already holds the new text, so the setText call
            // made by the pick returns here and sends no new suggestion request.
            if (TextUtils.equals(store, stores)) return;
            try {
                // Needs at least three characters: "AB" sends nothing, "ABC" asks for matching
                // plates. Typing does not change store, so the list itself is filtered only after
                // a pick.
                if (stores.length() > 2 && s.toString() != null && !store.equals(s.toString())) {
                    String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES + "?plates=" + stores;
                    Thread thread = new Thread(new NetThread.carDataThread(handler, url, GetVehcList));
                    thread.start();
                }
                // Clearing the box drops the keyword and reloads the unfiltered list;
                // iDisplayStart and iDisplayLength keep their current values.
                if (stores.length() == 0) {
                    store = "";
                    getDataAction(GetList);
                }
            } catch (Exception e) {
                Log.w(TAG, "afterTextChanged: Exception >>" + e.getMessage());
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Built while the activity is constructed on the UI thread, so it uses that thread's looper
     * and the view updates below run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by myThread when a gesture happens offline, only to stop the refresh and
                // load-more indicators.
                case 999:
                    onLoad();
                    break;

                /**加载列表的handle**/
                case GetList:
                    try {
                        String data = (String) msg.obj;
                        // A list reply is a JSON object whose "aaData" array holds the rows; a
                        // null or "[]" reply leaves the current list as it is.
                        if (data != null && !data.equals("[]")) {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray jsonArray = jsonObject.getJSONArray("aaData");
                            Gson gson = new Gson();
                            // Gson maps each element of aaData to a Dailycheck. A new adapter is
                            // built around the same list object, so the row buttons and the
                            // displayed rows agree.
                            dailychecks = gson.fromJson(jsonArray.toString(), new TypeToken<List<Dailycheck>>() {
                            }.getType());
                            ChildAdapter childAdapter = new ChildAdapter(DailycheckActivity.this.getApplicationContext(), dailychecks);
                            mListView.setAdapter(childAdapter);
                            // GetList comes from startup, a pick or a cleared search rather than a
                            // gesture, so this case does not call onLoad.
                            mListView.setPullLoadEnable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;

                /*** 上拉加载更多的handle**/
                case PULL:
                    try {
                        String data = (String) msg.obj;
                        if (data != null && !data.equals("[]")) {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray jsonArray = jsonObject.getJSONArray("aaData");


                            Gson gson = new Gson();
                            // The PULL reply covers rows 0 up to the new length, for example 0 to
                            // 17 after one load-more. The list is therefore replaced whole, not
                            // appended to.
                            dailychecks.clear();
                            dailychecks = gson.fromJson(jsonArray.toString(), new TypeToken<List<Dailycheck>>() {
                            }.getType());
                            ChildAdapter childAdapter = new ChildAdapter(DailycheckActivity.this.getApplicationContext(), dailychecks);
                            mListView.setAdapter(childAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stops both the refresh and load-more indicators, whatever the reply.
                    onLoad();

                    break;
                /**
                 *下拉刷新的handle
                 *
                 */
                case GET_NEXT:
                    try {
                        String data = (String) msg.obj;
                        if (data != null && !data.equals("[]")) {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray jsonArray = jsonObject.getJSONArray("aaData");


                            Gson gson = new Gson();
                            // Pull-down refresh asked again for the first nine rows, so the result
                            // replaces whatever longer list was shown.
                            dailychecks.clear();
                            dailychecks = gson.fromJson(jsonArray.toString(), new TypeToken<List<Dailycheck>>() {
                            }.getType());
                            ChildAdapter childAdapter = new ChildAdapter(DailycheckActivity.this.getApplicationContext(), dailychecks);
                            mListView.setAdapter(childAdapter);
                            mListView.setPullLoadEnable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onLoad();

                    break;


                case GetVehcList:
                    try {
                        id.clear();
                        name.clear();
                        // A suggestion reply is a bare JSON array; an empty string leaves both
                        // lists cleared and the popup unchanged. Any parsing error, including a
                        // null reply, lands in the catch below.
                        if (!msg.obj.equals("")) {
                            JSONArray jsonArray = new JSONArray(msg.obj.toString());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // optString gives an empty string when a key is missing, so both
                                // lists always grow together and keep their indexes in step.
                                id.add(jsonArray.getJSONObject(i).optString("id"));
                                name.add(jsonArray.getJSONObject(i).optString("text"));

                            }


                            OptionsAdapter optionsAdapter = new OptionsAdapter(DailycheckActivity.this, name);
                            listView.setAdapter(optionsAdapter);
                            // Anchors the popup directly below the search box, across the full
                            // width set in initpop.
                            popup.showAsDropDown(search);

                            search.setFocusable(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;


            }
        }
    };


   /**
     * 车牌联想结果的适配器
     * */
   class OptionsAdapter extends BaseAdapter {
       private Context mcon;
       List<String> list;

       public OptionsAdapter(Context mcon, List<String> list) {
           this.mcon = mcon;
           this.list = list;
       }

       @Override
       public int getCount() {
           // Reports zero rows when no list was given, so an adapter built with null shows
           // nothing.
           return list != null ? list.size() : 0;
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
       public View getView(final int position, View conView, ViewGroup parent) {
           ViewHolder viewHoler = null;
           if (conView == null) {
               viewHoler = new ViewHolder();
               conView = getLayoutInflater().inflate(R.layout.down, null);
               viewHoler.itemLayout = (LinearLayout) conView.findViewById(R.id.xx);
               viewHoler.contatc = (TextView) conView.findViewById(R.id.contentTextView);
               conView.setTag(viewHoler);
           } else {
               viewHoler = (ViewHolder) conView.getTag();
           }
           viewHoler.contatc.setText(list.get(position));

           // The listener is set again on every bind, so a recycled row acts on its current
           // position and not on the one it was first built for.
           viewHoler.itemLayout.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                   popup.dismiss();
                   // store is set before setText so the text watcher treats the new text as
                   // already handled.
                   store = list.get(position).toString();
                   ids = id.get(position).toString();
                   search.setText(list.get(position));
                   // Reloads with the picked plate as the key; the paging window is not reset, so
                   // a widened length from earlier load-mores still applies.
                   getDataAction(GetList);
               }
           });
           return conView;
       }


       private class ViewHolder {
           public LinearLayout itemLayout;
           public TextView contatc;
       }
   }

   /**
    * 初始化 查询结果提示框
    */
   public void initpop() {

       // Inflates the popup content once; listView inside it is reused for every later suggestion
       // reply.
       contatcview = getLayoutInflater().inflate(R.layout.optins, null);

       listView = (ListView) contatcview.findViewById(R.id.list);


       popup = new PopupWindow(contatcview, LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.WRAP_CONTENT);
       popup.setOutsideTouchable(true);
       // A background drawable is set so the outside-touch setting can dismiss the popup on older
       // platform versions.
       popup.setBackgroundDrawable(new BitmapDrawable());
   }


   @Override
   public void onRefresh() {
       if (NetWork.isNetStatue(getApplication())) {
           // Resets to the first nine rows; the reply is handled as GET_NEXT, which replaces the
           // list and stops the indicators.
           iDisplayStart = 0;
           iDisplayLength = 9;
           getDataAction(GET_NEXT);
       }else{
           // Offline, the indicators are still stopped about one second later through myThread and
           // message 999.
           new myThread().start();
       }
   }

   @Override
   public void onLoadMore() {
       if (NetWork.isNetStatue(getApplication())) {
           // Each load-more refetches from row 0 with nine more rows: length 9 becomes 18, then
           // 27, so the third page asks for rows 0 to 26.
           iDisplayStart = 0;
           iDisplayLength += 9;
           getDataAction(PULL);
       }else {
           new myThread().start();
       }
   }

    /**
     * Binds one Dailycheck per row: the plate, status, model, property, department, mileage, check
     * creator and check time, plus two buttons that open other screens for that vehicle.
     */
    class ChildAdapter extends BaseAdapter {
        private Context context;
        private List<Dailycheck> list;
        private LayoutInflater mInflater;

        public ChildAdapter(Context context, List<Dailycheck> list) {
            this.context = context;
            this.list = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.daily_check_item, null);
                holder = new ViewHolder();
                holder.listview_item_layout = (LinearLayout) convertView.findViewById(R.id.listview_item_layout);
                holder.car_plate = (TextView) convertView.findViewById(R.id.car_plate);
                holder.car_state = (TextView) convertView.findViewById(R.id.car_state);
                holder.models = (TextView) convertView.findViewById(R.id.models);
                holder.department = (TextView) convertView.findViewById(R.id.department);
                holder.attribute = (TextView) convertView.findViewById(R.id.attribute);
                holder.car_mileage = (TextView) convertView.findViewById(R.id.car_mileage);
                holder.check_name = (TextView) convertView.findViewById(R.id.check_name);
                holder.check_time = (TextView) convertView.findViewById(R.id.check_time);
                holder.check_report = (ImageView) convertView.findViewById(R.id.check_report);
                holder.check_in = (ImageView) convertView.findViewById(R.id.check_in);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.car_plate.setText(list.get(position).getV_PLATES());
            holder.car_state.setText(list.get(position).getV_SERSTATUS());
            holder.models.setText(list.get(position).getVL_NAME());
            holder.attribute.setText(list.get(position).getVL_PROPERTY());
            holder.department.setText(list.get(position).getD_DEPT());
            holder.car_mileage.setText(list.get(position).getV_MILEAGE());
            holder.check_name.setText(list.get(position).getDC_CREATER());
            holder.check_time.setText(list.get(position).getDC_CREATETIME());
            holder.check_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DailycheckActivity.this.getApplication(), CheckrecordActivity.class);
                    // The chosen vehicle goes to the next screen through the static OrderData.V_ID
                    // and not through intent extras, so it must be set before startActivity.
                    OrderData.V_ID = dailychecks.get(position).getV_ID();
                    startActivity(intent);

                }
            });
            holder.check_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =  new Intent(DailycheckActivity.this.getApplication(), CheckregistrationActivity.class);
                    // Same handoff as the report button, but opens the check registration screen
                    // for the vehicle.
                    OrderData.V_ID = dailychecks.get(position).getV_ID();
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView car_plate, car_state, models, department, attribute, car_mileage,
                    check_name, check_time;
            public LinearLayout listview_item_layout;
            public ImageView check_in, check_report;
        }
    }

    /**
     * Used only when a refresh or load-more happens offline. It stands in for a network reply so
     * the list gesture still ends.
     */
    private class myThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // The one-second wait keeps the indicator visible briefly; an interrupt skips the
                // message, so the indicators are then not stopped.
                Thread.sleep(1000);
                Message messages = new Message();
                messages.what = 999;
                handler.sendMessage(messages);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Ends any pull animation, refresh or load-more, and stamps the list header with the current
     * time string from GetSystem.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(GetSystem.GetNowTime());
    }
}
