/*
 * Shows one vehicle-use application: a detail header, its operation records in a list, and buttons
 * to send a car or reject the application. The application entity arrives in the starting Intent,
 * and its id and schedule type feed every request. Each onResume sends two background requests
 * whose replies return to mHandler as what 1 (details) and what 2 (records). Rejecting posts a
 * reason and replies as what 4. These replies switch the loading, no-data, list and button views.
 * Both the back key and the back arrow finish with result code 30.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.OperationEntity;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 用车管理-审批详情
 */
public class SendCarManageDetailActivity extends BaseActivity implements View.OnClickListener{

	private Context context;						//上下文
	private final String TAG = "SendCarManageDetailAc";
	
	private RelativeLayout                loadingLayout;    //等待加载视图
	private RelativeLayout                noDataLayout;     //无数据视图
	private LinearLayout                  button_back;      //顶部返回控件
	
	private SendCarEntity                 entity;           //用车申请服务实体类
	/**
	 * Holds "0" only until initView replaces it with the id from the Intent's entity.
	 */
	private String                        VA_ID = String.valueOf(0);         //用车申请ID
	private int                           type = 0;         //派车类型
	private List<OperationEntity>         operationData = new ArrayList<OperationEntity>();       //保存操作记录属性
	/**
	 * Retry counters for the details and records requests. Nothing resets them, so their
	 * three-retry limits cover the whole life of the activity, not each refresh.
	 */
	private int                           detailRetries = 0;
	private int                           scheduleRetries = 0;
	
	
	//申请人、部门、车辆类型、车辆、车牌、用车事由、用车时间、用车描述
	private TextView                      who,department,carType,car,licenseplate,reason,useTime,mUseVehcDesc;            
	private Button                        button_sendcar,button_cancle;  //派车、驳回
	private LinearLayout                  buttonLayout;     //派车、驳回控件布局
	
