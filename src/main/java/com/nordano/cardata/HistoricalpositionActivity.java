/*
 * Lets the user pick a vehicle by typing part of its plate, choose a date, and see where that
 * vehicle was on an AMap map. Typing more than two characters sends a plate lookup on a background
 * NetThread. The reply reaches the shared handler as GetVehcList and fills mIdList and mNameList,
 * which are shown in a drop-down popup. Tapping an entry stores its id in ids and calls search();
 * once a date is also set, that fetches the position, which returns as GetHistoricalPosition. The
 * handler then draws a car marker from the first record, moves the camera, and starts a reverse
 * geocode whose answer fills address for the marker bubble.
 */
package com.nordano.cardata;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.HistoricalPositionResult;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.utils.CommonUtil;
import com.nordano.utils.CustomCalendarUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HistoricalpositionActivity extends BaseActivity
{
    private static final String TAG = "Historicalposition";
    private Context context;

    EditText ed_time,mEditTextSearch;
    LinearLayout bt_back;
    ImageView btn_query;

    /**
     * Message what codes handed to NetThread.carDataThread and switched on in handler; the two
     * values must stay distinct so replies are routed correctly.
     */
    private final int GetHistoricalPosition = 0x01;
    private final int GetVehcList = 0x02;

    MapView mMapView = null;
    LatLng point;
    AMap mAMap;

    /**
     * Set by the first own-location fix and again by every marker tap.
     */
    LatLng lastLatLng;
    GeocodeSearch mSearch = null; // 搜索模块
    private ListView mPopupListView = null;
    private PopupWindow mPopupWindow;
    View mPopupContentView;
    /**
     * Name of the last entry picked from the popup; afterTextChanged compares against it so the
     * setText done on a pick does not start another lookup.
     */
    String mStore;
    TextView location;
    String address;
    MarkerOptions option;
    /**
     * Fields of the first record of the latest history reply; the marker click reads them when it
     * builds the bubble text.
     */
    String VL_TIME, V_PLATES, VL_GPSSPEED, VS_GPSDRCT;
    /**
     * Vehicle id of the picked popup entry; it stays null until an entry is tapped, and search()
     * does nothing while it is null.
     */
    String ids;
    /**
     * Parallel lists: entry i of mIdList is the id for display name i in mNameList. Both are
     * rebuilt on each GetVehcList reply.
     */
    List<String> mIdList = new ArrayList<String>();
    List<String> mNameList = new ArrayList<String>();
    // 弹出窗口
    private OptionsAdapter optionsAdapter = null;
    /**
     * Starts true, so the first marker tap takes the else branch and shows the bubble, the second
     * hides it, and so on.
     */
    boolean infoWindowShown = true;
    MyLocationListenner myListener = new MyLocationListenner();
    // 是否首次定位标志
    boolean isFirstLoc = true;
    private Context mContext;
    private LinearLayout mParentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        init(savedInstanceState);
        initPopupWindow();
    }

    public void init(Bundle savedInstanceState)
    {
        setContentView(R.layout.historical_position);
        mParentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        mEditTextSearch = (EditText) findViewById(R.id.search);
        mEditTextSearch.addTextChangedListener(textWatcher);
        ed_time = (EditText) findViewById(R.id.ed_time);
        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);
        btn_query = (ImageView) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(onClickListener);

        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        // The MapView must get onCreate with the saved state before getMap is used; onDestroy
        // below makes the matching call.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        // 设置定位的状态
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        // Updates every 2000 ms with the dot hidden; the listener acts only on the first fix,
        // which centres the map.
        myLocationStyle.interval(2000);
        myLocationStyle.showMyLocation(false);
        myLocationStyle.anchor(0f, 1f);
        // 设置定位蓝点的Style
        mAMap.setMyLocationStyle(myLocationStyle);
        // 开启定位
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnMyLocationChangeListener(myListener);
        // 设置地图类型
        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // One GeocodeSearch is reused for every reverse lookup; results arrive asynchronously in
        // listener.
        mSearch = new GeocodeSearch(this);
        mSearch.setOnGeocodeSearchListener(listener);

        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                lastLatLng = marker.getPosition();
                // A new bubble view is built on each tap. Its text comes from the fields of the
                // last history reply and the current address, not from the tapped marker.
                location = new TextView(getApplicationContext());
                location.setBackgroundResource(R.drawable.bubble_background);
                location.setTextColor(0xff000000);

                // Gives four lines: plate, time, speed in km/h followed by heading, then the
                // address, which reads null until a reverse geocode has answered.
                location.setText("车牌：" + V_PLATES + "\n时间：" + VL_TIME + "\n车速：" + VL_GPSSPEED +
                        "km/h  航向：" + VS_GPSDRCT + "\n位置：" + address);

                // 计算 Marker 上方的屏幕位置（结果未使用）
                Point mapPoint = mAMap.getProjection().toScreenLocation(lastLatLng);
                mapPoint.y = mapPoint.y - 100;//距离 Marker 的高度
                mAMap.getProjection().fromScreenLocation(mapPoint);
                if (!infoWindowShown)
                {
                    infoWindowShown = true;
                    marker.hideInfoWindow();
                } else
                {
                    infoWindowShown = false;
                    marker.showInfoWindow();
                }
                // Returning true consumes the click, so only the toggle above decides whether the
                // bubble is visible.
                return true;
            }
        });
        ed_time.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_UP opens the picker, so a tap opens it once. Returning true for
                // every event keeps the EditText's own touch handling from running.
                if (MotionEvent.ACTION_UP == event.getAction())
                {
                    showPickTime();
                }
                return true;
            }
        });

        mAMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter()
        {

            @Override
            public View getInfoWindow(Marker marker)
            {
                // Returns the view built on the latest marker tap; it is assigned just before
                // showInfoWindow runs, so the bubble shows the current text.
                return location;
            }

            @Override
            public View getInfoContents(Marker marker)
            {
                return null;
            }
        });
    }

    private void showPickTime() {
        // The picker reports a start and a stop time; only the stop time is kept, as the query
        // date.
        new CustomCalendarUtil(mContext, mParentLayout).setPickerCallBack(new PickerCallBack() {
            @Override
            public void onSelectTime(String startTime, String stopTime) {
                ed_time.setText(stopTime);
                // Puts the cursor after the inserted text.
                ed_time.setSelection(stopTime.length());
            }
        });
    }

    // 监听事件类
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.btn_query:
                    search();
                    break;
            }

        }
    };

    /**
     * Returns silently unless a vehicle has been picked and a date entered. Otherwise it builds
     * URL?vId=<id>&date=<date>; for example, id 12 gives ...?vId=12&date=... .
     */
    private void search() {
        if (ids == null || TextUtils.isEmpty(ed_time.getText().toString())) {
            return;
        }

        String url = null;
        String time;
        try {
            time = ed_time.getText().toString().trim();
            StringBuilder sb = new StringBuilder(Configs.URL_LOCMGR_GET_HISTORICAL_POSITION);
            sb.append("?");
            // URLEncoder turns a space into '+' and ':' into %3A, so a date with a time part
            // reaches the server intact.
            sb.append("vId=").append(URLEncoder.encode(ids, "UTF-8"));
            sb.append("&date=").append(URLEncoder.encode(time, "UTF-8"));
            url = sb.toString();
        } catch (Exception e) {
            Log.w(TAG, "onClick: encode url exception!!", e);
            url = null;
        }
        // The request runs on its own thread; its reply comes back through handler with what =
        // GetHistoricalPosition.
        new Thread(new NetThread.carDataThread(handler, url, GetHistoricalPosition)).start();
    }


    /**
     * 定位监听，首次定位时将地图移动到当前位置
     *
     */
    public class MyLocationListenner implements AMap.OnMyLocationChangeListener
    {

        @Override
        public void onMyLocationChange(Location location)
        {
            // Also ignores fixes that arrive after onDestroy has set mMapView to null.
            if (location == null || mMapView == null)
            {
                return;
            }
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            // Only the first fix moves the camera; later updates leave the view where the user or
            // the vehicle marker put it.
            if (isFirstLoc)
            {
                isFirstLoc = false;
                lastLatLng = new LatLng(lat, lon);
                CameraUpdate mCameraUpdate;
                // A fix whose latitude or longitude is not positive, such as 0,0, falls back to a
                // fixed default centre at the same zoom.
                if (lat > 0 && lon > 0)
                {
                    mCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), VehiclelocationActivity.MAP_DEFAULT_ZOOM);
                    mAMap.moveCamera(mCameraUpdate);
                } else
                {
                    mCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(39.904989, 116.405285), VehiclelocationActivity.MAP_DEFAULT_ZOOM);
                    mAMap.moveCamera(mCameraUpdate);
                }

            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Locating is stopped before the map view is destroyed. Nulling mMapView makes any late
        // location callback return early.
        mAMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    public void initPopupWindow()
    {

        // The popup is built once; each vehicle-list reply only swaps the list adapter and shows
        // it again.
        mPopupContentView = getLayoutInflater().inflate(R.layout.optins, null);
        mPopupListView = (ListView) mPopupContentView.findViewById(R.id.list);
        mPopupWindow = new PopupWindow(mPopupContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        // 点击空白处时，隐藏掉pop窗口
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 搜索框自动提示
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            mEditTextSearch.setFocusable(true);
            String newText = mEditTextSearch.getText().toString().trim();
            // After a popup pick, the text equals mStore because setText fires this watcher, so no
            // new lookup is sent.
            if (TextUtils.equals(newText, mStore)) {
                Log.i(TAG, "afterTextChanged: text is equals mStore, return!");
                return;
            }

            try
            {
                // Needs at least three characters: a three-character plate fragment sends a
                // request, two do not. Each further edit sends its own request, and replies are
                // handled as they arrive.
                if (newText.length() > 2
                        && mEditTextSearch.toString() != null)
                {
                    String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES +
                            "?plates="
                            + URLEncoder.encode(mEditTextSearch.getText().toString().trim(), "UTF-8");
                    new Thread(new NetThread.carDataThread(handler, url, GetVehcList)).start();
                }

            } catch (Exception e)
            {
                Log.w(TAG, "afterTextChanged: ", e);
            }
        }
    };

    /**
     * 处理网络请求返回的结果
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case GetHistoricalPosition:
                {
                    try
                    {
                        // An empty reply string means no data and leaves the current marker on the
                        // map.
                        if (!msg.obj.equals(""))
                        {
                            // Removes the previous vehicle marker before the new one is drawn.
                            mAMap.clear();
                            Gson gson = new Gson();
                            List<HistoricalPositionResult> response = gson.fromJson(msg.obj.toString(),
                                    new TypeToken<List<HistoricalPositionResult>>()
                                    {
                                    }.getType());

                            // Only the first record is used. An empty array throws at get(0), and
                            // the catch below absorbs it, leaving the cleared map empty.
                            point = new LatLng(response.get(0).getVL_LAT(), response.get(0).getVL_LONG());
                            V_PLATES = response.get(0).getV_PLATES();
                            VL_TIME = response.get(0).getVL_TIME();
                            VL_GPSSPEED = String.valueOf(response.get(0).getVL_GPSSPEED());
                            VS_GPSDRCT = response.get(0).getVL_GPSDRCT();

                            // A latitude or longitude of exactly 0 counts as no GPS fix: a toast
                            // is shown instead of a marker, though the bubble fields above are
                            // already updated.
                            if (response.get(0).getVL_LAT() != 0 && response.get(0).getVL_LONG() != 0)
                            {
                                // 制作一个请求包 这一步的目的是要将其转成正确的地址获取过程（城市，街道，场所）
                                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(point.latitude, point.longitude), 200, GeocodeSearch.AMAP);
                                // 200 is the search radius around the point; the answer arrives in
                                // onRegeocodeSearched and sets address.
                                mSearch.getFromLocationAsyn(query);

                                // The car icon is chosen from the heading string, so the marker
                                // points in the direction of travel.
                                int resId = CommonUtil.getCarResIdByDirectoryStr(VS_GPSDRCT);
                                BitmapDescriptor carIcon = CommonUtil.buildMarkerBitmapDescriptor(
                                        HistoricalpositionActivity.this, mMapView, resId);
                                option = new MarkerOptions().position(point).icon(carIcon)
                                        .zIndex(9);
                                mAMap.addMarker(option);
                                // 将地图定位到指定的点 和 制定缩放倍数
                                CameraUpdate generalCameraUpdate = CameraUpdateFactory.newLatLngZoom(point, VehiclelocationActivity.MAP_DEFAULT_ZOOM);
                                mAMap.moveCamera(generalCameraUpdate);
                            } else
                            {
                                Toast.makeText(getApplication(), "GPS未定位",
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                }
                case GetVehcList:
                {
                    try
                    {
                        // Even an empty or failing reply clears both lists, so stale entries are
                        // never offered.
                        mIdList.clear();
                        mNameList.clear();
                        // The popup shows these lists, so it closes with them.
                        mPopupWindow.dismiss();
                        if (!msg.obj.equals(""))
                        {
                            // Each element should carry "id" and "text". optString gives "" when a
                            // key is missing, which keeps both lists the same length.
                            JSONArray jsonarray = new JSONArray(msg.obj.toString());
                            for (int i = 0; i < jsonarray.length(); i++)
                            {
                                mIdList.add(jsonarray.getJSONObject(i).optString("id"));
                                mNameList.add(jsonarray.getJSONObject(i).optString("text"));
                            }


                            // The adapter keeps a reference to mNameList itself, so it reads the
                            // list as it stands when rows are bound.
                            optionsAdapter = new OptionsAdapter(HistoricalpositionActivity.this,
                                    mNameList);
                            mPopupListView.setAdapter(optionsAdapter);
                            // Shown directly under the search field.
                            mPopupWindow.showAsDropDown(mEditTextSearch);
                            mEditTextSearch.setFocusable(true);
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Rows of the drop-down. A row's position indexes both mDataList and mIdList, which relies on
     * the two lists being parallel.
     */
    class OptionsAdapter extends BaseAdapter
    {
        private Context mcon;

        private class ViewHolder
        {
            public TextView contatc; // 显示名字
            public LinearLayout itemLayout;
        }

        List<String> mDataList;

        public OptionsAdapter(Context mcon, List<String> mDataList)
        {
            this.mcon = mcon;
            this.mDataList = mDataList;
        }

        @Override
        public int getCount()
        {
            // A null list yields zero rows.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.down, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.xx);
                holder.contatc = (TextView) convertView.findViewById(R.id.contentTextView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.contatc.setText(mDataList.get(position));
            // The listener is set again on every bind, so a recycled row captures its current
            // position and not the one from an earlier bind.
            holder.itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Order matters: mStore is set before setText so the watcher sees equal text
                    // and skips a lookup, and ids is set before search() so the query uses the
                    // picked vehicle.
                    mPopupWindow.dismiss();
                    mStore = mDataList.get(position);
                    ids = mIdList.get(position);
                    Log.i(TAG, "点击的地址" + mStore);
                    mEditTextSearch.setText(mStore);
                    search();
                }
            });
            return convertView;
        }
    }

    GeocodeSearch.OnGeocodeSearchListener listener = new GeocodeSearch.OnGeocodeSearchListener()
    {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i)
        {
            // Overwrites the address shown in the marker bubble; the text updates on the next tap.
            // A failed lookup gives no result or no address, and then no address is shown.
            address = regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    ? regeocodeResult.getRegeocodeAddress().getFormatAddress() : null;
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int i)
        {
            if (result == null)
            {
                Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            }
            List<GeocodeAddress> list = result.getGeocodeAddressList();
            if (list.size() > 0)
            {
                // The first match's formatted address replaces address; an empty list leaves the
                // previous value.
                address = list.get(0).getFormatAddress();
            }

        }
    };
}
