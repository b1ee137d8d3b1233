/*
 * Shows a department list fetched from a configured URL and lets the user either drill into a
 * department's sub-departments or pick one and return it to the calling screen. Each fetch runs on
 * a background thread and posts its reply to the shared handler, which parses the JSON into the
 * departments field and either shows the empty layout or builds a fresh ChildAdapter. The
 * adapter's click listeners read the departments field, not their own list. Tapping a name starts
 * another fetch through the same handler; tapping the row sets the activity result and finishes.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nordano.bean.DepartmentChoiceResult;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.List;

/**
 * 单位选择界面
 */
public class DepartmentchoiceActivity extends BaseActivity {

	private final static String TAG = "Departmentchoice";

	/**
	 * Message code for every department fetch, the first and each drill-down, so one handler
	 * branch treats all replies alike.
	 */
	private final int GetDept = 1;
	private final int VehcLocation = 2;// 实时位置
	LinearLayout bt_back;
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.bt_back) {
				finish();
			}
		}
	};
	private ListView mTree;
	private LinearLayout mContentLayout;// 内容布局
	private RelativeLayout mLoadingLayout;// 正在加载布局
	private RelativeLayout mNodataLayout;// 暂无数据布局
	List<DepartmentChoiceResult.AaDataBean> departments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// init must run first because getDataFromNet touches the layouts it looks up.
		getDataFromNet();
	}

	public void init() {
		setContentView(R.layout.department_choice);
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		mLoadingLayout = (RelativeLayout) findViewById(R.id.departmentLoading);// 正在加载布局
		mNodataLayout = (RelativeLayout) findViewById(R.id.departmentNodata);// 暂无数据
		mContentLayout = (LinearLayout) findViewById(R.id.departmentContentLayout);// 内容布局
		mTree = (ListView) findViewById(R.id.id_tree);
	}

	private void getDataFromNet() {

		String url = Configs.URL_LOCMGR_DEPARTMENT_CHOICE;
		// The handler casts the reply's obj to a String and checks what against GetDept.
		new Thread(new NetThread.carDataThread(handler, url, GetDept)).start();

		// Only the loading layout stays visible until the handler gets a reply.
		mContentLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mNodataLayout.setVisibility(View.GONE);

	}

	/**
	 * Used for three failures: an empty reply, a reply that is not valid JSON, and a missing or
	 * empty aaData list.
	 */
	private void showEmptyViews() {
		mContentLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.GONE);
		mNodataLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may change
	 * views directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == GetDept) {
				String result1 = (String) msg.obj;
				Log.i(TAG, "handleMessage: result=" + result1);
				// 1.数据为空显示暂无数据
				if (TextUtils.isEmpty(result1)) {
					showEmptyViews();
					return;
				}
				// 2.解析json：不是JSON的回复（如错误页）也显示暂无数据
				Gson gson1 = new Gson();
				DepartmentChoiceResult result;
				try {
					result = gson1.fromJson(result1, DepartmentChoiceResult.class);
				} catch (JsonParseException e) {
					showEmptyViews();
					return;
				}
				// Replaces the list that the adapter's click listeners index into, before the new
				// adapter is built from it.
				departments = result.getAaData();
				// 3.判断results集合
				if (departments == null || departments.size() == 0) {
					showEmptyViews();
					return;
				}
				// 4.展示数据
				ChildAdapter adapter = new ChildAdapter(
						getApplicationContext(), departments);
				mTree.setAdapter(adapter);
				mContentLayout.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisibility(View.GONE);
				mNodataLayout.setVisibility(View.GONE);
			}
		}
	};

	class ChildAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater mInflater = null;
		private List<DepartmentChoiceResult.AaDataBean> myList = null;
		private int selectedPosition = -1;

		public ChildAdapter(Context context,
				List<DepartmentChoiceResult.AaDataBean> myList) {
			this.context = context;
			this.myList = myList;
			mInflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			// Never null here, because the handler only builds an adapter for a non-empty list.
			return myList.size();
		}

		public Object getItem(int position) {
			return myList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public ImageView img;
			public TextView name;
			public RelativeLayout iLayout;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;

			// Recycled rows keep their ViewHolder in the view tag; new rows get one attached.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name = (TextView) convertView.findViewById(R.id.id_treenode_label);
			holder.iLayout = (RelativeLayout) convertView.findViewById(R.id.xx);
			// Listeners are set again on every bind, so a recycled row always acts on its current
			// position.
			holder.name.setText(myList.get(position).getName());
			// 点击名称加载下级单位
			holder.name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// For example, id 5 and tag1 "a" add "?mIdList=5&tag1=a" to the base URL.
					String url = Configs.URL_LOCMGR_DEPARTMENT_CHOICE
							+ "?mIdList="
							+ departments.get(position).getId()
							+ "&tag1="
							+ departments.get(position).getTag1();
					new Thread(new NetThread.carDataThread(handler, url,
							GetDept)).start();

					// Hides the current list while the sub-department request is running.
					mContentLayout.setVisibility(View.GONE);
					mLoadingLayout.setVisibility(View.VISIBLE);
					mNodataLayout.setVisibility(View.GONE);
				}
			});
			// 点击条目返回所选单位
			holder.iLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The caller receives the chosen department as the extras "tag1", "tag" and
					// "name" with RESULT_OK.
					Intent intent = new Intent();
					DepartmentChoiceResult.AaDataBean departmentBean = departments
							.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("tag1", departmentBean.getTag1());
					bundle.putString("tag", departmentBean.getTag());
					bundle.putString("name", departmentBean.getName());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			return convertView;
		}
	}

}
