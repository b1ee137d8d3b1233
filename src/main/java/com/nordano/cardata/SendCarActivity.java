/*
 * Lists idle vehicles for one vehicle application and lets the user dispatch one of them to it.
 * The application comes in as a serialized intent extra, and its id is posted with the chosen
 * vehicle id. A success reply opens the schedule screen and closes this one. Every request runs on
 * a NetThread given mHandler, and the handler's case numbers separate first load, refresh,
 * load-more, dispatch, the two filter dictionaries and filtered search. The type field decides
 * whether pull gestures page the unfiltered list or the filtered one. Both paths replace or extend
 * the shared datas list behind a new adapter.
 */
package com.nordano.cardata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.CarEntity;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.BaseActivity;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener so pull-down calls onRefresh and pull-up calls onLoadMore.
 */
public class SendCarActivity extends BaseActivity implements
		View.OnClickListener,XListView.IXListViewListener{
	private final String TAG = "StatueOfCarActivity";
	
	private Context context;
	private XListView mListView;
	private MyAdapter adapter;
	/**
	 * Paging window for the unfiltered list; hasLoadingLength holds the length last requested,
	 * which becomes the start offset of the next load-more.
	 */
	private int iDisplayStart = 0;
	private int iDisplayLength = 29;
	private int hasLoadingLength = 0;
	/**
	 * The same paging window, kept separately for the filtered search so each mode pages on its
	 * own.
	 */
	private int searchIDisplayStart = 0;
	private int searchIDisplayLength = 29;
	private int searchHasLoadingLength = 0;
	/**
	 * 1 pages the unfiltered list and 3 the filtered search; onRefresh and onLoadMore switch on
	 * it, and any other value makes them do nothing.
	 */
	private int type = 1;
	
	private LinearLayout button_back,button_select;
	private RelativeLayout loadingLayout,noDataLayout,selectLayout;
	
	private SendCarEntity sendCarEntity;
	
	/**
	 * Id of the application being served, sent as the id parameter of the dispatch post; initView
	 * replaces it with the value from the intent entity.
	 */
	private String VA_ID=String.valueOf(0);
	
	//筛选
	private Spinner carModerSpinner,reasonSpinner;//车型 用车事由
	private TextView departmentTextView;
	private TextView button_search,button_cancel;
	private List<Map<String,String>> carModeList = new ArrayList<Map<String,String>>();//车型
	private List<Map<String,String>> carReasonList = new ArrayList<Map<String,String>>();//用车事由
	//下拉框
	private String carModerValue = "-1";
	private String reasonValue = "-1";
	//用来存放 单位、部门
	private String companyId = "-1";
	private String departmentID = "";
	
	/**
	 * Rows behind the list adapter: first load and search replace it, refresh replaces it only
	 * with a non-empty page, and load-more appends to it.
	 */
	private List<CarEntity> datas = new ArrayList<CarEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcar);
		context = this;
		initView();
		// Dictionary requests for both spinners go out before the first page, and their replies
		// fill the spinners whenever they arrive.
		getMenuAction();
		getDataAction(0,29,1);
		// The loading panel stays up until handler case 1 shows either the list or the empty
		// panel.
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}
	
	private void initView(){
		// The entity extra must be present, because getVA_ID is called on it at once.
		sendCarEntity = (SendCarEntity) getIntent().getSerializableExtra("entity");
		VA_ID = sendCarEntity.getVA_ID();
		
		button_back = (LinearLayout) findViewById(R.id.sendcar_leftLayout);
		button_select = (LinearLayout) findViewById(R.id.sendcar_btnselect);
		loadingLayout = (RelativeLayout) findViewById(R.id.sendcar_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.sendcar_noDataRelativeLayout);
		mListView = (XListView) findViewById(R.id.sendcar_xListView1);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		selectLayout = (RelativeLayout) findViewById(R.id.sendcar_selectRelativeLayout);
		carModerSpinner = (Spinner) findViewById(R.id.sendcar_carModel);
		reasonSpinner = (Spinner) findViewById(R.id.sendcar_reason);
		// The reason spinner is hidden, but its selection still goes into every search URL.
		reasonSpinner.setVisibility(View.INVISIBLE);
		departmentTextView = (TextView) findViewById(R.id.sendcar_departmentTextView);
		button_search = (TextView) findViewById(R.id.sendcar_btnSearch);
		button_cancel = (TextView) findViewById(R.id.sendcar_btnCancel);
		
		carModerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, 
					View view, int po, long id) {
				// Row 0 is the placeholder that handler case 8 adds with value -1, so it maps back
				// to -1; any other row's dictionary value is sent with the search.
				if(po != 0){
					String key = carModeList.get(po).get("key");
					carModerValue = carModeList.get(po).get("value");
					Log.e("carModerSpinner", "key="+key+"carModerValue="+carModerValue);
				}else{
					carModerValue = "-1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, 
					View view, int po, long id) {
				// Same mapping for the reason list built by handler case 9.
				if(po != 0){
					String key = carReasonList.get(po).get("key");
					reasonValue = carReasonList.get(po).get("value");
					Log.e("carModerSpinner", "key="+key+"reasonValue="+reasonValue);
				}else{
					reasonValue = "-1";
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
	/**
	 * 获取车辆数据
	 * @param displayStart
	 * @param displayLength
	 */
	private void getDataAction(int displayStart,int displayLength,int type){
		// The last argument tags the reply so mHandler treats it as a first load (1), refresh (2)
		// or load-more (3).
		String url = Configs.url+"api/business/VehcApply/GetIdleVehcList"
				+"?iDisplayStart="+displayStart
				+"&iDisplayLength="+displayLength;
		new NetThread.carDataThread(mHandler, url, type).start();
		// For example, after the first page this is 29, and the next load-more starts there.
		hasLoadingLength = displayLength;
	}
	/**
	 * 获取下拉菜单
	 */
	private void getMenuAction(){
		// Car-model and reason dictionaries are requested separately and come back as handler
		// cases 8 and 9.
		String carUrl1 = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY
				+"?dictType="
				+"登记车型";
		new NetThread.carDataThread(mHandler, carUrl1, 8).start();
		String carUrl = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY
				+"?dictType="
				+"用车事由";
		new NetThread.carDataThread(mHandler, carUrl, 9).start();
	}
	
	private void getSearchAction(int displayStart,int displayLength,int type){
		// Filters left at -1 or "" are passed as they are, and the third filter is always empty
		// here.
		String url = CommonUtil.buildCarScheduleUrl(
				Configs.url+"api/business/VehcApply/GetIdleVehcList",
				departmentID, companyId, "", 
				carModerValue, reasonValue, 
				displayStart, displayLength);
		new NetThread.carDataThread(mHandler, url, type).start();
		// Mirrors getDataAction: the requested length becomes the start offset of the next
		// filtered load-more.
		searchHasLoadingLength = displayLength;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sendcar_leftLayout:
			finish();
			break;
		case R.id.sendcar_btnselect://筛选
			// The filter panel takes the place of the list and both status panels; tapping again
			// while it is open does nothing.
			if(selectLayout.getVisibility() == View.GONE){
				selectLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.sendcar_departmentTextView://单位部门
			Intent intent3 = new Intent();
			intent3.setClass(this,
					DepartmentchoiceActivity.class);
			// Request code 1 is read back in onActivityResult to set companyId and departmentID.
			startActivityForResult(intent3, 1);
			break;
		case R.id.sendcar_noDataRelativeLayout:
			// Tapping the empty panel clears every filter, puts both spinners back on their
			// placeholder rows and reloads the unfiltered first page.
			carModerValue = "-1";
			reasonValue = "-1";
			companyId = "-1";
			departmentID = "";
			carModerSpinner.setSelection(0);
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
		case R.id.sendcar_btnSearch://搜索	
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			searchIDisplayStart = 0;
			searchIDisplayLength = 29;
			searchHasLoadingLength = 0;
			// The filtered first page comes back as case 10; type switches to 3 so later pull
			// gestures page the filtered query.
			getSearchAction(searchIDisplayStart, searchIDisplayLength, 10);
			type = 3;
			break;
		case R.id.sendcar_btnCancel://取消
			// The paging mode returns to unfiltered, and the unfiltered first page is loaded again
			// so that pull gestures page the rows shown.
			type = 1;
			onRefresh();
			selectLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads only nine rows as a first load; because 9 is under 29, case 1 then turns
		// pull-load off.
		if(requestCode == 2&&resultCode == 20){
			Log.e(TAG,"requestCode==2 && resultCode==20");
			getDataAction(0, 9, 1);
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
		}else if(requestCode == 1&&resultCode == RESULT_OK){
			// Picker reply: tag1 is the company id, tag the department id and name the display
			// text; empty ids fall back to the no-filter values.
			Bundle bundle = intent.getExtras();
			String company = bundle.getString("tag1");
			String department = bundle.getString("tag");
			//取得单位ID
			if(!TextUtils.isEmpty(company)){
				companyId = bundle.getString("tag1");
			}else{
				companyId = "-1";
			}
			//取得部门ID
			if(!TextUtils.isEmpty(department)){
				departmentID = bundle.getString("tag");
			}else{
				departmentID = "";
			}
			String name = bundle.getString("name");
			departmentTextView.setText(name);
		}
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so replies are handled
	 * on the main thread and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			JSONObject responseObject;
			switch(msg.what){
			case 1://获取车辆数据
				try{
					result = (String) msg.obj;
					if(result != null&&!result.equals("")){
						Log.e(TAG, result);
						JSONObject resultObject = new JSONObject(result);
						// The reply must carry an integer iTotalRecords and an aaData array; a
						// missing key throws and lands on the empty panel.
						int iTotalRecords = resultObject.getInt("iTotalRecords");
						JSONArray resultArray = resultObject.getJSONArray("aaData");
						Gson gson = new Gson();
						datas.clear();
						datas = gson.fromJson(resultArray.toString(), 
								new TypeToken<List<CarEntity>>(){}.getType());
						Log.e(TAG, "数据长度:"+datas.size());
						if(datas.size()>0){
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							// A full page of 29 or more keeps pull-load on; a page of, say, 12
							// rows turns it off.
							if(datas.size()>=29){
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
				}catch(Exception e){
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Refresh replaces rows only when the page has some; an empty page keeps the old rows
			// and shows a toast, and onLoad runs on every path so the header stops.
			case 2://刷新
				try{
					 result = (String) msg.obj;
				     if(result != null&&!result.equals("")){
				    	 Log.e(TAG, "刷新"+result);
				    	 JSONObject jsonObject = new JSONObject(result);
				    	 int totle = jsonObject.getInt("iTotalRecords");
				    	 JSONArray aaData = jsonObject.getJSONArray("aaData");
				    	 
				    	 Gson gson = new Gson();
				    	 List<CarEntity> data1 = gson.fromJson(aaData.toString(), 
				    			 new TypeToken<List<CarEntity>>(){}.getType());
				    	 if(data1.size()>0){
				    		 datas.clear();
				    		 datas = data1;
				    		 adapter = new MyAdapter(context, datas);
				    		 mListView.setAdapter(adapter);
				    		 onLoad();
				    	 }else{
				    		 onLoad();
				    		 ToastUtil.showL(context, "数据刷新失败，请重试！", true);
				    	 }
				     }else{
				    	 onLoad();
				     }
				}catch(Exception e){
					e.printStackTrace();
					onLoad();
				}
				break;
			// Appends the next page and rebuilds the adapter over the whole list; an empty page
			// means nothing more is left to load.
			case 3://加载更多
				try {
					result = (String) msg.obj;
					if(result != null&&!result.equals("")){
						Log.e(TAG, "加载更多"+result);
						JSONObject resultObject = new JSONObject(result);
						int iTotalRecords = resultObject.getInt("iTotalRecords");
						JSONArray resultArray = resultObject.getJSONArray("aaData");
						Gson gson = new Gson();
						List<CarEntity> data1 = new ArrayList<CarEntity>();
						data1.clear();
						data1 = gson.fromJson(resultArray.toString(), 
								new TypeToken<List<CarEntity>>(){}.getType());
						if(data1.size()>0){
							datas.addAll(data1);
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							onLoad();
						}else{
							onLoad();
							ToastUtil.showL(context, "数据已全部加载，暂无新数据！", true);
						}
					}else{
						onLoad();
					}
				}catch(Exception e){
					e.printStackTrace();
					onLoad();
				}
				break;
			// Dispatch reply: code 1 sends a refresh, shows the server message, opens the schedule
			// screen and finishes this activity; any other code only shows the message.
			case 4://请求服务器
				try {
					result = (String) msg.obj;
					if(result != null&&!result.equals("")){
						Log.e(TAG, result);
						responseObject = new JSONObject(result);
						int code = responseObject.getInt("code");
						String message2 = responseObject.getString("message");
						if(code == 1){
							loadingLayout.setVisibility(View.GONE);
							iDisplayStart = 0;
							iDisplayLength = 29;
							hasLoadingLength = 0;
							getDataAction(iDisplayStart, iDisplayLength, 2);
							Toast.makeText(context, message2, Toast.LENGTH_LONG).show();
							Intent intent2 = new Intent();
							intent2.setClass(SendCarActivity.this, CarScheduActivity.class);
							startActivity(intent2);
							finish();
						}else{
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message2,
									Toast.LENGTH_LONG).show();
						}
					}else{
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "派车失败，请重试！",
								Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "派车失败，请重试！",
							Toast.LENGTH_LONG).show();
				}
				break;
			// Row 0 is a placeholder with value -1, which the spinner listener relies on; each
			// server item follows as an itemText/itemValue pair.
			case 8://获取车型
				try {
					result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e("登记车型", "result=" + result);

						JSONObject object = new JSONObject(result);

						JSONArray array = object.getJSONArray("aaData");

						carModeList.clear();

						Map<String, String> map = new HashMap<String, String>();
						map.put("key", "选择车型");
						map.put("value", "-1");
						carModeList.add(map);
						for (int i = 0; i < array.length(); i++) {

							JSONObject jsonObject = array.getJSONObject(i);

							String itemText = jsonObject.getString("itemText");// 车型
							String itemValue = jsonObject.getString("itemValue");// 数值

							map = new HashMap<String, String>();
							map.put("key", itemText);
							map.put("value", itemValue);
							carModeList.add(map);

						}

						SpinnerAdapter2 adapter = new SpinnerAdapter2(context, carModeList);
						carModerSpinner.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Builds the reason list the same way as case 8, including the -1 placeholder in row
			// 0.
			case 9://获取用车事由
				try {
					result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						Log.e("用车事由", "result=" + result);

						JSONObject object = new JSONObject(result);

						JSONArray array = object.getJSONArray("aaData");

						carReasonList.clear();

						Map<String, String> map = new HashMap<String, String>();
						map.put("key", "选择用车事由");
						map.put("value", "-1");
						carReasonList.add(map);

						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							String itemText = jsonObject.getString("itemText");// 用车事由
							String itemValue = jsonObject.getString("itemValue");// 数值

							map = new HashMap<String, String>();
							map.put("key", itemText);
							map.put("value", itemValue);

							carReasonList.add(map);

						}

						SpinnerAdapter2 adapter = new SpinnerAdapter2(context, carReasonList);
						reasonSpinner.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Filtered first page, handled like case 1: it replaces datas and shows either the
			// list or the empty panel.
			case 10://筛选
				try {
					result = (String) msg.obj;
					if(result != null&&!result.equals("")){
						Log.e("筛选结果", result);
						JSONObject resultObject = new JSONObject(result);
						int iTotalRecords = resultObject.getInt("iTotalRecords");
						JSONArray resultArray = resultObject.getJSONArray("aaData");
						Gson gson = new Gson();
						datas.clear();
						datas = gson.fromJson(resultArray.toString(), 
								new TypeToken<List<CarEntity>>(){}.getType());
						Log.e(TAG, "数据长度:"+datas.size());
						if(datas.size()>0){
							adapter = new MyAdapter(context, datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
							if(datas.size()>=29){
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
			// Sent by myThread after a refresh or load-more call throws, so the XListView header
			// and footer stop.
			case 999:
				onLoad();
				break;
			}
		}
	};
	
	/**
	 * Shows each map's key as the row text; the value stays in the list for the selection
	 * listeners to read by position.
	 */
	private class SpinnerAdapter2 extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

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
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_spiner, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// The text view is looked up again on every call, so the holder does not save that
			// lookup.
			holder.textView = (TextView) convertView.findViewById(R.id.spinner_textView1);

			Map<String, String> map = mData.get(position);
			holder.textView.setText(map.get("key"));
			return convertView;
		}

	};

	private class ViewHolder2 {
		TextView textView;
	}
	
	private class ViewHolder{
		TextView licenseplate,carType,department,button_send;
	}
	
	/**
	 * Vehicle rows; each row's send button opens a confirm dialog that posts the dispatch request.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<CarEntity> data;
		private Context context;
		private LayoutInflater inflater;
		
		public MyAdapter(Context context,List<CarEntity> data){
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size()!=0?data.size():0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sendcar_listview_item, null);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.licenseplate = (TextView) convertView.findViewById(R.id.sendcar_listview_item_licenseplate);
			holder.carType = (TextView) convertView.findViewById(R.id.sendcar_listview_item_cartype);
			holder.department = (TextView) convertView.findViewById(R.id.sendcar_listview_item_department);
			holder.button_send = (TextView) convertView.findViewById(R.id.sendcar_listview_item_buttonsend);
			
			final CarEntity entity = data.get(position);
			final String vid = entity.getV_ID();
			holder.licenseplate.setText("车牌："+entity.getV_PLATES());
			holder.carType.setText("车型：" + entity.getVM_ID());
			String cdId = entity.getCD_ID();
			// The department line is shown only when CD_ID is non-null and non-empty.
			if(cdId != null&&!cdId.equals("")){
				holder.department.setVisibility(View.VISIBLE);
			}else{
				holder.department.setVisibility(View.GONE);
			}
			holder.department.setText("部门："+entity.getCD_ID());
			
			holder.button_send.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//弹出派车确认对话框
					View textEntryView = LayoutInflater.from(context).inflate(R.layout.dialog_sendcarview, null);
					TextView t1 = (TextView) textEntryView.findViewById(R.id.dialog_sendcarview_chepai);
					t1.setText(entity.getV_PLATES());
					
					TextView t2 = (TextView) textEntryView.findViewById(R.id.dialog_sendcarview_who);
					// The dialog shows the vehicle plate and the creator of the application taken
					// from the intent entity.
					t2.setText(sendCarEntity.getVA_CREATER());
					
					new AlertDialog.Builder(context).setTitle("温馨提示").
					setView(textEntryView).
					setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Posts id=VA_ID and vId=V_ID of this row; the reply is handled as
							// case 4, with the loading panel shown until then.
							String url = Configs.url+"api/business/VehcApply/Distribute";
							List<NameValuePair> params2 = new ArrayList<NameValuePair>();
							BasicNameValuePair param2_1 = new BasicNameValuePair("id",String.valueOf(VA_ID));
							BasicNameValuePair param2_2 = new BasicNameValuePair("vId",String.valueOf(vid));
							params2.add(param2_1);
							params2.add(param2_2);
							new NetThread.OrderpostThread(mHandler, url, params2, 4).start();
							loadingLayout.setVisibility(View.VISIBLE);
						}
					}).
					setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {							
						}
					}).create().show();
				}
				
			});
			return convertView;
		}
		
	}

	/**
	 * Ends both the refresh and load-more animations and stamps the refresh time; every refresh
	 * and load-more reply path calls it.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	@Override
	public void onRefresh() {
		try{
			switch (type) {
			case 1:
				iDisplayStart = 0;
				iDisplayLength = 29;
				hasLoadingLength = 0;
				// Restarts the unfiltered window at 0 with 29 rows, and the reply is handled as
				// refresh case 2.
				getDataAction(iDisplayStart, iDisplayLength, 2);
				break;
			case 3:
				searchIDisplayStart = 0;
				searchIDisplayLength = 29;
				searchHasLoadingLength = 0;
				// Restarts the filtered window the same way, still using refresh case 2 rather
				// than search case 10.
				getSearchAction(searchIDisplayStart, searchIDisplayLength, 2);
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			// If building the request throws, myThread stops the pull animation after one second.
			new Thread(new myThread()).start();
		}
	}

	@Override
	public void onLoadMore() {
		try{
			switch (type) {
			case 1:
				// Starts at the previously requested length and asks for the next, grown length:
				// after the first page (0, 29) this requests start 29 with length 58, then start
				// 58 with length 87; the reply is handled as case 3.
				iDisplayLength = iDisplayLength + 29;
				getDataAction(hasLoadingLength, iDisplayLength, 3);
				break;
			case 3:
				// Same growth for the filtered window, and the reply is handled by the same
				// load-more case 3.
				searchIDisplayLength = searchIDisplayLength + 29;
				getSearchAction(searchHasLoadingLength, 
						searchIDisplayLength, 3);
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			new Thread(new myThread()).start();
		}
	}
	
	/**
	 * Waits one second off the main thread, then posts 999 so the handler can stop the list
	 * animations.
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
}