	private ListView                      mListView;        //任务列表
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_sendcarmanagedetail);
	    context = this;
	    initView();
		
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// mHandler is created on the main thread, so its messages are handled only after onResume
		// returns. The loading state set below is therefore in place before any reply is shown.
		getDataAction();
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		
	}


	private void initView() {
		
		
		// The Intent must carry a SendCarEntity under "entity". The same object is later passed
		// whole to SendCarActivity.
		entity = (SendCarEntity) getIntent().getSerializableExtra("entity");
		VA_ID  = entity.getVA_ID();
		type   = entity.getSCHEDULE();
		
		loadingLayout = (RelativeLayout) findViewById(R.id.sendcarmanagedetail_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.sendcarmanagedetail_noDataRelativeLayout);
		
		button_back = (LinearLayout) findViewById(R.id.sendcarmanagedetail_leftLayout);
		button_sendcar = (Button) findViewById(R.id.sendcarmanagedetail_sendcar);
		button_cancle = (Button) findViewById(R.id.sendcarmanagedetail_cancle);
		buttonLayout = (LinearLayout) findViewById(R.id.sendcarmanagedetail_buttonLayout);
		
		mListView = (ListView) findViewById(R.id.sendcarmanagedetail_listView1);
		
		// The detail fields live in a header row, so they scroll with the records. The header is
		// added here, before the handler ever calls setAdapter.
		View headView = LayoutInflater.from(context).inflate(R.layout.myapplyforcar_listview_headview, null);
		who = (TextView) headView.findViewById(R.id.myapplyofcardetail_who);
		department = (TextView) headView.findViewById(R.id.myapplyofcardetail_department);
		carType = (TextView) headView.findViewById(R.id.myapplyofcardetail_carType);
		car = (TextView) headView.findViewById(R.id.myapplyofcardetail_car);
		licenseplate = (TextView) headView.findViewById(R.id.myapplyofcardetail_licenseplate);
		reason = (TextView) headView.findViewById(R.id.myapplyofcardetail_reason);
		useTime = (TextView) headView.findViewById(R.id.myapplyofcardetail_time);
		mUseVehcDesc = (TextView) headView.findViewById(R.id.myapplyofcardetail_useVehcDesc);
		mListView.addHeaderView(headView);
		
		
		button_back.setOnClickListener(this);
		button_sendcar.setOnClickListener(this);
		button_cancle.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);

		
	}
	
	
	/**
	 * 网络请求
	 */
	private void getDataAction(){
		// Both requests run at once, so their replies can arrive in either order. The what codes 1
		// and 2 tell them apart.
		String url = Configs.url + "api/business/VehcApply/GetApprovalListInfo?id="+VA_ID;
		new NetThread.carDataThread(mHandler, url, 1).start();
		
		String url_2 = Configs.url + "api/business/VehcApply/GetScheduleList?id="+VA_ID;
		new NetThread.carDataThread(mHandler, url_2, 2).start();
	}
	
	
	//消息处理Handler
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//获取任务详情信息
				try {
					String result = (String) msg.obj;
					if(result!=null && !result.equals("")){
						Log.e(TAG, "获取详情信息"+result);
						JSONObject json = new JSONObject(result);
						// getString throws on a missing key. That failure, like any other in this
						// block, lands in the retry catch.
						JSONObject obj = json.getJSONObject("aaData");
						String applicant = obj.getString("VA_CREATER");
						String department = obj.getString("CD_ID");
						String carType = obj.getString("V_MODEL");
						String car = obj.getString("VV_MODEL");
						String licenseplate = obj.getString("V_PLATES");
						String reason = obj.getString("VA_REASON");
						String time_1 = obj.getString("VA_USETIMEBEGIN");
						String time_2 = obj.getString("VA_USETIMEEND");
						String operate = obj.getString("VA_PROCESSSTATUS");
						String useCaption = obj.getString("VA_USECAPTION");
						

						who.setText(applicant);
						SendCarManageDetailActivity.this.carType.setText(carType);
						SendCarManageDetailActivity.this.reason.setText(reason);
						useTime.setText(time_1 + "\t到\t"+time_2);
						
						// An empty department or car is shown as "无".
						if(department!=null && !department.equals("")){
							SendCarManageDetailActivity.this.department.setText(department);
						}else{
							SendCarManageDetailActivity.this.department.setText("无");
						}
						
						if(car!=null && !car.equals("")){
							SendCarManageDetailActivity.this.car.setText(car);
						}else{
							SendCarManageDetailActivity.this.car.setText("无");
						}
						
						// The plate is compared with the text "null", which is what getString
						// returns for a JSON null value.
						if(licenseplate!=null && !licenseplate.equals("null")){
						    SendCarManageDetailActivity.this.licenseplate.setText(licenseplate);
						}else{
							SendCarManageDetailActivity.this.licenseplate.setText("");
						}
						
						if(!TextUtils.isEmpty(useCaption)){
							mUseVehcDesc.setText(useCaption);
						}else {
							mUseVehcDesc.setText("");
						}
						
						
						//隐藏进度条，显示任务列表，根据状态判断底部派车、驳回控件是否显示
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						if(operate!=null && !operate.equals("")){
							// The send and reject buttons appear only when the status text
							// contains "已审批". If the status is empty, the layout keeps the hidden
							// state that onResume gave it.
							if(operate.contains("已审批")){//已审批的，显示
								buttonLayout.setVisibility(View.VISIBLE);
							}else{
								buttonLayout.setVisibility(View.GONE);
							}
						}
						//隐藏无数据视图
						noDataLayout.setVisibility(View.GONE);
					}else{
						//无数据，隐藏进度条，显示无数据视图，隐藏任务列表、底部控件
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						buttonLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					// A failed parse re-sends the same details request, at most three times; after
					// that the no-data view is shown.
					if(detailRetries++ < 3){
						String url = Configs.url + "api/business/VehcApply/GetApprovalListInfo?id="+VA_ID;
						new NetThread.carDataThread(mHandler, url, 1).start();
					}else{
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						buttonLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				//获取操作记录
				try {
					String result = (String) msg.obj;
					if(result!=null && !result.equals("")){
						Log.e(TAG, "获取操作记录"+result);
						JSONObject json = new JSONObject(result);
						JSONArray array = json.getJSONArray("aaData");
						
						Gson gson = new Gson();
						// clear empties the list the previous adapter still holds, before a new
						// list from Gson replaces the field.
						operationData.clear();
						// The TypeToken subclass carries the generic List<OperationEntity> type to
						// Gson, which a plain class literal can't express.
						operationData = gson.fromJson(array.toString(), new TypeToken<List<OperationEntity>>(){}.getType());
						//获取操作记录后，创建适配器显示
						MyAdapter adapter = new MyAdapter(context,operationData);
						mListView.setAdapter(adapter);
						
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					// After three failed retries the records list is left as it was, with no other
					// change to the screen.
					if(scheduleRetries++ < 3){
						String url = Configs.url + "api/business/VehcApply/GetScheduleList?id="+VA_ID;
						new NetThread.carDataThread(mHandler, url, 2).start();
					}
				}
				break;
			case 4:
				//驳回回调通知
				try {
					String result = (String) msg.obj;
					if(result!=null && !result.equals("")){
						Log.e(TAG, result);
						JSONObject json = new JSONObject(result);
						// A code of 1 means success. The server's message is toasted whether the
						// call succeeds or fails.
						int code = json.getInt("code");
						String message = json.getString("message");
						if(code==1){//操作成功
							// After a successful reject the button stays unclickable for the rest
							// of this activity's life, because only the failure paths set it back
							// to true.
							button_cancle.setClickable(false);
							loadingLayout.setVisibility(View.GONE);
							
							//刷新界面
							getDataAction();
							
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						}else{//操作失败
							button_cancle.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
							
						}
					}else{
						button_cancle.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					button_cancle.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
				}
				break;


			default:
				break;
			}

		};
	};
		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Result 30 is set before finishing, the same as the back arrow, so the caller sees
			// one code for both ways out.
			setResult(30);
		    this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.sendcarmanagedetail_leftLayout:
			//退出
			setResult(30);
			finish();
			break;
		case R.id.sendcarmanagedetail_noDataRelativeLayout:
			//重试
			loadingLayout.setVisibility(View.VISIBLE);
	    	mListView.setVisibility(View.GONE);
	    	buttonLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			
			//刷新界面
			getDataAction();
			
			break;
			
		case R.id.sendcarmanagedetail_sendcar:
			//跳转到派车页面，由于派车页面需要一些信息，直接将数据实体传递过去
			intent = new Intent();
			intent.setClass(context,SendCarActivity.class);
			intent.putExtra("entity", entity);
			startActivity(intent);
			break;
		case R.id.sendcarmanagedetail_cancle:
			//驳回
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
			new AlertDialog.Builder(context).setTitle("温馨提示").setView(view)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//读取输入的驳回理由
					EditText editText = (EditText) view.findViewById(R.id.dialog_view_editText1);
					String reason = editText.getText().toString();
					
					String url = Configs.url + "api/business/VehcApply/Overrule";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The post carries the application id, the schedule type from the entity and
					// the typed reason. Its reply arrives as what 4.
					params.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
					params.add(new BasicNameValuePair("type", String.valueOf(type)));
					params.add(new BasicNameValuePair("reason", reason));
					new NetThread.OrderpostThread(mHandler, url, params, 4).start();
				    // The reject button is disabled and loading is shown while the post is
				    // pending. The failure paths of what 4 re-enable it.
				    button_cancle.setClickable(false);
				    loadingLayout.setVisibility(View.VISIBLE);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;

		default:
			break;
		}
		
	}
	
	
	
	/**操作记录显示*/
	private class MyAdapter extends BaseAdapter{
		
		private Context context;
		private LayoutInflater inflater;
		private List<OperationEntity> data;

		public MyAdapter(Context context,List<OperationEntity> data) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder is created and tagged only for a new row, but its views are looked up
			// again on every call, new or recycled.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.applyofcardetail_listview_item, null);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.operateion = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_operate);
			holder.up = (ImageView) convertView.findViewById(R.id.applyofcardetail_listview_item_up);
			holder.down = (ImageView) convertView.findViewById(R.id.applyofcardetail_listview_item_down);
			holder.time = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_time);
			holder.who = (TextView) convertView.findViewById(R.id.applyofcardetail_listview_item_who);
			
			holder.operateion.setText(data.get(position).getVAS_OPERTYPE());
			holder.time.setText(data.get(position).getVAS_OPERATTIME());
			holder.who.setText(data.get(position).getVAS_OPERATOR());
			
			// The arrows link the records into a chain. With three records, row 0 shows only the
			// down arrow, row 1 shows both and row 2 shows only the up arrow. A single record
			// shows neither.
			if(data.size()>0){
				//若仅有一条操作记录，不显示箭头
				if(data.size()==1){
					holder.up.setVisibility(View.GONE);
					holder.down.setVisibility(View.GONE);
				}else{
					if(position==0){
						holder.up.setVisibility(View.GONE);
						holder.down.setVisibility(View.VISIBLE);
					}else if(position == (data.size()-1)){
						holder.up.setVisibility(View.VISIBLE);
						holder.down.setVisibility(View.GONE);
					}else{
						holder.up.setVisibility(View.VISIBLE);
						holder.down.setVisibility(View.VISIBLE);
					}
				}
				
				
				
			}
			
			
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		TextView operateion,time,who;
		ImageView up,down;
	}
	

}
