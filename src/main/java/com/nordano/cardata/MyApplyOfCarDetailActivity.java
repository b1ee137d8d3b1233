/*
 * Shows one vehicle application: the request's details, a list of its operation records, and one
 * action button whose label and effect follow the application's status. Two GET requests, keyed by
 * the application id from the launching intent, run on NetThread threads and post their results to
 * mHandler as what 1 (details) and what 2 (records). Button actions post forms whose replies come
 * back as what 3. Case 1 fills the list's header view and stores the status that onClick reads, so
 * the button appears only once details have arrived. A successful action sends both requests
 * again, which refreshes the status and the button.
 */
package com.nordano.cardata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.MyApplyEntity;
import com.nordano.bean.OperationEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplyOfCarDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "MyApplyOfCarDetailAc";
	private Context context;
	private LinearLayout button_back;
	private RelativeLayout loadingLayout, noDataLayout;
	private TextView who, department, carType, car, licenseplate, reason,
			useTime, button_giveBack;
	private TextView mUseVehcDesc;
	private ListView mListView;
	/**
	 * Case 2 replaces this list with a new one parsed by Gson, and the adapter built there holds
	 * that new list.
	 */
	private List<OperationEntity> operationData = new ArrayList<OperationEntity>();// 操作记录数据
	/**
	 * The "0" defaults are replaced in initView from the intent's entity. VA_ID goes into every
	 * request, while V_ID is sent only with the Recive and Return posts.
	 */
	private String VA_ID = String.valueOf(0),
			V_ID = String.valueOf(0),
			statue;
	private String carModer;// 申请时的车型
	private String useModer;// 领取到的车型
	/**
	 * These counters are never reset, so every load during the activity's life, including reloads
	 * after actions, shares the same three retries.
	 */
	private int detailRetries = 0, operationRetries = 0;// 解析失败后已重发的次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myapplyofcardetail);
		context = this;
		initView();
		getDataAction();
		// mHandler was created on the main thread, so replies are handled there only after
		// onCreate returns; starting the requests before setting visibility is therefore harmless.
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		button_giveBack.setVisibility(View.GONE);
	}

	private void initView() {
		// The launcher must put a MyApplyEntity under "entity"; both ids come from it.
		MyApplyEntity entity = (MyApplyEntity) getIntent().getSerializableExtra(
				"entity");
		VA_ID = entity.getVA_ID();
		V_ID = entity.getV_ID();
		loadingLayout = (RelativeLayout) findViewById(R.id.myapplyofcardetail_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.myapplyofcardetail_noDataRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.myapplyofcardetail_leftLayout);

		View headView = LayoutInflater.from(context).inflate(
				R.layout.myapplyforcar_listview_headview, null);
		who = (TextView) headView.findViewById(R.id.myapplyofcardetail_who);
		department = (TextView) headView
				.findViewById(R.id.myapplyofcardetail_department);
		carType = (TextView) headView
				.findViewById(R.id.myapplyofcardetail_carType);
		car = (TextView) headView.findViewById(R.id.myapplyofcardetail_car);
		licenseplate = (TextView) headView
				.findViewById(R.id.myapplyofcardetail_licenseplate);
		reason = (TextView) headView.findViewById(R.id.myapplyofcardetail_reason);
		useTime = (TextView) headView.findViewById(R.id.myapplyofcardetail_time);
		mUseVehcDesc = (TextView) headView.findViewById(R.id.myapplyofcardetail_useVehcDesc);

		mListView = (ListView) findViewById(R.id.myapplyofcardetail_listView1);
		// The header is added here, before case 2 sets the adapter, so the details scroll together
		// with the operation records.
		mListView.addHeaderView(headView);

		button_giveBack = (TextView) findViewById(R.id.myapplyofcardetail_giveback);

		button_back.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		button_giveBack.setOnClickListener(this);

	}

	private void getDataAction() {
		Log.e(TAG, "申请id" + VA_ID);
		String url = Configs.url + "api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
		Log.e(TAG, "详情url" + url);
		// The two requests run at once and either reply may arrive first. They fill separate
		// views, and only case 1 changes which layouts are visible.
		new NetThread.carDataThread(mHandler, url, 1).start();

		String url2 = Configs.url + "api/business/VehcApply/GetScheduleList?id=" + VA_ID;
		Log.e(TAG, "操作url" + url2);
		new NetThread.carDataThread(mHandler, url2, 2).start();
	}
	
	// 1: 详情信息，2: 操作记录，3: 提交操作的结果
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A null or empty reply shows the no-data layout at once. Only an exception (bad JSON
			// or a missing key) leads to a retry.
			case 1:
				try {
					String result = (String)msg.obj;
					if (result!=null&&!result.equals("")) {
						Log.e(TAG, "获取详情信息"+result);
						JSONObject jsonObject = new JSONObject(result);
						// getString throws on a missing key. Any such failure lands in the catch
						// below, which sends the same request again, up to three times, and then
						// shows the no-data layout.
						JSONObject object = jsonObject.getJSONObject("aaData");
										
						String user = object.getString("VA_CREATER");
						String depar = object.getString("CD_ID");
						carModer = object.getString("V_MODEL");
						useModer = object.getString("VV_MODEL");
						String licens = object.getString("V_PLATES");
						String reas = object.getString("VA_REASON");
						String timeben = object.getString("VA_USETIMEBEGIN");
						String timeend = object.getString("VA_USETIMEEND");
						statue = object.getString("VA_PROCESSSTATUS");
						String useCaption = object.getString("VA_USECAPTION");
										
						who.setText(user);
						carType.setText(carModer);
						car.setText(useModer);
						reason.setText(reas);
						useTime.setText(timeben + "\t到\t" + timeend);
										
						// org.json's getString returns the text "null" for a JSON null, so that
						// value is checked alongside empty and shown as "无".
						if (depar!=null&&!depar.equals("")&&!depar.equals("null")) {
							department.setText(depar);
						}else {
							department.setText("无");
						}
						if (useModer!=null&&!useModer.equals("")) {
							car.setText(useModer);
						}else {
							car.setText("无");
						}
						if (licens!=null&&!licens.equals("null")) {
							licenseplate.setText(licens);
						}else {
							licenseplate.setText("无");
						}
						if(!TextUtils.isEmpty(useCaption)){
							mUseVehcDesc.setText(useCaption);
						}else{
							mUseVehcDesc.setText("");
						}
						// The button offers the action onClick takes for this status, and after an
						// action's reload it takes taps again.
						if (statue.equals("待审批") || statue.equals("已派车") || statue.equals("已领车")) {
							button_giveBack.setText(statue.equals("待审批") ? "取消申请" : statue.equals("已派车") ? "领车" : "还车");
							button_giveBack.setClickable(true);
							button_giveBack.setVisibility(View.VISIBLE);
						} else {
							button_giveBack.setVisibility(View.GONE);
						}
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
					}else {
						loadingLayout.setVisibility(View.GONE);	
						mListView.setVisibility(View.GONE);	
						button_giveBack.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}				
				} catch (Exception e) {
					e.printStackTrace();
					// The post-increment compares the old value: failures with counts 0, 1 and 2
					// resend the request, and the fourth failure (count 3) shows the no-data
					// layout.
					if (detailRetries++ < 3) {
						String url = Configs.url + "api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
						new NetThread.carDataThread(mHandler, url, 1).start();
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						button_giveBack.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				break;

			// An empty reply leaves the list as it was. Once the retries run out, nothing more is
			// sent and no layout changes.
			case 2:
				try {
					String result = (String)msg.obj;
					if (result!=null&&!result.equals("")) {
						Log.e(TAG, "获取操作记录"+result);
						JSONObject jsonObject = new JSONObject(result);
						JSONArray array = jsonObject.getJSONArray("aaData");

						Gson gson = new Gson();
						// Gson returns a fresh list, so the old list is emptied and a new adapter
						// is built around the new one.
						operationData.clear();
						operationData = gson.fromJson(array.toString(),
								new TypeToken<List<OperationEntity>>() {
								}.getType());

						MyAdapter myAdapter = new MyAdapter(context,
								operationData);
						mListView.setAdapter(myAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (operationRetries++ < 3) {
						String url = Configs.url + "api/business/VehcApply/GetScheduleList?id=" + VA_ID;
						new NetThread.carDataThread(mHandler, url, 2).start();
					}
				}
				break;

			// Every path below hides the loading layout. The button is made clickable again on
			// every path except success.
			case 3:
				try {
					String result = (String)msg.obj;
					if (result!=null&&!result.equals("")) {
						Log.e(TAG, result + "");
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");						
						String mess = object.getString("message");						
						// Code 1 is the only success value. The button stays unclickable until both
						// requests are sent again and the reloaded status shows it. Any other code
						// makes the button clickable again.
						if (code == 1) {
							button_giveBack.setClickable(false);
							getDataAction();
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, mess, Toast.LENGTH_LONG).show();
						}else {
							button_giveBack.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, mess, Toast.LENGTH_LONG).show();
						}				
					}else {
						button_giveBack.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
					}				
				} catch (Exception e) {
					e.printStackTrace();
					button_giveBack.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
				}
				break;
			}
		};
	};

	private class MyAdapter extends BaseAdapter {

		/**
		 * Server times are parsed and shown on the 24-hour clock, as "MM-dd HH:mm".
		 */
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		DateFormat mDateFormat = new DateFormat();
		private Context context;
		private LayoutInflater inflater;
		private List<OperationEntity> data;

		public MyAdapter(Context context, List<OperationEntity> data) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// The views are looked up again on every call, whether or not convertView was
			// recycled, so the holder is always current.
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.applyofcardetail_listview_item, null);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.operateion = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_operate);
			vh.up = (ImageView) convertView.findViewById(R.id.applyofcardetail_listview_item_up);
			vh.down = (ImageView) convertView.findViewById(R.id.applyofcardetail_listview_item_down);
			vh.time = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_time);
			vh.who = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_who);
			
			String operate = data.get(position).getVAS_OPERTYPE();
			vh.operateion.setText(CommonUtil.splitString(operate, 2));
			// A time stored as yyyy-MM-dd HH:mm:ss is shown as only its MM-dd HH:mm part. If
			// parsing fails, a warning is logged and the row keeps whatever time text its view
			// already had.
			try {
				String operTime = data.get(position).getVAS_OPERATTIME();
				Date date = simpleDateFormat.parse(operTime);
				vh.time.setText(DateFormat.format("MM-dd HH:mm", date));
			} catch (Exception e) {
				Log.w(TAG, "getView: Exception>>" + e.getMessage());
			}
			vh.who.setText(data.get(position).getVAS_OPERATOR());

			// With three rows, row 0 shows only the down image, row 1 shows both, and row 2 shows
			// only the up image. A single row shows neither.
			if (data.size() > 0) {
				if (data.size() == 1) {
					vh.up.setVisibility(View.GONE);
					vh.down.setVisibility(View.GONE);
				} else {
					if (position == 0) {
						vh.up.setVisibility(View.GONE);
						vh.down.setVisibility(View.VISIBLE);
					} else if (position == data.size() - 1) {
						vh.up.setVisibility(View.VISIBLE);
						vh.down.setVisibility(View.GONE);
					} else {
						vh.up.setVisibility(View.VISIBLE);
						vh.down.setVisibility(View.VISIBLE);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches one record row's views. getView sets its fields again on every call.
	 */
	private class ViewHolder {
		TextView operateion, time, who;
		ImageView up, down;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Tapping the no-data layout sends both requests again. The retry counters are not reset.
		case R.id.myapplyofcardetail_noDataRelativeLayout:
			getDataAction();
			loadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);	
			noDataLayout.setVisibility(View.GONE);
			button_giveBack.setVisibility(View.GONE);
			break;

		case R.id.myapplyofcardetail_leftLayout:
			finish();
			break;
			
		case R.id.myapplyofcardetail_giveback:
			// statue is set only in case 1. The button stays hidden until that runs, so a tap
			// always finds a value here.
			if (statue.equals("待审批")) {
				Log.e(TAG,"取消点击事件");			
				String url = Configs.url + "api/business/VehcApply/Delete";				
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
				new NetThread.OrderpostThread(mHandler,url,values,3).start();
				
				loadingLayout.setVisibility(View.VISIBLE);
				// Blocking further taps keeps a second post from being sent before case 3 handles
				// the reply.
				button_giveBack.setClickable(false);
			}else if (statue.equals("已派车")) {
				Log.e(TAG,"领车点击事件");
				// The model comparison appears only when a dispatched model is known. Otherwise
				// the dialog just asks the question.
				String mess = "";
				if(useModer!=null&&!useModer.equals("")){
					mess = "申请车型"+carModer+"派车车型"+useModer;
				}
				// The dialog offers three choices: collect the car, cancel the collection, or
				// close without any request.
				AlertDialog.Builder build = new AlertDialog.Builder(context)
				.setTitle("温馨提示").setMessage(mess+"是否要领车？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					// Collecting sends both the application id and the vehicle id.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = Configs.url + "api/business/VehcApply/Recive";
						List<NameValuePair> value = new ArrayList<NameValuePair>();
						value.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
						value.add(new BasicNameValuePair("vId", String.valueOf(V_ID)));
						new NetThread.OrderpostThread(mHandler,url,value,3).start();
						
						loadingLayout.setVisibility(View.VISIBLE);
						button_giveBack.setClickable(false);
					}
				});
				// Cancelling the collection sends only the application id, to the Cancel endpoint.
				build.setNeutralButton("取消领车", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = Configs.url + "api/business/VehcApply/Cancel";
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
						new NetThread.OrderpostThread(mHandler,url,list,3).start();
						
						loadingLayout.setVisibility(View.VISIBLE);
						button_giveBack.setClickable(false);
					}
				});
				// Returning here only lets the dialog close; nothing is sent.
				build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				build.create().show();			
								
			}else if (statue.equals("已领车")) {
				Log.e(TAG,"还车点击事件");
				// Returning the car sends the same id pair as collecting it, but to the Return
				// endpoint.
				String url = Configs.url + "api/business/VehcApply/Return";
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
				values.add(new BasicNameValuePair("vId", String.valueOf(V_ID)));
				new NetThread.OrderpostThread(mHandler,url,values,3).start();
				
				loadingLayout.setVisibility(View.VISIBLE);
				button_giveBack.setClickable(false);
			}
			break;
			
		default:
			break;
		}
	}

}
