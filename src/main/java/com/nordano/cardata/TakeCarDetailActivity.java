/*
 * Shows one vehicle application's details and its operation history, and lets the user receive or
 * cancel the assigned car. onCreate reads the application from the launching Intent, then
 * getDataAction starts two background requests whose replies reach mHandler as message codes 1
 * (details) and 2 (operation records). The dialog buttons post to the server and are answered as
 * codes 4 (receive) and 5 (cancel). A reply of code 3, 4 or 5 with success then reloads both
 * requests. All views are touched only inside mHandler and the click callbacks, so the handler and
 * the UI share state on the main thread.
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

public class TakeCarDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Log tag for the raw server replies and parse traces.
	 */
	private final String TAG="TakeCarDetailActivity";

	/**用车Id*/
	private String VA_ID = String.valueOf(0);
	/**
	 * Vehicle id taken from the launching entity and sent as "vId" only when receiving the car.
	 */
	private String V_ID=String.valueOf(0);
	
	
	/**申请人*/
	private TextView who;
	/**用车事由*/
	private TextView reason;
	/**部门*/
	private TextView department;
	/**车型*/
	private TextView carType;
	/**车辆*/
	private TextView car;
	/**车牌号*/
	private TextView licenseplate;
	/**用车时间*/
	private TextView useTime;
	/**用车说明*/
	private TextView mUseVehcDesc;
	/**返回按钮*/
	private LinearLayout button_back;
	/**操作记录数据listView*/
	private ListView mListView;
	/**操作记录数据*/
	private List<OperationEntity> operationData = new ArrayList<OperationEntity>();
	/**
	 * Failure counts for the case 1 and case 2 retries. They are never reset, so a refresh from
	 * the no-data view after the limit is used gets no automatic retries.
	 */
	private int detailRetries = 0;
	private int scheduleRetries = 0;
	private Context context;
	/**领车按钮*/
	private TextView button_takeCar;
	/**
	 * These four values are cached by case 1 so the receive dialog can show them later. They stay
	 * null until a detail reply has been parsed.
	 */
	private String carModer;//申请车型
	private String useModer;//派车车型
	private String statue;
	private String plates;//车牌号
	
	/**
	 * Shown while a fetch or a post is in flight. It is hidden again by whichever handler case
	 * answers.
	 */
	private RelativeLayout loadingLayout;//加载提示
	private RelativeLayout noDataLayout;//提示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takecardeatil);
		// context must be set before initView, which inflates the header with it.
		context=TakeCarDetailActivity.this;
		initView();
		// The replies are delivered through mHandler on this same thread, so they are handled only
		// after onCreate returns. The initial loading state set below is therefore always in place
		// before any reply runs.
		getDataAction();
		loadingLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		button_takeCar.setVisibility(View.GONE);
	}
	
	private void initView(){
		Intent intent = getIntent();
		// The launching Intent must carry a SendCarEntity under "entity". Its VA_ID keys every
		// request and its V_ID is sent on receive.
		SendCarEntity entity = (SendCarEntity) intent.getSerializableExtra("entity");
		VA_ID=entity.getVA_ID();
		V_ID=entity.getV_ID();
		
		loadingLayout=(RelativeLayout)findViewById(R.id.takecardetail_loadingRelativeLayout);
		noDataLayout=(RelativeLayout)findViewById(R.id.takecardetail_noDataRelativeLayout);
		
		button_back=(LinearLayout)findViewById(R.id.takecardetail_leftLayout);
				
		// The detail fields live in a header row of the record list, so they scroll together with
		// the history.
		View  mHeadView=LayoutInflater.from(context).inflate(R.layout.myapplyforcar_listview_headview, null);
		who = (TextView)mHeadView.findViewById(R.id.myapplyofcardetail_who);
		department = (TextView)mHeadView.findViewById(R.id.myapplyofcardetail_department);
		carType = (TextView)mHeadView.findViewById(R.id.myapplyofcardetail_carType);
		car = (TextView)mHeadView.findViewById(R.id.myapplyofcardetail_car);
		licenseplate=(TextView)mHeadView.findViewById(R.id.myapplyofcardetail_licenseplate);
		reason = (TextView)mHeadView.findViewById(R.id.myapplyofcardetail_reason);
		useTime = (TextView)mHeadView.findViewById(R.id.myapplyofcardetail_time);
		
		mUseVehcDesc=(TextView)mHeadView.findViewById(R.id.myapplyofcardetail_useVehcDesc);
		
		mListView=(ListView)findViewById(R.id.takecardetail_listView1);
		// The header is added here, before any adapter is set in case 2, which older Android
		// versions require.
		mListView.addHeaderView(mHeadView);
		
		button_takeCar=(TextView)findViewById(R.id.takecardetail_takeCarButton);
		
		button_back.setOnClickListener(this);
		button_takeCar.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
	}
	private void getDataAction(){
		// Both requests run at the same time and may answer in either order. Only case 1 changes
		// the loading, list and no-data visibility. Case 2 only sets the adapter, so records stay
		// hidden until the details arrive.
		String url = Configs.url+"api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
		// The last argument is the message code that mHandler switches on; 1 matches the detail
		// branch.
		new NetThread.carDataThread(mHandler, url, 1).start();
		String url1=Configs.url+"api/business/VehcApply/GetScheduleList?id=" + VA_ID;
		new NetThread.carDataThread(mHandler, url1, 2).start();
	}
	
	/**
	 * 数据处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String str = (String) msg.obj;
					// An empty or null reply shows the no-data view without retrying. Retries
					// happen only when parsing throws.
					if (str!=null&&!str.equals("")) {
						Log.e(TAG, "获取详情信息" + str);
						JSONObject jsonObject = new JSONObject(str);
						JSONObject aaDataObject=jsonObject.optJSONObject("aaData");
	
						String VA_CREATER = aaDataObject.getString("VA_CREATER");//申请人
						String CD_ID = aaDataObject.getString("CD_ID");
						carModer = aaDataObject.getString("V_MODEL");
						useModer = aaDataObject.getString("VV_MODEL");
						plates = aaDataObject.getString("V_PLATES");//车牌号
						String VA_REASON = aaDataObject.getString("VA_REASON");//用车事由
						
						String VA_USETIMEBEGIN=aaDataObject.getString("VA_USETIMEBEGIN");
						String VA_USETIMEEND = aaDataObject.getString("VA_USETIMEEND");
						statue=aaDataObject.getString("VA_PROCESSSTATUS");
						
						String useCaptionValue=aaDataObject.getString("VA_USECAPTION");
						if (!TextUtils.isEmpty(useCaptionValue)) {
							mUseVehcDesc.setText(useCaptionValue);
						}else {
							// The text is cleared explicitly so a reload with no caption does not
							// leave the previous one shown.
							mUseVehcDesc.setText("");
						}
						Log.e("statue", "statue="+statue);
						who.setText(VA_CREATER);
						carType.setText(carModer);
						car.setText(useModer);
						reason.setText(VA_REASON);
						// For example, begin "08:00" and end "10:00" display as "08:00", a tab, 到,
						// a tab, "10:00".
						useTime.setText(VA_USETIMEBEGIN + "\t到\t" + VA_USETIMEEND);
						
						if (CD_ID != null && !CD_ID.equals("")) {
							department.setText(CD_ID);
						} else {
							department.setText("无");
						}
						if (useModer != null && !useModer.equals("")) {
							car.setText(useModer);
						} else {
							car.setText("无");
						}
						// plates is compared with the text "null", which is how a JSON null comes
						// back from Android's getString. An empty plate passes this check and
						// shows blank.
						if (plates != null && !plates.equals("null")) {
							licenseplate.setText(plates);
						} else {
							licenseplate.setText("无");
						}
						// The receive button appears only when the status contains 已派车. If the
						// status is null or empty, the button keeps its previous visibility.
						if (statue != null && !statue.equals("")) {
							if (statue.contains("已派车")) {
								button_takeCar.setText("领车");
								button_takeCar.setVisibility(View.VISIBLE);
							} else {
								button_takeCar.setVisibility(View.GONE);
							}
						}
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						button_takeCar.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception here, including a missing key or an absent "aaData" object,
					// sends the same detail request again, at most three times; after that the
					// no-data view is shown.
					if (detailRetries++ < 3) {
						String url = Configs.url+"api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
						new NetThread.carDataThread(mHandler, url, 1).start();
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						button_takeCar.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
					/**
					 * 获取事件操作记录
					 */
					try {
						String str = (String)msg.obj;
						if(str!=null&&!str.equals("")){
							Log.e(TAG, "获取操作记录" + str);
							JSONObject jsonObject = new JSONObject(str);
							// getJSONArray throws if "aaData" is missing or is not an array, which
							// sends control to the retry below.
							JSONArray array = jsonObject.getJSONArray("aaData");
							Gson gson = new Gson();
							//先移除原来的数据
							operationData.clear();
							// The field is replaced by the list Gson returns, and a new adapter is
							// bound to that list. Clearing the old list first also empties any
							// adapter still holding it.
							operationData = gson.fromJson(array.toString(), new TypeToken<List<OperationEntity>>() {}.getType());
							
							final MyAdapter adapter=new MyAdapter(context, operationData);
			                mListView.setAdapter(adapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parse failures re-send the operation-record request at most three times,
						// as case 1 does.
						if (scheduleRetries++ < 3) {
							String url1=Configs.url+"api/business/VehcApply/GetScheduleList?id=" + VA_ID;
							new NetThread.carDataThread(mHandler, url1, 2).start();
						}
					}
				break;			
			case 3:
				try {
					String str = (String) msg.obj;
					if (str != null && !str.equals("")) {
						Log.e(TAG, str);
						JSONObject jsonObject = new JSONObject(str);
						// Cases 3, 4 and 5 share one pattern. code 1 means success and reloads the
						// details and records. The server's message is toasted in either case.
						// Every path, including exceptions, makes the button clickable again and
						// hides the loading view.
						int code=jsonObject.getInt("code");
						String message=jsonObject.getString("message");
						if (code==1) {
							button_takeCar.setClickable(true);	
							getDataAction();
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						}else {
							button_takeCar.setClickable(true);	
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						}
					}else {
						button_takeCar.setClickable(true);	
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试。", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					button_takeCar.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
				}
				break;
			case 4:
				try {
					String str = (String) msg.obj;
					if (str != null && !str.equals("")) {
						Log.e(TAG, str);
						JSONObject jsonObject = new JSONObject(str);
						int code=jsonObject.getInt("code");
						String message=jsonObject.getString("message");
						if (code==1) {
							button_takeCar.setClickable(true);	
							getDataAction();
							loadingLayout.setVisibility(View.GONE);
							// Replies to receive use a short toast, while the exception path below
							// keeps a long one.
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}else {
							button_takeCar.setClickable(true);	
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}else {
						button_takeCar.setClickable(true);	
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					button_takeCar.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
				}
				break;
			case 5:
				/**
				 * 取消用车
				 */
				try {
					String str = (String) msg.obj;
					if (str != null && !str.equals("")) {
						Log.e(TAG, str);
						JSONObject jsonObject = new JSONObject(str);
						int code=jsonObject.getInt("code");
						String message=jsonObject.getString("message");
						if (code==1) {
							button_takeCar.setClickable(true);	
							getDataAction();
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						}else {
							button_takeCar.setClickable(true);	
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						}
					}else {
						button_takeCar.setClickable(true);	
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "操作失败，请重试。", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					button_takeCar.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
				}
				break;	
			default:
				break;
			}
		}

	};

	/**
	 * Caches the row views of one history item. It is stored as the row's tag for reuse.
	 */
	private class ViewHolder {
		TextView operateion;
		TextView time;
		TextView who;

		ImageView up;
		ImageView down;
	}

	/**
	 * Binds the operation records below the header. It keeps the list reference it is given, and
	 * case 2 creates a fresh adapter for each reply.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;
		private List<OperationEntity> data;
		private LayoutInflater inflater;
		public MyAdapter(Context context, List<OperationEntity> data) {
			this.context = context;
			inflater=LayoutInflater.from(context);
			this.data = data;
		}
		@Override
		public int getCount() {
			// position counts records only. The ListView's header wrapper offsets positions past
			// the header row.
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=inflater.inflate(R.layout.applyofcardetail_listview_item, null);
				convertView.setTag(holder);
			}else {
				// The holder's views are looked up again below on every call, so a reused row
				// always ends up bound to its own children.
				holder=(ViewHolder)convertView.getTag();
			}
			holder.operateion = (TextView)convertView.findViewById(R.id.applyofcardetail_listview_item_operate);
			holder.up = (ImageView)convertView.findViewById(R.id.applyofcardetail_listview_item_up);
			holder.down = (ImageView)convertView.findViewById(R.id.applyofcardetail_listview_item_down);
			holder.time = (TextView)convertView.findViewById(R.id.applyofcardetail_listview_item_time);
			holder.who = (TextView)convertView.findViewById(R.id.applyofcardetail_listview_item_who);
			
			holder.operateion.setText(data.get(position).getVAS_OPERTYPE());
			holder.time.setText(data.get(position).getVAS_OPERATTIME());
			holder.who.setText(data.get(position).getVAS_OPERATOR());
			
			// The arrows link neighbouring records. With three records, position 0 shows only
			// down, 1 shows both and 2 shows only up. A single record shows neither.
			if (data.size() > 0) {
				if (data.size() == 1) {
					holder.up.setVisibility(View.GONE);
					holder.down.setVisibility(View.GONE);
				}else {
					if (position == 0) {
						holder.up.setVisibility(View.GONE);
						holder.down.setVisibility(View.VISIBLE);
					}else if (position == data.size() - 1) {
						holder.up.setVisibility(View.VISIBLE);
						holder.down.setVisibility(View.GONE);
					}else {
						holder.up.setVisibility(View.VISIBLE);
						holder.down.setVisibility(View.VISIBLE);
					}
				}
			}
			return convertView;
		}
	}
		
	/**
	 * The back key returns result code 40 to the caller, the same code as the on-screen back
	 * button.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event) { 
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){  
			setResult(40);
	    	finish();
	    } 
	    return super.onKeyDown(keyCode, event);  
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takecardetail_leftLayout:
			setResult(40);
			finish();
			break;
		case R.id.takecardetail_takeCarButton:
			// The dialog opens only when the button reads 领车, which case 1 sets only for a
			// dispatched status.
			if (button_takeCar.getText().toString().equals("领车")) {
				
				View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_getcar,
						null);
				TextView tv_carmoder = (TextView) dialogView.findViewById(R.id.dialog_getcar_carmoder);
				TextView tv_sendModer = (TextView) dialogView.findViewById(R.id.dialog_getcar_sendModer);
				TextView tv_plates = (TextView) dialogView.findViewById(R.id.dialog_getcar_chepaihao);
				TextView tv_tishi=(TextView)dialogView.findViewById(R.id.dialog_getcar_tishi);
				if (carModer!=null&&!carModer.equals("")) {
					tv_carmoder.setText("申请车型："+carModer);
				}else {
					tv_carmoder.setText("申请车型：");
				}
				if (useModer!=null&&!useModer.equals("")) {
					tv_sendModer.setText("派车车型："+useModer);
				}else {
					tv_sendModer.setText("派车车型：");
				}
				if (plates!=null&&!plates.equals("")) {
					tv_plates.setText("车牌号："+plates);
				}else {
					tv_plates.setText("车牌号：");
				}
				// The tip reports a match only when a dispatched model exists and equals the
				// requested one. For example, requested "SUV" with dispatched "SUV" matches, while
				// an empty dispatched model always reports a mismatch.
				if (useModer!=null&&!useModer.equals("")) {
					if (carModer.equals(useModer)) {
						tv_tishi.setText("提示：申请车型和派车车型匹配！是否确认领车？");
					}else {
						tv_tishi.setText("提示：申请车型和派车车型不匹配！是否确认领车？");
					}
				}else {
					tv_tishi.setText("提示：申请车型和派车车型不匹配！是否确认领车？");
				}
				
				// Confirm posts the receive request with both ids, answered as code 4. The button
				// is made unclickable until the handler re-enables it, so a repeated tap cannot
				// send a second post.
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("温馨提示").setView(dialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface in, int w) {
						String url=Configs.url+"api/business/VehcApply/Recive";
						List<NameValuePair> parm=new ArrayList<NameValuePair>();
						parm.add(new BasicNameValuePair("id", VA_ID));
						parm.add(new BasicNameValuePair("vId", V_ID));
						new NetThread.OrderpostThread(mHandler, url, parm, 4).start();
						loadingLayout.setVisibility(View.VISIBLE);
						button_takeCar.setClickable(false);
					}
				});
				// Cancel-use posts only the application id and is answered as code 5, with the
				// same loading and click lock as confirm.
				builder.setNeutralButton("取消领车", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface in, int w) {
						String url=Configs.url+"api/business/VehcApply/Cancel";
						List<NameValuePair> parm=new ArrayList<NameValuePair>();
						parm.add(new BasicNameValuePair("id", VA_ID));
						new NetThread.OrderpostThread(mHandler, url, parm, 5).start();
						loadingLayout.setVisibility(View.VISIBLE);
						button_takeCar.setClickable(false);
					}
				});
				// The plain cancel button only closes the dialog; nothing is sent.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface in, int w) {
					}
				});
				builder.create().show();
			}
			break;
		// Tapping the no-data view refetches both requests and restores the loading state set in
		// onCreate.
		case R.id.takecardetail_noDataRelativeLayout:
			getDataAction();
			loadingLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			button_takeCar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
