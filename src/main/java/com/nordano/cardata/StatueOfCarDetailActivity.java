/*
 * Shows the current use state of one vehicle, which arrives in the intent as a CarEntity. The
 * vehicle id is sent to the server on a worker thread, and mHandler fills the detail rows when the
 * JSON reply comes back on the main thread. Three panels take turns: loading, content and no-data,
 * and each path shows exactly one of them. The right button opens the real-time location screen
 * for the same id, and tapping the no-data panel runs the request again.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.bean.CarEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;

import org.json.JSONObject;

/**
 * 车辆状态查询详细信息
 */
public class StatueOfCarDetailActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "StatueOfCarDetail";

	private LinearLayout button_back, button_right,contentLayout,whoLayout,departmentLayout,reasonLayout,useTimeLayout;
	private Context context;
	private RelativeLayout loadingLayout,noDataLayout;
	private TextView licenseplate,carType,department,statue,who,reason,useTime;
	/**
	 * Holds "0" only until initView replaces it with the id of the vehicle in the intent; both the
	 * request URL and the location screen use it.
	 */
	private String carId=String.valueOf(0);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statueofcardetail);
		context = this;
		initView();
		getDataAction();
		// Setting the panels after starting the request still works, because the reply is queued
		// to this main-thread handler and cannot be handled until onCreate returns.
		loadingLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void initView() {
		// The intent must carry a CarEntity under "entity"; without one the cast yields null and
		// getV_ID throws a NullPointerException.
		CarEntity mCarEntity =(CarEntity) getIntent().getSerializableExtra("entity");
		carId=mCarEntity.getV_ID();
		Log.e(TAG, "车辆ID"+carId);
		button_back = (LinearLayout) findViewById(R.id.statueofcarDetail_leftLayout);
		button_right = (LinearLayout) findViewById(R.id.statueofcarDetail_rightLayout);
		contentLayout = (LinearLayout) findViewById(R.id.statueofcarDetail_contentLinearLayout);
		loadingLayout =(RelativeLayout) findViewById(R.id.statueofcarDetail_loadingRelativeLayout);
		noDataLayout =(RelativeLayout) findViewById(R.id.statueofcarDetail_noDataRelativeLayout);
		licenseplate = (TextView) findViewById(R.id.statueofcarDetail_licenseplatetextView);
		carType = (TextView) findViewById(R.id.statueofcarDetail_carTypetextView);
		department = (TextView) findViewById(R.id.statueofcarDetail_departmenttextView);
		statue = (TextView) findViewById(R.id.statueofcarDetail_statuetextView);
		who = (TextView) findViewById(R.id.statueofcarDetail_whotextView);
		reason = (TextView) findViewById(R.id.statueofcarDetail_reasontextView);
		useTime = (TextView) findViewById(R.id.statueofcarDetail_useTimetextView);
		
		departmentLayout = (LinearLayout) findViewById(R.id.statueofcarDetail_departmentLayout);
		whoLayout = (LinearLayout) findViewById(R.id.statueofcarDetail_whotLayout);
		reasonLayout = (LinearLayout) findViewById(R.id.statueofcarDetail_reasonLayout);
		useTimeLayout = (LinearLayout) findViewById(R.id.statueofcarDetail_useTimeLayout);
		
		
		button_back.setOnClickListener(this);
		button_right.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
	}

	private void getDataAction() {
		String url = Configs.url +"api/business/VehcApply/GetVehcUseStateInfo?vId=" + carId;
		new NetThread.carDataThread(mHandler, url, 1).start();
	}
	
	/**
	 * Code 1 matches the code passed to carDataThread in getDataAction. A missing key makes
	 * getString throw, and the catch then shows the no-data panel, as an empty reply does.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					String mjson = (String) msg.obj;
					if (mjson != null && !mjson.equals("")) {
						Log.e(TAG, mjson);
						JSONObject jb = new JSONObject(mjson);
						JSONObject aaData = jb.getJSONObject("aaData");
						licenseplate.setText(aaData.getString("V_PLATES"));//牌照
						carType.setText(aaData.getString("VM_ID"));//车型
						//隐藏不需要显示的item
						String VStatus = aaData.getString("V_STATUS");
						Log.e(TAG, "车辆状态"+VStatus);	
						// A vehicle whose status is 空闲 (idle) has no booking, so the department,
						// booker, reason and use-time rows are hidden. Their text views are still
						// set below.
						if(VStatus!=null&&VStatus.equals("空闲")){
							departmentLayout.setVisibility(View.GONE);
							whoLayout.setVisibility(View.GONE);
							reasonLayout.setVisibility(View.GONE);
							useTimeLayout.setVisibility(View.GONE);
						}
						
						//部门
						String cdId = aaData.getString("CD_ID");
						if(cdId!=null&&!cdId.equals("")){
							department.setText(cdId);
						}else{
							department.setText("无");
						}
						statue.setText(aaData.getString("V_STATUS"));//状态
						who.setText(aaData.getString("VA_CREATER"));//预约人
						reason.setText(aaData.getString("VA_REASON"));//用车事由
						// The start and end times are joined with tabs around 到 ("to"), so "8:00"
						// and "9:00" display as "8:00\t到\t9:00".
						useTime.setText(aaData.getString("VA_USETIMEBEGIN")+"\t到\t"+aaData.getString("VA_USETIMEEND"));//用车时间
						contentLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
					}else{
						loadingLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.statueofcarDetail_leftLayout:
			finish();
			break;
		case R.id.statueofcarDetail_rightLayout:
			// The location screen is opened only while a network is available; otherwise a toast
			// is shown and nothing else happens.
			if (!NetWork.isNetStatue(getApplication())){
				Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("vId", carId);
				intent.putExtra("type", 1);
				intent.setClass(StatueOfCarDetailActivity.this, RealtimelocationActivity.class);//车辆实时定位
				startActivity(intent);
			}
			break;
		case R.id.statueofcarDetail_loadingRelativeLayout:
		case R.id.statueofcarDetail_noDataRelativeLayout:
			// Retry puts the screen back into the loading state before requesting again, so the
			// old content or no-data panel is not shown while the new reply is awaited.
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			getDataAction();//重新获取数据
			break;
		default:
			break;
		}
	}
}
