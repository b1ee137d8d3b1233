/*
 * The car-schedule hub screen. It shows only the menu entries whose names appear in the shared
 * OrderData.menuList and opens the matching screen for each. initView hides all six entries, then
 * reveals and labels those matched by substring. Each menu click first checks connectivity. The
 * title button instead asks the server whether the user is bound as a driver, and mHandler opens
 * the application form only when the reply's code is 1.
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

import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.widget.ToastUtil;

import org.json.JSONObject;

/**页面名称：CarScheduActivity
 * 说明：用车调度主页面
 */
public class CarScheduActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "CarScheduActivity";
	private Context context;
	
	//页面组件
	private LinearLayout button_back;
	private TextView button_applyforcar;
	/**
	 * Each of the six entries has its own label TextView. An entry becomes visible only when a
	 * menuList string names it.
	 */
	private RelativeLayout carStatue,applyOfManage,sendCar,giveBackCar,MyApplys, takeCar;
	private TextView carStatueTextView, applyOfManageTextView, sendCarTextView, giveBackCarTextView, myApplysTextView, takeCarTextView;
	
	/**
	 * 重写onCreate方法
	 * 1.绑定视图，初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carschedu);
		context = this;
		//初始化组件
		initView();
	}

	/**绑定视图，初始化
	 */
	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.carschedu_leftLayout);
		button_applyforcar = (TextView) findViewById(R.id.carschedu_titleUsecar);
		carStatue = (RelativeLayout) findViewById(R.id.carschedu_menu1);
		applyOfManage = (RelativeLayout) findViewById(R.id.carschedu_menu2);
		sendCar = (RelativeLayout) findViewById(R.id.carschedu_menu3);
		giveBackCar = (RelativeLayout) findViewById(R.id.carschedu_menu4);
		MyApplys = (RelativeLayout) findViewById(R.id.carschedu_menu5);
		takeCar = (RelativeLayout) findViewById(R.id.carschedu_menu6);
		
		// Every entry is hidden before the loop runs. Any entry the loop does not match stays gone
		// and therefore receives no clicks.
		carStatue.setVisibility(View.GONE);
		applyOfManage.setVisibility(View.GONE);
		sendCar.setVisibility(View.GONE);
		giveBackCar.setVisibility(View.GONE);
		MyApplys.setVisibility(View.GONE);
		takeCar.setVisibility(View.GONE);
		
		carStatueTextView = (TextView) findViewById(R.id.carschedu_textView1);
		applyOfManageTextView = (TextView) findViewById(R.id.carschedu_textView2);
		sendCarTextView = (TextView) findViewById(R.id.carschedu_textView3);
		giveBackCarTextView = (TextView) findViewById(R.id.carschedu_textView4);
		myApplysTextView = (TextView) findViewById(R.id.carschedu_textView5);
		takeCarTextView = (TextView) findViewById(R.id.carschedu_textView6);
		
		// OrderData.menuList is static state filled elsewhere. Each string is tested by substring
		// in this if/else order, so a string that contains two of the phrases reveals only the
		// first matching entry. The full string becomes the entry's label.
		for(String menu : OrderData.menuList){
			if(menu.contains("车辆调度管理")){
				carStatueTextView.setText(menu);
				carStatue.setVisibility(View.VISIBLE);
			}else if(menu.contains("我的用车申请")){
				myApplysTextView.setText(menu);
				MyApplys.setVisibility(View.VISIBLE);
			}else if(menu.contains("车辆调度审批")){
				applyOfManageTextView.setText(menu);
				applyOfManage.setVisibility(View.VISIBLE);
			}else if(menu.contains("派车管理")){
				sendCarTextView.setText(menu);
				sendCar.setVisibility(View.VISIBLE);
			}else if(menu.contains("还车确认")){
				giveBackCarTextView.setText(menu);
				giveBackCar.setVisibility(View.VISIBLE);
			}else if(menu.contains("领车确认")){
				takeCarTextView.setText(menu);
				takeCar.setVisibility(View.VISIBLE);
			}
		}
		
		// Listeners are attached to every entry, hidden or not. A gone view takes no clicks, so
		// only revealed entries respond.
		button_back.setOnClickListener(this);
		carStatue.setOnClickListener(this);
		applyOfManage.setOnClickListener(this);
		sendCar.setOnClickListener(this);
		giveBackCar.setOnClickListener(this);
		takeCar.setOnClickListener(this);
		MyApplys.setOnClickListener(this);
		
		button_applyforcar.setOnClickListener(this);
	}

	/**接口OnClickListener重写方法
	 * 1.页面中所有功能按钮
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.carschedu_leftLayout:
			finish();
			break;
		// This button does not open the form directly. It asks the server whether the user is
		// bound as a driver, and mHandler decides from the reply, which arrives as message what 1.
		case R.id.carschedu_titleUsecar://用车申请
			String url = Configs.URL_CAR_SCHEDUL_IS_BIND_DRIVER;
			new NetThread.carDataThread(mHandler, url, 1).start();
			break;
		case R.id.carschedu_menu1://车辆调度状态
			// Each menu case follows the same pattern. It checks connectivity through
			// NetWork.isNetStatue before starting its screen, and otherwise shows the disconnected
			// toast and stays on this page.
			if(NetWork.isNetStatue(this.getApplication())){
				intent = new Intent();
				intent.setClass(CarScheduActivity.this, StatueOfCarActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();;
			}
			break;
		case R.id.carschedu_menu2://车辆调度审批
			if(NetWork.isNetStatue(this.getApplication())){
				intent = new Intent();
				intent.setClass(CarScheduActivity.this, ApplyOfCarActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();;
			}
			break;
		case R.id.carschedu_menu3://派车管理
			if(NetWork.isNetStatue(this.getApplication())){
				intent = new Intent();
				intent.setClass(CarScheduActivity.this, SendCarManageActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();;
			}
			break;
		case R.id.carschedu_menu4://还车确认
			if(NetWork.isNetStatue(this.getApplication())){
				intent = new Intent();
				intent.setClass(CarScheduActivity.this, GiveBackCarActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();;
			}
			break;
		case R.id.carschedu_menu5://我的用车申请
			if(NetWork.isNetStatue(this.getApplication())){
				intent = new Intent();
				intent.setClass(CarScheduActivity.this, MyApplyOfCarActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();;
			}
			break;
		case R.id.carschedu_menu6://领车确认
			if(NetWork.isNetStatue(this.getApplication())){
				intent = new Intent();
				intent.setClass(CarScheduActivity.this, TakeCarActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_SHORT).show();;
			}
			break;
		}
	}
	
	/**
	 * The handler runs on the main thread. Only a reply whose integer "code" equals 1 opens
	 * ApplyForCarActivity. For example, code 0 shows the not-bound message, as does an empty
	 * reply. Any parse failure shows the retry toast instead.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try{
					String result = (String) msg.obj;
					if(result==null || result.equals("")){
						ToastUtil.showL(context, getString(R.string.cars_schedule_not_bind_driver), true);
					}else{
						Log.e(TAG, result);
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
						obj.getString("message");
						if (code != 1) {
							ToastUtil.showL(context, getString(R.string.cars_schedule_not_bind_driver), true);
						} else {
							Intent intent = new Intent();
							intent.setClass(CarScheduActivity.this, ApplyForCarActivity.class);
							startActivity(intent);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					ToastUtil.showL(context, "操作失败请重试！", true);
				}
				break;
			}
		}
	};

}
