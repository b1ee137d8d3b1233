/*
 * Shows vehicle statistics: a header of vehicle counts and four chart rows, built from two network
 * responses. onCreate calls init, which binds the views and then calls getCarData to start two
 * background threads, each given mHandler and a code (1 or 2). handleMessage switches on that
 * code. For code 1 it fills the header counts. For code 2 it parses a JSON array into the static
 * per-entry arrays and the times and scoreSets lists, attaches the date spinner and calls
 * drawCharts. Selecting an entry in the spinner replaces the column chart with that entry's three
 * behaviour scores.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.nordano.bean.Information;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ViewMenuActivity extends BaseActivity {

	/**
	 * Static, so these arrays are shared by every instance of the activity. Each code-2 message
	 * replaces them with arrays sized to the received JSON array, where index i holds the values
	 * of element i.
	 */
	private static int[] TOTALMILEAGE;  //总里程
	private static int[] VEHCTRACKCOUNT;  //疲劳驾驶
	private static int[] CUMULATIVEOIL;  //综合油耗
	private static String[] time;  //时间
	/**
	 * The order must match the Integer[] built per entry in handleMessage (drag racing, idling,
	 * speeding), since both loops pair type[i] with scores[i].
	 */
	private static String[] type = new String[]{"飙车","怠速","超速"};  //驾驶不良行为类型

	private TextView button_back;
	private Context context;

	private TextView carCount;
	private TextView carRuningCount;
	private TextView carParkingCount;
	private TextView offLineCount;

	HorizontalScrollView scrollView1;  
	HorizontalScrollView scrollView2; 
	HorizontalScrollView scrollView3; 
	LinearLayout scrollView4; 

	Information information;  
	LinearLayout chartLayout1;
	LinearLayout chartLayout2;
	LinearLayout chartLayout3;
	LinearLayout chartLayout4;

	LinearLayout statLayout1;
	LinearLayout statLayout2;
	LinearLayout statLayout3;
	LinearLayout statLayout4;

	/**
	 * Set first in drawCharts; onItemSelected calls list.clear() on it, so it must not be null
	 * when a selection arrives.
	 */
	List<Score> list;

	ActionBar.LayoutParams chartParams1;
	ActionBar.LayoutParams chartParams2;
	ActionBar.LayoutParams chartParams3;
	ActionBar.LayoutParams chartParams4;

	ActionBar.LayoutParams statParams1;
	ActionBar.LayoutParams statParams2;
	ActionBar.LayoutParams statParams3;
	ActionBar.LayoutParams statParams4;

	Spinner spinner;     //驾驶不良行为spinner
	HomeColumnar columnar;

	ArrayAdapter<String> timeAdapter ;

	private final String TAG = "ViewMenuActivity";

	private List<Information> Informations = new ArrayList<Information>();

	List<String> times = new ArrayList<String>();

	/**
	 * One Integer[3] per JSON element, in the same order as times, so a spinner position indexes
	 * both. Each code-2 message appends to it rather than replacing it.
	 */
	List<Integer[]> scoreSets = new ArrayList<Integer[]>();

	/**
	 * Counts header re-requests after parse failures. It lives as long as the activity and is
	 * never reset, so at most three re-requests happen in total.
	 */
	private int headRetries = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = ViewMenuActivity.this;
		init();
	}

	public void init() {
		setContentView(R.layout.activity_viewmenu);

		ViewUtils.inject(this);

		button_back = (TextView)findViewById(R.id.viewmenu_back);

		carCount = (TextView)findViewById(R.id.viewmenu_headview_carCount);
		carRuningCount = (TextView)findViewById(R.id.viewmenu_headview_runingCount);
		carParkingCount = (TextView)findViewById(R.id.viewmenu_headview_parkingCount);
		offLineCount = (TextView)findViewById(R.id.viewmenu_headview_offLineCount);

		button_back.setOnClickListener(onClickListener);

		spinner = (Spinner)findViewById(R.id.spinner);

		//1
		scrollView1 = (HorizontalScrollView)findViewById(R.id.scrollview1);
		chartLayout1 = (LinearLayout)findViewById(R.id.lay1);
		statLayout1 = (LinearLayout)findViewById(R.id.lays1);

		//2
		scrollView2 = (HorizontalScrollView)findViewById(R.id.scrollview2);
		chartLayout2 = (LinearLayout)findViewById(R.id.lay2);
		statLayout2 = (LinearLayout)findViewById(R.id.lays2);
		//3
		scrollView3 = (HorizontalScrollView)findViewById(R.id.scrollview3);
		chartLayout3 = (LinearLayout)findViewById(R.id.lay3);
		statLayout3 = (LinearLayout)findViewById(R.id.lays3);

		//4
		scrollView4 = (LinearLayout)findViewById(R.id.scrollview4);
		chartLayout4 = (LinearLayout)findViewById(R.id.lay4);
		statLayout4 = (LinearLayout)findViewById(R.id.lays4);
		// Runs last so that every view field the handler writes to is already bound when a
		// response can arrive.
		getCarData();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.viewmenu_back) {
				ViewMenuActivity.this.finish();
			}
		}
	};

	//获取车辆统计数据
	private void getCarData() {
		// Both threads start at once, so replies 1 and 2 may arrive in either order; each case of
		// handleMessage touches only its own views.
		String url = Configs.URL_HOME;
		NetThread.carDataThread carDataThread = new NetThread.carDataThread(mHandler, url, 1);
		carDataThread.start();

		String url2 = Configs.URL_SYSTEM_PRESENTATION;
		NetThread.carDataThread carDataThread2 = new NetThread.carDataThread(mHandler, url2, 2);
		carDataThread2.start();
	}


	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, here the main
	 * thread, so handleMessage can update views directly.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					// A null or empty reply is ignored without retrying; only an exception in the
					// block below triggers a re-request.
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject jsonObject = new JSONObject(result);
						// getInt throws if a key is missing or not numeric. The exception skips
						// the remaining setText calls and goes to the retry in the catch.
						int Count = jsonObject.getInt("Count");
						int OnLineCount = jsonObject.getInt("OnLineCount");
						int StopCount = jsonObject.getInt("StopCount");
						int OffLineCount = jsonObject.getInt("OffLineCount");
						carCount.setText("车辆：" + String.valueOf(Count));
						carRuningCount.setText("运行：" + String.valueOf(OnLineCount));
						carParkingCount.setText("停止：" + String.valueOf(StopCount));
						offLineCount.setText("离线：" + String.valueOf(OffLineCount));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure asks for the counts again, at most 3 times.
					if (headRetries++ < 3) {
						new NetThread.carDataThread(mHandler, Configs.URL_HOME, 1).start();
					}
				}
				break;
			case 2:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						// An empty array leaves scoreSets empty, so scoreSets.get(0) in
						// drawCharts throws; the catch below swallows it and no charts are
						// drawn.
						JSONArray jsonArray = new JSONArray(result);
						// All four arrays are sized up front, so a zero-length array gives empty
						// arrays and the loop body never runs.
						TOTALMILEAGE = new int[jsonArray.length()];
						VEHCTRACKCOUNT = new int[jsonArray.length()];
						CUMULATIVEOIL = new int[jsonArray.length()];
						time = new String[jsonArray.length()];

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							information = new Information();
							information.setVT_ENDTIME(jsonObject.getString("VT_ENDTIME"));   //时间
							// Mileage and oil fall back to 0 when absent, but the getString and
							// getInt calls throw on a missing key. That ends parsing before the
							// spinner and charts are set up, though entries already appended stay
							// in times and scoreSets.
							information.setVT_TOTALMILEAGE(jsonObject.optInt("VT_TOTALMILEAGE", 0));   //总里程
							information.setVT_CUMULATIVEOIL(jsonObject.optInt("VT_CUMULATIVEOIL", 0));  //综合油耗
							information.setVT_IDLEFUEL(jsonObject.getString("VT_IDLEFUEL"));   //怠速油耗
							information.setVT_IDLINGCOUNT(jsonObject.getString("VT_IDLINGCOUNT"));  //怠速
							information.setVT_SPEEDINGCOUNT(jsonObject.getString("VT_SPEEDINGCOUNT"));  //超速
							information.setVEHCTRACKCOUNT(jsonObject.getInt("VEHCTRACKCOUNT"));  //疲劳驾驶

							TOTALMILEAGE[i] = information.getVT_TOTALMILEAGE();
							VEHCTRACKCOUNT[i] = information.getVEHCTRACKCOUNT();
							CUMULATIVEOIL[i] = information.getVT_CUMULATIVEOIL();
							time[i] = information.getVT_ENDTIME();

							times.add(information.getVT_ENDTIME());  //日期
							// Integer division truncates each count, e.g. a VT_IDLINGCOUNT of 27
							// becomes 2 and 9 becomes 0. getInt also accepts these fields when
							// they arrive as numeric strings.
							Integer[] scores = new Integer[]{jsonObject.getInt("VT_DRAGRACINGCOUNT")/10, jsonObject.getInt("VT_IDLINGCOUNT")/10, jsonObject.getInt("VT_SPEEDINGCOUNT")/10};  //飚车，怠速，超速

							scoreSets.add(scores);
						}
						// The listener is attached before drawCharts runs, but selection
						// callbacks arrive later through the message queue, so list is already set
						// by the time onItemSelected uses it.
						timeAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.myspinner, times);
						//设置样式
						timeAdapter.setDropDownViewResource(R.layout.myspinner);
						//加载适配器
						spinner.setAdapter(timeAdapter);
						//设置监听器
						spinner.setOnItemSelectedListener(onItemSelectedListenerMap);
						drawCharts();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	//日期spinner选项监听事件
	AdapterView.OnItemSelectedListener onItemSelectedListenerMap = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The old list is emptied and then replaced by a new one, so the previous HomeColumnar
			// is no longer handed fresh entries through it.
			list.clear();
			//切换时，将先前绘制的视图移除
			chartLayout4.removeAllViews();

			list = new ArrayList<Score>();
			Score score;
			for (int i = 0; i < 3; i++) {
				score = new Score();
				score.date = type[i];
				// position is the spinner index into times, which lines up with scoreSets because
				// both were appended in the same loop iteration.
				score.score = scoreSets.get(position)[i];
				list.add(score);
			}

			columnar = new HomeColumnar(ViewMenuActivity.this.getApplicationContext(), list);
			// Reselected charts are 500 px high, as the initial chart in drawCharts.
			chartParams4 = new ActionBar.LayoutParams(1500, 500);

			columnar.setLayoutParams(chartParams4);
			chartLayout4.addView(columnar);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	//绘制统计图表
	private void drawCharts() {

		// Each row gets a LineChartView of one metric against the time labels and a ChartGridView
		// below it, all 1500 wide and 500 high. Integer arguments (top values 55, 5 and 50, grid
		// codes 0, 1, 2 and 1) are passed through unchanged.
		LineChartView lineChart1 = new LineChartView(context, TOTALMILEAGE, time);
		chartParams1 = new ActionBar.LayoutParams(1500, 500);

		lineChart1.setLayoutParams(chartParams1);
		lineChart1.setTopValue(55);

		chartLayout1.addView(lineChart1);

		ChartGridView myView1 = new ChartGridView(context, 0);
		statParams1 = new ActionBar.LayoutParams(1500, 500);
		myView1.setLayoutParams(statParams1);

		statLayout1.addView(myView1);

		LineChartView lineChart2 = new LineChartView(context, VEHCTRACKCOUNT, time);
		chartParams2 = new ActionBar.LayoutParams(1500, 500);
		lineChart2.setLayoutParams(chartParams2);

		lineChart2.setTopValue(5);
		chartLayout2.addView(lineChart2);

		ChartGridView myView2 = new ChartGridView(context, 1);
		statParams2 = new ActionBar.LayoutParams(1500, 500);
		myView2.setLayoutParams(statParams2);
		statLayout2.addView(myView2);

		LineChartView lineChart3 = new LineChartView(context, CUMULATIVEOIL, time);
		chartParams3 = new ActionBar.LayoutParams(1500, 500);

		lineChart3.setLayoutParams(chartParams3);
		lineChart3.setTopValue(50);

		chartLayout3.addView(lineChart3);

		ChartGridView myView3 = new ChartGridView(context, 2);
		statParams3 = new ActionBar.LayoutParams(1500, 500);
		myView3.setLayoutParams(statParams3);
		statLayout3.addView(myView3);

		// The column chart starts from scoreSets.get(0), the first JSON element, which matches the
		// spinner's initial position of 0.
		list = new ArrayList<Score>();
		Score score;
		for (int i = 0; i < 3; i++) {
			score = new Score();
			score.date = type[i];
			score.score = scoreSets.get(0)[i];
			list.add(score);
		}

		columnar = new HomeColumnar(getApplicationContext(), list);
		chartParams4 = new ActionBar.LayoutParams(1500, 500);

		columnar.setLayoutParams(chartParams4);

		chartLayout4.addView(columnar);

		// Uses code 1, the same value as myView2, not 3.
		ChartGridView myView4 = new ChartGridView(context, 1);
		statParams4 = new ActionBar.LayoutParams(1500, 500);
		myView4.setLayoutParams(statParams4);
		statLayout4.addView(myView4);
	}
}
