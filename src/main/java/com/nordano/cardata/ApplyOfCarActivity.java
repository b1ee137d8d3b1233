/*
 * Shows a pageable list of car-use applications fetched from the car-schedule approval list URL,
 * with a filter panel of three dictionary spinners and a department picker. Every request starts a
 * NetThread.carDataThread that is given mHandler and a what code, and each handler case parses the
 * "aaData" array of the JSON reply into ApplyEntity rows. The what code picks the outcome: 1 and
 * 10 replace the list and switch between the loading, list and no-data views, 2 replaces it after
 * a pull-to-refresh, and 3 appends a further page. The field type records whether pull gestures
 * re-run the plain query (1), the keyword query (2) or the filtered query (3), and each mode keeps
 * its own start, length and loaded counters. Filter values live in fields shared by the spinners,
 * the picker result and the URL builders, so they must be set before a request is built.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.ApplyEntity;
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

/**
 * Implements the XListView pull callbacks (onRefresh, onLoadMore) and one click listener shared by
 * every button and panel in the layout.
 */
public class ApplyOfCarActivity extends CarScheduleBaseActivity implements XListView.IXListViewListener,
		View.OnClickListener {

	private final String TAG = "ApplyOfCarActivity";

	private Context context;
	private LinearLayout button_select, button_back;
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	private XListView mListView;
	private RelativeLayout selectLayout;
	private TextView departmentTextView, button_search, button_cancel;
	private Spinner carModerSpinner, carStatueSpinner, reasonSpinner;

	/**
	 * Paging counters of the plain list; each load-more adds 9 to iDisplayLength and uses
	 * hasLoadingLength, the length requested last, as the next start.
	 */
	private int iDisplayStart = 0, iDisplayLength = 9, hasLoadingLength = 0;
	/**
	 * Counters and keyword for type 2; they are only reset and advanced by onRefresh and
	 * onLoadMore.
	 */
	private int editIDisplayStart = 0, editIDisplayLength = 9, editHasLoadingLength = 0;
	private String editSearch = "";
	/**
	 * Counters for the filtered query (type 3), reset by the search button before its first
	 * request.
	 */
	private int searchIDisplayStart = 0, searchIDisplayLength = 9, searchHasLoadingLength = 0;
	/**
	 * Selects which query onRefresh and onLoadMore repeat: 1 plain list, 2 keyword query, 3
	 * filtered query.
	 */
	private int type = 1;
	/**
	 * Rows shown by the current adapter; cases 1, 2, 4 and 10 replace the reference with the
	 * parsed list, and case 3 appends to it.
	 */
	private List<ApplyEntity> datasList = new ArrayList<ApplyEntity>();
	private MyAdapter adapter;
	/**
	 * Spinner rows as maps with "key" for the shown text and "value" for the id sent to the
	 * server.
	 */
	private List<Map<String, String>> carModeList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String, String>>();
	private EditText editText;
	/**
	 * "-1" and an empty department mean no filter; the status starts at "1", the same value the
	 * no-data reset restores.
	 */
	private String carModerValue = "-1", carStatueValue = "1", reasonValue = "-1", companyId = "-1",
			departmentID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyofcar);
		context = ApplyOfCarActivity.this;
		initView();
		// Dictionary replies for the spinners arrive in the handler under the MSG_GET_DICT_*
		// cases, independently of the list request below.
		getMenuAction(mHandler);
		// Initial load uses what 1, so the handler switches from the loading view to the list or
		// to the no-data view.
		getDataAction(iDisplayStart, iDisplayLength, 1);
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void initView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.applyOfCar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.applyOfCar_noDataRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.applyOfCar_leftLayout);
		button_select = (LinearLayout) findViewById(R.id.applyOfCar_btnselect);
		mListView = (XListView) findViewById(R.id.applyOfCar_xListView1);
		// Enabled before any data arrives; handler cases 1, 4 and 10 later turn it off when fewer
		// than 9 rows come back.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		selectLayout = (RelativeLayout) findViewById(R.id.applyOfCar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.applyOfCar_carModel);
		carStatueSpinner = (Spinner) findViewById(R.id.applyOfCar_carStatue);
		reasonSpinner = (Spinner) findViewById(R.id.applyOfCar_reason);
		departmentTextView = (TextView) findViewById(R.id.applyOfCar_departmentTextView);
		button_search = (TextView) findViewById(R.id.applyOfCar_btnSearch);
		button_cancel = (TextView) findViewById(R.id.applyOfCar_btnCancel);

		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder row whose label is passed to fillCarMenuDataList,
				// so only later positions carry a real id.
				if (position != 0) {
					String key = carModeList.get(position).get("key");
					carModerValue = carModeList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "carModerValue=" + carModerValue);
				} else {
					carModerValue = "-1";// 选择“选择车型”，为-1
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same scheme as the car model spinner; since the handler selects position 1 after
				// filling, the status filter starts on the first real entry.
				if (position != 0) {
					String key = carStatueList.get(position).get("key");
					carStatueValue = carStatueList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "carStatueValue=" + carStatueValue);
				} else {
					carStatueValue = "-1";// 选择“选择状态”，为-1
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != 0) {
					String key = carReasonList.get(position).get("key");
					reasonValue = carReasonList.get(position).get("value");
					Log.e("carModerSpinner", "key=" + key + "reasonValue=" + reasonValue);
				} else {
					reasonValue = "-1";// 选择“选择用车事由”，为-1
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		button_back.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		departmentTextView.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created while the activity is constructed on the main thread, so the handler runs there and
	 * may touch the views; it also holds the only reference to the reply strings.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by myThread one second after a request failed to start, only to close the
			// pull indicators.
			case 999:
				onLoad();
				break;
			// First load or reload; a null or empty reply, a missing "aaData" array or unparseable
			// JSON all end on the no-data view, whose click retries.
			case 1:
				try {
					List<ApplyEntity> entities;
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject jsonobject = new JSONObject(result);
						// getJSONArray throws when "aaData" is absent, which the catch below turns
						// into the no-data view.
						JSONArray aaData = jsonobject.getJSONArray("aaData");
						Gson gson = new Gson();
						// Only a reply with rows replaces the list and the adapter, so the list the
						// current adapter holds is never emptied while that adapter stays set; the
						// old and new adapters do not share one list.
						entities = gson.fromJson(aaData.toString(), new TypeToken<List<ApplyEntity>>() {
						}.getType());
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						break;
					}
					if (entities.size() > 0) {
						datasList.clear();
						datasList = entities;
						adapter = new MyAdapter(context, datasList);
						mListView.setAdapter(adapter);
						mListView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
						// Nine is the page size, so a full first page suggests more rows and
						// enables load-more; fewer rows means the list is complete.
						if (datasList.size() >= 9) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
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
			// Refresh reply: replaces the rows but leaves visibility and pull-load state as they
			// were; every outcome calls onLoad so the header stops spinning.
			case 2:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject jsonobject = new JSONObject(result);
						JSONArray aaData = jsonobject.getJSONArray("aaData");
						Gson gson = new Gson();
						List<ApplyEntity> entities = gson.fromJson(aaData.toString(), new TypeToken<List<ApplyEntity>>() {
						}.getType());
						// An empty refresh keeps the old rows on screen and only reports through a
						// toast.
						if (entities.size() > 0) {
							datasList.clear();
							datasList = entities;
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							onLoad();
						} else {
							onLoad();
							ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						}
					} else {
						ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showL(context, "数据刷新失败，请重试！", true);
					onLoad();
				}
				break;
			// Load-more reply: the new rows are appended to the rows already shown rather than
			// replacing them.
			case 3:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e(TAG, result);
						JSONObject jsonobject = new JSONObject(result);
						JSONArray aaData = jsonobject.getJSONArray("aaData");
						Gson gson = new Gson();
						List<ApplyEntity> entities = new ArrayList<ApplyEntity>();
						entities.clear();
						entities = gson.fromJson(aaData.toString(), new TypeToken<List<ApplyEntity>>() {
						}.getType());
						if (entities.size() > 0) {
							// Appends into the list the current adapter holds, then installs a
							// fresh adapter over that same list.
							datasList.addAll(entities);
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							// Index of the first new row; with 9 rows shown and 9 received, size
							// is 18 and index is 9, so the view scrolls to where the new page
							// begins.
							int index = datasList.size() - entities.size();
							mListView.setSelection(index);
							onLoad();
						} else {
							onLoad();
							ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
						}
					} else {
						ToastUtil.showL(context, "数据加载失败，请重试！", true);
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showL(context, "数据加载失败，请重试！", true);
					onLoad();
				}
				break;
			// Replaces the rows like case 10 but changes no view visibility and stays silent on a
			// null or empty reply.
			case 4:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e("搜索结果", "result=" + result);
						JSONObject jsonobject = new JSONObject(result);
						JSONArray aaData = jsonobject.getJSONArray("aaData");
						Gson gson = new Gson();
						List<ApplyEntity> entities = gson.fromJson(aaData.toString(), new TypeToken<List<ApplyEntity>>() {
						}.getType());
						if (entities.size() > 0) {
							datasList.clear();
							datasList = entities;
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							if (datasList.size() >= 9) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							ToastUtil.showL(context, "没有数据，请重试！", true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Fills the status spinner and selects position 1, which fires its listener and sets
			// carStatueValue from that row's "value".
			case MSG_GET_DICT_SCHEDULE_PROGRESS:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						fillCarMenuDataList(result, "选择状态", carStatueList);
						SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(context, carStatueList);
						carStatueSpinner.setAdapter(spinnerAdapter);
						carStatueSpinner.setSelection(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Car model and reason spinners stay on position 0, so their filters remain "-1" until
			// the user picks a row.
			case MSG_GET_DICT_RECORD_CAR_TYPE:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						fillCarMenuDataList(result, "选择车型", carModeList);
						SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(context, carModeList);
						carModerSpinner.setAdapter(spinnerAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_USE_REASON:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						fillCarMenuDataList(result, "选择用车事由", carReasonList);
						SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(context, carReasonList);
						reasonSpinner.setAdapter(spinnerAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Filter search reply from the search button; same view switching as case 1 so the
			// loading view is replaced in every outcome.
			case 10:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e("筛选结果", "result=" + result);
						JSONObject jsonobject = new JSONObject(result);
						JSONArray aaData = jsonobject.getJSONArray("aaData");
						Gson gson = new Gson();
						List<ApplyEntity> entities = gson.fromJson(aaData.toString(), new TypeToken<List<ApplyEntity>>() {
						}.getType());
						if (entities.size() > 0) {
							datasList.clear();
							datasList = entities;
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
						} else {
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};

	/**
	 * Builds the plain-list URL from the current filter fields and the given window, then starts
	 * the network thread with the given what code.
	 */
	private void getDataAction(int iDisplayStart, int iDisplayLength, int what) {
		String urlString = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_APPROVAL_LIST, departmentID,
				companyId, carStatueValue, carModerValue, reasonValue, iDisplayStart, iDisplayLength);
		NetThread.carDataThread mThread = new NetThread.carDataThread(mHandler, urlString, what);
		mThread.start();
		// Stores the requested length as the start of the next load-more; from start 0 and length
		// 9 the next call asks for start 9, length 18.
		hasLoadingLength = iDisplayLength;
	}

	/**
	 * Builds the URL with every filter at its no-filter value, whatever the fields hold, and
	 * records the length for the next type-2 load-more.
	 */
	private void getEditSearchAction(String searchKey, int iDisplayStart, int iDisplayLength, int what) {

		String urlString = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_APPROVAL_LIST, "", "-1", "-1",
				"-1", "-1", iDisplayStart, iDisplayLength);
		NetThread.carDataThread mThread = new NetThread.carDataThread(mHandler, urlString, what);
		mThread.start();
		editHasLoadingLength = iDisplayLength;
	}

	/**
	 * Same URL arguments as getDataAction, but the window is tracked in the search counters so
	 * paging the filtered list leaves the plain counters untouched.
	 */
	private void getSearchAction(int iDisplayStart, int iDisplayLength, int what) {
		String urlString = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_APPROVAL_LIST, departmentID,
				companyId, carStatueValue, carModerValue, reasonValue, iDisplayStart, iDisplayLength);
		NetThread.carDataThread mThread = new NetThread.carDataThread(mHandler, urlString, what);
		mThread.start();
		searchHasLoadingLength = iDisplayLength;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applyOfCar_leftLayout:
			finish();
			break;
		case R.id.applyOfCar_noDataRelativeLayout:
			// Tapping the no-data view clears every filter, the spinners and the department text,
			// then reloads the first plain page.
			carModerValue = "-1";
			carStatueValue = "1";
			reasonValue = "-1";
			companyId = "-1";
			departmentID = "";
			carModerSpinner.setSelection(0);// 选择“选择车型”
			carStatueSpinner.setSelection(1);
			reasonSpinner.setSelection(0);// 选择“选择用车事由”
			departmentTextView.setText("");// 清空部门

			type = 1;
			iDisplayStart = 0;
			iDisplayLength = 9;
			hasLoadingLength = 0;
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
			getDataAction(iDisplayStart, iDisplayLength, 1);
			break;
		case R.id.applyOfCar_btnselect:
			// Opens the filter panel and hides the other views; a second tap while the panel is
			// shown does nothing.
			if (selectLayout.getVisibility() == View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.applyOfCar_btnCancel:
			// Cancel closes the panel and goes back to the plain list, whose first page is loaded
			// again so that pull gestures page the rows shown.
			type = 1;
			onRefresh();
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case R.id.applyOfCar_btnSearch:
			// Hides the panel and shows the loading view until case 10 of the handler decides
			// between list and no-data.
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			searchIDisplayStart = 0;
			searchIDisplayLength = 9;
			searchHasLoadingLength = 0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 10);
			// Set after the request so later pull gestures page the filtered query instead of the
			// plain list.
			type = 3;
			break;
		case R.id.applyOfCar_departmentTextView:
			Intent intent = new Intent();
			intent.setClass(ApplyOfCarActivity.this, DepartmentchoiceActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Stops both pull indicators and stamps the header with the current time; every refresh and
	 * load-more outcome passes through here.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	@Override
	public void onRefresh() {
		try {
			// Each mode resets its own counters to the first page of 9 and asks for what 2, so the
			// handler replaces rather than appends.
			switch (type) {
			case 1:
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;
			case 2:
				editIDisplayStart = 0;
				editIDisplayLength = 9;
				editHasLoadingLength = 0;
				getEditSearchAction(editSearch, editIDisplayStart, editIDisplayLength, 2);
				break;
			case 3:
				searchIDisplayStart = 0;
				searchIDisplayLength = 9;
				searchHasLoadingLength = 0;
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();
		}
	}

	/**
	 * Grows the requested length by 9 and starts at the length requested last, asking for what 3
	 * so the handler appends the reply.
	 */
	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:
				// Trace for the plain list: after the first page iDisplayLength is 18 and the call
				// is getDataAction(9, 18, 3), which then sets hasLoadingLength to 18.
				iDisplayLength += 9;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;
			case 2:
				editIDisplayLength += 9;
				getEditSearchAction(editSearch, editHasLoadingLength, editIDisplayLength, 3);
				break;
			case 3:
				searchIDisplayLength += 9;
				getSearchAction(searchHasLoadingLength, searchIDisplayLength, 3);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(new myThread()).start();
		}
	}

	/**
	 * Runs as a plain Runnable inside a new Thread; its only job is to post 999 to the handler
	 * after a pause.
	 */
	private class myThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				// The pause lets the pull header show before onLoad closes it.
				Thread.sleep(1000);
				Message message = new Message();
				message.what = 999;
				mHandler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 comes from the detail screen opened from a row, and result code 20
		// reloads the first page, from which pull gestures page the plain list again. Request
		// code 1 comes from the department picker.
		if (requestCode == 2 && resultCode == 20) {
			Log.e("ApplyOfCarActivity", "requestCode==2 && resultCode==20");
			type = 1;
			iDisplayLength = 9;
			getDataAction(0, 9, 1);
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);

		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			// "tag1" carries the company id and "tag" the department id. "name" is only
			// shown in the text view.
			String id = bundle.getString("tag1");
			String department = bundle.getString("tag");
			// An empty id falls back to "-1" and an empty department to "", the same no-filter
			// values the reset uses.
			if (!TextUtils.isEmpty(id)) {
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
	 * Binds ApplyEntity rows to list items and opens the detail screen for a tapped row; it keeps
	 * the list passed in, not a copy.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<ApplyEntity> lists = new ArrayList<ApplyEntity>();

		public MyAdapter(Context context, List<ApplyEntity> lists) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size() != 0 ? lists.size() : 0;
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
			ViewHolder holder = null;
			// Inflates a row only when there is no recycled view; the holder is stored as the
			// view's tag, but its views are looked up again on every call.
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
			holder.aboveLayout = (RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_aboveLayout);
			holder.belowLayout = (RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_belowLayout);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.applyOfCar_listview_item_contentLayout);
			final ApplyEntity entity = lists.get(position);
			String ID = entity.getVA_ID();
			String scheduleTime = entity.getSCHEDULE_TIME();
			// SCHEDULE_TIME is split at the space into a date part "yyyy-MM-dd" and a time part,
			// and the date part into year, month and day integers.
			String scheduleTimes[] = scheduleTime.split(" ");
			String timesPart[] = scheduleTimes[0].split("-");
			int taskOfYears = Integer.parseInt(timesPart[0]);
			int taskOfMonths = Integer.parseInt(timesPart[1]);
			int taskOfDays = Integer.parseInt(timesPart[2]);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int years = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added to compare with the month parsed from
			// the string.
			int months = calendar.get(Calendar.MONTH) + 1;
			int days = calendar.get(Calendar.DAY_OF_MONTH);
			// Same year, month and day shows a label with the time; a day exactly one lower in the
			// same month and year shows another label with the time; anything else shows only the
			// date.
			if (taskOfYears == years) {
				if (taskOfMonths == months) {
					if (taskOfDays == days) {
						holder.dateAndTime.setText("今天" + "\t" + scheduleTimes[1]);
					} else {
						// A schedule on the last day of the previous month falls to the plain date
						// branch, because the month check fails first.
						if ((days - taskOfDays) == 1) {
							holder.dateAndTime.setText("昨天" + "\t" + scheduleTimes[1]);
						} else {
							holder.dateAndTime.setText(scheduleTimes[0]);
						}
					}
				} else {
					holder.dateAndTime.setText(scheduleTimes[0]);
				}
			} else {
				holder.dateAndTime.setText(scheduleTimes[0]);
			}

			String applicant = entity.getVA_CREATER();
			String company = entity.getCD_ID();
			String statue = entity.getSCHEDULE_NAME();

			holder.applicant.setText("申请人" + "\t\t" + applicant);
			holder.company.setText(company);
			holder.statue.setText(statue);
			// One exact status string selects the highlight backgrounds and darker blue text, any
			// other non-empty status the default ones.
			if (statue != null && !statue.equals("")) {
				if (statue.equals("待审批")) {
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

			String va_USETIMEBEGIN = entity.getVA_USETIMEBEGIN();
			String va_USETIMEEND = entity.getVA_USETIMEEND();
			// format1 parses the server value and format2 renders it in the localized pattern used
			// to cut out month and day.
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			try {
				if (va_USETIMEBEGIN != null && !va_USETIMEBEGIN.equals("")) {
					Date date1 = format1.parse(va_USETIMEBEGIN);
					String weekOfDate = CalendarUtil.getWeekOfDate(date1);
					String date11 = format2.format(date1);
					// In the format2 output the year fills indexes 0 to 3 and its suffix 4, so
					// characters 5 to 10 are the month, its suffix, the day and its suffix.
					String date12 = date11.substring(5, 11);
					// In "yyyy-MM-dd HH:mm:ss" indexes 11 to 15 hold "HH:mm", so the seconds are
					// dropped.
					String date13 = va_USETIMEBEGIN.substring(11, 16);
					holder.startTime.setText("开始用车时间" + "\t" + date12 + "\t" + weekOfDate + "\t" + date13);
				} else {
					holder.startTime.setText("开始用车时间" + "\t");
				}
				if (va_USETIMEEND != null && !va_USETIMEEND.equals("")) {
					Date date1 = format1.parse(va_USETIMEEND);
					String weekOfDate = CalendarUtil.getWeekOfDate(date1);
					String date11 = format2.format(date1);
					String date12 = date11.substring(5, 11);
					String date13 = va_USETIMEEND.substring(11, 16);
					holder.endTime.setText("结束用车时间" + "\t" + date12 + "\t" + weekOfDate + "\t" + date13);
				} else {
					holder.endTime.setText("结束用车时间" + "\t");
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.carType.setText("申请车型" + "\t\t" + entity.getV_MODEL() + "\t\t" + entity.getVA_REASON());
			// The listener is set on every bind, so a recycled row always opens the entity of its
			// current position.
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyAdapter.this.context, ApplyOfCarDetailActivity.class);
					// putExtra accepts the entity only because ApplyEntity is Serializable or
					// Parcelable; request code 2 leads back to onActivityResult.
					intent.putExtra("entity", entity);
					startActivityForResult(intent, 2);
				}
			});
			return convertView;
		}

	}

	private class ViewHolder {
		TextView dateAndTime, applicant, company, statue, startTime, endTime, carType;
		RelativeLayout aboveLayout, belowLayout;
		LinearLayout contentLayout;
	}

	/**
	 * Shows the "key" text of each map in a spinner; the "value" is read by the selection
	 * listeners from the backing list, not from this adapter.
	 */
	private class SpinnerAdapter2 extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
		private LayoutInflater inflater;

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
			ViewHolder2 holder = null;
			Map<String, String> data = null;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			holder.textView = (TextView) convertView.findViewById(R.id.spinner_textView1);
			data = mData.get(position);
			// Only the key is displayed; a map without "key" shows empty text.
			holder.textView.setText(data.get("key"));
			return convertView;
		}

	}

	private class ViewHolder2 {
		TextView textView;
	}
}
