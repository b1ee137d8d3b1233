/*
 * Shows one vehicle-use application, with its details and its history of operations, and lets the
 * approver pass or reject it. onCreate reads the ApplyEntity passed in the intent, builds the
 * views and starts two background requests, one for the details and one for the operation list.
 * Their results come back to mHandler on the main thread under codes 1 and 2; the pass and reject
 * posts come back under codes 3 and 4. VA_ID, the type value, the status string and two retry
 * counters are shared across these callbacks. A pass or reject that the server accepts calls
 * getDataAction again, so the details, history and buttons are reloaded.
 */
package com.nordano.cardata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.nordano.bean.ApplyEntity;
import com.nordano.bean.OperationEntity;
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
 * The activity is the click listener for the back layout, both buttons and the no-data layout.
 * Every network result is handled in mHandler, chosen by msg.what.
 */
public class ApplyOfCarDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "ApplyOfCarDetailAc";
	private Context context;
	private LinearLayout button_back;// 返回按钮
	private RelativeLayout loadingLayout;// 显示数据加载的进度条
	private RelativeLayout noDataLayout;// 显示没有信息页面
	private LinearLayout buttonLayout;// 同意驳回的按钮布局
	private Button button_pass;
	private Button button_cancle;
	private ListView mListView;// 操作数据

	private TextView who;
	private TextView department;
	private TextView carType;
	private TextView car;
	private TextView licenseplate;
	private TextView reason;
	private TextView useTime;
	private TextView mUseVehcDesc;
	/**
	 * Starts as "0" and is replaced in initView before any request is built; every one of the four
	 * endpoints is sent this id.
	 */
	private String VA_ID = String.valueOf(0);// 申请ID
	/**
	 * Copied from the entity's SCHEDULE value and sent only with the reject request.
	 */
	private int type = 0;// 申请车次的ID号
	/**
	 * 审批流程（待审批、审批中）
	 */
	private String statue = null;
	/**
	 * Neither counter is ever reset. After three re-sends of a request, a further parse failure
	 * for it stops re-sending for the life of the activity.
	 */
	private int detailRetries = 0, operationRetries = 0;// 解析失败后已重发的次数

	/**
	 * Replaced as a whole by the Gson result in case 2, and handed to a new adapter as is.
	 */
	private List<OperationEntity> operationData = new ArrayList<OperationEntity>();// 操作数据

	/**
	 * initView must run before getDataAction because it sets VA_ID from the intent. The visibility
	 * lines that follow still take effect before any result is shown, because handler messages are
	 * not processed until onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyofcardetail);
		context = this;
		initView();
		getDataAction();

		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
	}

	/**
	 * Expects an ApplyEntity under the "entity" extra; without it, information is null and
	 * getVA_ID throws. The detail fields live in a separately inflated view that is added as the
	 * ListView header, so they scroll with the history rows. The header is added here, before case
	 * 2 sets any adapter.
	 */
	private void initView() {
		ApplyEntity information = (ApplyEntity) getIntent().getSerializableExtra("entity");
		VA_ID = information.getVA_ID();
		type = information.getSCHEDULE();
		loadingLayout = (RelativeLayout) findViewById(R.id.applyofcardetail_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.applyofcardetail_noDataRelativeLayout);
		buttonLayout = (LinearLayout) findViewById(R.id.applyofcardetail_buttonLayout);
		button_back = (LinearLayout) findViewById(R.id.applyofcardetail_leftLayout);
		button_pass = (Button) findViewById(R.id.applyofcardetail_pass);
		button_cancle = (Button) findViewById(R.id.applyofcardetail_cancle);
		View headView = LayoutInflater.from(context).inflate(R.layout.myapplyforcar_listview_headview, null);
		who = (TextView) headView.findViewById(R.id.myapplyofcardetail_who);
		department = (TextView) headView
				.findViewById(R.id.myapplyofcardetail_department);
		carType = (TextView) headView.findViewById(R.id.myapplyofcardetail_carType);
		car = (TextView) headView.findViewById(R.id.myapplyofcardetail_car);
		licenseplate = (TextView) headView
				.findViewById(R.id.myapplyofcardetail_licenseplate);
		reason = (TextView) headView.findViewById(R.id.myapplyofcardetail_reason);
		useTime = (TextView) headView.findViewById(R.id.myapplyofcardetail_time);
		// 车辆描述
		mUseVehcDesc = (TextView) headView.findViewById(R.id.myapplyofcardetail_useVehcDesc);
		mListView = (ListView) findViewById(R.id.applyofcardetail_listView1);
		mListView.addHeaderView(headView);

		button_back.setOnClickListener(this);
		button_pass.setOnClickListener(this);
		button_cancle.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void getDataAction() {
		String url1 = Configs.url
				+ "api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
		NetThread.carDataThread thread1 = new NetThread.carDataThread(mHandler, url1, 1);
		thread1.start();

		String url = Configs.url
				+ "api/business/VehcApply/GetScheduleList?id=" + VA_ID;
		NetThread.carDataThread thread = new NetThread.carDataThread(mHandler, url, 2);
		thread.start();
	}

	/**
	 * 返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			setResult(20);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A Handler built with no looper binds to the thread that creates it. That is the main thread
	 * for this activity field, so every case may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = null;
			switch (msg.what) {

			case 1:
				try {
					result = (String) msg.obj;
					// An empty detail response shows the no-data layout. Tapping it reruns both
					// requests.
					if (result == null || result.equals("")) {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						buttonLayout.setVisibility(View.GONE);
					} else {
						Log.e(TAG, "获取详情信息" + result);
						JSONObject jsonObject = new JSONObject(result);
						JSONObject json = jsonObject.getJSONObject("aaData");
						String va_creater = json.getString("VA_CREATER");
						String cd_name = json.getString("CD_ID");
						String v_model = json.getString("V_MODEL");
						String vv_model = json.getString("VV_MODEL");
						String v_plates = json.getString("V_PLATES");
						String va_reason = json.getString("VA_REASON");
						String va_start_time = json.getString("VA_USETIMEBEGIN");
						String va_end_time = json.getString("VA_USETIMEEND");
						String va_processstatus = json.getString("VA_PROCESSSTATUS");
						statue = va_processstatus;

						// 读取车辆描述
						String useDesc = json.getString("VA_USECAPTION");
						who.setText(va_creater);
						carType.setText(v_model);
						car.setText(vv_model);
						reason.setText(va_reason);
						useTime.setText(va_start_time + "\t到\t" + va_end_time);
						// org.json returns the text "null" for a JSON null, so it is checked as a
						// string. For example, "CD_ID": null gives "null" and the department shows
						// "无".
						if (cd_name != null && !cd_name.equals("") && !cd_name.equals("null")) {
							department.setText(cd_name);
						} else {
							department.setText("无");
						}
						if (vv_model != null && !vv_model.equals("")) {
							car.setText(vv_model);
						} else {
							car.setText("无");
						}
						if (v_plates != null && !v_plates.equals("null")) {
							licenseplate.setText(v_plates);
						} else {
							licenseplate.setText("无");
						}
						// The pass/reject buttons show only for the exact status "待审批". An empty
						// status leaves buttonLayout as it was, which after onCreate is GONE.
						if (statue != null && !statue.equals("")) {
							if (statue.equals("待审批")) {
								buttonLayout.setVisibility(View.VISIBLE);
							} else {
								buttonLayout.setVisibility(View.GONE);
							}
						}

						// 显示车辆描述
						if (!TextUtils.isEmpty(useDesc)) {
							mUseVehcDesc.setText(useDesc);
						} else {
							mUseVehcDesc.setText("");
						}

						// buttonLayout is left to the status check above.
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in this case, including a missing JSON key, sends the same
					// detail request again under code 1, up to three times, so its result comes
					// back through this case; after that the no-data layout offers a reload.
					if (detailRetries++ < 3) {
						String url1 = Configs.url
								+ "api/business/VehcApply/GetApprovalListInfo?id="
								+ VA_ID;
						NetThread.carDataThread thread1 = new NetThread.carDataThread(mHandler, url1, 1);
						thread1.start();
					} else {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						buttonLayout.setVisibility(View.GONE);
					}
				}
				break;
			// 获取操作信息
			case 2:
				try {
					result = (String) msg.obj;
					// An empty or null response keeps the previous rows. An exception re-sends
					// the request under code 2, up to three times.
					if (result != null && !result.equals("")) {
						Log.e(TAG, "获取操作记录" + result);
						JSONObject jsonObject = new JSONObject(result);
						JSONArray json = jsonObject.getJSONArray("aaData");

						// A new adapter wraps each Gson-built list, so the rows always match the
						// latest response.
						Gson gson = new Gson();
						operationData.clear();
						operationData = gson.fromJson(json.toString(),
								new TypeToken<List<OperationEntity>>() {
								}.getType());
						MyAdapter myAdapter = new MyAdapter(context,
								operationData);
						mListView.setAdapter(myAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (operationRetries++ < 3) {
						String url = Configs.url
								+ "api/business/VehcApply/GetScheduleList?id="
								+ VA_ID;
						NetThread.carDataThread thread = new NetThread.carDataThread(mHandler, url, 2);
						thread.start();
					}
				}
				break;
			// 同意
			case 3:
				// Pass result. Code 1 means the server accepted it: the pass button stays
				// unclickable and getDataAction reloads, which hides the buttons once the status
				// is no longer pending. Any other code shows the server message and re-enables the
				// button.
				try {
					result = (String) msg.obj;
					if (result == null || result.equals("")) {
						button_pass.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "通过失败，请重试。", Toast.LENGTH_LONG)
								.show();
					} else {
						Log.e(TAG, result);
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						String message = json.getString("message");
						// Example: {"code":1,"message":"..."} takes this branch; a missing code or
						// message key throws and ends in the catch with the generic toast.
						if (code == 1) {
							button_pass.setClickable(false);
							getDataAction();
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
						} else {
							button_pass.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					button_pass.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "通过失败，请重试。", Toast.LENGTH_LONG)
							.show();
				}
				break;

			// 驳回
			case 4:
				// Reject result, handled like case 3. On failure the reject button is re-enabled,
				// because onClick disabled it before sending.
				try {
					result = (String) msg.obj;
					if (result == null || result.equals("")) {
						button_cancle.setClickable(true);
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, "驳回失败，请重试。", Toast.LENGTH_LONG)
								.show();
					} else {
						Log.e(TAG, result);
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						String message = json.getString("message");
						if (code == 1) {
							button_pass.setClickable(false);
							getDataAction();
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
						} else {
							button_cancle.setClickable(true);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					button_cancle.setClickable(true);
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(context, "驳回失败，请重试。", Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each case is chosen by view id; the id's layout is the one registered in initView.
		switch (v.getId()) {
		case R.id.applyofcardetail_leftLayout:
			setResult(20);
			finish();
			break;
		case R.id.applyofcardetail_noDataRelativeLayout:
			getDataAction();
			break;
		// 同意
		case R.id.applyofcardetail_pass:
			// Disabled before the post so that repeated taps do not send a second Pass; case 3
			// re-enables it on failure.
			button_pass.setClickable(false);
			loadingLayout.setVisibility(View.VISIBLE);
			String url = Configs.url + "api/business/VehcApply/Pass";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
			NetThread.OrderpostThread thread = new NetThread.OrderpostThread(mHandler, url, param,
					3);
			thread.start();
			break;
		// 驳回
		case R.id.applyofcardetail_cancle:
			// The reason is read only when the positive button is pressed, and is sent as typed,
			// even if empty.
			final View view = LayoutInflater
					.from(context).inflate(R.layout.dialog_view, null);
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("温馨提示").setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							String reasons = ((EditText) view.findViewById(R.id.dialog_view_editText1))
									.getText().toString();

							String url = Configs.url
									+ "api/business/VehcApply/Overrule";
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("id", String.valueOf(VA_ID)));
							param.add(new BasicNameValuePair("type", String.valueOf(type)));
							param.add(new BasicNameValuePair("reason", reasons));
							NetThread.OrderpostThread thread = new NetThread.OrderpostThread(mHandler, url, param, 4);
							thread.start();
							// The reject button is disabled and loading is shown only after
							// confirming, so cancelling the dialog leaves the screen unchanged.
							button_cancle.setClickable(false);
							loadingLayout.setVisibility(View.VISIBLE);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						// Empty on purpose: AlertDialog buttons dismiss the dialog themselves, so
						// cancelling just closes it.
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					}).create();
			dialog.show();
			break;
		}
	}

	// ==============================================
	// 填充数据
	private class MyAdapter extends BaseAdapter {
		private List<OperationEntity> data;
		private Context context;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<OperationEntity> list) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			data = list;
		}

		@Override
		public int getCount() {
			// Returns the list size, which is 0 for an empty list.
			return data.size() != 0 ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row stores a ViewHolder as its tag and a recycled row reuses it. The child views
		 * are still looked up again on every call before the texts are set.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.applyofcardetail_listview_item, null);
				convertView.setTag(holder);
			} else {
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
			// Arrows link neighbouring rows. With three rows, row 0 shows only down, row 1 shows
			// both and row 2 shows only up; a single row shows neither.
			if (data.size() > 0) {
				if (data.size() == 1) {
					holder.up.setVisibility(View.GONE);
					holder.down.setVisibility(View.GONE);
				} else if (position == 0) {
					holder.up.setVisibility(View.GONE);
					holder.down.setVisibility(View.VISIBLE);
				} else if (position == data.size() - 1) {
					holder.up.setVisibility(View.VISIBLE);
					holder.down.setVisibility(View.GONE);
				} else {
					holder.up.setVisibility(View.VISIBLE);
					holder.down.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		/**
		 * Its fields are filled in on each getView call, not only when the row is created.
		 */
		private class ViewHolder {
			// 操作时间、操作人、操作类型
			TextView operateion;
			ImageView up;
			ImageView down;
			TextView time;
			TextView who;
		}

	}

}
