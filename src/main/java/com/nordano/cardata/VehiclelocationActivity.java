/*
 * Shows vehicle positions on a map and lets the user find vehicles by plate or by department, then
 * shows a detail bubble for a tapped vehicle. Each network call runs on a new thread through
 * NetThread.carDataThread with a request code, and handler switches on the same codes, so each
 * reply drives the next step. A launch with a store extra chains GetVehcOne to GetVehcOneLocation
 * to place that one vehicle. Typing a plate fills a popup whose choice loads VehcLocation markers.
 * Tapping a marker chains a reverse geocode to a VehcLocations request whose reply fills the
 * bubble, with mMarkerEntryList tying positions, plates and vehicle ids together for all these
 * paths.
 */
package com.nordano.cardata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.nordano.bean.MarkerEntry;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.utils.CommonUtil;
import com.nordano.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VehiclelocationActivity extends BaseActivity {

	private static final String TAG = "VehiclelocationActivity";
	
	TextView location;

	LinearLayout bt_back;
	TextView bt_department_choice;
	ImageView btn_query;

	
	AMap mAMap;
	Spinner spin_province;
	Spinner spin_city;
	Spinner spin_county;
	
	/**
	 * Links each marker's position to its vehicle id and plate; marker taps match entries by exact
	 * LatLng equality, and the GetVehcOne reply matches them by plate.
	 */
	List <MarkerEntry> mMarkerEntryList = new ArrayList<>();
	
	String mAddress;
	private String mRcType;
	/**
	 * 跳转页面时,点击车牌搜索图标带过来的车牌号
	 */
	private String mStore;


	/**
	 * 点击车牌查询得到的所有车牌的弹窗
	 */
	private ListView mPopupListView;
	private OptionsAdapter optionsAdapter;
	private PopupWindow mPopupWindow;
	View mPopupContentView;
	/**
	 * The marker whose bubble is open or being prepared; tapping it again closes the bubble and
	 * resets this to null.
	 */
	private Marker mClickMarker;
	/** The vehicle of the marker tapped last, asked for once its address is known. */
	private String mClickVId;
	
	/**
	 * These codes go with each URL into carDataThread and are switched on as msg.what in handler,
	 * so each must stay distinct.
	 */
	private final int GetCurrentVehcList = 1;
	private final int GetVehcList = 2;
	private final int VehcLocation = 3;
	private final int VehcLocations = 4;
	private final int GetVehcOne = 6;
	private final int GetVehcOneLocation = 7;
	private Context context;


	MyLocationListenner myListener = new MyLocationListenner();

	boolean isFirstLoc = true;// 是否首次定位
	ProgressDialog mProgressDialog;
	ListView list1;
	String VS_STATUSs = null;
	RelativeLayout re_back;
	MapView mMapView = null;
	GeocodeSearch mSearch = null; 
	BitmapDescriptor mIconCar;
	MarkerOptions mMarkerOptions;
	List<LatLng> mPointList = new ArrayList<>();
	EditText mTextViewSearch;
	/**
	 * Zoom level used by every camera move in this activity.
	 */
	public static final int MAP_DEFAULT_ZOOM = 15;
	public static final String EXTRA_STORE = "store";
	public static final String EXTRA_LAT = "lat";
	public static final String EXTRA_LNG = "lng";
	public static final String EXTRA_STATUS = "status";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mRcType = CommonUtil.getRCType(this);
        init(savedInstanceState);
        initPopupWindow();
        Intent intent = getIntent();
        mStore = intent.getStringExtra(EXTRA_STORE);
        // With a plate extra, preParseIntent must add its entry before the GetVehcOne reply
        // arrives, because that reply looks the plate up to attach the vehicle id.
        if (!TextUtils.isEmpty(mStore)) {
        	preParseIntent();
			queryVehcListByPlates(mStore, GetVehcOne);
		}
    }

	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.vehicle_location);
		findViews();
		// The MapView gets the saved state before getMap is called, as the map SDK requires of its
		// lifecycle calls.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();

		//初始化定位蓝点样式类
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationType(0) ;
		myLocationStyle.interval(2000) ; //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
		myLocationStyle.showMyLocation(false) ; //设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
		// Anchors the location icon at its left bottom corner.
		myLocationStyle.anchor(0.0f, 1.0f);
		mAMap.setMyLocationStyle(myLocationStyle);
		// With the dot hidden, enabling my-location still delivers fixes to myListener, which uses
		// only the first one to place the camera.
		mAMap.setMyLocationEnabled(true);
		mAMap.setMapType(AMap.MAP_TYPE_NORMAL);

		mAMap.setOnMyLocationChangeListener(myListener);

		// 初始化搜索模块，注册事件监听
		mSearch = new GeocodeSearch(this);
		mSearch.setOnGeocodeSearchListener(mOnGeocodeSearchListener);

		// 对marker覆盖物添加点击事件
		mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// A second tap on the same marker toggles its bubble off; returning true keeps the
				// map from its own default handling of the tap.
				if (mClickMarker != null && mClickMarker.equals(marker)) {
					marker.hideInfoWindow();
					mClickMarker = null;
					return true;
				}
				LatLng position = marker.getPosition();
				mClickMarker = marker;
				// Only a marker whose position equals an entry's latLng starts a lookup; the
				// marker placed by parseIntent matches the launch entry because both use the
				// intent's coordinates.
				for (int i = 0; i < mMarkerEntryList.size(); i++) {
					if (position.equals(mMarkerEntryList.get(i).latLng)) {
						// Reverse geocoding runs asynchronously and writes mAddress. Its reply asks
						// for the vehicle, whose VehcLocations reply reads mAddress when it builds
						// the bubble text.
						RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(position.latitude, position.longitude), 200, GeocodeSearch.AMAP);
						mClickVId = mMarkerEntryList.get(i).vId;
						mSearch.getFromLocationAsyn(query);
						break;
					}
				}

				return true;
			}
		});

		mAMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// The bubble is the single location TextView that the VehcLocations reply
				// rebuilds, so it is assigned before showInfoWindow is called; since a whole view
				// is returned here, getInfoContents is not consulted.
				return location;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
	}
	
	private void findViews() {
		re_back = (RelativeLayout) findViewById(R.id.re_back);
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		bt_department_choice = (TextView) findViewById(R.id.bt_department_choice);
		bt_department_choice.setOnClickListener(onClickListener);
		// An rcType of "1" hides the department picker, and getCDName then labels the bubble's
		// second line as a group.
		String rcType = CommonUtil.getRCType(this);
		if (TextUtils.equals(rcType, String.valueOf(1))) {
            bt_department_choice.setVisibility(View.INVISIBLE);
        }

		btn_query = (ImageView) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(onClickListener);
		 mTextViewSearch = (EditText) findViewById(R.id.search);
		 mMapView = (MapView) findViewById(R.id.bmapView);
		//文本变化时调用
		mTextViewSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String searchText = mTextViewSearch.getText().toString();
				// Text shorter than three characters sends nothing; text equal to mStore is
				// skipped too, so setText(mStore) after a selection or in parseIntent does not
				// reopen the popup.
				if (TextUtils.isEmpty(searchText) || searchText.length() < 3 || TextUtils.equals(searchText, mStore)) {
					return;
				}
            	queryVehcListByPlates(searchText, GetVehcList);
			}
		});
	}

    /**
     * The reply lands in handler under requestCode: GetVehcList fills the popup, GetVehcOne
     * resolves the launch plate.
     */
    private void queryVehcListByPlates(String plates, int requestCode) {
        String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES + "?" + "plates=" + plates;
        new Thread(new NetThread.carDataThread(handler, url, requestCode)).start();
    }

    private void showDialog(){
		mProgressDialog = ProgressDialog.show(this, getString(R.string.Note), getString(R.string.xlistview_header_hint_loading),true);
	}

    View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
				VehiclelocationActivity.this.finish();
				break;
				case R.id.btn_query:
					//根据车牌查询车辆
					String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES + "?" + "plates=" + mTextViewSearch.getText().toString();
					new Thread(new NetThread.carDataThread(handler, url, GetVehcList)).start();
					showDialog();
					break;


			case R.id.bt_department_choice:
				Intent intent = new Intent();
				intent.setClass(getApplication(), DepartmentchoiceActivity.class);
				startActivityForResult(intent, 1);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created as a field of the activity on the main thread, so its cases can update views and the
	 * map.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetVehcList:

				try {
                    if (null != mProgressDialog) {
						mProgressDialog.dismiss();
					}
                    // The suggestions get a list of their own, with only vId and plate, so the
                    // marker entries stay with the markers on the map.
                    List<MarkerEntry> plateEntries = new ArrayList<>();
					// A null reply means the request failed and shows a toast; an empty string
					// shows nothing, and any parse error is caught and only printed.
					if (msg.obj == null) {
						ToastUtil.show(VehiclelocationActivity.this, "数据请求异常", Toast.LENGTH_SHORT);

                } else if (msg.obj != null && !msg.obj.equals("")){
                    JSONArray actArray = new JSONArray(msg.obj.toString());

						for (int i = 0; i < actArray.length(); i++) {
							MarkerEntry markerEntry = new MarkerEntry();
							markerEntry.vId = actArray.getJSONObject(i).optString("id");
							markerEntry.palte = actArray.getJSONObject(i).optString("text");
							plateEntries.add(markerEntry);
						}
						// A new adapter per reply replaces the previous suggestions before the
						// popup drops below the search box.
						optionsAdapter = new OptionsAdapter(VehiclelocationActivity.this, plateEntries);
						mPopupListView.setAdapter(optionsAdapter);
						mPopupWindow.showAsDropDown(mTextViewSearch);
						mTextViewSearch.setFocusable(true);
                }
                } catch (Exception e) {
					e.printStackTrace();
				}

				break;
				case VehcLocation:
					try {
						// The map is cleared even for an empty reply; addMarker clears it again
						// together with the entry list.
						mAMap.clear();
						if (!msg.obj.equals("")) {
							addMarker(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case VehcLocations:
					try {
						if (null != mProgressDialog) {
							mProgressDialog.dismiss();
						}
						if (msg.obj == null) {
							ToastUtil.show(VehiclelocationActivity.this, "数据请求异常", Toast.LENGTH_SHORT);
						} else if (msg.obj != null && !msg.obj.equals("[]")) {
							JSONArray actArray = new JSONArray(msg.obj.toString());
							// Only the first element is read; a reply of "[]" leaves the bubble
							// and marker as they were.
							String V_PLATES = actArray.getJSONObject(0).optString("V_PLATES");
							String VS_STATUSTEXT = actArray.getJSONObject(0).optString("VS_STATUSTEXT");
							String VS_UPDATETIME = actArray.getJSONObject(0).optString("VS_UPDATETIME");
							String VS_GPSDRCT = actArray.getJSONObject(0).optString("VS_GPSDRCT");
							int VS_STATUS = actArray.getJSONObject(0).optInt("VS_STATUS");
							String CD_ID = actArray.getJSONObject(0).optString("CD_ID");
							// A fresh TextView per reply; getInfoWindow hands it to the map when
							// showInfoWindow runs at the end of this case.
							location = new TextView(getApplicationContext());
							location.setBackgroundResource(R.drawable.bubble_background);

							location.setTextColor(0xff000000);

							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date curDate = new Date(System.currentTimeMillis());
							// Both branches build the same text from VS_STATUSTEXT; the status
							// number changes only VS_STATUSs.
							if (VS_STATUS == 1) {
								String text = buildLocationString(V_PLATES, CD_ID, VS_STATUSTEXT, VS_UPDATETIME,
										VS_GPSDRCT, mAddress, mRcType);
								location.setText(text);
							} else {
								if (VS_STATUS == 2) {
									VS_STATUSs = "停止";
								}
								if (VS_STATUS == 3) {
									VS_STATUSs = "离线";
								}
								String text = buildLocationString(V_PLATES, CD_ID, VS_STATUSTEXT, VS_UPDATETIME,
										VS_GPSDRCT, mAddress, mRcType);
								location.setText(text);
							}
                            // mClickMarker is the marker that was tapped when the geocode lookup
                            // began.
                            mClickMarker.showInfoWindow();
						}
					} catch (Exception e) {
						Log.w(TAG, "handleMessage: Exception", e);
					}

					break;
				case GetVehcOne:
						try {
							if (null != mProgressDialog) {
								mProgressDialog.dismiss();
							}
							if (msg.obj == null) {
								ToastUtil.show(VehiclelocationActivity.this, "数据请求异常", Toast.LENGTH_SHORT);
							} else if (msg.obj != null && !msg.obj.equals("")){
								JSONArray actArray = new JSONArray(msg.obj.toString());

								// Each returned plate that matches an entry gets its id; with the
								// launch entry for plate P, a reply [{"id":"42","text":"P"}] sets
								// that entry's vId to "42".
								for (int i = 0; i < actArray.length(); i++) {
									String vId = actArray.getJSONObject(i).optString("id");
									String palte = actArray.getJSONObject(i).optString("text");
									MarkerEntry markerEntry = findMarkerEntry(palte);
									if (markerEntry != null) {
										markerEntry.vId = vId;
									}
								}
								// The launch entry is then queried by its vId, and that reply goes
								// to GetVehcOneLocation.
								MarkerEntry markerEntry = findMarkerEntry(mStore);
								String url = Configs.URL_LOCMGR_GET_CURRENT_VEHC_LIST + "?" + "vId=" + markerEntry.vId;
								new Thread(new NetThread.carDataThread(handler, url, GetVehcOneLocation)).start();
				}
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }

					break;
				case GetVehcOneLocation:

					if (msg.obj == null) {
						ToastUtil.show(VehiclelocationActivity.this, "数据请求异常", Toast.LENGTH_SHORT);
						break;
					}
					try {
						if (msg.obj != null && !msg.obj.equals("[]")){
							JSONArray actArray = new JSONArray(msg.obj.toString());

							String V_PLATES = actArray.getJSONObject(0).optString("V_PLATES");
							int VS_STATUS = actArray.getJSONObject(0).optInt("VS_STATUS");
							String CD_ID = actArray.getJSONObject(0).optString("CD_ID");
							// Only VS_STATUS is used, choosing the icon of the marker parseIntent
							// places at the intent's coordinates.
							parseIntent(String.valueOf(VS_STATUS));
						}
					} catch (JSONException e) {
						Log.w(TAG, "handleMessage: Exception>>" + e.getMessage());
					}

					break;
			}
		}
	};
	
    /**
     * Backs the plate suggestion popup; each row shows a plate, and tapping it loads that vehicle.
     */
    class OptionsAdapter extends BaseAdapter{
		List<MarkerEntry> idNameEntries;
		private Context mcon;
		
		public OptionsAdapter(Context mcon, List<MarkerEntry> idNameEntries) {
			super();
			this.mcon = mcon;
			this.idNameEntries = idNameEntries;
		}

		@Override
		public int getCount() {
			return null != idNameEntries ? idNameEntries.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return idNameEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so inflating and view lookups
			// happen only for new rows.
			ViewHolder holder = null;
			View view = null;
			if (convertView == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.down, null);
				holder.itemLayout = (LinearLayout) view.findViewById(R.id.xx);
				holder.contatc = (TextView) view.findViewById(R.id.contentTextView);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			holder.contatc.setText(idNameEntries.get(position).palte);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					// mStore is set before setText so the text watcher sees an equal value and
					// does not search again.
					mStore = idNameEntries.get(position).palte;
					mTextViewSearch.setText(mStore);
					handleVehcLocation(mStore, idNameEntries.get(position).vId);

				}
			});

			return view;
		}
		
		private class ViewHolder {
			public LinearLayout itemLayout;
			public TextView contatc;
		}
		
	}

	/**
	 * Replaces every marker and entry with one marker per array element, then centers the camera
	 * on one of the points; any failure is caught and printed, leaving the markers added so far.
	 */
	public void addMarker(Message msg){
		try {
			clearState();
			JSONArray actArray = new JSONArray(msg.obj.toString());
			Log.i(TAG, "addMarker: length=" + actArray.length());
			LatLng lastLatLng = null;
			for (int i = 0; i < actArray.length(); i++) {
				int status = actArray.getJSONObject(i).optInt("VS_STATUS");
				String lat = actArray.getJSONObject(i).optString("VS_LAT");
				String lng = actArray.getJSONObject(i).optString("VS_LONG");
				String vId = actArray.getJSONObject(i).optString("V_ID");
				LatLng latLng = addOneMarker(lat, lng, String.valueOf(status));
				// A point replaces lastLatLng when either coordinate is larger: after (30.1,
				// 120.5), the point (30.2, 120.4) wins on latitude, while a later (30.0, 120.3) is
				// skipped, so the result depends on the array order.
				if (lastLatLng == null || (latLng.latitude > lastLatLng.latitude || latLng.longitude > lastLatLng.longitude)) {
					lastLatLng = latLng;
				}
				//添加覆盖物与id对应关系
				MarkerEntry markerEntry = new MarkerEntry();
				markerEntry.vId = vId;
				markerEntry.latLng = latLng;
				mMarkerEntryList.add(markerEntry);
			}
			moveToPoint(lastLatLng);


			// Closes a progress dialog left open, if any.
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加一个覆盖物
	 * @param lat
	 * @param lng
	 * @param status
	 * @return 添加覆盖物经纬度
	 */
	private LatLng addOneMarker(String lat, String lng, String status) {
		// Double.valueOf throws on null or non-numeric text, so lat and lng must both be numeric
		// strings.
		com.amap.api.maps.model.LatLng latLngCar = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		mIconCar = getCarIconByStatus(status);
		mMarkerOptions = new MarkerOptions();
		mMarkerOptions.position(latLngCar).icon(mIconCar)
				.title("Carr");
		mAMap.addMarker(mMarkerOptions);
		return latLngCar;
	}

	/**
	 * 移动到指定位置
	 * @param latLng
	 */
	private void moveToPoint(LatLng latLng) {
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, MAP_DEFAULT_ZOOM);
		mAMap.moveCamera(cameraUpdate);
	}

	/**
	 * 清空状态
	 */
	private void clearState() {
		// Markers and entries are cleared together so no entry outlives its marker.
		mAMap.clear();
		mMarkerEntryList.clear();
	}

	/**
	 * 添加覆盖物并且移动到覆盖物位置
	 * @param lat
	 * @param lng
	 * @param status
	 */
	private void addOneMarderAndMoveTo(String lat, String lng, String status) {
		LatLng latLng = addOneMarker(lat, lng, status);
		moveToPoint(latLng);
	}

	private BitmapDescriptor getCarIconByStatus(String status) {
		Log.i(TAG, "getCarIconByStatus: statusText=" + status);
		// Status "1" gives the running icon, "2" the stopped icon, and any other value, empty
		// included, the offline icon.
		int drawableId = R.drawable.offline_car;
		if (TextUtils.equals(status, String.valueOf(1))) {
			drawableId = R.drawable.run_car;
		} else if (TextUtils.equals(status, String.valueOf(2))) {
			drawableId = R.drawable.stop_car;
		}
		return CommonUtil.buildMarkerBitmapDescriptor(this, mMapView, drawableId);
	}
	
	/** 
     * 初始化弹窗和数据(列表和监听要动态改变的) 
     */  
	public void initPopupWindow(){  
        mPopupContentView = getLayoutInflater().inflate(R.layout.optins, null);
        
        mPopupListView = (ListView) mPopupContentView.findViewById(R.id.list);
        
        // 创建一个PopuWindow对象  
        mPopupWindow = new PopupWindow(mPopupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);     
        // Outside touches dismiss the popup; a background drawable is set alongside so the window
        // handles those touches.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
  
    }

	/**
	 * Loads one vehicle by id; the VehcLocation reply replaces all markers with its result.
	 */
	private void handleVehcLocation(String store, String vId) {
		this.mStore = store;
		String url = Configs.URL_LOCMGR_GET_CURRENT_VEHC_LIST + "?vId=" + vId;
		new Thread(new NetThread.carDataThread(handler, url, VehcLocation)).start();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
		// The MapView is given each lifecycle call of the activity, as the map SDK requires.
		mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
		mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
    	mAMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
        
        mMapView = null;
        super.onDestroy();
    }


	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListenner implements AMap.OnMyLocationChangeListener {

		private boolean isFirst = true;

		@Override
		public void onMyLocationChange(Location location) {
			Log.i(TAG, "onMyLocationChange: location=" + location);
			if (location == null || mMapView == null) {
				Log.i(TAG, "onMyLocationChange: return!!!");
				return;
			}
			// The camera moves only on the first fix, and only if parseIntent has not already
			// centered the launch vehicle; a fix with zero or negative latitude or longitude
			// counts as invalid.
			if (isFirst && !mForceMove) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				if (latitude > 0 && longitude > 0) {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), MAP_DEFAULT_ZOOM);
					mAMap.moveCamera(cameraUpdate);
				} else {
					// 定位无效时默认显示北京
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(39.904989, 116.405285), MAP_DEFAULT_ZOOM);
					mAMap.moveCamera(cameraUpdate);
				}
				isFirst = false;
			}

		}
	}
	GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
		//经纬度转地址信息
		@Override
		public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
			// A failed lookup gives no result or no address, and then the bubble shows none.
			mAddress = regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
					? regeocodeResult.getRegeocodeAddress().getFormatAddress() : null;
			// mAddress is set before this request starts, so the VehcLocations reply reads the
			// address of the tapped marker, and mClickVId picks its vehicle.
			String url = Configs.URL_LOCMGR_GET_CURRENT_VEHC_LIST + "?vId=" + mClickVId;
			new Thread(new NetThread.carDataThread(handler, url, VehcLocations)).start();
		}

		//地址信息转经纬度
		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
			// Handles forward geocoding: a null result shows a toast, otherwise the first address
			// found becomes mAddress.
			if (geocodeResult == null) {
				Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			List<GeocodeAddress> geocodeAddressList = geocodeResult.getGeocodeAddressList();
			if (geocodeAddressList.size() > 0) {
				mAddress = geocodeAddressList.get(0).getFormatAddress();
			}
		}
	};


	/**
	 * Returns the first entry with an equal plate, or null; entries made by addMarker carry no
	 * plate, so only the launch entry can match.
	 */
	private MarkerEntry findMarkerEntry(String palte) {
		for (MarkerEntry markerEntry : mMarkerEntryList) {
			if (TextUtils.equals(palte, markerEntry.palte)) {
				return markerEntry;
			}
		}
		return null;
	}

	/**
	 * Builds the bubble text: with plate "A1", CD_ID "7", status "S", time "T", heading "90" and
	 * rcType "1", the lines read plate A1, group 7, status S, time T then two spaces and heading
	 * 90, then the position line; an empty or "null" heading drops only the heading part.
	 */
	static String buildLocationString(String V_PLATES, String CD_ID, String statusText, String VS_UPDATETIME, String VS_GPSDRCT, String address, String rcType) {
		StringBuilder sb = new StringBuilder();
		sb.append("车牌：");
		sb.append(V_PLATES);
		sb.append("\n");
		sb.append(getCDName(rcType));
		sb.append(CD_ID);
		sb.append("\n");
		sb.append("状态：").append(statusText);
		sb.append("\n").append("时间：").append(VS_UPDATETIME).append("  ");
		if (!TextUtils.isEmpty(VS_GPSDRCT) && !TextUtils.equals("null", VS_GPSDRCT)) {
            sb.append("航向：").append(VS_GPSDRCT);
        }
        sb.append("\n");
		sb.append("位置：").append(CommonUtil.splitString(address, 16));
		return sb.toString();
	}

	/**
	 * An rcType of "1" labels the second line as a group, any other value as a department.
	 */
	static String getCDName(String rcType) {
		if (TextUtils.equals(rcType, String.valueOf(1))) {
			return "分组：";
		}else {
			return "部门：";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			Bundle extras = data.getExtras();
			// The picker returns the id under "tag1", a code under "tag" and the label under
			// "name"; an id of "0" leaves the button and the map as they are.
			String departmentID = extras.getString("tag1");
			String tag = extras.getString("tag");
			String name = extras.getString("name");
			if (!TextUtils.equals(departmentID, String.valueOf(0))) {
				bt_department_choice.setText(name);
				String url = Configs.URL_LOCMGR_GET_CURRENT_VEHC_LIST +"?" + "rcId=" + departmentID +"&companydeptCode=" + tag;
				new Thread(new NetThread.carDataThread(handler, url, VehcLocation)).start();
			}
		}
	}




	/**
	 * Set once parseIntent centers the launch vehicle, so the first location fix does not move the
	 * camera away.
	 */
	private boolean mForceMove;

	/**
	 * Places the launch vehicle at the intent's lat and lng with the icon for status, shows its
	 * plate in the search box and centers on it; nothing happens without a plate or status.
	 */
	private void parseIntent(String status) {
		Intent intent = getIntent();
		String lat = intent.getStringExtra(EXTRA_LAT);
		String lng = intent.getStringExtra(EXTRA_LNG);
		if (!TextUtils.isEmpty(mStore) && !TextUtils.isEmpty(status)) {
			addOneMarderAndMoveTo(lat, lng, status);
			mTextViewSearch.setText(mStore);
			mForceMove = true;
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(lat), Double.valueOf(lng)), MAP_DEFAULT_ZOOM);
			mAMap.moveCamera(cameraUpdate);
		}
	}

	/**
	 * Opens this screen on one vehicle; store must come with numeric lat and lng, since
	 * preParseIntent parses them. EXTRA_STATUS is written here, while parseIntent takes its status
	 * from the server reply.
	 */
	public static void startActivity(Context context, String store, String lat, String lng, String status) {
		Intent intent = new Intent(context, VehiclelocationActivity.class);
		intent.putExtra(EXTRA_STORE, store);
		intent.putExtra(EXTRA_LAT, lat);
		intent.putExtra(EXTRA_LNG, lng);
		intent.putExtra(EXTRA_STATUS, status);
		context.startActivity(intent);
	}

	/**
	 * Adds the launch entry with position and plate but no vId, which the GetVehcOne reply fills
	 * in; a missing or non-numeric lat or lng throws here.
	 */
	private void preParseIntent() {
		Intent intent = getIntent();
		String lat = intent.getStringExtra(EXTRA_LAT);
		String lng = intent.getStringExtra(EXTRA_LNG);
		LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		MarkerEntry markerEntry = new MarkerEntry();
		markerEntry.latLng = latLng;
		markerEntry.palte = mStore;
		mMarkerEntryList.add(markerEntry);
	}
}
