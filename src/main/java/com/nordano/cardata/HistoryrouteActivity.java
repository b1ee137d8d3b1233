/*
 * Collects a start time, an end time and a vehicle plate, then opens TracklistActivity with them
 * as extras. Typing more than two characters in the plate field starts a background request, and
 * the handler turns the JSON reply into a dropdown of matches. Picking a row stores its plate and
 * id and writes the plate back into the field, where the text watcher sees the stored value and
 * sends no new request. The end time can only be picked after a start time is set. onCreate runs
 * init before initpop, and the handler and adapter both use the popup that initpop builds.
 */
package com.nordano.cardata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.utils.CalendarUtil;
import com.nordano.utils.CustomCalendarUtil;
import com.nordano.utils.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HistoryrouteActivity extends BaseActivity {
	
private static final String TAG = HistoryrouteActivity.class.getSimpleName();
	
	/**
	 * Message code for the vehicle list reply; handleMessage acts only on messages whose what
	 * equals it.
	 */
	private final int GetVehcList = 0x0001;
	/**
	 * mVIdList and mNameList are parallel: index i of each comes from the same JSON element, so a
	 * row's position also finds its id.
	 */
	List<String> mVIdList =  new ArrayList<String>();
	List<String>mNameList= new ArrayList<String>();
	private OptionsAdapter optionsAdapter=null;
	/**
	 * Both stay empty until a dropdown row is picked. mVPlates stops the watcher from querying
	 * again, and mVId is passed to the next screen.
	 */
	String mVId="";
	String mVPlates="";

	private PopupWindow popup;
	private LinearLayout mParentLayout;
	private Context mContext;
	private Activity mActivity;

	EditText starttime;
	EditText endtime;
	EditText plate_number;
	View contatcview;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		init();
		initpop();

	}

	LinearLayout bt_back;
	Button bt_query;

	public void init() {
		setContentView(R.layout.history_route);
		mParentLayout = (LinearLayout) findViewById(R.id.parentLayout);
		starttime = (EditText) findViewById(R.id.starttime);
		endtime = (EditText) findViewById(R.id.endtime);
		plate_number = (EditText) findViewById(R.id.plate_number);
		plate_number.addTextChangedListener(textWatcher);
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		bt_query = (Button) findViewById(R.id.bt_query);
		bt_query.setOnClickListener(onClickListener);
		// Returning true takes every touch, so the field never gets keyboard input, and the picker
		// opens only when the finger lifts.
		starttime.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
						showPickTime(1);
				}
				return true;
			}
		});
		endtime.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					// The end picker stays closed until a start time is filled in.
					if (TextUtils.isEmpty(starttime.getText().toString().trim())) {
						ToastUtil.showLong(mContext, "请先选择开始时间");
					} else {
						showPickTime(2);
					}
				}
				return true;
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			plate_number.setFocusable(true);
			
			String current_vplates = plate_number.getText().toString().trim();
			// Text set from a picked row equals mVPlates, so no request is sent for it.
			if(TextUtils.equals(current_vplates, mVPlates))
			{
				Log.i(TAG, "afterTextChanged: EditText's current text is equals mVPlates, return.");
				return;
			}
			
			try
			{
				// Only text longer than two characters is looked up, so "AB" sends nothing and
				// "ABC" sends a request. Each such change starts its own thread.
				if(current_vplates.length() > 2 && (editable.toString() != null && !mVPlates.equals(editable.toString()))){
					// The plate is URL-encoded as UTF-8 so non-ASCII characters survive in the
					// query string. An encoding failure lands in the catch below.
					String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES + "?plates=" + URLEncoder.encode(current_vplates, "UTF-8");
					// The thread is given the handler and GetVehcList, the code handleMessage
					// checks for.
					new Thread(new NetThread.carDataThread(handler, url, GetVehcList)).start();
				}
			}
			catch(Exception e)
			{
				Log.w(TAG, "afterTextChanged: Exception>>" + e.getMessage());
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	};



	public  void initpop(){
		contatcview =getLayoutInflater().inflate(R.layout.optins, null);
		listView=(ListView) contatcview.findViewById(R.id.list);
		popup= new PopupWindow(contatcview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);

		// A background drawable is set so that outside touches can close the popup.
		popup.setBackgroundDrawable(new BitmapDrawable());	
	}


	private void showPickTime(final int type) {

		new CustomCalendarUtil(mContext,mParentLayout)
				.setPickerCallBack(new PickerCallBack(){
					@Override
					public void onSelectTime(String date, String time) {
						// type 1 fills the start field and any other value fills the end field.
						// The picked time gets a ":00" seconds suffix.
						if (type == 1) {
							time += ":00";
							starttime.setText(time);
							//将鼠标的焦点定位到输入框的最后
							starttime.setSelection(time.length());
						} else {
							time += ":00";
							// When calculateDiffTime of the start and the picked time is positive,
							// a toast is shown and the end field keeps its old value.
							if (CalendarUtil.calculateDiffTime(starttime.getText().toString(), time) > 0) {
								ToastUtil.showLong(mContext, "请选择大于开始时间");
								return ;
							}
							endtime.setText(time);
							//将鼠标的焦点定位到输入框的最后
							endtime.setSelection(time.length());
						}
					}
				});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
					finish();
				break;
			case R.id.bt_query:
				// The fields are checked in order, and only the first empty one gets a toast.
				if (TextUtils.isEmpty(starttime.getText().toString())) {
					Toast.makeText(HistoryrouteActivity.this, "请填写开始时间", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(endtime.getText().toString())) {
					Toast.makeText(HistoryrouteActivity.this, "请填写结束时间", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(plate_number.getText().toString())) {
					Toast.makeText(HistoryrouteActivity.this, "请选择车牌号", Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(getApplication(), TracklistActivity.class);
						Bundle bundle = new Bundle();

						// mVId is the id of the last picked row. It stays empty if the plate was
						// typed but never picked.
						bundle.putString("mIdList", mVId);
						bundle.putString("mIdList", mVId);

						bundle.putString("starttime", starttime.getText().toString());
						bundle.putString("endtime", endtime.getText().toString());
						bundle.putString("plate_number", plate_number.getText().toString());
						intent.putExtras(bundle);
						startActivity(intent);
						}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * handleMessage runs on the main thread, which this Handler is bound to, so it can change
	 * views directly.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == GetVehcList)
			{
				try {
					// The lists are cleared and the popup closed before parsing, so an empty or
					// malformed reply leaves no old matches on screen.
					mVIdList.clear();
					mNameList.clear();
					// The popup shows these lists, so it closes with them.
					popup.dismiss();
					// An empty reply means no matches, and the popup stays closed.
					if(!(msg.obj.equals("")))
					{
						JSONArray plate_array = new JSONArray(msg.obj.toString());
						for (int i= 0; i <plate_array.length(); i++)
						{
							mVIdList.add(plate_array.getJSONObject(i).optString("id"));
							mNameList.add(plate_array.getJSONObject(i).optString("text"));
						}
						// Each reply gets a new adapter that wraps mNameList itself.
						optionsAdapter= new OptionsAdapter(HistoryrouteActivity.this,mNameList);
						listView.setAdapter(optionsAdapter);
						popup.showAsDropDown(plate_number);
						plate_number.setFocusable(true);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
		   
			}

		}
	};

	/**
	 * Lists plate names in the popup. A row tap fills the plate field and records the row's id.
	 */
	class OptionsAdapter extends BaseAdapter
	{
		private Context mcon;
		List<String>  list;

		public OptionsAdapter(Context con ,List<String> lis){
			this.mcon=con;
			this.list=lis;
		}

		@Override
		public int getCount() {
			return list!=null ? list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;

			// New rows are inflated with a ViewHolder stored as the tag, and recycled rows reuse
			// it.
			if (convertView == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.down, null);
				holder.itemLayout=(LinearLayout) view.findViewById(R.id.xx);
				holder.contatc=(TextView) view.findViewById(R.id.contentTextView);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}	
		
			holder.contatc.setText(list.get(position));

			// The listener is set again on every call because a recycled row may now show a
			// different position.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				//点击
				@Override
				public void onClick(View v) {
					popup.dismiss();
					// mVPlates is set before setText so the watcher's equality check skips the
					// request it would otherwise send.
					mVPlates = list.get(position);
					Log.i(TAG, "点击的地址"+ mVPlates);
					mVId =mVIdList.get(position);
					plate_number.setText(list.get(position));

				}
			});
			return view;
		}

		private class ViewHolder {
			public LinearLayout itemLayout;
			public TextView contatc;
		}

	}

  }
