/*
 * Shows one vehicle's live position on an AMap map, refreshed from a server every ten seconds, and
 * lets the user pick the vehicle from a plate search dropdown. Typing fires a plate query whose
 * JSON result fills the dropdown; picking an entry sets mSelectedId and starts GetAllDataThread.
 * That thread launches network threads that post replies to handler on the main thread. The
 * handler parses status JSON into fields, recentres the map, draws a direction marker and starts a
 * reverse geocode that fills address. Tapping the marker shows those fields in a popup whose
 * button opens route planning.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.nordano.bean.GetVehcStatusResult;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.DensityUtils;
import com.nordano.common.NetThread;
import com.nordano.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RealtimelocationActivity extends BaseActivity {

    private final static String TAG = RealtimelocationActivity.class.getSimpleName();

    /**
     * Message codes: each network thread is given one as its what value and the handler's switch
     * routes on it, so the three values must stay distinct.
     */
    private final int GetVehcStatus = 1, GetVehcList = 2, GetCurrentTrackGps = 3;
    /**
     * Comes from the "vId" extra or from a dropdown pick, and is appended as vId to both polling
     * URLs.
     */
    String mSelectedId; //当前车辆vId

    private PopupWindow mPopupWindow;
    private RelativeLayout mParentViewLayout;
    private TextView mCarPlate, mCarStats, mCarDirection, mCarPosition, mCarTime;
    private TextView mBtn;

    /**
     * Folder that initDirs creates under external storage; mSDCardPath stays null when storage is
     * not mounted.
     */
    private static final String APP_FOLDER_NAME = "BNSDKDemo";
    private String mSDCardPath = null;

    MapView mMapView = null; // 地图View
    AMap mAMap;
    /**
     * Plate text last picked from the dropdown; the text watcher skips a search when the field
     * equals it, and the not-located toast quotes it.
     */
    String mStore = "";
    GeocodeSearch mSearch;
    /**
     * Written asynchronously by the geocode listener, so a popup opened before the first result
     * shows whatever value it held before.
     */
    String address;
    EditText ed_time, search;
    TextView location;
    double b_lat, b_lon;
    private Context context; //popup使用
    private ListView listView;
    private PopupWindow popup;
    View contatcview;
    List<String> mIdList = new ArrayList<>(); //下拉框车辆Id，作为传参查询车辆数据使用
    List<String> mNameList = new ArrayList<>();
    /**
     * Filled by the handler from each status reply and read by the marker popup.
     */
    String VS_CUMULATIVEOIL, VS_GPSDRCT, V_PLATES, VT_STARTTIME, VT_TOTALTIME, VS_SPEED, VS_SUBMILEAGE,
            VS_LASTRACKTIME, VS_STATUSs;
    /**
     * Status code from the server; 1, 2 and 3 are mapped to label text in the handler.
     */
    int VS_STATUS;
    /**
     * After a track reply this holds only the last point in the array.
     */
    LatLng locations;
    /**
     * mMyLocation is set once from the first location fix and mTargetLocation from each located
     * status reply; they are the route's start and end.
     */
    LatLng mMyLocation,mTargetLocation;
    MarkerOptions option;
    BitmapDescriptor bitmap;
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    ArrayList<LatLng> LatLnglist = new ArrayList<LatLng>();
    /**
     * Volatile because the main thread writes it while the poll loop reads it on a background
     * thread; clearing it ends the loop after its current sleep.
     */
    volatile boolean isGetData = false;
    LinearLayout bt_back;
    ImageView btn_query;
    MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Lets only the first location fix move the camera.
     */
    boolean isFirstLoc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        init(savedInstanceState);        //主要的初始化
        // Must follow init, because it sets focus on the search field that init looks up.
        initpop();            //主要是采用下拉框
        // The boolean result is ignored, so a failed folder setup does not stop the screen.
        initDirs();
    }

    /**
     * initialize
     *
     * @param savedInstanceState
     */
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.realtime_location); //界面布局
        Intent intent = getIntent();    //获取上个界面的数据
        // With no extras, type defaults to 1, which enables polling, and no vehicle is chosen.
        int typez = intent.getIntExtra("type", 1);
        mSelectedId = intent.getStringExtra("vId");
        search = (EditText) findViewById(R.id.search);      //编辑框
        search.addTextChangedListener(textWatcher);
        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);
        btn_query = (ImageView) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(onClickListener);
        mParentViewLayout = (RelativeLayout) findViewById(R.id.parentView);
        mMapView = (MapView) findViewById(R.id.bmapView);           //地图界面
        // The MapView needs the activity lifecycle forwarded to it; onCreate with the saved state
        // comes before getMap, and onPause, onResume and onDestroy below forward the rest.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        // Location fixes arrive every 2000 ms, while showMyLocation(false) keeps the position
        // marker hidden.
        myLocationStyle.interval(2000);
        myLocationStyle.showMyLocation(false);
        myLocationStyle.anchor(0f, 1f);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnMyLocationChangeListener(myListener);
        mSearch = new GeocodeSearch(this);
        mSearch.setOnGeocodeSearchListener(listener);

        // Any marker tap opens the info popup; returning true consumes the event so the map's
        // default marker handling does not run.
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showCarInfoPopup();
                return true;
            }
        });

        // Polling starts here for a vehicle handed in, else from the suggestion list.
        if (typez == 1) {         //type为1时允许获取数据
            isGetData = true;
            if (mSelectedId != null) {
                new Thread(new GetAllDataThread()).start();
            }
        }
    }

    /**
     * Builds a fresh popup on every tap, filled from the fields the last status reply set.
     */
    private void showCarInfoPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_carinfo, null);
        mCarPlate = (TextView) contentView.findViewById(R.id.info_carplate);
        mCarStats = (TextView) contentView.findViewById(R.id.info_carstats);
        mCarDirection = (TextView) contentView.findViewById(R.id.info_cardirect);
        mCarPosition = (TextView) contentView.findViewById(R.id.info_position);
        mCarTime = (TextView) contentView.findViewById(R.id.info_carptime);
        mBtn = (TextView) contentView.findViewById(R.id.info_btn);

        // 创建PopupWindow对象
        mPopupWindow = new PopupWindow(contentView, DensityUtils.dp2px(context,270), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key input such as the back key.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centred on the parent layout and shifted 180 pixels up from centre.
        mPopupWindow.showAtLocation(mParentViewLayout, Gravity.CENTER, 0, -180);

        mCarPlate.setText(V_PLATES);
        mCarStats.setText(VS_STATUSs);
        mCarDirection.setText(VS_GPSDRCT);
        mCarPosition.setText(address);
        mCarTime.setText(mLastTime);

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup before the route planning page opens.
                mPopupWindow.dismiss();

                // GPS导航
                routeplanToNavi();
            }
        });
    }

    /**
     * 内部sd卡文件夹名称
     *
     * @return 初始化系统相关文件目录
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 内部sd卡
     *
     * @return sd卡目录
     */
    private String getSdcardDir() {
        // Compares against the mounted state so a missing or read-only card yields null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Plans a driving route from the first location fix to the latest vehicle position with no
     * waypoint; the page reports to mNaviCallback.
     */
    private void routeplanToNavi() {
        Poi poi_s = new Poi("起点", mMyLocation, "");
        Poi poi_e = new Poi("终点", mTargetLocation, "");
        AmapNaviPage.getInstance().showRouteActivity(context,new AmapNaviParams(poi_s,null,poi_e,AmapNaviType.DRIVER),mNaviCallback);
    }

    /**
     * Every callback only logs, and the two view getters return null so no custom navigation view
     * is supplied.
     */
    private INaviInfoCallback mNaviCallback = new INaviInfoCallback() {
        @Override
        public void onInitNaviFailure() {
            Log.i(TAG, "onInitNaviFailure: ");
        }

        @Override
        public void onGetNavigationText(String s) {
            Log.i(TAG, "onGetNavigationText: s=" + s);
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            Log.i(TAG, "onLocationChange: aMapNaviLocation=" + aMapNaviLocation);
        }

        @Override
        public void onArriveDestination(boolean b) {
            Log.i(TAG, "onArriveDestination: b" + b);
        }

        @Override
        public void onStartNavi(int i) {
            Log.i(TAG, "onStartNavi: i=" + i);
        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            Log.i(TAG, "onCalculateRouteSuccess: ");
        }

        @Override
        public void onCalculateRouteFailure(int i) {
            Log.i(TAG, "onCalculateRouteFailure: ");
        }

        @Override
        public void onStopSpeaking() {
            Log.i(TAG, "onStopSpeaking: ");
        }

        @Override
        public void onReCalculateRoute(int i) {
            Log.i(TAG, "onReCalculateRoute: ");
        }

        @Override
        public void onExitPage(int i) {
            Log.i(TAG, "onExitPage: ");
        }

        @Override
        public void onStrategyChanged(int i) {
            Log.i(TAG, "onStrategyChanged: ");
        }

        @Override
        public View getCustomNaviBottomView() {
            Log.i(TAG, "getCustomNaviBottomView: ");
            return null;
        }

        @Override
        public View getCustomNaviView() {
            Log.i(TAG, "getCustomNaviView: ");
            return null;
        }

        @Override
        public void onArrivedWayPoint(int i) {
            Log.i(TAG, "onArrivedWayPoint: ");
        }
    };

    private void moveCameraTo(LatLng location) {
        // Uses the zoom constant from VehiclelocationActivity and jumps without animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, VehiclelocationActivity.MAP_DEFAULT_ZOOM);
        mAMap.moveCamera(cameraUpdate);
    }

    /**
     * After each edit, queries plates when the text differs from mStore and the trimmed text has
     * at least three characters, e.g. "AB1" sends a query but "AB" does not.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            search.setFocusable(true);
            String str = s.toString();
            // 模糊搜索
            try {
                if (!TextUtils.equals(str, mStore)) {
                    if (search.getText().toString().trim().length() > 2 && search.toString() != null) {
                        search.setFocusable(true);
                        String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES + "?plates=" + search.getText().toString().trim();
                        // Each qualifying edit starts its own request thread, and every reply
                        // rebuilds the dropdown.
                        new Thread(new NetThread.carDataThread(handler, url, GetVehcList)).start();
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "afterTextChanged: Exception >>" + e.getMessage());
            }
        }
    };
    /**
     * Replaced by a new adapter on each plate list reply.
     */
    private OptionsAdapter optionsAdapter = null;
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back view's id acts here; clicks from other views routed to this listener
            // do nothing.
            if (v.getId() == R.id.bt_back) {
                finish(); // 页面关闭退出
            }
        }
    };

    /**
     * Created on the main thread, so handleMessage runs on the UI thread; msg.obj carries the
     * response text from the network threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONArray json;
            super.handleMessage(msg);
            switch (msg.what) {
                case GetVehcStatus: //获取车辆数据
                    try {
                        if (msg.obj != null) {
                            Gson gson = new Gson();
                            // Gson maps the reply's JSON keys onto GetVehcStatusResult's fields.
                            GetVehcStatusResult getVehcStatusResult = gson.fromJson(msg.obj.toString(), GetVehcStatusResult.class);
                            double mLatitude = getVehcStatusResult.getVS_LAT();
                            double mLongitude = getVehcStatusResult.getVS_LONG();
                            VS_STATUS = getVehcStatusResult.getVS_STATUS();
                            // The last communication time is stored only when the status is not 1;
                            // mLastTime below is refreshed on every reply.
                            if (VS_STATUS != 1) {
                                VS_LASTRACKTIME = getVehcStatusResult.getVS_LASTTRACKTIME();//最近通讯时间
                            }
                            // A code other than 1, 2 or 3 leaves the previous label in VS_STATUSs.
                            if (VS_STATUS == 1) {
                                VS_STATUSs = "行驶";
                            } else if (VS_STATUS == 2) {
                                VS_STATUSs = "停止";
                            } else if (VS_STATUS == 3) {
                                VS_STATUSs = "离线";
                            }
                            V_PLATES = getVehcStatusResult.getV_PLATES();//车牌号码
                            VT_STARTTIME = getVehcStatusResult.getVT_STARTTIME();//启动时间
                            VT_TOTALTIME = String.valueOf(getVehcStatusResult.getVT_TOTALTIME());//工作时间
                            VS_GPSDRCT = getVehcStatusResult.getVS_GPSDRCT();//方向
                            mLastTime = getVehcStatusResult.getVS_LASTTRACKTIME();

                            //如果返回的车主数据不在地图上，进入if
                            if (mLatitude <= 0 || mLongitude <= 0) {
                                // Zero or negative coordinates count as unlocated, e.g. a latitude
                                // of 0.0; clearing isGetData stops polling, so the vehicle is not
                                // retried.
                                Toast.makeText(getApplication(), "未定位到车辆 \"" + mStore + "\"", Toast.LENGTH_LONG).show();
                                isGetData = false;
                                return;
                            }
                            // Clearing removes every overlay, so only the newest car marker
                            // remains.
                            mAMap.clear();
                            mTargetLocation = new LatLng(mLatitude, mLongitude);
                            moveCameraTo(mTargetLocation);

                            //逆地理查询
                            RegeocodeQuery regerr = new RegeocodeQuery(new LatLonPoint(mTargetLocation.latitude, mTargetLocation.longitude), 200, "autonavi");
                            // Searches within 200 metres of the point; the result reaches the
                            // listener later and updates address.
                            mSearch.getFromLocationAsyn(regerr);
                            // Picks the car icon from the direction string so the marker faces the
                            // way the vehicle is heading.
                            int iconRes = CommonUtil.getCarResIdByDirectoryStr(VS_GPSDRCT);
                            bitmap = CommonUtil.buildMarkerBitmapDescriptor(RealtimelocationActivity.this, mMapView, iconRes);
                            //定义Maker坐标点
                            option = new MarkerOptions().position(mTargetLocation).icon(bitmap).zIndex(9);  //绘制新车位置
                            mAMap.addMarker(option);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Both lists are cleared and the dropdown hidden first, so an empty reply leaves
                // nothing shown.
                case GetVehcList: //获取车辆列表数据
                    try {
                        search.setFocusable(true);
                        mIdList.clear();
                        mNameList.clear();
                        // The dropdown shows these lists, so it closes with them.
                        popup.dismiss();
                        // A null reply throws here; the exception is caught and logged, leaving
                        // the lists cleared.
                        if (!msg.obj.equals("")) {
                            json = new JSONArray(msg.obj.toString());
                            for (int i = 0; i < json.length(); i++) {
                                // optString gives an empty string for a missing key, so ids and
                                // names stay paired by index.
                                mIdList.add(json.getJSONObject(i).optString("id"));
                                mNameList.add(json.getJSONObject(i).optString("text"));  //获取到后推荐框
                            }
                            optionsAdapter = new OptionsAdapter(RealtimelocationActivity.this, mNameList);
                            listView.setAdapter(optionsAdapter);
                            search.setFocusable(true);
                            popup.showAsDropDown(search);
                            search.setFocusable(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GetCurrentTrackGps: //获取轨迹数据
                    try {
                        // A reply of "[]" is skipped; otherwise each point overwrites the last, so
                        // only the final one is kept.
                        if (msg.obj != null && !msg.obj.equals("[]")) { //不为空进if
                            json = new JSONArray(msg.obj.toString());
                            for (int i = 0; i < json.length(); i++) {
                                b_lat = json.getJSONObject(i).getDouble("VL_LAT"); //维度
                                b_lon = json.getJSONObject(i).getDouble("VL_LONG"); //经度
                                locations = new LatLng(b_lat, b_lon);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 10 * 1000 = 10000 ms between polling rounds.
     */
    int intervalTime = 10 * 1000;

    /**
     * Each round starts a status request and a track request without waiting for them, then
     * sleeps; the flag is checked only between rounds.
     */
    class GetAllDataThread extends Thread {
        int i = 0;

        @Override
        public void run() {
            super.run();
            while (isGetData) {
                try {
                    //获取车辆数据
                    String url = Configs.URL_LOCMGR_GET_VEHC_STATUS + "?vId=" + mSelectedId;
                    new Thread(new NetThread.carDataThread(handler, url, GetVehcStatus)).start();

                    url = Configs.URL_LOCMGR_GET_CURRENT_TRACK_GPS + "?vId=" + mSelectedId;
                    new Thread(new NetThread.carDataThread(handler, url, GetCurrentTrackGps)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // An interrupt is only logged and the loop keeps running while isGetData is
                    // true.
                    Thread.sleep(intervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the dropdown popup once; the handler fills and shows it and the adapter dismisses it
     * on a pick.
     */
    public void initpop() {
        contatcview = getLayoutInflater().inflate(R.layout.optins, null);
        listView = (ListView) contatcview.findViewById(R.id.list);

        popup = new PopupWindow(contatcview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches are allowed so a tap beside the dropdown can close it.
        popup.setOutsideTouchable(true);
        Drawable dw = new BitmapDrawable();
        popup.setBackgroundDrawable(dw);
        search.setFocusable(true);
    }


    /**
     * Acts on the first fix only: it stores mMyLocation and recentres on it when both coordinates
     * are positive, otherwise on a fixed fallback coordinate.
     */
    public class MyLocationListenner implements AMap.OnMyLocationChangeListener {

        @Override
        public void onMyLocationChange(Location aLocation) {
            // mMapView is null after onDestroy, so fixes that arrive later are ignored.
            if (aLocation == null || mMapView == null) {
                return;
            }
            double lat = aLocation.getLatitude();
            double lon = aLocation.getLongitude();
            if(isFirstLoc){
                isFirstLoc = false;
                // Stored even when the coordinates fail the positive check below, and used as the
                // route start.
                mMyLocation = new LatLng(lat,lon);
                if (lat > 0 && lon > 0) {
                    LatLng myLocation = new LatLng(lat,lon);
                    moveCameraTo(myLocation);
                } else {
                    LatLng myLocation = new LatLng(39.904989, 116.405285);
                    moveCameraTo(myLocation);
                }
            }
        }
    }

    /**
     * Last track time shown in the popup; starts empty until a status reply arrives.
     */
    private String mLastTime = "";

    /**
     * Only reverse geocoding is requested in this class; a null result shows a toast and keeps the
     * previous address.
     */
    GeocodeSearch.OnGeocodeSearchListener listener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            if (regeocodeResult == null) {
                Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            } else {
                address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            if (geocodeResult == null) {
                Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            } else {
                List<GeocodeAddress> list = geocodeResult.getGeocodeAddressList();
                // Takes the first match when the forward result list is not empty.
                if (list.size() > 0) {
                    GeocodeAddress geocodeAddress = list.get(0);
                    address = geocodeAddress.getFormatAddress();
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // Forwards the pause to the map view so it can pause rendering.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed and nulled, and isGetData is cleared so the poll loop ends
        // after its current sleep.
        mMapView.onDestroy();
        mMapView = null;
        isGetData = false;
        // Only the marker popup is dismissed here, and only when it is showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 下拉框
     */
    class OptionsAdapter extends BaseAdapter //listview　adapter 适配器模式
    {
        /**
         * Holds the same list object as mNameList, which the handler clears and refills.
         */
        List<String> list;
        private Context mcon;

        public OptionsAdapter(Context context, List<String> list) {
            super();
            this.mcon = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Returns zero for a null list.
            return (list != null) ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag and inflates a new one only when none
         * is passed in.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.down, null); //每个item的获取
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.xx);
                holder.contatc = (TextView) convertView.findViewById(R.id.contentTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.contatc.setText(list.get(position));
            // The click listener is set again on every bind, so it always uses the row's current
            // position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // mStore is set before setText so the text watcher sees equal text and does
                    // not start another search.
                    mStore = list.get(position);
                    // Uses the same index in mIdList because the two lists are filled in step.
                    mSelectedId = mIdList.get(position);
                    search.setText(list.get(position));

                    Log.i(TAG, "点击的地址" + mStore);

                    // An id of "0" selects nothing; any other id turns polling on and starts a new
                    // poll thread.
                    if(!TextUtils.equals(mSelectedId,String.valueOf(0))) {
                        search.setFocusable(true);

                        isGetData = true;
                        new Thread(new GetAllDataThread()).start();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so getView skips findViewById on recycled rows.
         */
        private class ViewHolder {
            public TextView contatc;
            public LinearLayout itemLayout;
        }
    }
}
