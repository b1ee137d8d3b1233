/*
 * Shows a vehicle's trips between two times as a list. init reads the vehicle id and time range
 * from the launching intent, builds a query URL and starts a NetThread.carDataThread that reports
 * back through handler with what set to GetTrackList. The handler turns the JSON array reply into
 * TracklistData rows in listData and binds them through TracklistAdapter, or shows tx_null instead
 * of the list. Tapping a row opens TrajectoryActivity for that trip.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.bean.TracklistData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TracklistActivity extends BaseActivity {

	/**
	 * Filled only by the handler; the adapter is given this same list, so the rows added here are
	 * what getView reads.
	 */
	List<TracklistData> listData = new ArrayList<TracklistData>();
	TracklistAdapter adapter;
	/**
	 * Replaced with a fresh object for each JSON element, so every row in listData is its own
	 * instance.
	 */
	TracklistData tracklistData = new TracklistData();
	LinearLayout bt_back;
	ListView lv_sms;
	TextView tx_null;
	/**
	 * Taken from the extras mIdList, starttime and endtime; id is passed on again as vId when a
	 * row is tapped.
	 */
	String id, starttime, endtime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		setContentView(R.layout.tracklist);
		
		// The extras must hold starttime and endtime, since both are dereferenced by replaceAll
		// below.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("mIdList");
		starttime = bundle.getString("starttime");
		endtime = bundle.getString("endtime");

		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		tx_null = (TextView) findViewById(R.id.tx_null);
		lv_sms = (ListView) findViewById(R.id.lv_sms);

		// Only spaces are escaped: a date, a space and 08:00:00 becomes the date, %20 and
		// 08:00:00, keeping each value one query token; other characters go into the URL as they
		// are.
		String timestart = starttime.replaceAll(" ", "%20");
		String timeend = endtime.replaceAll(" ", "%20");
		String Url_Str = Configs.URL_LOCMGR_GET_TRACK_LIST + "?vId=" + id + "&startDate=" + timestart + "&endDate=" + timeend;
		// The request runs off the UI thread; its reply comes back as a Message to handler,
		// matched by the GetTrackList code.
		new Thread(new NetThread.carDataThread(handler, Url_Str, GetTrackList)).start();

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_back) {
				finish();
			}
		}
	};
	/**
	 * Message code shared by the request started in init and the check in handleMessage.
	 */
	private final int GetTrackList = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages with any other what value are ignored.
			if (msg.what == GetTrackList) {
				try {
					// A null reply or the literal text [] counts as no trips and swaps the list
					// for tx_null.
					if (msg.obj != null && !msg.obj.equals("[]")) {
						Log.e("列表", msg.obj.toString());

						JSONArray jsonArray = new JSONArray(msg.obj.toString());
						// Each array element becomes one row; optString yields an empty string for
						// a missing key, so an absent field shows blank instead of failing.
						for (int i = 0; i < jsonArray.length(); i++) {
							tracklistData = new TracklistData();
							tracklistData.setVT_ID(jsonArray.getJSONObject(i).optString("VT_ID"));
							tracklistData.setVT_STARTTIME(jsonArray.getJSONObject(i).optString("VT_STARTTIME"));
							tracklistData.setVT_ENDTIME(jsonArray.getJSONObject(i).optString("VT_ENDTIME"));
							tracklistData.setVT_TOTALTIME(jsonArray.getJSONObject(i).optString("VT_TOTALTIME"));
							tracklistData.setVT_TOTALMILEAGE(jsonArray.getJSONObject(i).optString("VT_TOTALMILEAGE"));
							tracklistData.setVT_AVGSPEED(jsonArray.getJSONObject(i).optString("VT_AVGSPEED"));
							tracklistData.setVT_CUMULATIVEOIL(jsonArray.getJSONObject(i).optString("VT_CUMULATIVEOIL"));
							listData.add(tracklistData);
						}

						// The adapter is set once all rows are parsed; a reply with three elements
						// shows three rows.
						adapter = new TracklistAdapter(getApplication(), listData);
						lv_sms.setAdapter(adapter);

					} else {
						tx_null.setVisibility(View.VISIBLE);
						lv_sms.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					// If the response is not a JSON array, the empty notice is shown as for "[]".
					e.printStackTrace();
					tx_null.setVisibility(View.VISIBLE);
					lv_sms.setVisibility(View.GONE);
				}

			}

		};

	};

	/**
	 * Adapts listData for lv_sms; it uses the activity's inflater and id, which is why it is an
	 * inner class.
	 */
	class TracklistAdapter extends BaseAdapter {

		List<TracklistData> list;
		private Context mcon;

		public TracklistAdapter(Context con, List<TracklistData> list) {
			mcon = con;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Views are inflated only for a new row; the holder stored as the tag spares the
			// findViewById lookups when a row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.tracklist_list, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.xx);
				holder.starttime = (TextView) convertView.findViewById(R.id.starttime);
				holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
				holder.traveltime = (TextView) convertView.findViewById(R.id.traveltime);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.average_speed = (TextView) convertView.findViewById(R.id.average_speed);
				holder.consumption = (TextView) convertView.findViewById(R.id.consumption);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is set again on every bind because a recycled row may now show another
			// position; it captures position to pick that trip's VT_ID.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), TrajectoryActivity.class);
					Bundle b = new Bundle();
					b.putString("vId", id);
					b.putString("vtId", list.get(position).getVT_ID());
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			holder.starttime.setText(list.get(position).getVT_STARTTIME());
			holder.endtime.setText(list.get(position).getVT_ENDTIME());
			holder.traveltime.setText(list.get(position).getVT_TOTALTIME());
			// listData and list are the same object here, so this reads the same row as the lines
			// above.
			TracklistData data = listData.get(position);
			String VT_TOTALMILEAGE = data.getVT_TOTALMILEAGE();
			String VT_AVGSPEED = data.getVT_AVGSPEED();
			String VT_CUMULATIVEOIL = data.getVT_CUMULATIVEOIL();
			// Units are appended only to non-empty values, so a blank mileage shows nothing rather
			// than a bare km.
			holder.distance.setText(!TextUtils.isEmpty(VT_TOTALMILEAGE) ? VT_TOTALMILEAGE + "km" : "");
			holder.average_speed.setText(!TextUtils.isEmpty(VT_AVGSPEED) ? VT_AVGSPEED + "km/h" : "");
			holder.consumption.setText(!TextUtils.isEmpty(VT_CUMULATIVEOIL) ? VT_CUMULATIVEOIL + "L" : "");

			return convertView;
		}

		/**
		 * Caches one row's child views; itemLayout is the area that opens the trajectory.
		 */
		private class ViewHolder {
			public LinearLayout itemLayout;
			public TextView starttime;
			public TextView endtime;
			public TextView traveltime;
			public TextView distance;
			public TextView average_speed;
			public TextView consumption;
		}

	}

}
