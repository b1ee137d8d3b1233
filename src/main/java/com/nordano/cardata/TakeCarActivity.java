/*
 * Shows a pageable list of car-schedule confirmation records from
 * Configs.URL_CAR_SCHEDUL_GET_CAR_CONFIRM_LIST, with a filter panel of three spinners and a
 * department picker. Each request is built from the current filter fields plus an offset and a
 * length. It runs on a NetThread.carDataThread, and its answer is handled in mHandler, whose
 * switch uses the same codes passed in: 1 and 10 replace the list and choose between the list and
 * no-data views, 2 replaces it on pull-to-refresh, 3 appends on load-more, and 999 only stops the
 * pull indicators. The type field decides whether refresh and load-more repeat the default request
 * or the search request, each with its own offset counters. Tapping a row opens
 * TakeCarDetailActivity, and coming back from it with result 40 reloads the first page.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.NetThread;
import com.nordano.utils.CalendarUtil;
import com.nordano.utils.CommonUtil;
import com.nordano.widget.ToastUtil;
import com.nordano.widget.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 待确认
 *
 */
public class TakeCarActivity extends CarScheduleBaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private final String TAG = TakeCarActivity.class.getSimpleName();
	private Context context;
	private LinearLayout button_back,button_select;//返回,下拉菜单
	private XListView mListView;//自定义下拉列表
	private TextView button_search,button_cancel;//搜索按钮、取消按钮
	private Spinner carModerSpinner,carStatueSpinner,reasonSpinner;
	private RelativeLayout loadingLayout,noDataLayout,selectLayout;
	private TextView departmentTextView;
	
	/**
	 * Offsets for the default list. getDataAction stores the length it sends in hasLoadingLength,
	 * and onLoadMore sends that as the next start while growing iDisplayLength by 9. The first
	 * page asks for start 0, length 9; the first load-more asks for start 9, length 18; the next
	 * asks for start 18, length 27.
	 */
	private int iDisplayStart = 0;
	private int iDisplayLength = 9;
	private int hasLoadingLength = 0;//已加载的数量
	/**
	 * The same counters for the search list, kept apart so that switching type leaves the default
	 * paging where it stood; they follow the same steps as the default counters above.
	 */
	private int searchIDisplayStart = 0;
	private int searchIDisplayLength = 9;
	private int searchHasLoadingLength = 0;//已加载的数量
	/**
	 * Chooses which request onRefresh and onLoadMore repeat. It is set to 3 only after a search is
	 * started, and back to 1 by cancel, by tapping the no-data view or by the reload after the
	 * detail screen.
	 */
	private int type = 1;//1：默认,3：搜索
	
	/**
	 * Rows behind the current MyAdapter. Codes 1, 2 and 10 replace this reference with the parsed
	 * list, while code 3 appends to it, so load-more always adds to whatever the last replacing
	 * response held.
	 */
	private List<SendCarEntity> datasList = new ArrayList<SendCarEntity>();
	private MyAdapter adapter;//列表适配器
	/**
	 * Spinner entries are maps whose "key" is the text SpinnerAdapter2 shows and whose "value" the
	 * spinner listeners copy into the filter fields; the menu cases of mHandler fill them through
	 * fillCarMenuDataList.
	 */
	private List<Map<String, String>> carModeList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String, String>>();
	/**
	 * Filter values sent as model, processStatus and vaReason with every list request. They start
	 * as -1, 3 and -1, and tapping the no-data view puts them back to these.
	 */
	private String carModerValue = "-1";
	private String carStatueValue = "3";
	private String reasonValue = "-1";
	/**
	 * Set from the department picker's result in onActivityResult, where an empty company falls
	 * back to -1 and an empty department to an empty string; both are sent with every list
	 * request.
	 */
	private String companyId = "-1";//公司ID
	private String departmentID = "";//部门ID
	
	/**
	 * The layout must be set before initView looks up the views, and the views must exist before
	 * the first request so that mHandler finds them when answers arrive. getMenuAction receives
	 * the same handler, whose MSG_GET_DICT_* cases fill the spinners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takecar);
		context = this;
		initView();
		getMenuAction(mHandler);
		
		//加载数据
		loadingLayout.setVisibility(View.VISIBLE);
		// Only the loading view shows until code 1 answers; that branch then shows either the list
		// or the no-data view.
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		
		getDataAction(iDisplayStart, iDisplayLength, 1);//默认是进入页面后加载
	}
	
	//初始化页面
	private void initView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.takecar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.takecar_noDataRelativeLayout);
		
		button_back = (LinearLayout) findViewById(R.id.takecar_leftLayout);
		mListView = (XListView) findViewById(R.id.takecar_xListView1);
		// Load-more starts enabled before any data arrives; codes 1 and 10 turn it off when the
		// first page has fewer than 9 rows.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		button_select = (LinearLayout) findViewById(R.id.takecar_btnselect);
		selectLayout = (RelativeLayout) findViewById(R.id.takecar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.takecar_carModel);
		carStatueSpinner = (Spinner) findViewById(R.id.takecar_carStatue);
		reasonSpinner = (Spinner) findViewById(R.id.takecar_reason);
		departmentTextView = (TextView) findViewById(R.id.takecar_departmentTextView);
		button_search = (TextView) findViewById(R.id.takecar_btnSearch);
		button_cancel = (TextView) findViewById(R.id.takecar_btnCancel);
        
        //车型菜单监听事件
        carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 sets -1 instead of reading carModeList, so the first entry never
				// becomes a filter value; any other position copies that entry's "value".
				if (position != 0) {
					String key = carModeList.get(position).get("key");
					carModerValue = carModeList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carModerValue="+carModerValue);
				}else{
					carModerValue = "-1";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        //车辆状态菜单监听事件
        carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 gives -1 here, although the field starts as 3; once the list arrives
				// the menu handler selects index 3, and that selection makes this listener copy
				// entry 3's value.
				if (position != 0) {
					String key = carStatueList.get(position).get("key");
					carStatueValue = carStatueList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carStatueValue="+carStatueValue);
				}else{
					carStatueValue = "-1";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        //用车事由菜单监听事件
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Same rule as the other spinners: position 0 sends -1, any other position sends
				// the entry's "value".
				if (position != 0) {
					String key = carReasonList.get(position).get("key");
					reasonValue = carReasonList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"reasonValue="+reasonValue);
				}else{
					reasonValue = "-1";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        
        // Every click goes through onClick, which tells the views apart by id.
        button_back.setOnClickListener(this);
        noDataLayout.setOnClickListener(this);
        button_select.setOnClickListener(this);
        button_search.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        departmentTextView.setOnClickListener(this);
	}

	/**
	 * 先列表加载数据
	 * @param start 已加载的数量iDisplayStart
	 * @param end 需加载的数量iDisplayLength
	 * @param requestCode 网络请求标识
	 */
	private void getDataAction(int start,int end,int requestCode){
		//先列表加载数据
		HashMap<String, String> params = new HashMap<String, String>();
		// Builds a GET URL from the five filter fields plus start and length and starts the
		// request thread; the answer comes back to mHandler under requestCode.
		CommonUtil.addToParams(params, "department", departmentID);
		CommonUtil.addToParams(params, "companyId", companyId);
		CommonUtil.addToParams(params, "processStatus",carStatueValue);
		CommonUtil.addToParams(params, "model", carModerValue);
		CommonUtil.addToParams(params, "vaReason", reasonValue);
		CommonUtil.addToParams(params, "iDisplayStart",start);
		CommonUtil.addToParams(params, "iDisplayLength", end);
		String URL = CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_CAR_CONFIRM_LIST, params);
		new NetThread.carDataThread(mHandler, URL,requestCode).start();
		
		// Recorded when the request starts, not when it answers, so the next load-more starts from
		// the requested length even if fewer rows came back.
		hasLoadingLength = end;//已加载的数量
	}
	/**
	 * Same parameters and endpoint as getDataAction. It tracks searchHasLoadingLength
	 * instead, so the default list's offsets are left untouched.
	 */
	private void getSearchAction(int start,int end,int requestCode){
		//再从列表获取查询后的数据
		HashMap<String, String> params = new HashMap<String, String>();
		// The answer's code decides how the rows are used: 10 for a new search, 2 for refresh and
		// 3 for load-more.
		CommonUtil.addToParams(params, "department", departmentID);
		CommonUtil.addToParams(params, "companyId", companyId);
		CommonUtil.addToParams(params, "processStatus",carStatueValue);
		CommonUtil.addToParams(params, "model", carModerValue);
		CommonUtil.addToParams(params, "vaReason", reasonValue);
		CommonUtil.addToParams(params, "iDisplayStart",start);
		CommonUtil.addToParams(params, "iDisplayLength", end);
		String URL2 = CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_CAR_CONFIRM_LIST, params);
		new NetThread.carDataThread(mHandler, URL2,requestCode).start();
		
		searchHasLoadingLength = end;//已加载的数量
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takecar_leftLayout:
			finish();
			break;
		case R.id.takecar_btnselect:
			// Only opens the panel, hiding all three list-state views so the panel stands alone;
			// it is closed again by search or cancel.
			if (selectLayout.getVisibility() == View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.takecar_btnCancel:
			// Returns to default mode and loads its first page again, so that pull gestures page
			// the rows shown.
			type = 1;
			onRefresh();
			// onRefresh answers with code 2, which replaces rows without touching visibility, so
			// the list is made visible here.
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case R.id.takecar_btnSearch:
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			
			// A new search always starts at offset 0 with 9 rows, whatever page the previous
			// search had reached.
			searchIDisplayStart = 0;
			searchIDisplayLength = 9;
			searchHasLoadingLength = 0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 10);
			
			// From here on, refresh and load-more repeat the search request with the search
			// counters.
			type = 3;
			break;
		case R.id.takecar_noDataRelativeLayout:
			//数据变量重置
			carModerValue = "-1";//车型重置
			// Clears every filter back to its starting value, including the picker ids and the
			// department name shown, then reloads the default list from offset 0.
			carStatueValue = "3";//车辆状态重置
			reasonValue = "-1";//用车事由重置
			companyId = "-1";//公司ID
			departmentID = "";//部门ID
			departmentTextView.setText("");
			
			// Setting the selections fires the spinner listeners as well: index 0 gives -1 again,
			// and index 3 copies entry 3's value into carStatueValue, as happens when the menu
			// first loads.
			carModerSpinner.setSelection(0);//车型
			carStatueSpinner.setSelection(3);//车辆状态
			reasonSpinner.setSelection(0);//用车事由

			//加载数据
			type = 1;
			iDisplayStart = 0;
			iDisplayLength = 9;
			hasLoadingLength = 0;
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
			getDataAction(iDisplayStart, iDisplayLength, 1);//默认是进入页面后加载
			
			break;
		case R.id.takecar_departmentTextView:
			// Request code 1 is answered in onActivityResult with the chosen company and
			// department.
			Intent intent = new Intent();
			intent.setClass(TakeCarActivity.this, DepartmentchoiceActivity.class);
			TakeCarActivity.this.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created with no looper argument during activity construction, so it is bound to the main
	 * thread and handleMessage may touch views. Answers from the request threads and from myThread
	 * all arrive here, with msg.obj read as the response text.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) { 
			// Code 1 is the first page of the default list, requested at start, after a no-data
			// tap and after returning from the detail screen. Empty text, a missing aaData array
			// or any parse error all end in the no-data view.
			case 1:
				//先列表加载数据
				try {
					String result = (String) msg.obj;
					
					if (result != null && !result.equals("")){
						JSONObject result1 = new JSONObject(result);
						JSONArray data = result1.getJSONArray("aaData");
						
						Gson gson = new Gson();
						// Clearing empties the old list, which the previous adapter still holds,
						// before the reference is replaced by Gson's new list.
						datasList.clear();//先清空
						datasList = gson.fromJson(data.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());

						if (datasList.size() > 0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							// A first page of 9 or more rows allows load-more; fewer means nothing
							// follows, so the footer is turned off.
							if (datasList.size() >= 9) {
								mListView.setPullLoadEnable(true);
							}else{
								mListView.setPullLoadEnable(false);
							}
						}else{
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}else{
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Code 2 comes from pull-to-refresh in either mode. A non-empty answer replaces the
			// rows; an empty one keeps the rows shown and toasts a failure. Every path calls
			// onLoad to stop the indicator, and visibility is never changed here.
			case 2:
				//刷新数据
				try {
					String result = (String) msg.obj;
					
					if (result != null && !result.equals("")){
						JSONObject result1 = new JSONObject(result);
						JSONArray data = result1.getJSONArray("aaData");
						
						Gson gson = new Gson();
						List<SendCarEntity> datasList2 = gson.fromJson(data.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());

						if (datasList2.size() > 0) {
							datasList.clear();//先清空
							datasList = datasList2;
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							onLoad();
						}else{
							onLoad();
							ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						}
					}else{
						onLoad();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					onLoad();
					ToastUtil.showL(context, "数据刷新失败，请重试！", true);
				}
				break;
			// Code 3 appends a load-more page to datasList and rebuilds the adapter over the whole
			// list; an empty page keeps the rows and toasts that everything is loaded.
			case 3:
				//加载数据
				
				try {
					String result = (String) msg.obj;
					
					if (result != null && !result.equals("")){
						JSONObject result1 = new JSONObject(result);
						JSONArray data = result1.getJSONArray("aaData");
						
						Gson gson = new Gson();
						List<SendCarEntity> datasList2 = new ArrayList<SendCarEntity>();
						datasList2.clear();//先清空
						datasList2 = gson.fromJson(data.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());

						if (datasList2.size() > 0) {
							datasList.addAll(datasList2);
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							//从加载前的长度处开始
							int position = datasList.size() - datasList2.size();
							// Setting a new adapter goes back to the top, so the list scrolls to
							// the first new row: with 9 rows and 9 appended, the position is 18 −
							// 9 = 9.
							mListView.setSelection(position);
							onLoad();
						}else{
							onLoad();
							ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
						}
					}else{
						onLoad();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					onLoad();
					ToastUtil.showL(context, "数据加载失败！", true);
				}
				break;
			//以下是菜单加载结果的处理方法
			case MSG_GET_DICT_RECORD_CAR_TYPE:
				//车型
				try {
					// Each of the three menu cases turns the response into key/value entries with
					// a prompt text and gives its spinner a new SpinnerAdapter2; an empty response
					// leaves the spinner as it was, and errors are only logged.
					String result = (String) msg.obj;
					
					if (result != null && !result.equals("")){
						fillCarMenuDataList(result,"选择车型", carModeList);
						SpinnerAdapter2 carModerAdapter = new SpinnerAdapter2(context,carModeList);
						carModerSpinner.setAdapter(carModerAdapter);
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_SCHEDULE_PROGRESS:
				//车辆状态
				try {
					String result = (String) msg.obj;
					
					if (result != null && !result.equals("")){
						fillCarMenuDataList(result,"选择状态", carStatueList);
						SpinnerAdapter2 carStatueAdapter = new SpinnerAdapter2(context,carStatueList);
						carStatueSpinner.setAdapter(carStatueAdapter);
						// Selecting index 3 fires carStatueSpinner's listener, which copies that
						// entry's value into carStatueValue.
						carStatueSpinner.setSelection(3);//默认选中第4项
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_USE_REASON:
				//用车事由
				try {
					String result = (String) msg.obj;
					
					if (result != null && !result.equals("")){
						fillCarMenuDataList(result,"选择用车事由", carReasonList);
						SpinnerAdapter2 carReasonAdapter = new SpinnerAdapter2(context,carReasonList);
						reasonSpinner.setAdapter(carReasonAdapter);
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Code 10 is the first page of a search and is handled exactly like code 1, including
			// the 9-row rule for load-more.
			case 10:
				//搜索
				try {
					String result = (String) msg.obj;
					
					if (result != null && !result.equals("")){
						JSONObject result1 = new JSONObject(result);
						JSONArray data = result1.getJSONArray("aaData");
						
						Gson gson = new Gson();
						datasList.clear();//先清空
						datasList = gson.fromJson(data.toString(), new TypeToken<List<SendCarEntity>>(){}.getType());

						if (datasList.size() > 0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							if (datasList.size() >= 9) {
								mListView.setPullLoadEnable(true);
							}else{
								mListView.setPullLoadEnable(false);
							}
						}else{
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}else{
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			
			case 999:
				//停止刷新
				onLoad();
				// 999 is sent only by myThread, one second after a refresh or load-more call
				// threw.
				break;
			}
		};
	};
	
	//停止刷新,停止加载,刷新时间
	private void onLoad() {
		// Stops both pull indicators, whichever one started, and stamps the refresh time from
		// GetSystem.GetNowTime.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}
	@Override
	public void onRefresh() {
		// Resets the current mode's counters to start 0 and length 9 and requests code 2; any
		// other type value does nothing, leaving the indicator running. If starting the request
		// throws, myThread stops the indicator after a delay instead.
		try {
			switch (type) {
			case 1:
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;//已加载的数量
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;
			case 3:
				searchIDisplayStart = 0;
				searchIDisplayLength = 9;
				searchHasLoadingLength = 0;// 已加载的数量
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			//如果获取数据失败，那么须要将刷新列表停止
			new Thread(new myThread()).start();
		}
	}

	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:
				// Grows the requested length by 9 and starts from the length last recorded, with
				// the answer coming back as code 3.
				iDisplayLength = iDisplayLength + 9;//每次加载9条
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;
			case 3:
				searchIDisplayLength = searchIDisplayLength + 9;//每次加载9条
				getSearchAction(searchHasLoadingLength, searchIDisplayLength, 3);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			//如果获取数据失败，那么须要将刷新列表停止
			new Thread(new myThread()).start();
		}
	}
	/**
	 * 刷新或加载更多失败时，延时1秒后通知停止刷新
	 */
	private class myThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				// Sleeps off the main thread, then sends 999 so that onLoad runs on the main
				// thread through mHandler.
				Thread.sleep(1000);
				Message msgMessage = new Message();
				msgMessage.what = 999;
				mHandler.sendMessage(msgMessage);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	//列表适配器
	private class MyAdapter extends BaseAdapter{
		/**
		 * Keeps the list reference it is given, which is why the handler builds a new MyAdapter
		 * each time datasList is replaced or extended.
		 */
		private Context context;
		private LayoutInflater inflater;
		private List<SendCarEntity> lists;

		public MyAdapter(Context context,List<SendCarEntity> lists){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.lists = lists;
		}
		@Override
		public int getCount() {
			return lists.size() == 0 ? 0 : lists.size();
		}
		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row view and its holder when one is passed in, but finds the holder's
			// views again on every call.
			ViewHolder holder;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView = inflater.inflate(R.layout.applyofcar_listview_item, null);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.dateAndTime = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_dateAndTime);
			holder.applicant = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_applicant);
			holder.company = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_company);
			holder.statue = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_statue);
			holder.startTime = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_startTime);
			holder.endTime = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_endTime);
			holder.carType = (TextView) convertView.findViewById(R.id.applyOfCar_listview_item_carType);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.applyOfCar_listview_item_contentLayout);
			holder.aboveLayout = (RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_aboveLayout);
			holder.belowLayout = (RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_belowLayout);
			
			final SendCarEntity entity = lists.get(position);

			//SCHEDULE_TIME: 申请日期
			String SCHEDULE_TIME = entity.getSCHEDULE_TIME();
			// SCHEDULE_TIME must be a date and a time separated by a space, with the date given as
			// year, month and day numbers joined by hyphens; otherwise the split or parseInt
			// throws.
			String[] SCHEDULE_TIME2 = SCHEDULE_TIME.split(" ");
			//-----根据申请时间与本地当前时间比较---
			String[] SCHEDULE_TIME_1 = SCHEDULE_TIME2[0].split("-");
			int dYear = Integer.parseInt(SCHEDULE_TIME_1[0]);
			int dMonth = Integer.parseInt(SCHEDULE_TIME_1[1]);
			int dDay = Integer.parseInt(SCHEDULE_TIME_1[2]);
			//-----本地当前时间---
			int nowYear,nowMonth,nowDay;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			nowYear = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added to compare it with the record's month.
			nowMonth = calendar.get(Calendar.MONTH) + 1;
			nowDay = calendar.get(Calendar.DAY_OF_MONTH);
			// The yesterday check needs the year and month to match, so a record from the last day
			// of the previous month shows its plain date instead.
			if (dYear == nowYear) {
				if (dMonth == nowMonth) {
					if (dDay == nowDay) {
						holder.dateAndTime.setText("今天\t"+SCHEDULE_TIME2[1]);
					}else if ((nowDay - dDay) == 1) {
						holder.dateAndTime.setText("昨天\t"+SCHEDULE_TIME2[1]);
					}else{
						holder.dateAndTime.setText(SCHEDULE_TIME2[0]);
					}
				}else{
					holder.dateAndTime.setText(SCHEDULE_TIME2[0]);
				}
			}else{
				holder.dateAndTime.setText(SCHEDULE_TIME2[0]);
			}
			holder.applicant.setText("申请人\t\t"+entity.getVA_CREATER());
			holder.company.setText(entity.getCD_ID());
			String statueString = entity.getSCHEDULE_NAME();
			holder.statue.setText(statueString);
			if (statueString != null && !statueString.equals("")) {
				// Rows whose status contains "已派车" get the normal backgrounds and the darker blue
				// (63, 94, 181) for their times; other non-empty statuses get the default
				// backgrounds and (63, 130, 181). A null or empty status leaves the styling
				// untouched.
				if (statueString.contains("已派车")) {
					holder.aboveLayout.setBackgroundResource(R.drawable.bg_above_normal);
					holder.belowLayout.setBackgroundResource(R.drawable.bg_below_normal);
					holder.startTime.setTextColor(Color.rgb(63, 94, 181));
					holder.endTime.setTextColor(Color.rgb(63, 94, 181));
				}else{
					holder.aboveLayout.setBackgroundResource(R.drawable.bg_above_def);
					holder.belowLayout.setBackgroundResource(R.drawable.bg_below_def);
					holder.startTime.setTextColor(Color.rgb(63, 130, 181));
					holder.endTime.setTextColor(Color.rgb(63, 130, 181));
				}
			}
			//开始用车时间  VA_USETIMEBEGIN，格式：yyyy-MM-dd HH:mm:ss
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// sdf reads the server's time and sdf2 renders it with Chinese units; substring(5, 11)
			// drops the 5-character "yyyy年" and keeps the 6 characters "MM月dd日". The time after
			// the weekday is substring(11, 16) of the raw text, "HH:mm" out of "yyyy-MM-dd
			// HH:mm:ss".
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			Date date;
			String VA_USETIMEBEGIN = entity.getVA_USETIMEBEGIN();
			String VA_USETIMEEND = entity.getVA_USETIMEEND();
			try {
				if (VA_USETIMEBEGIN != null && !VA_USETIMEBEGIN.equals("")) {
					//计算星期几
					date = sdf.parse(VA_USETIMEBEGIN);
					String strWeek = CalendarUtil.getWeekOfDate(date);
					String str = sdf2.format(date).toString();
					str = str.substring(5, 11);
					holder.startTime.setText("开始用车时间\t"+str+"\t"+strWeek+"\t"+VA_USETIMEBEGIN.substring(11, 16));
				}else{
					holder.startTime.setText("开始用车时间\t"+"");
				}
				if (VA_USETIMEEND != null && !VA_USETIMEEND.equals("")) {
					//计算星期几
					date = sdf.parse(VA_USETIMEEND);
					String strWeek = CalendarUtil.getWeekOfDate(date);
					String str = sdf2.format(date).toString();
					str = str.substring(5, 11);
					holder.endTime.setText("结束用车时间\t"+str+"\t"+strWeek+"\t"+VA_USETIMEEND.substring(11, 16));
				}else{
					holder.endTime.setText("结束用车时间\t"+"");
				}
			} catch (ParseException e) {
				// A parse failure is only logged; the car-type text and the click listener below
				// are still set.
				e.printStackTrace();
			}
			holder.carType.setText("派车:\t\t"+entity.getVV_MODEL()+"\t\t"+entity.getVA_REASON());
			lists.get(position).getV_MODEL();
			lists.get(position).getVV_MODEL();
			lists.get(position).getVA_ID();

			// Hands the whole entity to the detail screen with request code 4; a result of 40
			// makes onActivityResult reload the first page.
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, TakeCarDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivityForResult(intent, 4);
				}
			});
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		TextView dateAndTime,applicant,company,statue,startTime,endTime,carType;
		LinearLayout contentLayout;//整个内容布局
		RelativeLayout aboveLayout,belowLayout;
	}
	
	//菜单适配器
	private class SpinnerAdapter2 extends BaseAdapter{
		/**
		 * Shows each map's "key". The position of an item equals its index in the list, which is
		 * what the spinner listeners read back.
		 */
		private Context mContext;
        private LayoutInflater inflater;
        private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
 
        public SpinnerAdapter2(Context mContext,List<Map<String, String>> mData){
            this.mContext = mContext;
            this.mData = mData;
            inflater = LayoutInflater.from(mContext);
        }
        @Override
        public int getCount() {
            return mData.size() != 0 ? mData.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
     
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
            	holder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.item_spiner, null);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder2) convertView.getTag();
            }
            holder.textView = (TextView) convertView.findViewById(R.id.spinner_textView1);
            Map<String, String> map = mData.get(position);
            holder.textView.setText(map.get("key"));
            return convertView;
        }
        
	}
	private class ViewHolder2{
		TextView textView;
	}
	
	//界面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the detail screen with 40 reloads the first page with the current filters
		// and code 1. Paging starts again from it in default mode; getDataAction sets
		// hasLoadingLength to 9.
		if ((requestCode == 4) && (resultCode == 40)) {
			Log.e(TAG, "requestCode==4 && resultCode==40");
			//加载数据
			type = 1;
			iDisplayLength = 9;
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			
			getDataAction(0, 9, 1);
		}else if (requestCode == 1 && resultCode == RESULT_OK) {
			// The picker returns the company id under "tag1", the department id under "tag" and
			// the display name under "name"; data is read without a null check, so a RESULT_OK
			// answer must carry extras.
			Bundle bundle = data.getExtras();
			String company = bundle.getString("tag1");//公司ID
			String department = bundle.getString("tag");//部门ID
			
			if (!TextUtils.isEmpty(company)) {
				companyId = bundle.getString("tag1");
			}else{
				companyId = "-1";
			}
			if (!TextUtils.isEmpty(department)) {
				departmentID = bundle.getString("tag");
			}else{
				departmentID = "";
			}
			// The name is shown as given, even when the ids fell back to their defaults.
			String name = bundle.getString("name");
			departmentTextView.setText(name);
		}
	}
	
	
}
