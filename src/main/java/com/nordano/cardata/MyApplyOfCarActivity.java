/*
 * Shows a paged list of vehicle applications from the car-schedule service, with pull-to-refresh,
 * load-more, a filter by car model and status, cancelling of pending applications and a
 * tap-through to a detail screen. Each request runs on a NetThread that posts the reply string to
 * mHandler under a what code. handleMessage then acts on that code: 1 and 11 replace the list for
 * a first or filtered load, 2 replaces it on refresh, 3 appends a page, 4 handles a cancel reply,
 * and the dictionary codes fill the two filter spinners. The field type decides whether refresh
 * and load-more page the full list (1) or the filtered one (3), and each mode keeps its own start,
 * length and loaded counters. datasList holds the shown rows, and each reply that changes it sets
 * a new MyAdapter around it.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.MyApplyEntity;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的申请 
 *
 */
public class MyApplyOfCarActivity extends CarScheduleBaseActivity 
				implements XListView.IXListViewListener, View.OnClickListener {
	private final String TAG = MyApplyOfCarActivity.class.getSimpleName();
	
	private Context context;
	
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	private LinearLayout button_back;
	private MyAdapter adapter;
	private XListView mListView;

	private LinearLayout button_select;
	private Spinner carModerSpinner;
	private Spinner carStatueSpinner;
	private Spinner reasonSpinner;
	private TextView button_search;
	private TextView button_cancel;

	/**
	 * Full-list paging: iDisplayLength grows by 9 on each load-more, and hasLoadingLength holds
	 * the length of the last request, which becomes the start of the next one.
	 */
	private int iDisplayStart = 0;
	private int iDisplayLength = 9;
	private int hasLoadingLength = 0;
	
	/**
	 * Same counters for the filtered list, used while type is 3; a new search and a refresh both
	 * put them back to 0, 9 and 0.
	 */
	private int searchIDisplayStart = 0;
	private int searchIDisplayLength = 9;
	private int searchHasLoadingLength = 0;
	
	private int type = 1;		//（type为1时代表全部列表，type为3时代表查询）
	private RelativeLayout selectLayout;
	
	/**
	 * Replies 1, 2 and 11 swap in a new list object and reply 3 appends to the current one, so no
	 * code should keep a reference to an older datasList.
	 */
	private List<MyApplyEntity> datasList = new ArrayList<MyApplyEntity>(); 
	/**
	 * Filter choices as maps whose "key" is the label the spinner shows and whose "value" is sent
	 * with a search; a dictionary reply fills them through fillCarMenuDataList.
	 */
	private List<Map<String, String>> carModeList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> carStatueList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> carReasonList = new ArrayList<Map<String,String>>();
	
	/**
	 * Values getSearchAction sends; "-1" is what a spinner sets when its first entry is chosen and
	 * what a tap on the no-data layout restores.
	 */
	private String carModerValue = "-1";
	private String carStatueValue = "-1";
	
	/**
	 * Asks for the filter dictionaries and the first page (start 0, length 9, reply 1), and shows
	 * only the loading layout until reply 1 chooses between the list and the no-data layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myapplyofcar);
		context = this;
		initView();
		getMenuAction(mHandler, false);
		getDataAction(0, 9, 1);
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Binds the views and listeners; pull-to-load starts enabled, and reply 1 or 11 turns it off
	 * when fewer than 9 rows come back.
	 */
	private void initView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.myapplyOfCar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.myapplyOfCar_noDataRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.myapplyOfCar_leftLayout);
		mListView = (XListView) findViewById(R.id.myapplyOfCar_xListView1);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		button_select = (LinearLayout) findViewById(R.id.myapplyOfCar_btnselect);
		selectLayout = (RelativeLayout) findViewById(R.id.myapplyOfCar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.myapplyOfCar_carModel);
		carStatueSpinner = (Spinner) findViewById(R.id.myapplyOfCar_carStatue);
		reasonSpinner = (Spinner) findViewById(R.id.myapplyOfCar_reason);
		// 隐藏事由筛选
		reasonSpinner.setVisibility(View.GONE);
		
		button_search = (TextView) findViewById(R.id.myapplyOfCar_btnSearch);
		button_cancel = (TextView) findViewById(R.id.myapplyOfCar_btnCancel);
		
		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is treated as no choice and maps to "-1"; other positions read the
				// map at the same index, so the spinner's adapter must be built from carModeList.
				if (position != 0) {
					String key = carModeList.get(position).get("key");
					carModerValue = carModeList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carModerValue="+carModerValue);
				} else {
					carModerValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same mapping as the model spinner, against carStatueList.
				if (position != 0) {
					String key = carStatueList.get(position).get("key");
					carStatueValue = carStatueList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carStatueValue="+carStatueValue);
				} else {
					carStatueValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		// All five clickable views share this activity's onClick, which tells them apart by view
		// id.
		button_back.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		button_select.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
	}
	
	/**
	 * 获取数据
	 * @param iDisplayStart
	 * @param iDisplayLength
	 * @param what
	 */
	private void getDataAction(int iDisplayStart, int iDisplayLength, int what) {
		// Builds the unfiltered list URL with only the paging pair set and fetches it off the UI
		// thread; the reply string reaches mHandler under what.
		String url = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_MY_VEHC_APPLY_LIST, 
								"", "", "", "", "",
								iDisplayStart, iDisplayLength);
		new NetThread.carDataThread(mHandler, url, what).start();
		// Recording the requested length is what makes the next load-more start where this request
		// ended: after 0/9 the next request is 9/18, then 18/27.
		hasLoadingLength = iDisplayLength;
	}
	
	/**
	 * 查询
	 * @param iDisplayStart
	 * @param iDisplayLength
	 * @param what
	 */
	private void getSearchAction(int iDisplayStart, int iDisplayLength, int what) {
		// Same request with the chosen status and model added; either may be "-1" when no filter
		// entry was picked.
		String url = CommonUtil.buildCarScheduleUrl(Configs.URL_CAR_SCHEDUL_GET_MY_VEHC_APPLY_LIST, 
								"", "", carStatueValue, "", "", iDisplayStart, iDisplayLength, carModerValue);
		new NetThread.carDataThread(mHandler, url, what).start();
		// Holds the start of the next filtered load-more, as hasLoadingLength does for the full
		// list.
		searchHasLoadingLength = iDisplayLength;
	}
	
	/**
	 * Ends both XListView indicators and stamps the refresh time; every path of replies 2, 3 and
	 * 999 ends here so the header or footer stops spinning.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}
	
	/*
	 * 下拉刷新  
	 */
	@Override
	public void onRefresh() { 
		try {
			// Restarts the active mode from its first page with reply 2, which replaces the rows;
			// the counters go back to 0/9, and getDataAction or getSearchAction then sets the
			// loaded length to 9.
			if (type == 1) {
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
			} else if (type == 3) {
				searchIDisplayStart = 0;
				searchIDisplayLength = 9;
				searchHasLoadingLength = 0;
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
			}		
		} catch (Exception e) {
			e.printStackTrace();
			// If building or starting the request throws, myThread posts 999 after a second so the
			// refresh indicator is still stopped.
			Thread thread = new Thread(new myThread());
			thread.start();
		}
	}
	/*
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() { 
		try {
			if (type == 1) {
				// Widens the requested length by 9 and starts at the end of the previous request;
				// reply 3 appends whatever comes back.
				iDisplayLength = iDisplayLength+9;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
			} else if (type == 3) {
				// Filtered mode pages the same way with its own counters.
				searchIDisplayLength = searchIDisplayLength+9;
				getSearchAction(searchHasLoadingLength, searchIDisplayLength, 3);
			};	
		} catch (Exception e) {
			e.printStackTrace();
			Thread thread = new Thread(new myThread());
			thread.start();
		}
	}
	
	/**
	 * Sleeps one second and then posts message 999, so onLoad runs on the UI thread; it is started
	 * wrapped in a plain Thread, which runs this run method.
	 */
	private class myThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				Message message = new Message();
				message.what = 999;
				mHandler.sendMessage(message);			
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Row views of one list item, kept in the row's tag; getView looks every field up again on
	 * each call.
	 */
	private class ViewHolder {
		RelativeLayout aboveLayout;
		RelativeLayout belowLayout;
		TextView dateAndTime;
		TextView carModer;
		TextView usefor;
		TextView startTime;
		TextView endTime;
		TextView statue;
		TextView button;
		LinearLayout itemLayout;
	}
	
	/**
	 * Binds MyApplyEntity rows to the item layout; it keeps the list it is given by reference, so
	 * rows appended to datasList are that same list.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		private List<MyApplyEntity> dataList;
		
		public MyAdapter(Context context, List<MyApplyEntity> dataList) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (dataList.size() != 0) {
				count = dataList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row brings its holder in the tag; a new row gets an empty holder that the
			// lookups below fill.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.myapplyofcar_listview_item, null);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.dateAndTime = (TextView) convertView.findViewById(R.id.myapplyOfCar_listview_item_dateAndTime);
			holder.carModer = (TextView) convertView.findViewById(R.id.myapplyOfCar_listview_item_carModel);
			holder.usefor = (TextView) convertView.findViewById(R.id.myapplyOfCar_listview_item_usefor);
			holder.startTime = (TextView) convertView.findViewById(R.id.myapplyOfCar_listview_item_startTime);
			holder.endTime = (TextView) convertView.findViewById(R.id.myapplyOfCar_listview_item_endTime);
			holder.statue = (TextView) convertView.findViewById(R.id.myapplyOfCar_listview_item_statue);
			holder.button = (TextView) convertView.findViewById(R.id.myapplyOfCar_listview_item_button);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.myapplyOfCar_listview_item_contentLayout);
			holder.aboveLayout = (RelativeLayout) convertView.findViewById(R.id.myapplyOfCar_listview_item_aboveLayout);
			holder.belowLayout = (RelativeLayout) convertView.findViewById(R.id.myapplyOfCar_listview_item_belowLayout);
			
			// 时间处理：当天显示“今天”，前一天显示“昨天”，否则显示日期
			String time = dataList.get(position).getSCHEDULE_TIME();
			// SCHEDULE_TIME must be a date and a time joined by a space, with the date in
			// year-month-day order; a string without that shape throws out of getView.
			String d[] = time.split(" ");
			String[] dates = d[0].split("-");
			int year = Integer.parseInt(dates[0]);
			int month = Integer.parseInt(dates[1]);
			int day = Integer.parseInt(dates[2]);
			
			Calendar c = Calendar.getInstance(); 
			c.setTime(new Date()); 
			int current_year = c.get(Calendar.YEAR); 
			// Calendar.MONTH counts from 0, hence the +1 to match the month parsed from the
			// string.
			int current_month = c.get(Calendar.MONTH) + 1; 
			int current_day = c.get(Calendar.DAY_OF_MONTH);
			// A row from today shows 今天 with the time part and one from the day before shows 昨天;
			// only the same year and month are compared, so the last day of a previous month shows
			// as its date.
			if (year == current_year) {
				if (month == current_month) {
					if (day == current_day) {
						holder.dateAndTime.setText("今天"+"\t"+d[1]);
					} else if((current_day - day) == 1){
						holder.dateAndTime.setText("昨天"+"\t"+d[1]);
					} else {
						holder.dateAndTime.setText(d[0]);
					}
				} else {
					holder.dateAndTime.setText(d[0]);
				}
			} else {
				holder.dateAndTime.setText(d[0]);
			}
			
			// 处理时间格式  2015年05月15日 09:55:01  至  05月15日 周五 09:55
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Used only to cut out month and day: in the sdf2 text, characters 5 to 10 are MM月dd日,
			// because the year takes 0 to 3 and 年 takes 4.
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			
			String carModel = dataList.get(position).getV_MODEL();
			String vCarModel = dataList.get(position).getVV_MODEL();

			holder.carModer.setText("申请车型"+"\t\t"+carModel);
			String useFor = dataList.get(position).getVA_REASON();
			
			holder.usefor.setText(useFor);
			
			String useTimeStart = dataList.get(position).getVA_USETIMEBEGIN();
			String useTimeEnd = dataList.get(position).getVA_USETIMEEND();
			
			try {
				if (useTimeStart != null&&!useTimeStart.equals("")) {
					Date date = sdf1.parse(useTimeStart);
					String weekCN = CalendarUtil.getWeekOfDate(date);
					String dateCN = sdf2.format(date);
					// Hour and minute come straight from the raw string, since characters 11 to 15
					// of yyyy-MM-dd HH:mm:ss are HH:mm.
					holder.startTime.setText("开始用车时间"+"\t"+dateCN.substring(5, 11)+"\t"+weekCN+"\t"+useTimeStart.substring(11, 16));
				} else {
					holder.startTime.setText("开始用车时间"+"\t");
				}
					
				if (useTimeEnd != null&&!useTimeEnd.equals("")) {
					Date date = sdf1.parse(useTimeEnd);
					String weekCN = CalendarUtil.getWeekOfDate(date);
					String dateCN = sdf2.format(date);
					holder.endTime.setText("结束用车时间"+"\t"+dateCN.substring(5, 11)+"\t"+weekCN+"\t"+useTimeEnd.substring(11, 16));
				} else {
					holder.endTime.setText("结束用车时间"+"\t");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
				
			String statue = dataList.get(position).getSCHEDULE_NAME();

			holder.statue.setText(statue);
			// Captured as final for the cancel dialog below.
			final String vaid = dataList.get(position).getVA_ID();
			
			// 设置UI
			if(statue != null && !statue.equals("")) {
				// Three looks: 待审批 gets the normal backgrounds, 已还车, 结束 and 取消申请 get the pressed
				// ones with lighter text, and any other status gets the default ones.
				if(statue.equals("待审批")) {
					holder.aboveLayout.setBackgroundResource(R.drawable.bg_above_normal);
					holder.belowLayout.setBackgroundResource(R.drawable.bg_below_normal);
					holder.startTime.setTextColor(Color.rgb(63, 94, 181));
					holder.endTime.setTextColor(Color.rgb(63, 94, 181));
				} else if(statue.equals("已还车")||statue.equals("结束")||statue.equals("取消申请")) {
					holder.aboveLayout.setBackgroundResource(R.drawable.bg_above_press);
					holder.belowLayout.setBackgroundResource(R.drawable.bg_below_press);
					holder.startTime.setTextColor(Color.rgb(131, 148, 196));
					holder.endTime.setTextColor(Color.rgb(131, 148, 196));
				} else {
					holder.aboveLayout.setBackgroundResource(R.drawable.bg_above_def);
					holder.belowLayout.setBackgroundResource(R.drawable.bg_below_def);
					holder.startTime.setTextColor(Color.rgb(63, 130, 181));
					holder.endTime.setTextColor(Color.rgb(63, 130, 181));
				}
			}
			

			// 设置控件显示
			if(statue != null && !statue.equals("")) {
				// The cancel button shows only for 待审批 and is hidden for any other non-empty
				// status.
				if(statue.equals("待审批")) {
					holder.button.setVisibility(View.VISIBLE);
					holder.button.setText("取消申请");
				} else {
					holder.button.setVisibility(View.GONE);
				}
			}
			
			// The cancel listener is attached only for rows whose status is 待审批.
			if(statue != null && statue.equals("待审批")) {
				// 取消申请
				holder.button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Asks for confirmation; only the positive button sends the delete
						// request, and the negative one just closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(context)
									  .setTitle("温馨提示")
									  .setMessage("是否要取消申请用车？")
									  .setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Posts the id. The reply comes back as message 4.
											String url = Configs.url + "api/business/VehcApply/Delete";
											List<NameValuePair> params = new ArrayList<NameValuePair>();
											params.add(new BasicNameValuePair("id", String.valueOf(vaid)));
											new NetThread.OrderpostThread(mHandler, url, params, 4).start();
										}
									});
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
												
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.create().show();
					}
				});
			}
			
			// The row's entity goes to the detail screen as the extra "entity".
			final MyApplyEntity entity = dataList.get(position);
			
			// 跳转到详情界面 
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MyApplyOfCarDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivity(intent);	
				}
			});
			
			return convertView;
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Each case sets the layouts it needs before any request, so the reply handler only has to
		// switch from loading to the list or to no-data.
		switch (v.getId()) {
		case R.id.myapplyOfCar_btnselect:
		
			// Opens the filter panel only while it is hidden and hides everything else; a tap
			// while it is open does nothing.
			if (selectLayout.getVisibility() == View.GONE) {
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.myapplyOfCar_btnSearch:
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			// A new search restarts filtered paging at 0/9, and reply 11 replaces the rows.
			searchIDisplayStart = 0;
			searchIDisplayLength = 9;
			searchHasLoadingLength = 0;
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 11);
			// type is set after the request starts, but the reply is handled later on this same UI
			// thread, so refresh and load-more already see mode 3 by then.
			type = 3;
			break;
		case R.id.myapplyOfCar_btnCancel:
			// Returns refresh and load-more to the full list, whose first page is loaded again so
			// that they page the rows shown.
			type = 1;
			onRefresh();
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case R.id.myapplyOfCar_noDataRelativeLayout:
			// Acts as a retry: clears both filters, puts the spinners back on their first entry
			// and reloads the full list's first page through reply 1.
			carModerValue = "-1";
			carStatueValue = "-1";
			carModerSpinner.setSelection(0);
			carStatueSpinner.setSelection(0);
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
		case R.id.myapplyOfCar_leftLayout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the UI thread with the no-argument constructor, so every reply posted by the
	 * network threads and by myThread is handled on that thread, one at a time.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/* 首次加载数据 */
			case 1:
				try {
					// msg.obj is the reply body as a string; a null or empty body shows the
					// no-data layout.
					String ret = (String) msg.obj;
					if(ret != null && !ret.equals("")) {
						Log.e(TAG, ret);
						JSONObject jobj = new JSONObject(ret);
						// Rows come from the reply's aaData array; a missing key throws into the
						// catch, which also shows no-data.
						JSONArray array = jobj.getJSONArray("aaData");
						Gson gson = new Gson();
						// Only a reply with rows replaces the list, and a new adapter is built
						// around it at once, so the list the current adapter holds is never
						// emptied while that adapter stays set.
						List<MyApplyEntity> list = gson.fromJson(array.toString(), new TypeToken<List<MyApplyEntity>>(){}.getType());
						
						if(list.size()>0) {
							datasList.clear();
							datasList = list;
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							// XListView 通过加载数据设置允许加载更多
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
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			/* 刷新数据 */
			case 2:
				try {
					String ret = (String) msg.obj;
					if(ret != null && !ret.equals("")) {
						Log.e(TAG, ret);
						JSONObject jobj = new JSONObject(ret);
						JSONArray array = jobj.getJSONArray("aaData");
						Gson gson = new Gson();
						List<MyApplyEntity> list = gson.fromJson(array.toString(), new TypeToken<List<MyApplyEntity>>(){}.getType());
						
						// An empty refresh reply keeps the previous rows and shows a toast.
						if(list.size()>0) {
							datasList.clear();
							datasList = list;
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							onLoad();
						} else {
							onLoad();
							ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						}
					} else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
				}
				break;
			/* 加载数据 */
			case 3:
				try {
					// The reply is parsed into a fresh list whose rows are appended to datasList,
					// the same object the current adapter holds.
					List<MyApplyEntity> list = new ArrayList<MyApplyEntity>();
					String ret = (String) msg.obj;
					if(ret != null && !ret.equals("")) {
						Log.e(TAG, ret);
						JSONObject jobj = new JSONObject(ret);
						JSONArray array = jobj.getJSONArray("aaData");
						Gson gson = new Gson();
						list.clear();
						list = gson.fromJson(array.toString(), new TypeToken<List<MyApplyEntity>>(){}.getType());
						
						if(list.size()>0) {
							datasList.addAll(list);
							adapter = new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							// Scrolls to the first new row: with 9 rows shown and 5 arriving,
							// datasList holds 14 and the selection goes to position 9.
							int mPosition=datasList.size()-list.size();
							mListView.setSelection(mPosition);
							onLoad();
						} else {
							onLoad();
							ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
						}
					} else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
				}
				break;
				/* 取消申请 */
			case 4:
				try {
					String ret = (String) msg.obj;
					if(ret != null && !ret.equals("")) {
						Log.e(TAG, ret);
						JSONObject jobj = new JSONObject(ret);
						// Reads "code" and "message" from the cancel reply; for a code other than
						// 1 nothing is shown and the list stays as it is.
						int code = jobj.getInt("code");
						String msMessage = jobj.getString("message");
						// Code 1 means the cancel succeeded. The whole list then reloads from the
						// first page through message 1, which replaces the adapter, and pull
						// gestures page the whole list from there.
						if(code == 1) {
							Toast.makeText(context, msMessage, Toast.LENGTH_LONG).show();
							type = 1;
							iDisplayStart = 0;
							iDisplayLength = 9;
							hasLoadingLength = 0;
							getDataAction(iDisplayStart, iDisplayLength, 1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				// 判断是否有关联司机
			case 10:
				try {
					String ret = (String)msg.obj;
					if (ret != null && !ret.equals("")) {
						Log.e(TAG, ret);
						JSONObject jsonObject = new JSONObject(ret);
						// This reply uses the keys "Code" and "Message": code 1 opens
						// ApplyForCarActivity, any other code shows the message, and an empty
						// reply shows the fixed text below.
						int code = jsonObject.getInt("Code");
						String message = jsonObject.getString("Message");
						if (code == 1) {
							Intent intent = new Intent();
							intent.setClass(MyApplyOfCarActivity.this, ApplyForCarActivity.class);
							startActivity(intent);
						} else {
							ToastUtil.showL(context, message, true);
						}
					} else {
						ToastUtil.showL(context, "当前用户没有关联驾驶员信息,请联系管理员完善用户信息或者驾驶员信息！", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showL(context, "操作失败请重试！", true);
				}
				break;
				// 车型及审批状态
			case MSG_GET_DICT_SCHEDULE_PROGRESS:
				try {
					String ret = (String)msg.obj;
					if (ret != null && !ret.equals("")) {
						fillCarMenuDataList(ret, "选择状态", carStatueList);
						SpinnerAdapter2 adapter2 = new SpinnerAdapter2(context, carStatueList);
						carStatueSpinner.setAdapter(adapter2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_GET_DICT_RECORD_CAR_TYPE:
				try {
					String ret = (String)msg.obj;
					if (ret != null && !ret.equals("")) {
						fillCarMenuDataList(ret, "选择车型", carModeList);
						SpinnerAdapter2 adapter2 = new SpinnerAdapter2(context, carModeList);
						carModerSpinner.setAdapter(adapter2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				// 筛选结果
			case 11:
				try {
					String ret = (String) msg.obj;
					if(ret != null && !ret.equals("")) {
						Log.e("筛选结果", ret);
						JSONObject jobj = new JSONObject(ret);
						JSONArray array = jobj.getJSONArray("aaData");
						Gson gson = new Gson();
						List<MyApplyEntity> list = gson.fromJson(array.toString(), new TypeToken<List<MyApplyEntity>>(){}.getType());
						
						// Same handling as reply 1, applied to the filtered list.
						if(list.size()>0) {
							datasList.clear();
							datasList = list;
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
					}
				} catch (Exception e) {
					Log.w(TAG, "handleMessage: " + e.getMessage());
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Posted by myThread when a refresh or load-more request could not be started.
			case 999:
				onLoad();
				break;
			}
		};
	};
	
	/**
	 * Shows the "key" of each map as the spinner row text; the list passed in replaces the empty
	 * default and is the same object the spinner listeners index by position.
	 */
	private class SpinnerAdapter2 extends BaseAdapter {
		
		private Context mContext;
		private LayoutInflater inflater;
		private List<Map<String, String>> mData = new ArrayList<Map<String,String>>();
		
		public SpinnerAdapter2(Context context, List<Map<String, String>> dataList) {
			this.mContext = context;
			this.mData = dataList;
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
			if(convertView == null) {
				holder =new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2)convertView.getTag();
			}
			holder.textView = (TextView) convertView.findViewById(R.id.spinner_textView1);
			Map<String, String> map = mData.get(position);
			String value = map.get("key");
			holder.textView.setText(value);
			return convertView;
		}
	}
	
	/**
	 * One-text holder stored in the tag of a spinner row.
	 */
	private class ViewHolder2 {
		TextView textView;
	}
}
