/*
 * Home screen that shows fleet counts (total, running, stopped, offline) fetched from the server,
 * a banner pager, and buttons that open other screens. onCreate builds the views through initView
 * and shows the loading panel. onResume restores the cookie and login fields into the Configs and
 * OrderData statics when the cookie is empty, requests the counts, and starts a 30-second timer
 * that requests them again each time it finishes. onPause cancels that timer. Each request runs on
 * NetThread.carDataThread, which reports back through mHandler, and the handler switches between
 * the content, loading and no-data panels.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.common.PersistentCookieStore;
import com.nordano.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "MainActivity";

	private TypedArray images;
	private String[] menuArrays;
	private MyTask mTask;
	private SharedPreferences sharedPreferences;
	private LinearLayout personInfo;
	private Context context;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long firstTime = 0;

	/** 保存标识符 */
	private String mRCType;
	/** 操作线条 */
	private View mLinearOne;
	/** 质检线条 */
	private View mLinearTwo;

	private TextView carCount;
	private TextView carRuningCount;
	private TextView carParkingCount;
	private TextView offLineCount;
	private LinearLayout contentLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	private LinearLayout button_position;
	private LinearLayout button_car;
	private LinearLayout button_biao;
	private LinearLayout button_check;
	private LinearLayout mBtnCartStatus;

	/********************** ViewPager ************************/
	private ViewPager mViewPager;
	/**
	 * One full-size ImageView is built per entry in initView, and this array order is the page
	 * order.
	 */
	private int[] headviewimages = new int[] { R.drawable.banner, R.drawable.bannertwo, R.drawable.bannerthree, };
	/**
	 * The adapter stores this same list, so the pages are exactly the views added here.
	 */
	private List<View> datas = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();

		// The loading panel stays visible until mHandler receives a result.
		loadingLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		mRCType = CommonUtil.getRCType(this);
		// Only the quality-check line is hidden when the type is "1"; mLinearOne is never hidden
		// here.
		if (TextUtils.equals(mRCType, String.valueOf(1))) {
			mLinearTwo.setVisibility(View.INVISIBLE);
		}

		// 30 s countdown with 1 s ticks; onTick does nothing, so only onFinish matters. It is only
		// created here and starts in onResume.
		mTask = new MyTask(30000, 1000);
	}

	@Override
	protected void onResume() {

		// The static cookie is empty after the process is recreated. The cookies and login fields
		// (the password only if remembered) are then restored from storage. Missing ids default to "-1" and missing names to null.
		if (Configs.cookie == null) {
			Log.e("main", "Configs.cookie==null");
			PersistentCookieStore cookieStore = new PersistentCookieStore(getApplicationContext());
			List<Cookie> cookies = cookieStore.getCookies();
			// When the store returns null, Configs.cookie stays null and this restore runs again
			// on the next resume.
			if (cookies != null) {
				Configs.cookie = cookies;
				Log.e("main", "Configs.cookie!=null");
			}
			// 获取登录用户信息
			SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
			String uid = sp.getString("uid", "-1");
			String name = sp.getString("name", null);
			String account = sp.getString("mobile", null);
			String company = sp.getString("company", null);
			String companyID = sp.getString("companyID", "-1");
			String department = sp.getString("department", null);
			String departmentID = sp.getString("departmentID", "-1");
			OrderData.uid = uid;
			OrderData.name = name;
			OrderData.loginAccount = account;
			OrderData.company = company;
			OrderData.companyID = companyID;
			OrderData.departmentID = departmentID;
			OrderData.department = department;
			OrderData.password = sp.getString("password", null);
		}

		// The data is requested at once, and the timer's first refresh comes 30 s later.
		getCarData();
		mTask.start();
		super.onResume();
		Log.e(TAG, "定时器开启了");
	}

	@Override
	protected void onPause() {
		// Cancelling stops refreshes while paused; onResume then starts a fresh 30 s countdown.
		mTask.cancel();
		super.onPause();
		Log.e(TAG, "定时器取消了");
	}

	@SuppressLint("Recycle")
	public void initView() {

		sharedPreferences = getSharedPreferences("DataFile", Context.MODE_PRIVATE);
		
		mLinearOne = findViewById(R.id.linerlayout_line_1);
		mLinearTwo = findViewById(R.id.linerlayout_line_2);

		contentLayout = (LinearLayout) findViewById(R.id.main_contentLinearLayout);
		loadingLayout = (RelativeLayout) findViewById(R.id.main_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.main_noDataRelativeLayout);

		personInfo = (LinearLayout) findViewById(R.id.mian_leftLayout);

		/********************* ViewPager ***********************************/
		mViewPager = (ViewPager) findViewById(R.id.gridview_headview_viewpager);
		for (int i = 0; i < headviewimages.length; i++) {
			ImageView img = new ImageView(getApplication());
			// 设置ImageView对象布局
			img.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
			img.setBackgroundResource(headviewimages[i]);
			img.setAdjustViewBounds(true);
			datas.add(img);
		}

		MyViewPagerAdapter adapter = new MyViewPagerAdapter(datas);
		mViewPager.setAdapter(adapter);
		// The listener's callbacks are all empty.
		mViewPager.setOnPageChangeListener(listener);
		/********************* ViewPager ***********************************/

		carCount = (TextView) findViewById(R.id.gridview_headview_carCount);
		carRuningCount = (TextView) findViewById(R.id.gridview_headview_runingCount);
		carParkingCount = (TextView) findViewById(R.id.gridview_headview_parkingCount);
		offLineCount = (TextView) findViewById(R.id.gridview_headview_offLineCount);

		button_position = (LinearLayout) findViewById(R.id.main_btnpositon);
		button_car = (LinearLayout) findViewById(R.id.main_btncar);
		button_biao = (LinearLayout) findViewById(R.id.main_btnbiao);
		button_check = (LinearLayout) findViewById(R.id.main_btncheck);
		mBtnCartStatus = (LinearLayout) findViewById(R.id.main_btn_car_status);

		mBtnCartStatus.setOnClickListener(this);
		button_position.setOnClickListener(this);
		button_car.setOnClickListener(this);
		button_biao.setOnClickListener(this);
		button_check.setOnClickListener(this);
		personInfo.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		// The counts are already requested here during onCreate, before onResume requests them
		// again.
		getCarData();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.main_btnpositon:

			intent = new Intent();
			intent.setClass(this, PositionOfCarActivity.class);
			startActivity(intent);
			break;
		case R.id.main_btnbiao:

			intent = new Intent();
			intent.setClass(this, ViewMenuActivity.class);
			startActivity(intent);
			break;
		case R.id.main_btncar:

			// The schedule screen opens only with a network connection and a non-empty menuList;
			// each failed check shows a toast and leaves the switch without starting anything.
			if (!NetWork.isNetStatue(getApplication())) {
				Toast.makeText(this, "网络已断开，请先连接网络。", Toast.LENGTH_LONG).show();
				break;
			}
			if (OrderData.menuList == null || OrderData.menuList.size() <= 0) {
				Toast.makeText(this, "该用户无此权限。", Toast.LENGTH_LONG).show();
				break;
			}
			intent = new Intent();
			intent.setClass(this, CarScheduActivity.class);
			startActivity(intent);
			break;
		case R.id.main_btncheck:

			intent = new Intent();
			intent.setClass(this, DailycheckActivity.class);
			startActivity(intent);

			break;

		case R.id.mian_leftLayout:

			intent = new Intent();
			intent.setClass(this, PersonInfoActivity.class);
			startActivity(intent);

			break;

		case R.id.main_noDataRelativeLayout:

			// Tapping the no-data panel retries the request and returns to the loading state.
			getCarData();
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);

			break;

		case R.id.main_btn_car_status:
			Log.i(TAG, "onClick: car status.");
			intent = new Intent();
			intent.setClass(this, com.nordano.cardata.StatusOfCarActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}
	};

	/**
	 * Built while the activity is constructed, so the handler is bound to the main looper and
	 * handleMessage can touch the views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only what == 1 is handled, the code getCarData passes to the thread.
			if (msg.what == 1) {
				try {
					String str = (String) msg.obj;
					// A null or empty response shows the no-data panel instead of the counts.
					if (str != null && !str.equals("")) {
						Log.e(TAG, str);
						JSONObject root = new JSONObject(str);
						// getInt throws when a key is missing or not numeric, and the catch below
						// then shows the no-data panel. Example:
						// {"Count":10,"OnLineCount":6,"OffLineCount":1,"StopCount":3} gives
						// "车辆：10", "运行：6", "停止：3", "离线：1".
						int _Count = root.getInt("Count");
						int _onLineCount = root.getInt("OnLineCount");
						int _offLineCount = root.getInt("OffLineCount");
						int _stopCount = root.getInt("StopCount");
						carCount.setText("车辆：" + String.valueOf(_Count));
						carRuningCount.setText("运行：" + String.valueOf(_onLineCount));
						// StopCount goes to the parking view and OffLineCount to the offline view.
						carParkingCount.setText("停止：" + String.valueOf(_stopCount));
						offLineCount.setText("离线：" + String.valueOf(_offLineCount));

						contentLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);

					} else {

						loadingLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);

					}

				} catch (Exception e) {
					// Any failure, including bad JSON, ends in the same no-data state as an empty
					// response.
					e.printStackTrace();

					loadingLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);

				}
			}
		}
	};

	private void getCarData() {

		String url = Configs.URL_HOME;
		// The thread delivers its result to mHandler with what set to 1.
		new NetThread.carDataThread(mHandler, url, 1).start();

	};

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/** 定时器 */
	class MyTask extends CountDownTimer {
		public MyTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// The refresh and restart repeat every 30 s until onPause cancels the timer; mTask is
			// this same instance.
			getCarData();
			mTask.start();
		}
	}

	private class MyViewPagerAdapter extends PagerAdapter {

		private List<View> views;

		public MyViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// Both branches give the list size, so the page count is the number of banner images.
			return views.size() != 0 ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so plain identity matches a
			// key to its view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each view is created once and reused, so it must be removed here before
			// instantiateItem can add it to the container again.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press more than 2000 ms after the recorded time shows the toast and records the
		// new time; a press within 2000 ms finishes. Example: a press at 10000 ms shows the toast;
		// at 11500 ms (1500 ms later) the activity finishes, but at 12500 ms (2500 ms later) the
		// toast shows again.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			if (System.currentTimeMillis() - firstTime > 2000) {
				firstTime = System.currentTimeMillis();
				Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
			// Returning true stops the default back handling, so only the code above can close the
			// screen.
			return true;
		}
		// Other keys keep the default behaviour.
		return super.onKeyDown(keyCode, event);
	}
}
