/*
 * Shows the items of one daily-check record opened from the record list. init reads the record id
 * and the comma-separated project results from the Intent and fetches the item list on a
 * NetThread. The reply arrives on handler as message DailyCheck. The handler fills the remarks and
 * picture paths, and adds a footer with them when there is at least one picture. It then attaches
 * ChildAdapter, which shows a cross or a tick for each row from the project string at the same
 * position.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.adapter.SmallImageAdapter;
import com.nordano.bean.DailyCheckProject;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日常点检记录 查询 点击跳中的界面
 *
 */
public class CheckrecorddetailsActivity extends BaseActivity {
    private final String TAG = "CheckrecorddetailsActivity";
    private Context mContext;
    LinearLayout bt_back;
    ListView mListView;
    private final int DailyCheck = 1;
    /**
     * Comma-separated per-item results from the Intent. ChildAdapter reads it by row position.
     */
    String project;
    private String mRemarks;            // 备注
    List<DailyCheckProject> projects = new ArrayList<DailyCheckProject>();
    /**
     * Filled by the handler and shown by the footer adapter; the footer is built only when this
     * list is not empty.
     */
    private List<String> mPicturePathList = new ArrayList<>();

    //算是一个错误，命名都给个m,之前的也有
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        init();
    }

    public void init() {
        setContentView(R.layout.checkrecord_details);
        Intent intent = getIntent();
        project = intent.getStringExtra("DC_PROJECT");
        String id = intent.getStringExtra("DC_ID");
        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);
        mListView = (ListView) findViewById(R.id.listview);
        // The record id is appended to the query string exactly as passed in the Intent extra.
        String url = Configs.url
                + "api/business/DailyCheck/getDailyCheckProject?mIdList=" + id;
        //用户数据请求json 
        new Thread(new NetThread.carDataThread(handler, url, DailyCheck)).start();
    }

    private void initFootView(){
        // Passing mListView as the parent with attach false lets the footer use the ListView's
        // layout params without being added twice. addFooterView adds it below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_footview,mListView,false);
        TextView mTextView = (TextView) view.findViewById(R.id.footView_remark);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.footView_recyclerView);
        // Pictures are laid out four per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext,4));
        // An absent "remarks" key comes back from optString as an empty string, so the label then
        // ends after the prefix.
        mTextView.setText("备注： " + mRemarks);

        // 图片加载
        SmallImageAdapter mImageAdapter = new SmallImageAdapter(mContext,R.layout.item_image,mPicturePathList);
        mRecyclerView.setAdapter(mImageAdapter);

        mListView.addFooterView(view);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };


    //用户数据处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DailyCheck:
                    try {
                        String str = msg.obj.toString();
                        LogUtil.e(TAG, "检查记录接口返回结果：" + str);
                        // When aaData is absent, optJSONObject returns null and the next line
                        // throws. The catch below swallows that, and no adapter is set.
                        if (!TextUtils.isEmpty(str)) {
                            JSONObject jsonObject = new JSONObject(str);
                            JSONObject aaDataObject = jsonObject
                                    .optJSONObject("aaData");
                            JSONArray jsonArray = aaDataObject.getJSONArray("projectList");
                            mRemarks = aaDataObject.optString("remarks");
                            JSONArray pictureArray = aaDataObject.optJSONArray("pictures");
                            // The null check in the loop condition skips a reply without
                            // "pictures" instead of failing. Entries are appended, so the list
                            // keeps any earlier paths.
                            for (int i = 0; pictureArray != null && i < pictureArray.length(); i++) {
                                mPicturePathList.add(pictureArray.getString(i));
                            }
                            Gson gson = new Gson();
                            TypeToken<List<DailyCheckProject>> token = new TypeToken<List<DailyCheckProject>>() {
                            };
                            projects = gson.fromJson(jsonArray.toString(),
                                    token.getType());
                            ChildAdapter ca = new ChildAdapter(
                                    CheckrecorddetailsActivity.this.getApplicationContext(),
                                    projects);
                            // The footer is added before setAdapter. Older ListView versions
                            // accepted addFooterView only before an adapter was set.
                            if(mPicturePathList.size() > 0){
                                initFootView();
                            }

                            mListView.setAdapter(ca);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 适配器
     *
     */
    class ChildAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private Context context;
        private List<DailyCheckProject> list;

        public ChildAdapter(Context context, List<DailyCheckProject> list) {
            this.context = context;
            this.list = list;
            this.mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.check_registration_list, null);

                holder = new ViewHolder();
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.describe = (TextView) convertView.findViewById(R.id.describe);
                holder.radioGroup = (RadioGroup) convertView.findViewById(R.id.radiogroup);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row always hides the radio group and shows the result icon, since this screen
            // is read-only.
            holder.type.setText(list.get(position).getD_TEXT());
            holder.describe.setText(list.get(position).getD_DESC());
            holder.radioGroup.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            String[] pros = null;
            // Splits the project string on every row instead of once, so a null or empty string
            // gives no entries.
            if (!TextUtils.isEmpty(project)) {
                pros = project.split(",");
            }
            // Position i uses the i-th entry: "2" shows the cross icon, and anything else, or a
            // missing entry, shows the tick. For example, project "1,2" gives a tick at row 0, a
            // cross at row 1, and a tick at row 2, which has no entry.
            if (pros != null && pros.length > position && pros[position].equals("2")) {
                holder.image.setBackgroundResource(R.drawable.icon_cha);
            } else {
                holder.image.setBackgroundResource(R.drawable.icon_duigou);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView type;
            public TextView describe;
            public RadioGroup radioGroup;
            public ImageView image;
        }
    }
}
