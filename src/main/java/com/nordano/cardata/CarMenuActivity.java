/*
 * A picker screen that lists one server dictionary and hands the chosen entry back to the screen
 * that opened it. The int extra "key" picks the dictionary: 1 for car types, 2 for use reasons.
 * onCreate reads it, starts a background request and shows the loading view. mHandler then
 * receives the JSON reply on the main thread. It fills parallel text/value lists that start with a
 * prompt row and attaches MyAdapter. A tap returns the row's text and value with result code 10 or
 * 20 and closes the screen.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**页面名称：CarMenuActivity
 * 说明：弹框选项列表页面
 */
public class CarMenuActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private final String TAG = "CarMenuActivity";
	private Context context;
	/**
	 * Defaults to 0 when the extra is absent. It decides the request URL, which pair of lists is
	 * filled and read, and the result code returned, so initView must read it before getMuneData
	 * runs.
	 */
	private int key;
	
	/**
	 * These three views are the content, loading and no-data states. onCreate and the handler make
	 * exactly one of them visible at a time.
	 */
	private LinearLayout contentLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	
	private LinearLayout button_back;
	private ListView mListView;
	/**
	 * Each pair is parallel: index i of the texts list and index i of the values list describe the
	 * same row. Index 0 is always the prompt row added by the handler, so list positions equal
	 * ListView positions.
	 */
	private List<String> moderTextsList = new ArrayList<String>();
	private List<String> moderValuesList = new ArrayList<String>();
	private List<String> reasonTextsList = new ArrayList<String>();
	private List<String> reasonValuesList = new ArrayList<String>();

	/**
	 * 重写onCreate方法
	 * 1.绑定视图，初始化
	 * 2.请求数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carmenu);
		context = this;
		//初始化组件
		initView();
		//请求数据
		getMuneData();
		// Showing the loading state after starting the request still works. mHandler handles
		// messages on the main thread, so the reply cannot be processed until onCreate has
		// returned.
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * 绑定视图，初始化
	 */
	private void initView() {
		key = getIntent().getIntExtra("key", 0);
		contentLayout = (LinearLayout) findViewById(R.id.carmenu_contentLinearLayout);
		loadingLayout = (RelativeLayout) findViewById(R.id.carmenu_loadingRelativeLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.carmenu_noDataRelativeLayout);
		
		button_back = (LinearLayout) findViewById(R.id.carmenu_leftLayout);
		
		mListView = (ListView) findViewById(R.id.carmenu_listView1);
		mListView.setOnItemClickListener(this);
		button_back.setOnClickListener(this);
	}
	
	/**接口OnItemClickListener重写方法
	 * 获取点击Item的值
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the prompt row, not a real choice. Ignoring it keeps the placeholder value
		// "0" from ever being returned.
		if(position==0){
			return;
		}
		Intent returnIntent = new Intent();
		Log.e(TAG, "key:"+key);
		// The text goes back under "key" and the value under "value". Result code 10 marks a car
		// type and 20 a use reason. For example, after a reply with two items, tapping position 2
		// returns the second item's itemText and itemValue. With any other key the tap does
		// nothing and the screen stays open.
		switch (key) {
		case 1://车型
			returnIntent.putExtra("key", moderTextsList.get(position));
			returnIntent.putExtra("value", moderValuesList.get(position));
			Log.e(TAG, "carkey:"+moderTextsList.get(position));
			Log.e(TAG, "carvalue:"+moderValuesList.get(position));
			setResult(10, returnIntent);
			finish();
			break;
		case 2://用车事由
			returnIntent.putExtra("key", reasonTextsList.get(position));
			returnIntent.putExtra("value", reasonValuesList.get(position));
			Log.e(TAG, "reasonkey:"+reasonTextsList.get(position));
			Log.e(TAG, "reasonvalue:"+reasonValuesList.get(position));
			setResult(20, returnIntent);
			finish();
			break;
		}
	}
	
	/**接口OnClickListener重写方法
	 * 1.点击返回
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.carmenu_leftLayout){
			finish();
		}
	}

	/**获取数据
	 */
	private void getMuneData() {
		// For any key other than 1 or 2 the method returns without starting a request, so the
		// loading view stays shown. Otherwise the reply arrives on mHandler as message what 1.
		String url = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY+"?dictType=";
		switch (key) {
		case 1://车型
			url += "登记车型";
			break;
		case 2://用车事由
			url += "用车事由";
			break;
		default:
			return;
		}
		new NetThread.carDataThread(mHandler, url, 1).start();
	}
	
	/**加载功能页面Handler
	 * 1.执行消息，通知handler更新UI,然后在要地方sendMessage之后就可以 发送去执行了。
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try{
					String result = (String) msg.obj;
					// An empty or null reply, or one that fails to parse, shows the no-data view.
					if(result==null || result.equals("")){
						contentLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}else{
						Log.e(TAG, result);
						JSONObject obj = new JSONObject(result);
						JSONArray jsonArray = obj.getJSONArray("aaData");
						switch (key) {
						case 1://车型
							// Clearing first means a repeated reply replaces the list instead of
							// appending to it. The prompt row is then added at index 0 with value
							// "0", before the server items.
							moderTextsList.clear();
							moderValuesList.clear();
							moderTextsList.add("请选择用车车型");
							moderValuesList.add("0");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jobj = jsonArray.getJSONObject(i);
								String itemText = jobj.getString("itemText");
								String itemValue = jobj.getString("itemValue");
								moderTextsList.add(itemText);
								moderValuesList.add(itemValue);
							}
							MyAdapter myAdapter = new MyAdapter(context,moderTextsList);
							mListView.setAdapter(myAdapter);
							break;
						case 2://用车事由
							reasonTextsList.clear();
							reasonValuesList.clear();
							reasonTextsList.add("请选择用车事由");
							reasonValuesList.add("0");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jobj = jsonArray.getJSONObject(i);
								String itemText = jobj.getString("itemText");
								String itemValue = jobj.getString("itemValue");
								reasonTextsList.add(itemText);
								reasonValuesList.add(itemValue);
							}
							MyAdapter myAdapter2 = new MyAdapter(context,reasonTextsList);
							mListView.setAdapter(myAdapter2);
							break;
						}
						// The content view is shown even when aaData is empty. In that case the
						// list holds only the prompt row, which cannot be selected.
						contentLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
					}
				}catch(Exception e){
					e.printStackTrace();
					contentLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**适配器
	 */
	private class MyAdapter extends BaseAdapter {
		private List<String> datas;
		private Context context;
		private LayoutInflater inflater;
		public MyAdapter(Context context, List<String> datas) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.datas = datas;
		}
		@Override
		public int getCount() {
			// Both branches return datas.size().
			return datas.size() == 0 ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ListView hands back recycled rows. The holder is stored in the row's tag so a
			// reused view carries it along.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.carmenu_listview_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.carmenu_listview_item_layout);
			holder.lineView = convertView.findViewById(R.id.carmenu_listview_item_line);
			holder.textView = (TextView) convertView.findViewById(R.id.carmenu_listview_item_textview);
			// Row 0 gets the fixed prompt background and no divider; every other row gets the
			// selector background and a visible divider. Both branches set the state because a
			// recycled view may come from the other kind of row.
			if(position==0){
				holder.itemLayout.setBackgroundResource(R.drawable.bg_carchoice_def);
				holder.lineView.setVisibility(View.GONE);
			}else{
				holder.itemLayout.setBackgroundResource(R.drawable.carmenu_item_selector);
				holder.lineView.setVisibility(View.VISIBLE);
			}
			holder.textView.setText(datas.get(position));
			return convertView;
		}
	}
	private class ViewHolder {
		View lineView;
		RelativeLayout itemLayout;
		TextView textView;
	}
}
