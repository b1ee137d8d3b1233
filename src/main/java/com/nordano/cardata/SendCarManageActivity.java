/*
 * Shows a paged list of car dispatch records, lets the user narrow it with car model, status,
 * reason and department filters, and opens a detail screen for a tapped row. Requests are built by
 * getDataAction for the plain list or getSearchAction for the filtered one, each run on a
 * NetThread worker that posts the reply to mHandler, which parses the "aaData" array and rebuilds
 * the list adapter. The type field selects which of the two request builders onRefresh and
 * onLoadMore use, and each mode keeps its own paging counters. Dictionary replies fill the three
 * spinner lists, whose selected "value" entries feed the filter request.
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

public class SendCarManageActivity extends CarScheduleBaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private final String TAG="SendCarActivity";
	private Context context;
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	private LinearLayout button_back;
    /**
     * Paging state of the plain list: iDisplayStart and iDisplayLength are the offset and length
     * sent to the server, and hasLoadingLength holds the length of the last request, which
     * onLoadMore uses as the next offset.
     */
    private int iDisplayStart=0;
    private int iDisplayLength=9;
    private int hasLoadingLength=0;
    /**
     * Paging state of the filtered list, kept apart from the plain list so switching modes does
     * not disturb either set of counters.
     */
    private int searchIDisplayStart=0;
    private int searchIDisplayLength=9;
    private int searchHasLoadingLength=0;
    /**
     * onRefresh and onLoadMore switch on this value; any value other than 1 or 3 makes both of
     * them do nothing.
     */
    private int type=1;//1普通列表  3筛选
    private XListView mListView;
	private List<SendCarEntity> datasList=new ArrayList<SendCarEntity>();
	private MyAdapter adapter;

	//筛选页面筛选
	private LinearLayout button_select;
	private RelativeLayout selectLayout;
	private Spinner carModerSpinner;
	private Spinner carStatueSpinner;
	private Spinner reasonSpinner;
	//带回来的参数
	private String carModerValue="-1";
	private String carStatueValue="-1";
	private String reasonValue="-1";
	//带回来的列表集合
	private List<Map<String, String>> carModeList=new ArrayList<Map<String,String>>();
	private List<Map<String, String>> carStatueList=new ArrayList<Map<String,String>>();
	private List<Map<String, String>> carReasonList=new ArrayList<Map<String,String>>();
	
	//部门选择 
	private TextView departmentTextView;
	/**
	 * "-1" and the empty string are the defaults used when no department has been picked or the
	 * picker returns an empty id.
	 */
	private String companyId="-1";
	private String departmentID="";
	
	//筛选按钮
	private TextView button_search;
	private TextView button_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcarmanage);
		context=this;
		initView();
		
		/**获取menu菜单数据*/
		getMenuAction(mHandler);
		/**获取数据方法*/
		getDataAction(0, 9,1);
		loadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
	}
	/**
	 * Binds the views and wires every listener, so it must run before any request whose reply
	 * touches these views.
	 */
	private void initView(){
		loadingLayout=(RelativeLayout)findViewById(R.id.sendcarmanage_loadingRelativeLayout);
		noDataLayout=(RelativeLayout)findViewById(R.id.sendcarmanage_noDataRelativeLayout);
		button_back=(LinearLayout)findViewById(R.id.sendcarmanage_leftLayout);
		mListView=(XListView)findViewById(R.id.sendcarmanage_xListView1);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		button_select=(LinearLayout)findViewById(R.id.sendcarmanage_btnselect);
		selectLayout=(RelativeLayout)findViewById(R.id.sendcarmanage_selectRelativeLayout);
		carModerSpinner=(Spinner)findViewById(R.id.sendcarmanage_carModel);
		carStatueSpinner=(Spinner)findViewById(R.id.sendcarmanage_carStatue);
		reasonSpinner=(Spinner)findViewById(R.id.sendcarmanage_reason);
		//部门
		departmentTextView=(TextView)findViewById(R.id.sendcarmanage_departmentTextView);
		//筛选按钮
		button_search=(TextView)findViewById(R.id.sendcarmanage_btnSearch);
		button_cancel=(TextView)findViewById(R.id.sendcarmanage_btnCancel);
		//选择车型
		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position!=0) {
					String key=carModeList.get(position).get("key");
					carModerValue=carModeList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carModerValue="+carModerValue);
				}else {
					carModerValue="-1";
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		//选择状态
		carStatueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position!=0) {
					String key=carStatueList.get(position).get("key");
					carStatueValue=carStatueList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"carStatueValue="+carStatueValue);
				}else {
					carStatueValue="-1";
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		//选择事由
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if (position!=0) {
					String key=carReasonList.get(position).get("key");
					reasonValue=carReasonList.get(position).get("value");
					Log.e("carModerSpinner", "key="+key+"reasonValue="+reasonValue);
					
				}else {
					reasonValue="-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// One shared onClick handles back, the empty-state panel, the filter button, search,
		// cancel and the department field.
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
	 * Builds a GET request for the plain list with processStatus fixed at 2 and starts it on a
	 * background thread. The type argument is handed to the thread with mHandler; the values
	 * passed in this class, 1, 2, 3 and 10, match the handler cases for first load, refresh, load
	 * more and filtered first load.
	 */
	private void getDataAction(int start,int length,int type){
		HashMap<String, String> params=new HashMap<String, String>();
		CommonUtil.addToParams(params, "iDisplayStart", start);
		CommonUtil.addToParams(params, "iDisplayLength", length);
		CommonUtil.addToParams(params, "processStatus", 2);
		String urlStr=CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_DISTRIBUTE_LIST, params);
		NetThread.carDataThread dataThread=new NetThread.carDataThread(mHandler,urlStr,type);
		dataThread.start();
		// Set as soon as the thread starts, not when the reply arrives, so the next onLoadMore
		// uses this length as its offset even if the request fails.
		hasLoadingLength=length;
	}
	/**
	 * Same request as getDataAction but with the filter fields; processStatus here comes from the
	 * status spinner instead of the fixed 2, and "-1" is sent for any filter left unchosen.
	 */
	private void getSearchAction(int start,int length,int type){
		HashMap<String, String> params=new HashMap<String, String>();
		CommonUtil.addToParams(params, "department",departmentID);
		CommonUtil.addToParams(params, "companyId",companyId);
		CommonUtil.addToParams(params, "processStatus",carStatueValue);
		CommonUtil.addToParams(params, "model",carModerValue);
		CommonUtil.addToParams(params, "vaReason",reasonValue);
		CommonUtil.addToParams(params, "iDisplayStart", start);
		CommonUtil.addToParams(params, "iDisplayLength", length);
		String urlStr=CommonUtil.buildGetUrl(Configs.URL_CAR_SCHEDUL_GET_DISTRIBUTE_LIST, params);
		NetThread.carDataThread dataThread=new NetThread.carDataThread(mHandler,urlStr,type);
		dataThread.start();
		searchHasLoadingLength=length;
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendcarmanage_leftLayout:
			finish();
			break;
		// Tapping the empty-state panel clears every filter and department choice, returns to the
		// plain list and reloads its first page through message 1.
		case R.id.sendcarmanage_noDataRelativeLayout:{
			carModerValue="-1";
			carStatueValue="-1";
			reasonValue="-1";
			companyId="-1";
			departmentID="";
			departmentTextView.setText("");
			// Resetting each spinner to position 0 also fires its listener, which sets the value
			// to "-1" again.
			carModerSpinner.setSelection(0);
			carStatueSpinner.setSelection(0);
			reasonSpinner.setSelection(0);
			type=1;
			iDisplayStart=0;
			iDisplayLength=9;
			hasLoadingLength=0;
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
			getDataAction(iDisplayStart, iDisplayLength, 1);
			
			break;
		}
		case R.id.sendcarmanage_btnselect:
		{
		
			// Only opens the filter panel; tapping the button while it is open leaves everything
			// as it is.
			if(selectLayout.getVisibility()==View.GONE){
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			
			break;
		}
		
	
		case R.id.sendcarmanage_departmentTextView:
		{
				Intent typeIntent=new Intent();
				typeIntent.setClass(this, DepartmentchoiceActivity.class);
				// Request code 1 ties the picker's reply to the department branch of
				// onActivityResult.
				startActivityForResult(typeIntent, 1);
				break;
			}
			//筛选点搜索按钮
		case R.id.sendcarmanage_btnSearch:
		{	
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			searchIDisplayStart=0;
			searchIDisplayLength=9;
			searchHasLoadingLength=0;
			// The filtered first page goes through message 10, so it replaces the list and the
			// panels the same way the first plain load does.
			getSearchAction(searchIDisplayStart,searchIDisplayLength,10);
			// From here pull gestures page the filtered results through getSearchAction.
			type=3;
			break;
			}
			//筛选点取消按钮
		case R.id.sendcarmanage_btnCancel:
			// Hides the filter panel and goes back to the plain list, whose first page is loaded
			// again, so that pull gestures page the rows shown.
			type=1;
			onRefresh();
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
		
	}
	/**
	 * Stops both pull indicators and stamps the refresh time; every refresh and load-more reply
	 * path calls it, including failed and empty ones, so the indicators never stay spinning.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}
	@Override
	public void onRefresh() {
		try {
			switch (type) {
			case 1:
			{
				iDisplayStart=0;
				iDisplayLength=9;
				hasLoadingLength=0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;
				}
				case 3:
				{	searchIDisplayStart=0;
					searchIDisplayLength=9;
					searchHasLoadingLength=0;
					getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
					break;}
			default:
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
				new Thread(new myThread()).start();
			}
	}
	@Override
	public void onLoadMore() {
		try {
			switch (type) {
			case 1:{
				iDisplayLength+=9;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;}
			case 3:
				searchIDisplayLength+=9;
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
		// Result 30 from the detail screen opened with request 3 reloads the first plain page
		// through message 1, and paging starts again from it.
		if(requestCode==3 && resultCode==30){//返回点击listview子条目带回来的结果
			Log.e(TAG, "requestCode==3 && resultCode==30");
			type=1;
			iDisplayLength=9;
			getDataAction(0, 9, 1);
			loadingLayout.setVisibility(View.VISIBLE);
	        mListView.setVisibility(View.GONE);
	        noDataLayout.setVisibility(View.GONE);
		}
		//部门选择
		else if(requestCode==1 && resultCode==RESULT_OK){
			Bundle bundle=data.getExtras();
			String temp=bundle.getString("tag1");
			String temp3=bundle.getString("tag");
			if(!TextUtils.isEmpty(temp)){
				companyId=bundle.getString("tag1");
			}
			else companyId="-1";
			if(!TextUtils.isEmpty(temp3)){
				departmentID=bundle.getString("tag");
			}
			else departmentID="";
			String temp2=bundle.getString("name");
			departmentTextView.setText(temp2);

		}
		
	}
	/**
	 * Created on the main thread, so every case below runs on the UI thread and may touch views
	 * directly while the network threads only post messages.
	 */
	private Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// The three dictionary replies each fill their list and install a fresh
			// SpinnerAdapter2 over it; an empty or null reply leaves the spinner unchanged.
			case MSG_GET_DICT_SCHEDULE_PROGRESS://车辆状态
			{	
				try {
					String datas=(String) msg.obj;
					if(datas!=null && !datas.equals("")){
						fillCarMenuDataList(datas,"选择状态",carStatueList);
						SpinnerAdapter2 adapter2=new SpinnerAdapter2(context, carStatueList);
						carStatueSpinner.setAdapter(adapter2);
						// Selecting position 2 fires the status listener, so carStatueValue takes
						// the value of that entry without any user action.
						carStatueSpinner.setSelection(2);
					}
					
				} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			}
			case MSG_GET_DICT_RECORD_CAR_TYPE://车型
			{	
				try {
					String datas=(String) msg.obj;
					if(datas!=null && !datas.equals("")){
							fillCarMenuDataList(datas,"选择车型",carModeList);
							SpinnerAdapter2 adapter2=new SpinnerAdapter2(context, carModeList);
							carModerSpinner.setAdapter(adapter2);
					}
					
			}catch (Exception e) {
					e.printStackTrace();
				}
			break;
			}
			case MSG_GET_DICT_USE_REASON://用车事由
				{	
					try {
						String datas=(String) msg.obj;
						if(datas!=null && !datas.equals("")){
							fillCarMenuDataList(datas,"选择用车事由",carReasonList);
							SpinnerAdapter2 adapter2=new SpinnerAdapter2(context, carReasonList);
							reasonSpinner.setAdapter(adapter2);
					 }
					
				}catch (Exception e) {
						e.printStackTrace();
					}
				break;
			}
			// First load or reset of the plain list: the panels switch to the list when rows
			// arrive and to the empty-state panel on no rows, an empty reply or any parsing error.
			case 1://主列表获取
			{
				try {
					String datas=(String) msg.obj;
					if(datas!=null && !datas.equals("")){
						Log.e(TAG, datas);
						JSONObject jsonObject=new JSONObject(datas);
						JSONArray jsonArray=jsonObject.getJSONArray("aaData");
						Gson gson=new Gson();
						datasList.clear();
						// The cleared list is then replaced by the freshly parsed one, so
						// datasList always refers to the rows of the current adapter.
						datasList=gson.fromJson(jsonArray.toString(), new  TypeToken<List<SendCarEntity>>(){}.getType());
						if(datasList.size()>0){
							adapter=new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							// Pull-to-load stays on only when a full page of nine rows came back;
							// fewer means the server has no more.
							if(datasList.size()>=9){
								mListView.setPullLoadEnable(true);
							}
							else mListView.setPullLoadEnable(false);
						}
						else{
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
						
					}
					else {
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
			}
			case 2://刷新
			{
				try {
					String datas=(String) msg.obj;
					if(datas!=null && !datas.equals("")){
						Log.e(TAG, datas);
						JSONObject jsonObject=new JSONObject(datas);
						JSONArray jsonArray=jsonObject.getJSONArray("aaData");
						Gson gson=new Gson();
						// The list is replaced wholesale. An empty refresh leaves the old adapter
						// and its rows in place and shows a toast instead.
						List<SendCarEntity> list=gson.fromJson(jsonArray.toString(), new  TypeToken<List<SendCarEntity>>(){}.getType());
						if(list.size()>0){
							datasList.clear();
							datasList=list;
							adapter=new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							
							onLoad();
						}else {
							onLoad();
							ToastUtil.showL(context, "数据刷新失败，请重试！", true);
						}
					}else {
						onLoad();
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
				}
				break;
			}
			// Appends the next page to datasList and rebuilds the adapter over the whole list.
			case 3://加载更多
			{
				try {
					String datas=(String) msg.obj;
					if(datas!=null && !datas.equals("")){
						Log.e(TAG, datas);
						JSONObject jsonObject=new JSONObject(datas);
						JSONArray jsonArray=jsonObject.getJSONArray("aaData");
						Gson gson=new Gson();
						List<SendCarEntity> list=new ArrayList<SendCarEntity>();
						list.clear();
						list=gson.fromJson(jsonArray.toString(), new  TypeToken<List<SendCarEntity>>(){}.getType());
						if(list.size()>0){
							datasList.addAll(list);
							adapter=new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							// The count before appending, so the list scrolls to the first new
							// row; with 9 rows shown and 9 new ones, index is 9.
							int index=datasList.size()-list.size();
							mListView.setSelection(index);
							onLoad();
						}else {
							onLoad();
							ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
						}
					}else {
						onLoad();
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
				}
				break;
			}
			// First page of the filter, handled like message 1 but parsed from the search reply;
			// the same nine-row rule decides whether pull-to-load is enabled.
			case 10://筛选方法
			{
				try {
					String datas=(String) msg.obj;
					if(datas!=null && !datas.equals("")){
						Log.e("筛选结果", datas);
						JSONObject jsonObject=new JSONObject(datas);
						JSONArray jsonArray=jsonObject.getJSONArray("aaData");
						Gson gson=new Gson();
						datasList.clear();
						datasList=gson.fromJson(jsonArray.toString(), new  TypeToken<List<SendCarEntity>>(){}.getType());
						if(datasList.size()>0){
							adapter=new MyAdapter(context, datasList);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							if(datasList.size()>=9){
								mListView.setPullLoadEnable(true);
							}
							else mListView.setPullLoadEnable(false);
						}
						else{
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
						
					}
					else {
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
			}
			// Posted by myThread after a failed refresh or load-more to stop the indicators.
			case 999:{
				onLoad();
				break;}
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Adapter over the dispatch rows; it is rebuilt for every reply, and each row opens the detail
	 * screen with request code 3.
	 */
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private List<SendCarEntity> lists;
		
		public MyAdapter(Context context,List<SendCarEntity> lists) {
			this.context=context;
			this.inflater=LayoutInflater.from(context);
			this.lists=lists;
		}

		@Override
		public int getCount() {
			return lists.size()!=0?lists.size():0;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder of a recycled view, fills the date, applicant, status and use-time
		 * lines, and sets a click listener bound to this row's entity.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final SendCarEntity entity;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.applyofcar_listview_item, null);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.dateAndTime=(TextView) convertView.findViewById(R.id.applyOfCar_listview_item_dateAndTime);
			holder.applicant=(TextView) convertView.findViewById(R.id.applyOfCar_listview_item_applicant);
			holder.company=(TextView) convertView.findViewById(R.id.applyOfCar_listview_item_company);
			holder.statue=(TextView) convertView.findViewById(R.id.applyOfCar_listview_item_statue);
			holder.startTime=(TextView) convertView.findViewById(R.id.applyOfCar_listview_item_startTime);
			holder.endTime=(TextView) convertView.findViewById(R.id.applyOfCar_listview_item_endTime);
			holder.carType=(TextView) convertView.findViewById(R.id.applyOfCar_listview_item_carType);
			holder.contentLayout=(LinearLayout) convertView.findViewById(R.id.applyOfCar_listview_item_contentLayout);
			holder.aboveLayout=(RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_aboveLayout);
			holder.belowLayout=(RelativeLayout) convertView.findViewById(R.id.applyOfCar_listview_item_belowLayout);
			entity=lists.get(position);
			
			String date=entity.getSCHEDULE_TIME();
			// SCHEDULE_TIME is expected as a date and time joined by one space, with the date in
			// year-month-day order separated by "-".
			String str[]=date.split(" ");
			int year=0;
			int month=0;
			int day=0;
			String dateString[]=str[0].split("-");
			year=Integer.parseInt(dateString[0]);
			month=Integer.parseInt(dateString[1]);
			day=Integer.parseInt(dateString[2]);
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(new Date());
			int nowYear=0;
			nowYear=calendar.get(Calendar.YEAR);
			int nowMonth=0;
			nowMonth=calendar.get(Calendar.MONTH)+1;
			int nowDay=0;
			nowDay=calendar.get(Calendar.DAY_OF_MONTH);
			// Today's and yesterday's entries show a day word and the time part; any other date
			// shows only the date part. Yesterday is recognised only within the same month and
			// year, so the last day of a previous month shows as a plain date.
			if(year==nowYear){
				if(month==nowMonth){
					if(day==nowDay){
						holder.dateAndTime.setText("今天"+"\t"+str[1]);
					}else if(nowDay-day==1){
						holder.dateAndTime.setText("昨天"+"\t"+str[1]);
					}else{
						holder.dateAndTime.setText(str[0]);
					}
				}else{
					holder.dateAndTime.setText(str[0]);
				}
			}else{
				holder.dateAndTime.setText(str[0]);
			}

			holder.applicant.setText("申请人"+"\t\t"+entity.getVA_CREATER());
			holder.company.setText(entity.getCD_ID());
			String statueText=entity.getSCHEDULE_NAME();
			holder.statue.setText(statueText);
			// Rows whose status contains the approved marker get one background and text color
			// set, other statuses another; for a null or empty status the recycled row keeps the
			// backgrounds and colors it had.
			if(statueText!=null && !statueText.equals("")){
				if(statueText.contains("已审批")){
					holder.aboveLayout.setBackgroundResource(R.drawable.bg_above_normal);
					holder.belowLayout.setBackgroundResource(R.drawable.bg_below_normal);
					holder.startTime.setTextColor(Color.rgb(0x3f, 0x5e, 0xb5));
					holder.endTime.setTextColor(Color.rgb(0x3f, 0x5e, 0xb5));
				}else{
					holder.aboveLayout.setBackgroundResource(R.drawable.bg_above_def);
					holder.belowLayout.setBackgroundResource(R.drawable.bg_below_def);
					holder.startTime.setTextColor(Color.rgb(0x3f, 0x82, 0xb5));
					holder.endTime.setTextColor(Color.rgb(0x3f, 0x82, 0xb5));
				}
			}
			
			// The second pattern yields "yyyy年MM月dd日 HH时mm分ss秒", so substring(5, 11) takes the
			// month and day with their unit characters, and substring(11, 16) of the raw
			// "yyyy-MM-dd HH:mm:ss" string takes the hours and minutes.
			SimpleDateFormat dateFormat1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormat2=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			String startTimeString=entity.getVA_USETIMEBEGIN();
			String endTimeString=entity.getVA_USETIMEEND();
			try {
				if(startTimeString!=null && !startTimeString.equals("")){
					Date startDate=dateFormat1.parse(startTimeString);
					String weekString=CalendarUtil.getWeekOfDate(startDate);
					String startDate1=dateFormat2.format(startDate);
					holder.startTime.setText("开始用车时间"+"\t"+startDate1.substring(5, 11)+"\t"+weekString+"\t"+startTimeString.substring(11, 16));
				}else{
					holder.startTime.setText("开始用车时间"+"\t");
				}
				if(endTimeString!=null && !endTimeString.equals("")){
					Date endDate=dateFormat1.parse(endTimeString);
					String weekString=CalendarUtil.getWeekOfDate(endDate);
					String endDate1=dateFormat2.format(endDate);
					holder.endTime.setText("结束用车时间"+"\t"+endDate1.substring(5, 11)+"\t"+weekString+"\t"+endTimeString.substring(11, 16));
				}else{
					holder.endTime.setText("结束用车时间"+"\t");
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.carType.setText("申请车型"+"\t\t"+entity.getV_MODEL()+"\t\t"+entity.getVA_REASON());
			// The listener is set on the content area rather than handled by an item click on the
			// list, and it captures the final entity of this position so a recycled view always
			// opens the row it currently shows.
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, SendCarManageDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivityForResult(intent, 3);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Views of one list row, cached through setTag so a recycled row needs no new holder.
	 */
	private class ViewHolder{
		RelativeLayout aboveLayout;
		RelativeLayout belowLayout;
		TextView dateAndTime;
		TextView applicant;
		TextView company;
		TextView statue;
		TextView startTime;
		TextView endTime;
		TextView carType;
		LinearLayout contentLayout;
	}
	
	/**
	 * Waits one second and posts message 999 to the main-thread handler, which stops the pull
	 * indicators after a failed request start.
	 */
	private class myThread extends Thread{

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				Message message=new Message();
				message.what=999;
				mHandler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	/**
	 * Spinner adapter that shows the "key" text of each map; it keeps the same list object as the
	 * activity field, so a position picked in the spinner indexes that field directly in the item
	 * listeners.
	 */
	private class SpinnerAdapter2 extends BaseAdapter{
        private List<Map<String, String>> mData=new ArrayList<Map<String,String>>();
        private Context mContext;  
        private LayoutInflater inflater;  

        
        public SpinnerAdapter2(Context mContext,List<Map<String, String>> list) {
			super();
			this.mContext = mContext;
			this.mData =list;
			inflater = LayoutInflater.from(mContext);
		}
        @Override
        public int getCount() {
            return mData.size()!=0?mData.size():0;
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
			holder.textView= (TextView) convertView
					.findViewById(R.id.spinner_textView1);
			Map<String, String> map = mData.get(position);
			holder.textView.setText(map.get("key"));
			
			return convertView;
        }
        

    }
	
	/**
	 * Holds the single text view of a spinner row so a recycled row reuses it.
	 */
	private class ViewHolder2 {
		TextView textView;
	}
	
}
