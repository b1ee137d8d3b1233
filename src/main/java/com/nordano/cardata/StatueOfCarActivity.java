/*
 * Shows a paged list of vehicles and their usage state, which the user can narrow by typing a
 * keyword or by a filter panel of model, status, use reason and department. Each query builds a
 * GET URL and starts a NetThread.carDataThread with mHandler and a flag, and the handler has a
 * case for each flag: it either replaces the list, appends a page, or shows the empty view. The
 * field type records which query (1 plain, 2 keyword, 3 filter) the pull-to-refresh and load-more
 * gestures repeat, and each query keeps its own start, length and loaded-length counters. The
 * isRefrush flag stops the text box's clear-triggered reload when the code itself empties the box.
 * Tapping a row opens the detail screen for that CarEntity.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.CarEntity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.NetThread;
import com.nordano.utils.CommonUtil;
import com.nordano.widget.ToastUtil;
import com.nordano.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with the list through setXListViewListener(this), so the list calls onRefresh and
 * onLoadMore, and every clickable view in the layout is routed to onClick.
 */
public class StatueOfCarActivity extends CarScheduleBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private final String TAG = "StatueOfCarActivity";

	/**
	 * The activity itself, kept for the adapters, toasts and intents built inside inner and
	 * anonymous classes.
	 */
	private Context context;
	private LinearLayout button_back, button_select;
	private RelativeLayout loadingLayout, noDataLayout, selectLayout;
	private LinearLayout contentLayout;
	private XListView mListView;
	private MyAdapter adapter;
	private TextView button_search, button_cancel, departmentTextView;
	private EditText editText;
	private Spinner carModerSpinner, carStatueSpinner, reasonSpinner;

	/**
	 * Plain-list paging: each load more adds 29 to iDisplayLength, and hasLoadingLength holds the
	 * last requested length, which becomes the next start; e.g. 0/29, then start 29 length 58,
	 * then start 58 length 87.
	 */
	private int iDisplayStart = 0, iDisplayLength = 29, hasLoadingLength = 0;
	/**
	 * The same counters for keyword search, reset to 0/29 each time the typed text changes.
	 */
	private int editIDisplayStart = 0, editIDisplayLength = 29, editHasLoadingLength = 0;
	/**
	 * Last text typed in the search box, resent by keyword refresh and keyword load more.
	 */
	private String editSearch = "";

	/**
	 * The same counters for the filter panel query, reset by the search button and by a filter
	 * refresh.
	 */
	private int searchIDisplayStart = 0, searchIDisplayLength = 29, searchHasLoadingLength = 0;
	/**
	 * Selects what onRefresh and onLoadMore repeat: 1 plain list, 2 keyword search, 3 filter
	 * query; other values make both gestures do nothing.
	 */
	private int type = 1;
	// 是否允许刷新或加载更多标识
	private boolean isRefrush = true;

	/**
	 * Rows currently shown; the handler replaces this list or appends to it, and each new
	 * MyAdapter is given this same list instance.
	 */
	private List<CarEntity> datas = new ArrayList<CarEntity>();

	/**
	 * Spinner entries as maps whose "key" is the label SpinnerAdapter2 shows and whose "value" is
	 * the code sent with a filter query; the handler fills them from the menu replies.
	 */
	private List<Map<String, String>> carModeList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String, String>>();
	/**
	 * "-1" stands for no choice, and getSearchAction sends it unchanged.
	 */
	private String carModerValue = "-1";
	private String carStatueValue = "-1";
	private String reasonValue = "-1";
	

	// 公司Id flag
	private String companyId = "-1";
	// 部门id
	private String departmentID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statueofcar);
		
		context = this;
		initView();
		// 获取数据
		getDataAction(iDisplayStart, iDisplayLength, 1);
		// 获取选项菜单
		getMenuAction(mHandler);
		// The network reply reaches mHandler through the main thread's message queue, which cannot
		// run before onCreate returns, so showing the loading view after the request has started
		// still comes first.
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.statueofcar_leftLayout);
		button_select = (LinearLayout) findViewById(R.id.statueofcar_btnselect);
		loadingLayout = (RelativeLayout) findViewById(R.id.statueofcar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.statueofcar_noDataRelativeLayout);
		contentLayout = (LinearLayout) findViewById(R.id.statueofcar_contentLayout);
		mListView = (XListView) findViewById(R.id.statueofcar_xListView1);
		// Enabled at first; each reply that replaces the list turns it on only when a full page of
		// 29 rows came back.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		selectLayout = (RelativeLayout) findViewById(R.id.statueofcar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.statueofcar_carModel);
		carStatueSpinner = (Spinner) findViewById(R.id.statueofcar_carStatue);
		reasonSpinner = (Spinner) findViewById(R.id.statueofcar_reason);
		departmentTextView = (TextView) findViewById(R.id.statueofcar_departmentTextView);
		button_search = (TextView) findViewById(R.id.statueofcar_btnSearch);
		button_cancel = (TextView) findViewById(R.id.statueofcar_btnCancel);

		editText = (EditText) findViewById(R.id.statueofcar_search);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A non-empty text starts a fresh keyword search under flag 4 and switches the
				// gestures to keyword mode; an empty text returns to the plain list under flag 1,
				// but only while isRefrush is true.
				editSearch = s.toString();
				if (!TextUtils.isEmpty(editSearch)) {
					type = 2;
					editIDisplayStart = 0;
					editIDisplayLength = 29;
					editHasLoadingLength = 0;
					getEditSearchAction(editSearch, editIDisplayStart, editIDisplayLength, 4);
				} else {
					if (isRefrush) {
						type = 1;
						iDisplayStart = 0;
						iDisplayLength = 29;
						hasLoadingLength = 0;
						getDataAction(iDisplayStart, iDisplayLength, 1);
					}
				}
			}
		});
		// 车型Spinner的选择监听
		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is treated as no choice and maps to "-1"; any other position indexes
				// the same list the spinner's adapter shows, so "value" belongs to the label the
				// user picked.
				if (position != 0) {
					String key = carModeList.get(position).get("key");
					carModerValue = carModeList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "carModerValue=" + carModerValue);
				} else {
					carModerValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 车辆状态Spinner的选择监听
		carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same rule as the model spinner: position 0 clears the status filter to "-1".
				if (position != 0) {
					String key = carStatueList.get(position).get("key");
					carStatueValue = carStatueList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "carStatueValue=" + carStatueValue);
				} else {
					carStatueValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 用车事由Spinner的选择监听
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same rule again for the use reason filter.
				if (position != 0) {
					String key = carReasonList.get(position).get("key");
					reasonValue = carReasonList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "reasonValue=" + reasonValue);
				} else {
					reasonValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Back, open filter panel, search, cancel, retry on the empty view and department choice
		// are all handled in onClick.
		button_back.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		departmentTextView.setOnClickListener(this);
	}

	// 获取分页数据
	private void getDataAction(int startNum, int length, int Flag) {
		// Asks for one page of the unfiltered list; hasLoadingLength is set to the requested
		// length so the next load more starts there.
		String Url = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_VEHC_USE_STATE, "", "", "", "", "", startNum, length);
		NetThread.carDataThread dataThread = new NetThread.carDataThread(mHandler, Url, Flag);
		dataThread.start();
		hasLoadingLength = length;
	}

	// 编辑搜素
	private void getEditSearchAction(String searchText, int startNum, int length, int Flag) {
		// The keyword goes under "key" with the paging values; editHasLoadingLength is then set to
		// the requested length for the next load more.
		Map<String, String> hash = new HashMap<String, String>();
		hash.put("key", searchText);
		hash.put("iDisplayStart", String.valueOf(startNum));
		hash.put("iDisplayLength", String.valueOf(length));
		String Url = CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_VEHC_USE_STATE, hash);
		NetThread.carDataThread messageThread = new NetThread.carDataThread(mHandler, Url, Flag);
		messageThread.start();
		editHasLoadingLength = length;
	}

	// 车辆筛选
	private void getSearchAction(int startNum, int length, int Flag) {
		// Sends all five filters every time, with "-1" or "" for those not chosen, together with
		// the filter paging values.
		Map<String, String> hash = new HashMap<String, String>();
		hash.put("department", departmentID);
		hash.put("rentCompanyId", companyId);
		hash.put("status", carStatueValue);// 车辆状态
		hash.put("model", carModerValue);// 车辆型号
		hash.put("vaReason", reasonValue);// 用车事由
		hash.put("iDisplayStart", String.valueOf(startNum));
		hash.put("iDisplayLength", String.valueOf(length));
		String Url = CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_VEHC_USE_STATE, hash);
		NetThread.carDataThread messageThread = new NetThread.carDataThread(mHandler, Url, Flag);
		messageThread.start();
		searchHasLoadingLength = length;
	}

	/**
	 * Created on the thread that builds the activity, so replies posted by the network threads are
	 * handled there, where the views can be changed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 1, 2, 3, 4 and 10 are the flags passed by the query methods; 6 only logs; the
			// MSG_GET_DICT codes fill the spinners; 999 comes from myThread.
			switch (msg.what) {

			case 1: {
				try {
					String temp = (String) msg.obj;
					// A null or empty reply shows the empty view; a reply without iTotalRecords or
					// aaData throws a JSONException, which is only printed and leaves the views as
					// they were.
					if (temp != null && !temp.equals("")) {
						Log.e(TAG, temp);
						// Re-allows the clear-triggered reload that the search button and retry
						// click turned off.
						isRefrush = true;
						JSONObject object1 = new JSONObject(temp);
						int iTotalRecords = object1.getInt("iTotalRecords");
						JSONArray object2 = object1.getJSONArray("aaData");
						Gson gson = new Gson();
						// The old list is emptied before datas points to the newly parsed list.
						datas.clear();
						datas = gson.fromJson(object2.toString(), new TypeToken<List<CarEntity>>() {
						}.getType());
						Log.e(TAG, "数据长度:" + datas.size());
						if (datas.size() > 0) {
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							contentLayout.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							// A full page of 29 rows allows load more; a shorter page disables it,
							// since no further rows are expected.
							if (datas.size() >= 29) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							mListView.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 2: {
				try {
					String temp = (String) msg.obj;
					if (temp != null && !temp.equals("")) {
						// Replies under flag 2 come from onRefresh in any of the three modes.
						Log.e(TAG, "刷新" + temp);
						JSONObject object1 = new JSONObject(temp);
						int iTotalRecords = object1.getInt("iTotalRecords");
						JSONArray object2 = object1.getJSONArray("aaData");
						Gson gson = new Gson();
						// Only a reply with rows replaces the list shown; an empty one keeps it.
						List<CarEntity> list = gson.fromJson(object2.toString(), new TypeToken<List<CarEntity>>() {
						}.getType());
						if (list.size() > 0) {
							datas.clear();
							datas = list;
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							if (datas.size() >= 29) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
							// Stops the pull-to-refresh indicator on every path that does not
							// throw.
							onLoad();
						} else {
							onLoad();
							ToastUtil.showL(context, "没有数据，请重试！", true);
						}
					} else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 3: {
				try {
					String temp = (String) msg.obj;
					if (temp != null && !temp.equals("")) {
						// Replies under flag 3 come from onLoadMore in any of the three modes.
						Log.e(TAG, "加载更多" + temp);
						JSONObject object1 = new JSONObject(temp);
						int iTotalRecords = object1.getInt("iTotalRecords");
						JSONArray object2 = object1.getJSONArray("aaData");
						Gson gson = new Gson();
						List<CarEntity> datalist = new ArrayList<CarEntity>();
						datalist.clear();
						datalist = gson.fromJson(object2.toString(), new TypeToken<List<CarEntity>>() {
						}.getType());
						if (datalist.size() > 0) {
							// New rows are appended, and a new adapter is built over the longer
							// list.
							datas.addAll(datalist);
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							// Index of the first new row: with 29 rows shown and 29 more appended
							// it is 58 - 29 = 29, so the list scrolls to where the new page begins
							// instead of jumping to the top.
							int selectPosition = datas.size() - datalist.size();
							mListView.setSelection(selectPosition);
							onLoad();
						} else {
							onLoad();
							// An empty page keeps the current rows and only tells the user that
							// everything is loaded.
							ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
						}
					} else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 4: {
				try {
					String temp = (String) msg.obj;
					// Keyword replies under flag 4 come from typing, not from a gesture, so onLoad
					// is not called here, and a null or empty reply does nothing.
					if (temp != null && !temp.equals("")) {
						Log.e("车辆搜索结果", "result=" + temp);
						JSONObject object1 = new JSONObject(temp);
						int iTotalRecords = object1.getInt("iTotalRecords");
						JSONArray object2 = object1.getJSONArray("aaData");
						Gson gson = new Gson();
						List<CarEntity> list = gson.fromJson(object2.toString(), new TypeToken<List<CarEntity>>() {
						}.getType());
						Log.e(TAG, "数据长度:" + list.size());
						if (list.size() > 0) {
							datas.clear();
							datas = list;
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							if (datas.size() >= 29) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							// Unlike cases 1 and 10, a keyword search result leaves the visible
							// layouts and rows as they are.
							ToastUtil.showL(context, "没有数据，请重试！", true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 6: // 部门查询
			{
				try {
					String temp = (String) msg.obj;
					// The department reply is only logged; no view or field changes.
					if (temp != null && !temp.equals("")) {
						Log.e("部门查询结果", "result=" + temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Filter query reply; unlike case 1, it switches contentLayout, not mListView, between
			// shown and hidden.
			case 10: {
				try {
					String temp = (String) msg.obj;
					if (temp != null && !temp.equals("")) {
						// A non-empty reply re-enables the clear-triggered reload turned off by
						// the search button.
						isRefrush = true;
						Log.e("车辆筛选结果", "result=" + temp);
						JSONObject object1 = new JSONObject(temp);
						int iTotalRecords = object1.getInt("iTotalRecords");
						JSONArray object2 = object1.getJSONArray("aaData");
						Gson gson = new Gson();
						datas.clear();
						datas = gson.fromJson(object2.toString(), new TypeToken<List<CarEntity>>() {
						}.getType());
						Log.e(TAG, "数据长度:" + datas.size());
						if (datas.size() > 0) {
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							contentLayout.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							if (datas.size() >= 29) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							contentLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
						}
					} else {
						contentLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Each menu reply is parsed into its list, and a new SpinnerAdapter2 is set over it;
			// spinner positions then index that list.
			case MSG_GET_DICT_SCHEDULE_PROGRESS: // 车辆状态下拉框
			{
				try {
					String temp = (String) msg.obj;
					if (temp != null && !temp.equals("")) {
						fillCarMenuDataList(temp, "选择状态", carStatueList);
						SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(context, carStatueList);
						carStatueSpinner.setAdapter(spinnerAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case MSG_GET_DICT_RECORD_CAR_TYPE: // 车型下拉列表
			{
				try {
					String temp = (String) msg.obj;
					if (temp != null && !temp.equals("")) {
						fillCarMenuDataList(temp, "选择车型", carModeList);
						SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(context, carModeList);
						carModerSpinner.setAdapter(spinnerAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case MSG_GET_DICT_USE_REASON: // 用车事由
			{
				try {
					String temp = (String) msg.obj;
					if (temp != null && !temp.equals("")) {
						fillCarMenuDataList(temp, "选择用车事由", carReasonList);
						SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(context, carReasonList);
						reasonSpinner.setAdapter(spinnerAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Sent by myThread one second after onRefresh or onLoadMore threw, so the indicators
			// still stop.
			case 999: {
				onLoad();
				break;
			}
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回点击事件
		case R.id.statueofcar_leftLayout: {
			finish();
			break;
		}
		// 选择点击事件
		case R.id.statueofcar_btnselect: {
			// Opens the filter panel only when it is hidden; a second tap while it is open does
			// nothing.
			if (selectLayout.getVisibility() == View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		}
		// 筛选按钮点击事件
		case R.id.statueofcar_btnSearch: {
			// 请求筛选结果
			isRefrush = false;
			editText.setText("");
			selectLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			searchIDisplayStart = 0;
			searchIDisplayLength = 29;
			searchHasLoadingLength = 0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 10);
			// Set after the request so later refresh and load more repeat the filter query with
			// the same filters.
			type = 3;
			break;
		}
		// 取消按钮点击事件
		case R.id.statueofcar_btnCancel: {
			// Returns paging to the plain list, loads its first page again and lets clearing the
			// text box reload it again.
			type = 1;
			isRefrush = true;
			onRefresh();
			selectLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			break;
		}
		// 部门选择文本框点击事件
		case R.id.statueofcar_departmentTextView: {
			Intent dintent = new Intent();
			dintent.setClass(this, DepartmentchoiceActivity.class);
			startActivityForResult(dintent, 1);
			break;
		}
		// 重新加载数据点击事件
		case R.id.statueofcar_noDataRelativeLayout: {
			// Resets every filter, the spinners, the department label and the plain-list paging,
			// then reloads the first plain page under flag 1; isRefrush is turned off first so
			// clearing the text box does not send a second request.
			isRefrush = false;
			editText.setText("");
			carModerValue = "-1";
			carStatueValue = "-1";
			reasonValue = "-1";
			companyId = "-1";
			departmentID = "";
			// Selecting position 0 may also fire the spinner listeners, which set the same "-1"
			// values again.
			carModerSpinner.setSelection(0);
			carStatueSpinner.setSelection(0);
			reasonSpinner.setSelection(0);
			departmentTextView.setText("");
			type = 1;
			iDisplayStart = 0;
			iDisplayLength = 29;
			hasLoadingLength = 0;
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
			getDataAction(iDisplayStart, iDisplayLength, 1);
			break;
		}
		}
	}

	/**
	 * Wraps the list it is given; the handler builds a new adapter after each change rather than
	 * notifying this one.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<CarEntity> data;
		private Context context;

		public MyAdapter(Context ctx, List<CarEntity> mydata) {
			context = ctx;
			inflater = LayoutInflater.from(context);
			data = mydata;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The holder is reused through the view tag, but its views are still looked up again
			// on every call below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.statueofcar_listview_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.statueofcar_listview_itemLayout);
			holder.layout_department = (LinearLayout) convertView.findViewById(R.id.statueofcar_listview_item_textView3Layout);
			holder.licenseplate = (TextView) convertView.findViewById(R.id.statueofcar_listview_item_textView1);
			holder.carType = (TextView) convertView.findViewById(R.id.statueofcar_listview_item_textView2);
			holder.department = (TextView) convertView.findViewById(R.id.statueofcar_listview_item_textView3);
			holder.statue = (TextView) convertView.findViewById(R.id.statueofcar_listview_item_textView4);

			holder.licenseplate.setText("车牌：" + data.get(position).getV_PLATES());
			holder.carType.setText("车型：" + data.get(position).getVM_ID());
			String dep = data.get(position).getCD_ID();
			// Both branches are needed because rows are recycled: a row that hid the department
			// line must show it again for a vehicle that has one.
			if (dep != null && !dep.equals("")) {
				holder.department.setText("部门：" + dep);
				holder.layout_department.setVisibility(View.VISIBLE);
			} else {
				holder.layout_department.setVisibility(View.GONE);
			}
			holder.statue.setText(data.get(position).getV_STATUS());

			// Each row's listener captures its own entity; putExtra with this object compiles only
			// because CarEntity is Serializable or Parcelable.
			final CarEntity entity = data.get(position);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, StatueOfCarDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	private class ViewHolder {
		TextView licenseplate; // 车牌
		TextView carType;// 车型
		TextView department;// 部门
		TextView statue;// 车辆状态
		LinearLayout layout_department;
		LinearLayout itemLayout;
	}

	// 字符串下拉框数据适配器
	private class SpinnerAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		private List<String> mData = new ArrayList<String>();

		/**
		 * Shows each string as it is, in the same item layout the map-based spinners use.
		 */
		public SpinnerAdapter(Context context, List<String> data) {
			mContext = context;
			mData = data;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Returns the size in both branches, so an empty list gives 0.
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
			ViewHolder2 holder2;
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			holder2.textView = (TextView) convertView.findViewById(R.id.spinner_textView1);
			holder2.textView.setText(mData.get(position));
			return convertView;
		}

	}

	// 键值对下拉框数据适配器，显示"key"
	private class SpinnerAdapter2 extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

		/**
		 * Displays each map's "key"; the spinner listeners read the "value" of the same position.
		 */
		public SpinnerAdapter2(Context context, List<Map<String, String>> data) {
			mContext = context;
			mData = data;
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
			ViewHolder2 holder2;
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			holder2.textView = (TextView) convertView.findViewById(R.id.spinner_textView1);
			Map<String, String> hash = mData.get(position);
			holder2.textView.setText(hash.get("key"));
			return convertView;
		}

	}

	private class ViewHolder2 {
		TextView textView;
	}

	/**
	 * Request code 1 is the department chooser started from the department text view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 返回数据
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Log.e("车辆使用状态", "requestCode==1 && resultCode==-1");
			Bundle bundle = data.getExtras();// 获取bundle对象
			String ID = bundle.getString("tag1");
			String department = bundle.getString("tag");
			// The chooser's "tag1" becomes companyId and "tag" becomes departmentID; an empty id
			// falls back to "-1" and an empty department to "", the same values the retry click
			// uses for no choice.
			if (!TextUtils.isEmpty(ID)) {
				companyId = bundle.getString("tag1");
			} else {
				companyId = "-1";
			}
			if (!TextUtils.isEmpty(department)) {
				departmentID = bundle.getString("tag");
			} else {
				departmentID = "";
			}
			String name = bundle.getString("name");
			// The chosen name is only shown; the filter query uses the two ids above.
			departmentTextView.setText(name);
			Log.e("车辆使用状态", "companyId==" + companyId);
			Log.e("车辆使用状态", "departmentID==" + departmentID);
		}

	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever was running, and stamps the
	 * current time on the list header.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	/**
	 * Restarts the current mode from the first page under flag 2, so an empty reply keeps the rows
	 * already shown.
	 */
	@Override
	public void onRefresh() {
		try {
			switch (type) {
			case 1: // 刷新列表
			{
				iDisplayStart = 0;
				iDisplayLength = 29;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;
			}
			case 2: // 编辑搜索刷新
			{
				editIDisplayStart = 0;
				editIDisplayLength = 29;
				editHasLoadingLength = 0;
				getEditSearchAction(editSearch, editIDisplayStart, editIDisplayLength, 2);
				break;
			}
			case 3: // 筛选查询刷新
			{
				searchIDisplayStart = 0;
				searchIDisplayLength = 29;
				searchHasLoadingLength = 0;
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
				break;
			}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// If building or starting the request throws, the indicator would never stop on its
			// own, so myThread stops it a second later.
			new Thread(new myThread()).start();
		}
	}

	/**
	 * Requests from the last loaded length with a length grown by 29; e.g. in plain mode after the
	 * first page this is start 29, length 58, and the reply is appended under flag 3.
	 */
	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1: // 数据列表数据获取更多
			{
				iDisplayLength = iDisplayLength + 29;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;
			}
			case 2: // 编辑搜索获取更多
			{
				editIDisplayLength = editIDisplayLength + 29;
				getEditSearchAction(editSearch, editHasLoadingLength, editIDisplayLength, 3);
				break;
			}
			case 3: // 筛选查询获取更多
			{
				searchIDisplayLength = searchIDisplayLength + 29;
				getSearchAction(searchHasLoadingLength, searchIDisplayLength, 3);
				break;
			}

			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();
		}
	}

	/**
	 * Run through new Thread(new myThread()), so run executes on that outer thread; sleep is
	 * static and pauses whichever thread runs it.
	 */
	private class myThread extends Thread {
		@Override
		public void run() {
			// 一秒后通知结束刷新/加载状态
			super.run();
			try {
				sleep(1000);
				Message msg = new Message();
				// Code 999 makes the handler call onLoad, which changes the list views, so it must
				// run on the handler's thread and not here.
				msg.what = 999;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
