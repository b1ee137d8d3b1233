/*
 * Lists vehicle status from the server ten at a time in a load-more list, with a plate search box
 * that offers suggestions in a drop-down. The first page is requested with an empty plate.
 * Load-more raises mSkip and repeats the last plate, while the query button and a picked
 * suggestion reset mSkip to 0 and set mWaitingSearchResult, so that the next good reply replaces
 * the list instead of extending it. Typing three or more characters requests suggestions through
 * handler. A picked suggestion is kept in mStore, so the text change it causes asks for no new
 * suggestions.
 */
package com.nordano.cardata;

import android.content.Context;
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
import com.nordano.adapter.CarsStatusAdapter;
import com.nordano.bean.CarsStatusEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.widget.ToastUtil;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 车辆状态查询
 */
public class StatusOfCarActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "StatusOfCarActivity";
    // Activity 界面变量
    private LinearLayout button_back;
    private EditText mEditText;

    private PullLoadMoreRecyclerView mRecyclerView;
    private CarsStatusAdapter mAdapter;

    /**
     * Is set by each new search and cleared by the first successful reply, which is the only reply
     * that empties the adapter before adding rows.
     */
    private boolean mWaitingSearchResult = false;// 是否在等待返回检索结果
    /**
     * Increases by one for each load-more and returns to 0 on a new search, and is sent unchanged
     * as the skip parameter.
     */
    private int mSkip = 0;
    /** The plate that the last search sent; load-more asks the next page of it. */
    private String mPlate = "";
    //查询车牌
    private PopupWindow mPopupWindow;
    /**
     * Message code that marks suggestion replies on handler, kept apart from code 1 used for list
     * replies on mHandler.
     */
    private final int GetVehcList = 2;
    private OptionsAdapter optionsAdapter = null;
    private ListView mPopupListView = null;


    /**
     * Filled in step with mNameList from the same suggestion reply, so the same index refers to
     * the same vehicle in both lists.
     */
    private List<String> mIdList = new ArrayList<String>();
    private List<String> mNameList = new ArrayList<String>();
    /**
     * Plate picked from the suggestion popup. While the box shows it, typing requests no
     * suggestions.
     */
    private String mStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_status);
        initView();
        initPopupWindow();
        getCarsStatus("");
    }


    public void initPopupWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.optins, null);
        // 弹出框监听
        mPopupListView = popupView.findViewById(R.id.list);
        // 弹出框属性
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touch together with a background drawable lets a tap outside the popup close it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 初始化 Views
     */
    private void initView() {
        // 返回按钮
        button_back = (LinearLayout) findViewById(R.id.cars_status_leftLayout);
        button_back.setOnClickListener(this);
        // 查询按钮
        ImageView btnQuery = findViewById(R.id.btn_query);
        btnQuery.setOnClickListener(this);
        //搜索框
        mEditText = findViewById(R.id.search);
        mEditText.addTextChangedListener(textWatcher);

        mRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLinearLayout();
        mAdapter = new CarsStatusAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh is turned off, which is why onRefresh below does nothing. Only load-more
        // at the bottom requests data.
        mRecyclerView.setPullRefreshEnable(false);
        mRecyclerView.setFooterViewText(R.string.load_more_text);
        // Rows route their clicks to this activity's onClick. Its cars_status_item case expects
        // the clicked view's tag to be an AaDataBean.
        mAdapter.setOnItemClickListener(this);

        mRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                mSkip += 1;
                getCarsStatus(mPlate);
            }
        });
    }

    /**
     * 获取车辆状态列表
     *
     * @param plate 车牌号
     */
    private void getCarsStatus(String plate) {
        // The plate is recorded so that onLoadMore asks for the next page of the same search. With
        // an empty plate and mSkip 0, the query is "?imei=&limit=10&plateNo=&skip=0".
        mPlate = plate;
        // 服务器数据请求
        String mUrl = Configs.url + "api/risk/car-location-list";
        StringBuilder url = new StringBuilder(mUrl)
                .append("?imei=").append("")
                .append("&limit=").append(10)
                .append("&plateNo=").append(plate)
                .append("&skip=").append(mSkip);
        new NetThread.CarsStatusDataThread(mHandler, url.toString(), 1).start();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    String mjson = (String) msg.obj;
                    if (!TextUtils.isEmpty(mjson)) {
                        Log.i(TAG, "handleMessage: " + mjson);
                        Gson gson = new Gson();
                        CarsStatusEntity entity = gson.fromJson(mjson, CarsStatusEntity.class);
                        int code = entity.getCode();
                        String info = entity.getInfo();
                        // A reply that parses but has a code other than 200 only shows the
                        // server's info text, and the list is left as it was.
                        if (code != 200) {
                            ToastUtil.showL(StatusOfCarActivity.this, info, true);
                        } else {
                            // Replies to load-more find this flag false and append to the rows
                            // already shown.
                            if (mWaitingSearchResult) {
                                mWaitingSearchResult = false;
                                // 重新获取数据，清空数据
                                mAdapter.clearData();
                            }
                            setupData(entity);
                        }
                    } else {
                        // An empty or null reply body is reported as a user with no linked driver
                        // information.
                        String info = "当前用户没有关联驾驶员信息,请联系管理员完善用户信息或者驾驶员信息！";
                        ToastUtil.showL(StatusOfCarActivity.this, info, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showL(StatusOfCarActivity.this, "操作失败请重试！", true);
                }
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == GetVehcList) {
                try {
                    // The old suggestions and their popup are cleared before parsing, so a failed
                    // or empty reply leaves no stale entries on screen.
                    mIdList.clear();
                    mNameList.clear();
                    // The popup shows these lists, so it closes with them.
                    mPopupWindow.dismiss();
                    if (msg.obj == null) {
                        // 服务器没有返回数据
                        ToastUtil.showL(StatusOfCarActivity.this, "数据请求异常");
                    } else if (msg.obj != null && !msg.obj.equals("")) {
                        String mjson = msg.obj.toString();
                        // The reply is an array of objects. optString gives "" for a missing "id"
                        // or "text", so each entry still adds one item to both lists.
                        JSONArray ja = new JSONArray(mjson);
                        for (int i = 0; i < ja.length(); i++) {
                            mIdList.add(ja.getJSONObject(i).optString("id"));
                            mNameList.add(ja.getJSONObject(i).optString("text"));
                        }
                        //自定义BaseAdapter
                        optionsAdapter = new OptionsAdapter(StatusOfCarActivity.this, mNameList);
                        mPopupListView.setAdapter(optionsAdapter);
                        mPopupWindow.showAsDropDown(mEditText);
                        //设置弹出框接收点击事件
                        mEditText.setFocusable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mEditText.setFocusable(true);
            // Text is trimmed before the length test: "AB" requests nothing, while " ABC " becomes
            // "ABC" with length 3 and starts a request.
            String st = mEditText.getText().toString().trim();
            try {
                // Suggestions are requested only for three or more trimmed characters, and only
                // while the box does not show the chosen plate.
                if (st.length() > 2 && !TextUtils.equals(st, mStore)) {
                    String buildUrl = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES + "?plates=" + st;
                    NetThread.carDataThread mThread = new NetThread.carDataThread(handler, buildUrl, GetVehcList);
                    new Thread(mThread).start();
                }
            } catch (Exception e) {
                Log.w(TAG, "afterTextChanged: Exception >>" + e.getMessage());
            }
        }
    };

    class OptionsAdapter extends BaseAdapter {
        private Context mcon;
        //存放数据
        List<String> list;

        private class ViewHolder {
            public LinearLayout itemLayout;
            public TextView contatc;
        }

        public OptionsAdapter(Context mcon, List<String> list) {
            this.mcon = mcon;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows rather than throwing.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);//按List的序号返回内容
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are reused through the ViewHolder tag, so the inflate and findViewById calls
            // run only for new views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.down, null);
                viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.xx);
                viewHolder.contatc = (TextView) convertView.findViewById(R.id.contentTextView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.contatc.setText(list.get(position));
            // The listener is attached on every call because a reused row may now stand at a
            // different position, and the click must read that position's plate.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    // mStore is set before setText so the text change this causes is recognised by
                    // the watcher and asks for no suggestions.
                    mStore = list.get(position);
                    mEditText.setText(mStore);
                    // Picking a suggestion starts a new search from the first page, which replaces
                    // the current list when the reply arrives.
                    mWaitingSearchResult = true;
                    mSkip = 0;
                    getCarsStatus(mStore);
                }
            });
            return convertView;
        }
    }

    /**
     * 设值和展示新检索列表
     *
     * @param entity 实体
     */
    private void setupData(CarsStatusEntity entity) {
        List<CarsStatusEntity.AaDataBean> data = entity.getAaData();
        // Rows are appended, and any clearing has already happened in mHandler. The completed call
        // ends the load-more state so the list can ask for another page.
        mAdapter.addData(data);
        mRecyclerView.setPullLoadMoreCompleted();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cars_status_leftLayout:
                // 退出
                finish();
                break;
            case R.id.btn_query:
                // 查询
                mWaitingSearchResult = true;
                mSkip = 0;
                // The query sends the box's text untrimmed, unlike the suggestion check, which
                // trims it.
                getCarsStatus(mEditText.getText().toString());
                break;
            case R.id.cars_status_item:
                // 获取点击数据
                CarsStatusEntity.AaDataBean dataBean = (CarsStatusEntity.AaDataBean) v.getTag();
                Log.i(TAG, "onClick: store=" + dataBean.getPlateNo());

                // Latitude and longitude are passed as strings, together with the plate and the
                // car status of the tapped row.
                VehiclelocationActivity.startActivity(this, dataBean.getPlateNo(),
                        String.valueOf(dataBean.getLatitude()), String.valueOf(dataBean.getLongitude()), dataBean.getCarStatus());
                break;
        }
    }
}
