/*
 * Lists vehicle-return confirmation records in a pull-to-refresh list that pages in steps of 9,
 * with a filter panel for car model, status, reason and department. Each request is built from the
 * current filter fields and run on a NetThread.carDataThread, and mHandler processes the reply in
 * the case that matches the sysType given (1 first load, 2 refresh, 3 load more, 10 filter
 * search). The field type decides whether pull gestures use the plain paging counters (1) or the
 * search counters (3). datasList is shared by the handler and MyAdapter. Tapping a row opens the
 * detail page with request code 4, and a matching result reloads the first page.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiveBackCarActivity extends CarScheduleBaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private final String TAG = "GiveBackCarActivity";

	/** 上下文对象 **/
	private Context context;

	/** 加载中的布局 **/
	private RelativeLayout loadingLayout;

	/** 列表为空 **/
	private RelativeLayout noDataLayout;

	/** 返回按钮 **/
	private LinearLayout button_back;

	/** 列表 **/
	private XListView mListView;

	/** 列表适配器 **/
	private MyAdapter adapter;

	/** 页面偏移位置 初次加载 刷新时用 **/
	private int iDisplayStart = 0;

	/** 每次显示记录数 初次加载 刷新时用 **/
	private int iDisplayLength = 9;

	/** 每次已加载记录数 初次加载 刷新时用 **/
	private int hasLoadingLength = 0;

	/** 页面偏移位置 筛选结果 刷新时用 **/
	private int searchIDisplayStart = 0;

	/** 每次显示记录数 筛选结果 加载更多时用 **/
	private int searchIDisplayLength = 9;

	/** 每次已加载记录数 筛选结果 加载更多时用 **/
	private int searchHasLoadingLength = 0;

	/** type==1为初次加载 刷新 加载更多 type==3筛选结果 刷新 加载更多 **/
	private int type = 1;

	/** 列表数据集合 **/
	private List<SendCarEntity> datasList = new ArrayList<SendCarEntity>();

	/** 筛选布局 **/
	private RelativeLayout selectLayout;

	/** 筛选按钮 **/
	private LinearLayout button_select;

	/** 车型spinner **/
	private Spinner carModerSpinner;
	/** 车型数据集 **/
	private List<Map<String, String>> carModeList = new ArrayList<Map<String, String>>();

	/** 状态spinner **/
	private Spinner carStatueSpinner;
	/** 状态数据集 **/
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String, String>>();

	/** 用车事由spinner **/
	private Spinner reasonSpinner;
	/** 用车事由数据集 **/
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String, String>>();

	/** 车型 value **/
	private String carModerValue = "-1";

	/** 状态 value **/
	private String carStatueValue= "4"; 

	/** 事由 value **/
	private String reasonValue = "-1";

	/** 查询按钮 **/
	private TextView button_search;

	/** 取消按钮 **/
	private TextView button_cancel;

	/** 公司id **/
	private String companyId = "-1";

	/** 部门id **/
	private String departmentID = "";

	/** 部门名称TextView **/
	private TextView departmentTextView;

	/**
	 * Shows only the loading layout, then asks for the first 9 rows with sysType 1 so handler case
	 * 1 decides which layout to show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_givebackcar);
		context = this;
		initView();
		// Passes mHandler to the base class; the handler's MSG_GET_DICT_* cases are where the
		// three filter spinners get their menus.
		getMenuAction(mHandler);
		//显示加载中布局
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		getDataAction(iDisplayStart, iDisplayLength, 1);

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.givebackcar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.givebackcar_noDataRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.givebackcar_leftLayout);
		mListView = (XListView) findViewById(R.id.givebackcar_xListView1);
		// Load more starts enabled; handler cases 1 and 10 turn it off when the first page has
		// fewer than 9 rows.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		button_select = (LinearLayout) findViewById(R.id.givebackcar_btnselect);
		selectLayout = (RelativeLayout) findViewById(R.id.givebackcar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.givebackcar_carModel);
		carStatueSpinner = (Spinner) findViewById(R.id.givebackcar_carStatue);
		reasonSpinner = (Spinner) findViewById(R.id.givebackcar_reason);
		// 选择管理部门
		departmentTextView = (TextView) findViewById(R.id.givebackcar_departmentTextView);
		button_search = (TextView) findViewById(R.id.givebackcar_btnSearch);
		button_cancel = (TextView) findViewById(R.id.givebackcar_btnCancel);
		// Selecting a model only stores its value; nothing is requested until the search button is
		// pressed. Position 0 maps to "-1", meaning no model filter. Other positions read "value"
		// from carModeList at the same index, which works because SpinnerAdapter2 holds that same
		// list object.
		carModerSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (position != 0) {
							String key = carModeList.get(position).get("key");
							carModerValue = carModeList.get(position).get("value");
							Log.e("carModerSpinner", "key=" + key
									+ "carModerValue=" + carModerValue);
						} else {
							carModerValue = "-1";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		carStatueSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 sets "-1" here, while the field's initial value and the
						// empty-view reset both use "4" with position 4 selected.
						if (position != 0) {
							String key = carStatueList.get(position).get("key");
							carStatueValue = carStatueList.get(position).get(
									"value");
							Log.e("carModerSpinner", "key=" + key
									+ "carStatueValue=" + carStatueValue);
						} else {
							carStatueValue = "-1";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// Same rule as the other spinners: position 0 means "-1", and any other position takes the
		// "value" entry of carReasonList at that index.
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != 0) {
					String key = carReasonList.get(position).get("key");
					reasonValue = carReasonList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "reasonValue="
							+ reasonValue);
				} else {
					reasonValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// All six clickable views go to onClick, which tells them apart by view id.
		button_back.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		departmentTextView.setOnClickListener(this);

	}

	/**
	 * @Description: 初次加载 刷新 加载更多获取列表
	 * @param iDisplayStart
	 *            页面偏移位置
	 * @param iDisplayLength
	 *            每次显示记录数
	 * @param sysType
	 *            sysType为1 初次加载 sysType为2 刷新 sysType为3 加载更多
	 */
	private void getDataAction(int iDisplayStart, int iDisplayLength,
			int sysType) {
		// Both builders send the same filter fields, and they differ only in which loading counter
		// they update. sysType picks the handler case that processes the reply.
		String urlString = CommonUtil.buildCarScheduleUrl(
				Configs.URL_CAR_SCHEDUL_GET_RETURN_CONFIRM_LIST, departmentID,
				companyId, carStatueValue, carModerValue, reasonValue, iDisplayStart,
				iDisplayLength);
		new NetThread.carDataThread(mHandler, urlString, sysType).start();
		// The requested length is stored as the next load-more offset. For example, the first page
		// stores 9, and load more then asks for offset 9 with length 18.
		hasLoadingLength = iDisplayLength;
	}

	/**
	 * @Description: 筛选结果
	 * @param iDisplayStart
	 *            页面偏移位置
	 * @param iDisplayLength
	 *            每次显示记录数
	 * @param sysType
	 *            sysType为10 筛选 sysType为2 刷新 sysType为3 加载更多
	 */
	private void getSearchAction(int iDisplayStart, int iDisplayLength,
			int sysType) {
		String urlString = CommonUtil.buildCarScheduleUrl(
				Configs.URL_CAR_SCHEDUL_GET_RETURN_CONFIRM_LIST, departmentID,
				companyId, carStatueValue, carModerValue, reasonValue, iDisplayStart,
				iDisplayLength);
		new NetThread.carDataThread(mHandler, urlString, sysType).start();
		// Same offset bookkeeping as getDataAction, but for the search counters that onLoadMore
		// uses while type is 3.
		searchHasLoadingLength = iDisplayLength;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.givebackcar_leftLayout:
			GiveBackCarActivity.this.finish();
			break;
		// Tapping the empty view restores every filter, spinner and paging value to its start
		// state, hides the filter panel and repeats the first load, so it doubles as a retry after
		// an error.
		case R.id.givebackcar_noDataRelativeLayout:
			// 初始化筛选条件
			carModerValue = "-1";
			carStatueValue = "4";
			reasonValue = "-1";
			companyId = "-1";
			departmentID = "";
			departmentTextView.setText("");
			carModerSpinner.setSelection(0);
			carStatueSpinner.setSelection(4);
			reasonSpinner.setSelection(0);
			// 初始化页面状态
			type = 1;
			iDisplayStart = 0;
			iDisplayLength = 9;
			hasLoadingLength = 0;
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
			// 重新获取列表
			getDataAction(iDisplayStart, iDisplayLength, 1);
			break;
		case R.id.givebackcar_btnselect:
			// The panel only opens here, and pressing again while it is open does nothing. It is
			// closed by the search button, the cancel button or an empty-view reset.
			if (selectLayout.getVisibility() == View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		// Request code 1 returns to onActivityResult, which stores the company and department ids
		// and shows the department name. They take effect on the next request, not immediately.
		case R.id.givebackcar_departmentTextView:
			// 选择管理部门
			Intent intent1 = new Intent();
			intent1.setClass(GiveBackCarActivity.this,
					DepartmentchoiceActivity.class);
			startActivityForResult(intent1, 1);
			break;
		// A search starts a fresh first page with sysType 10. Setting type to 3 afterwards makes
		// later refresh and load-more gestures page through the filtered results with the search
		// counters.
		case R.id.givebackcar_btnSearch:
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			// 初始化筛选结果的一些数据
			searchIDisplayStart = 0;
			searchIDisplayLength = 9;
			searchHasLoadingLength = 0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 10);
			type = 3;
			break;
		case R.id.givebackcar_btnCancel:
			// The mode changes back, and its first page is loaded again so that pull gestures page
			// the rows shown.
			type = 1;
			onRefresh();
			// The panel is hidden and the list shown right away, before the refresh reply arrives,
			// so the old rows stay visible until case 2 replaces them.
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * @Description: 获取列表处理数据的Handler
	 */
	private Handler mHandler = new Handler() {

		// Built with the no-argument constructor while the activity is constructed, so messages
		// from the network threads are processed on the main thread, where the views may be
		// changed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Parses the "aaData" array into a new datasList and binds a new adapter to it. A null
			// or empty reply, an empty array or any parse exception shows the no-data layout,
			// which the user can tap to reset and retry.
			case 1:
				// 初次加载时调用
				try {
					String resp = (String) msg.obj;
					if (resp != null && !resp.equals("")) {
						Log.e(TAG, resp);
						JSONObject jsMainObject = new JSONObject(resp);
						JSONArray jsArray = jsMainObject.getJSONArray("aaData");
						Gson gson = new Gson();
						datasList.clear();
						datasList = gson.fromJson(jsArray.toString(),
								new TypeToken<List<SendCarEntity>>() {
								}.getType());
						if (datasList.size() > 0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							// 9 is the page size, so a shorter first page means there is nothing
							// more to load. For example, 5 rows disables pull-up loading.
							if (datasList.size() >= 9) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}

						}

						else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}

					} else {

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
			// A refresh replaces the rows only when the reply has at least one row. An empty array
			// or an exception keeps the old rows and shows a failure toast, and a null or empty
			// reply just ends the gesture. Every path calls onLoad so the header stops spinning.
			case 2:
				// 刷新时调用
				try {
					String resp1 = (String) msg.obj;
					if (resp1 != null && !resp1.equals("")) {
						Log.e(TAG, resp1);
						JSONObject jsMainObject = new JSONObject(resp1);
						JSONArray jsArray = jsMainObject.getJSONArray("aaData");
						Gson gson = new Gson();
						List<SendCarEntity> tempList = gson.fromJson(jsArray.toString(),
								new TypeToken<List<SendCarEntity>>() {
								}.getType());
						if (tempList.size() > 0) {
							datasList.clear();
							datasList = tempList;
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							onLoad();
						} else {
							onLoad();
							ToastUtil.showL(context, "数据刷新失败，请重试！",
									true);
						}
					} else {
						onLoad();
					}

				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
					ToastUtil.showL(context, "数据刷新失败，请重试！",
							true);
				}
				break;
			// Appends the new rows, rebinds an adapter over the grown list and scrolls to the
			// first new row. For example, 9 rows plus 9 new gives size 18, so selection 9. An
			// empty array leaves the list as it is and shows the "all loaded" toast.
			case 3:
				// 加载更多时调用
				try {
					String resp2 = (String) msg.obj;
					if (resp2 != null && !resp2.equals("")) {
						Log.e(TAG, resp2);
						JSONObject jsMainObject = new JSONObject(resp2);
						JSONArray jsArray = jsMainObject.getJSONArray("aaData");
						Gson gson = new Gson();
						List<SendCarEntity> tempList = new ArrayList<SendCarEntity>();
						tempList.clear();
						tempList = gson.fromJson(jsArray.toString(),
								new TypeToken<List<SendCarEntity>>() {
								}.getType());
						if (tempList.size() > 0) {
							datasList.addAll(tempList);

							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							int i = datasList.size() - tempList.size();
							// 定位在新加载之前的位置
							mListView.setSelection(i);
							onLoad();
						} else {

							onLoad();
							ToastUtil.showL(context, "数据已全部加载，暂无新数据！",
									true);
						}
					} else {
						onLoad();
					}

				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
					ToastUtil.showL(context, "数据加载失败！",
							true);
				}
				break;
			case MSG_GET_DICT_SCHEDULE_PROGRESS:
				try {
					// 状态
					String resp = (String) msg.obj;
					if (resp != null && !resp.equals("")) {

						// fillCarMenuDataList puts a leading label entry into the list, which is
						// why each spinner listener treats position 0 as "no filter". Selecting
						// position 4 matches the index that the empty-view reset restores.
						fillCarMenuDataList(resp, "选择状态", carStatueList);
						SpinnerAdapter2 spinnerAdapter3 = new SpinnerAdapter2(
								context, carStatueList);
						carStatueSpinner.setAdapter(spinnerAdapter3);
						carStatueSpinner.setSelection(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_RECORD_CAR_TYPE:
				try {
					// 车型
					String resp = (String) msg.obj;
					if (resp != null && !resp.equals("")) {
						fillCarMenuDataList(resp, "选择车型", carModeList);
						SpinnerAdapter2 spinnerAdapter2 = new SpinnerAdapter2(
								context, carModeList);
						carModerSpinner.setAdapter(spinnerAdapter2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_USE_REASON:
				try {
					// 用车事由
					String resp = (String) msg.obj;
					if (resp != null && !resp.equals("")) {
						fillCarMenuDataList(resp, "选择用车事由", carReasonList);
						SpinnerAdapter2 spinnerAdapter1 = new SpinnerAdapter2(
								context, carReasonList);
						reasonSpinner.setAdapter(spinnerAdapter1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent by myThread one second after onRefresh or onLoadMore throws, so the pull
			// indicators still stop.
			case 999:
				// 请求出错后结束刷新
				onLoad();
				break;
			// Same handling as case 1, but reached only from the search button, with type already
			// set to 3.
			case 10:

				// 根据筛选条件过滤
				try {
					String resp3 = (String) msg.obj;
					if (resp3 != null && !resp3.equals("")) {
						Log.e("筛选结果", resp3);
						JSONObject jsMainObject = new JSONObject(resp3);
						JSONArray jsArray = jsMainObject.getJSONArray("aaData");
						Gson gson = new Gson();
						datasList.clear();
						datasList = gson.fromJson(jsArray.toString(),
								new TypeToken<List<SendCarEntity>>() {
								}.getType());
						if (datasList.size() > 0) {
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							if (datasList.size() >= 9) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}

						}

						else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}

					} else {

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
			default:
				break;
			}

		}

	};

	/**
	 * Stops both the header and footer indicators and stamps the refresh time. Cases 2, 3 and 999
	 * call it on every path, while cases 1 and 10 switch layouts instead.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	/**
	 * 延时一秒后通知Handler结束刷新
	 */
	private class myThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				// Sleeps off the main thread before posting 999. If the sleep is interrupted, no
				// message is sent and the indicators are not stopped by this path.
				Thread.sleep(1000);
				Message msg = new Message();
				msg.what = 999;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Refresh restarts the active mode at offset 0 with length 9 and sysType 2, keeping the
	 * current filter values. A type other than 1 or 3 sends nothing. If building or starting the
	 * request throws, the delayed 999 message ends the gesture.
	 */
	@Override
	public void onRefresh() {
		try {
			switch (type) {
			case 1:
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;
			case 3:
				searchIDisplayStart = 0;
				searchIDisplayLength = 9;
				searchHasLoadingLength = 0;
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();
		}

	}

	/**
	 * Each pull raises the requested length by 9 and uses the previous length as the offset.
	 * Tracing from the first page: offset 9 with length 18, then offset 18 with length 27. Case 3
	 * appends whatever rows come back.
	 */
	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:
				iDisplayLength = iDisplayLength + 9;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;
			case 3:
				searchIDisplayLength = searchIDisplayLength + 9;
				getSearchAction(searchHasLoadingLength, searchIDisplayLength, 3);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return from the detail page opened with request code 4 reloads the first 9 rows with
		// the current filter values, and paging starts again from them.
		if (requestCode == 4 && resultCode == 40) {
			// 从查看详情页面返回，刷新数据
			Log.e(TAG, "requestCode==4 && resultCode==40");
			// Switching back to type 1 and a length of 9 means a later load more asks for offset 9
			// with length 18, whatever mode was active before.
			type = 1;
			iDisplayLength = 9;
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			getDataAction(0, 9, 1);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String cdId = bundle.getString("tag1");
			String department = bundle.getString("tag");
			if (!TextUtils.isEmpty(cdId)) {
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
			departmentTextView.setText(name);
		}
	}

	/**  
	 * spinner 菜单数据适配器 筛选布局中spinner数据
	 */
	private class SpinnerAdapter2 extends BaseAdapter {

		private Context mContext;

		private LayoutInflater inflater;
		private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

		/**
		 * Keeps the caller's list itself rather than a copy, so spinner positions index the same
		 * list the selection listeners read.
		 */
		public SpinnerAdapter2(Context mContext, List<Map<String, String>> list) {
			this.mContext = mContext;
			this.mData = list;
			inflater = LayoutInflater.from(this.mContext);
		}

		public int getCount() {
			if (mData.size() != 0) {
				return mData.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder only saves inflating a new row; the TextView is still looked up on each call.
		 * Rows show the "key" entry, while the listeners read "value". BaseAdapter also uses this
		 * view for the drop-down rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder = null;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			holder.textView = (TextView) convertView
					.findViewById(R.id.spinner_textView1);
			Map<String, String> map = mData.get(position);
			holder.textView.setText(map.get("key"));
			return convertView;
		}
	}

	/**
	 * @Description: spinner 菜单数据布局 筛选布局中spinner数据
	 */
	private class ViewHolder2 {
		TextView textView;
	}

	/**
	 * @Description: 列表数据适配器
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;
		private List<SendCarEntity> lists;
		private LayoutInflater inflater;

		/**
		 * The handler passes datasList, so appending in case 3 and then building a new adapter
		 * shows the grown list.
		 */
		public MyAdapter(Context ctxt, List<SendCarEntity> lt) {
			this.context = ctxt;
			inflater = LayoutInflater.from(context);
			this.lists = lt;
		}

		@Override
		public int getCount() {
			if (lists.size() != 0) {
				return lists.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.applyofcar_listview_item, null);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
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
			String sch_time = entity.getSCHEDULE_TIME();
			// SCHEDULE_TIME is expected as a date, a space and a time, with the date in
			// year-month-day order. The time part is shown only for today or yesterday.
			String[] arr = sch_time.split(" ");
			String day = arr[0];
			String[] arr1 = day.split("-");
			int nian = Integer.parseInt(arr1[0]);
			int yue = Integer.parseInt(arr1[1]);
			int ri = Integer.parseInt(arr1[2]);

			Calendar now = Calendar.getInstance();
			Date date = new java.util.Date();
			now.setTime(date);
			int n = now.get(Calendar.YEAR);
			int y = now.get(Calendar.MONTH) + 1;
			int r = now.get(Calendar.DATE);
			if (nian == n) {
				if (yue == y) {
					if (ri == r) {
						holder.dateAndTime.setText("今天\t" + arr[1]);
					} else if ((r - ri) == 1) {
						holder.dateAndTime.setText("昨天\t" + arr[1]);
					} else {
						holder.dateAndTime.setText(arr[0]);
					}
				} else {
					holder.dateAndTime.setText(arr[0]);
				}
			} else {
				holder.dateAndTime.setText(arr[0]);
			}
			holder.applicant.setText("申请人\t\t" + entity.getVA_CREATER());
			holder.company.setText(entity.getCD_ID());

			String statue = entity.getSCHEDULE_NAME();
			
			holder.statue.setText(statue);
			// "已领车" gets the normal backgrounds and the darker blue times, and any other non-empty
			// status gets the default look. A null or empty status changes neither, so the row
			// keeps what the recycled view last had.
			if (statue != null && !statue.equals("")) {
				if (statue.equals("已领车")) {
					holder.aboveLayout.setBackgroundResource(R.drawable.bg_above_normal);					
					holder.belowLayout.setBackgroundResource(R.drawable.bg_below_normal);
					holder.startTime.setTextColor(Color.rgb(63, 94, 181));
					holder.endTime.setTextColor(Color.rgb(63, 94, 181));
				} else {
					holder.aboveLayout.setBackgroundResource(R.drawable.bg_above_def);
					holder.belowLayout.setBackgroundResource(R.drawable.bg_below_def);
					holder.startTime.setTextColor(Color.rgb(63, 130, 181));
					holder.endTime.setTextColor(Color.rgb(63, 130, 181));
				}
			}

			// The raw times are parsed as "yyyy-MM-dd HH:mm:ss" and reformatted with Chinese unit
			// characters. In that output, characters 5 to 10 are "MM月dd日", while substring(11, 16)
			// of the raw string is "HH:mm". A ParseException on the start time also skips the
			// end-time line.
			SimpleDateFormat formatter1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年MM月dd日 HH时mm分ss秒");
			String startTime = entity.getVA_USETIMEBEGIN();
			String endTime = entity.getVA_USETIMEEND();
			try {

				if (startTime != null && !startTime.equals("")) {
					Date sTime = formatter1.parse(startTime);
					String sDate = formatter.format(sTime);
					String week = CalendarUtil.getWeekOfDate(sTime);
					holder.startTime.setText("开始用车时间"
							+ "\t" + sDate.substring(5, 11) + "\t" + week + "\t"
							+ startTime.substring(11, 16));
				} else {
					holder.startTime.setText("开始用车时间"
							+ "\t");
				}

				if (endTime != null && !endTime.equals("")) {
					Date eTime = formatter1.parse(endTime);
					String eDate = formatter.format(eTime);
					String week = CalendarUtil.getWeekOfDate(eTime);
					holder.endTime.setText("结束用车时间"
							+ "\t" + eDate.substring(5, 11) + "\t" + week + "\t"
							+ endTime.substring(11, 16));
				} else {
					holder.endTime.setText("结束用车时间"
							+ "\t");
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.carType.setText("派车:\t\t" + entity.getVV_MODEL() + "\t\t" + entity.getVA_REASON());
			lists.get(position).getV_MODEL();
			lists.get(position).getVV_MODEL();
			lists.get(position).getVA_ID();

			// The row content opens the detail page with the entity as an extra, using the
			// activity's startActivityForResult with request code 4. A result code of 40 then
			// reloads the first page in onActivityResult.
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent();
					intent1.setClass(context,
							GiveBackCarDetailActivity.class);
					intent1.putExtra("entity", entity);
					startActivityForResult(intent1, 4);
				}
			});

			return convertView;
		}
	}

	/** 
	* @Description: 列表布局
	*/
	private class ViewHolder {
		TextView dateAndTime;
		TextView applicant;
		TextView company;	
		TextView statue;
		TextView startTime;
		TextView endTime;		
		TextView carType;
		LinearLayout contentLayout;
		RelativeLayout aboveLayout;
		RelativeLayout belowLayout;
	}
}
