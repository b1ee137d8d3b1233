/*
 * Shows the daily-check project list and gathers the projects the user marked with one particular
 * radio label. init loads the layout and starts a NetThread request. Its reply comes back to
 * handler as a DailyCheck message, which parses the project list with Gson, stores it in projects
 * and installs a ChildAdapter over that same list. On Next, the click listener reads each
 * project's row from the adapter. It collects the DCP_PROJECT ids of the matching rows into ids
 * and passes them as the PROJECT extra to CheckregistrationtimeActivity.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.DailyCheckProject;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckregistrationActivity extends BaseActivity {

    /**
     * Message code given to the network thread and matched in handler, so the reply lands in the
     * project-list case.
     */
    private final int DailyCheck = 1;

    LinearLayout bt_back;
    ListView mListView;
    TextView next;

    /**
     * Empty until the project reply is parsed, so tapping Next before then sends an empty id list.
     */
    List<DailyCheckProject> projects = new ArrayList<>();

    /**
     * Reused on every Next tap and refilled from scratch there.
     */
    ArrayList<String> ids=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        setContentView(R.layout.check_registration);

        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);
        mListView = (ListView) findViewById(R.id.listview);
        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(onClickListener);
        String path = Configs.url+"api/business/DailyCheck/getDailyCheckProject";
        // The request runs off the main thread, and its JSON text returns through handler with
        // what = DailyCheck.
        Thread dailyCheckThread = new Thread(new NetThread.carDataThread(handler, path, DailyCheck));
        dailyCheckThread.start();

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.next:
                    // Cleared so a second tap, after coming back to this screen, does not append
                    // to the earlier list.
                    ids.clear();
                    // Every project's own row is read, also the rows scrolled off the screen.
                    for(int i=0;i<projects.size();i++) {
                        // Passing null works because ChildAdapter ignores the view it is given and
                        // returns rows[i]. A row that was never shown is inflated here with the
                        // layout's default check.
                        LinearLayout rowView = (LinearLayout) mListView.getAdapter().getView(i, null, mListView);
                        RadioGroup rg = (RadioGroup) rowView.findViewById(R.id.radiogroup);
                        RadioButton selectRadio = (RadioButton) rowView.findViewById(rg.getCheckedRadioButtonId());
                        String  selectRadioText=selectRadio.getText().toString();
                        // Only rows whose checked button text equals this literal are kept. With
                        // three projects where rows 0 and 2 match, ids gets their two DCP_PROJECT
                        // values in list order.
                        if(selectRadioText.equals("正常")){
                            ids.add(projects.get(i).getDCP_PROJECT());
                        }
                    }
                    Intent intent = new Intent(getApplication(), CheckregistrationtimeActivity.class);
                    intent.putStringArrayListExtra("PROJECT",ids);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Created on the main thread, so the parsing and the list view update below run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DailyCheck:
                    try {
                        String json = msg.obj.toString();
                        if (!TextUtils.isEmpty(json)) {
                            // Expected shape: an object whose aaData object holds a projectList
                            // array. Any parse failure is caught below and leaves projects and the
                            // list unchanged.
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject aaData = jsonObject.optJSONObject("aaData");
                            JSONArray projectArray = aaData.getJSONArray("projectList");
                            Gson gson = new Gson();
                            // Reassigning projects matters because the Next handler loops over
                            // projects.size() against this adapter's rows.
                            projects = gson.fromJson(projectArray.toString(), new TypeToken<List<DailyCheckProject>>() {
                            }.getType());
                            final ChildAdapter adapter = new ChildAdapter(getApplicationContext(), projects);
                            mListView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    class ChildAdapter extends BaseAdapter {

        List<DailyCheckProject> list;
        /**
         * One cached row per project, filled by getView on first use and kept for the adapter's
         * lifetime. It is sized from the list at construction.
         */
        View[] rows;

        private Context context;
        private LayoutInflater mInflater;

        public ChildAdapter(Context context, List<DailyCheckProject> list) {
            this.context = context;
            this.list = list;
            this.rows = new View[list.size()];
            mInflater = LayoutInflater.from(this.context);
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Each project keeps its own row, so its radio choice stays with it while the list
            // scrolls; a recycled row of another project is not used.
            view = rows[i];
            if (view == null) {
                view = mInflater.inflate(R.layout.check_registration_list, null);
                rows[i] = view;
                holder = new ViewHolder();
                holder.type = (TextView) view.findViewById(R.id.type);
                holder.describe = (TextView) view.findViewById(R.id.describe);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Texts are set on every call, for cached rows as well as new ones.
            holder.type.setText(list.get(i).getD_TEXT());
            holder.describe.setText(list.get(i).getD_DESC());
            return view;
        }

        class ViewHolder {
            public TextView type;
            public TextView describe;
        }
    }
}
