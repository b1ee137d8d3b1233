/*
 * Replays one trip's GPS track on an AMap map. init reads vId and vtId, sets up the map and a seek
 * bar, and starts a NetThread.carDataThread whose reply reaches handler as GetGpsList; the handler
 * stores the points in latlngList and sets the seek bar range to the point count. Moving the seek
 * bar, by hand or through runnable's timed steps, redraws the route up to that point via drawLine.
 * btn_replay_click starts and stops the timed replay, while the location listener only centres the
 * camera once at start.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;

import org.json.JSONArray;

public class TrajectoryActivity extends BaseActivity {
	// 定位相关
	MapView mMapView = null;
	/**
	 * Obtained from mMapView in init; drawLine and moveCameraTo use it, so they need init to have
	 * run.
	 */
	AMap mAMap;
	LatLng ll;
	MarkerOptions optsta;
	/**
	 * Schedules runnable for the replay steps on the UI thread.
	 */
	public Handler timer = new Handler();
	public Runnable runnable = null;
	/**
	 * Stays true until onDestroy; runnable only sends a step while it is true.
	 */
	public boolean isStop = true;
	Context context;
	Button btn_replay;
	SeekBar process_bar;

	/**
	 * Every point of the trip in reply order, filled by the handler.
	 */
	ArrayList<LatLng> latlngList = new ArrayList<LatLng>();
	/**
	 * Scratch list of the first progress points, rebuilt on each seek bar change and drawn as the
	 * route so far.
	 */
	ArrayList<LatLng> lonlngList = new ArrayList<LatLng>();
	public static final int GetGpsList = 1;
	String vId, vtId;
	BitmapDescriptor bitmap;
	double b_lat, b_lon;
	LatLng point, location;


	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		init(savedInstanceState);
	}

	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trajectory);

		Bundle bundle = getIntent().getExtras();
		vId = bundle.getString("vId");
		vtId = bundle.getString("vtId");
		
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		// MapView needs the activity's lifecycle calls forwarded; onPause, onResume and onDestroy
		// below pass on the rest.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationType(0);
		// Location updates every 2000 ms with the dot hidden; they only serve the first camera
		// move in MyLocationListenner.
		myLocationStyle.interval(2000);
		myLocationStyle.showMyLocation(false);
		myLocationStyle.anchor(0, 1);// 设置显示没GPS信号图片位置。
		mAMap.setMyLocationStyle(myLocationStyle);
		mAMap.setMyLocationEnabled(true);
		mAMap.setOnMyLocationChangeListener(myListener);
		// 返回按键
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);

		btn_replay = (Button) findViewById(R.id.btn_replay);
		
		process_bar = (SeekBar) findViewById(R.id.process_bar);
		process_bar.setSelected(false);
		// No points until the GPS list arrives: nothing to drag through.
		process_bar.setMax(0);
		process_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Repeats the redraw of onProgressChanged when the finger lifts.
			public void onStopTrackingTouch(SeekBar seekBar) {
				lonlngList.clear();
				int currentNumber = seekBar.getProgress();
				// 把获取到的反面点添加到开始设定好的 List中
				if (currentNumber != 0) {
					for (int i = 0; i < seekBar.getProgress(); i++) {
						lonlngList.add(latlngList.get(i));
					}
					drawLine(lonlngList, currentNumber);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Runs for user drags and for setProgress from the replay step alike; progress 3
			// copies points 0 to 2 and draws them with the car on point 2, while progress 0 leaves
			// the map as it was.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				lonlngList.clear();
				if (progress != 0) {
					for (int i = 0; i < seekBar.getProgress(); i++) {
						lonlngList.add(latlngList.get(i));
					}
					drawLine(lonlngList, progress);
				}
			}
		});
		// Each run sends message 4 to handler, which advances the bar and reposts this runnable
		// 100 ms later, forming the replay loop.
		runnable = new Runnable() {

			public void run() {
				if (isStop) {
					// 以下是一段处理UI线程显示的更新方法，将需要处理的数据以消息的方式发送到UI线程的消息对列中，有UI线程从消息对列中取出这个对象后，显示到屏幕上。
					handler.sendMessage(Message.obtain(handler, 4));
				}
			}
		};
		
		// The reply returns to handler with what set to GetGpsList.
		String getGpsListUrl = Configs.URL_LOCMGR_GET_GPS_LIST + "?vId=" + vId + "&vtId=" + vtId;
		new Thread(new NetThread.carDataThread(handler, getGpsListUrl, GetGpsList)).start();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements AMap.OnMyLocationChangeListener {

		@Override
		public void onMyLocationChange(Location location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Only the first fix moves the camera; later fixes are ignored.
			if (isFirstLoc) {
				isFirstLoc = false;
				ll = new LatLng(lat, lng); // 初始LatLng
				// A fix whose latitude or longitude is not positive is treated as unusable and the
				// camera goes to a fixed coordinate instead.
				if (lat > 0 && lng > 0) {
					LatLng posNew = new LatLng(lat, lng);
					moveCameraTo(posNew);
				} else {
					LatLng posNow = new LatLng(39.904989, 116.405285);
					moveCameraTo(posNow);
				}
			}
		}
	}

	private void moveCameraTo(LatLng position) {
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, VehiclelocationActivity.MAP_DEFAULT_ZOOM);
		mAMap.moveCamera(cameraUpdate);
	}

	/**
	 * Clears every overlay and rebuilds the view for one progress value: camera and car marker on
	 * point progress - 1, start marker on point 0, and a polyline through lonlngList (the list
	 * callers pass as latList) once it holds two or more points; progress must lie between 1 and
	 * latlngList.size().
	 */
	private void drawLine(ArrayList<LatLng> latList, int progress) {
		mAMap.clear();
		LatLng posNow = latlngList.get(progress -1);
		moveCameraTo(posNow);
		BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.carrun);
		MarkerOptions optsta = new MarkerOptions().position(posNow).anchor(0.5f, 0.5f).title("起点").icon(carIcon);
		mAMap.addMarker(optsta);
		BitmapDescriptor startPointIcon = BitmapDescriptorFactory.fromResource(R.drawable.nav_route_result_start_point);
		optsta = new MarkerOptions().position(latlngList.get(0)).title("起点").icon(startPointIcon);
		mAMap.addMarker(optsta);
		if (lonlngList.size() > 1) {
			PolylineOptions ooPolyline = new PolylineOptions().addAll(lonlngList).color(Color.rgb(9, 129, 240)).width(18);
			mAMap.addPolyline(ooPolyline);
		}
		
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetGpsList:
				try {
					// A missing VL_LAT or VL_LONG makes getDouble throw, ending the parse; points
					// read before that stay in latlngList.
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						b_lat = jsonArray.getJSONObject(i).getDouble("VL_LAT");
						b_lon = jsonArray.getJSONObject(i).getDouble("VL_LONG");
						location = new LatLng(b_lat, b_lon);
						latlngList.add(location);
					}
					// An empty array throws here. The exception is caught, so the seek bar max
					// stays 0.
					moveCameraTo(latlngList.get(0));
					// The max equals the point count, so the last step shows every point with the
					// car on the final one.
					process_bar.setMax(latlngList.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Replay step from runnable: advance one point and schedule the next, or at the end
			// restore the button label so the next tap starts over.
			case 4:
				int currPro = process_bar.getProgress();
				if (currPro != process_bar.getMax()) {
					process_bar.setProgress(currPro + 1);
					timer.postDelayed(runnable, 100);
				} else {
					Button btn = (Button) findViewById(R.id.btn_replay);
					btn.setText("轨迹回放");
				}
				break;
			}
		}
	};

	/**
	 * The button's label holds the play state: with the replay label a tap starts, with any other
	 * label it stops by removing the pending runnable.
	 */
	public void btn_replay_click(View v) {
		String btn_string = btn_replay.getText().toString().trim();

		if (btn_string.equals("轨迹回放")) {
			if (latlngList.size() > 0) {
				// A replay started at the end restarts from 0; otherwise it resumes from the
				// current point.
				if (process_bar.getProgress() == process_bar.getMax()) {
					process_bar.setProgress(0);
				}
				btn_replay.setText("播放停止");
				// The first step comes after 10 ms; later ones every 100 ms from the handler.
				timer.postDelayed(runnable, 10);
			} else if (latlngList.size() == 0) {
				Toast.makeText(this, "无轨迹数据", Toast.LENGTH_LONG).show();
			}
		} else {
			timer.removeCallbacks(runnable);
			btn_replay.setText("轨迹回放");
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_back) {
				finish();
			}
		}
	};

	LinearLayout bt_back;
	MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared by the first location fix so the camera moves only once.
	 */
	boolean isFirstLoc = true; // 是否首次定位

	@Override
	protected void onPause() {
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
		mMapView.onDestroy();
		// A runnable still queued after this sends no further step.
		isStop = false;
		super.onDestroy();
	}

}
