/*
 * Shows the details and operation history of one vehicle application, and lets the user return a
 * picked-up car. `onCreate` reads the application and vehicle ids from the intent, then
 * `getDataAction` starts two background requests. Their replies come back through `mHandler`,
 * tagged 1 for details and 2 for history; details fill a list header, and history feeds
 * `MyAdapter`. A tap on the return button posts a request whose reply is handled as 3. Each
 * successful reply under 3, 4 or 5 reloads both requests. The layouts switch between loading,
 * no-data and list states as replies arrive or fail.
 */
package com.nordano.cardata;

import android.content.Context;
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

public class GiveBackCarDetailActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "MyApplyOfCarDetailAc";

    private ListView mListView;
    private LinearLayout button_back;
    private TextView button_giveBack;
    private RelativeLayout loadingLayout;
    private RelativeLayout noDataLayout;
    private Context context;
    private TextView who;
    private TextView department;
    private TextView carType;
    private TextView car;
    private TextView reason;
    private TextView useTime;
    private TextView licenseplate;
    private TextView mUseVehcDesc;

    /**
     * Placeholder "0" until `initView` copies the application id from the intent entity; it is
     * used in both GET urls and is posted as "id" when returning.
     */
    private String VA_ID = String.valueOf(0);
    /**
     * The vehicle id from the intent entity; it is sent only as "vId" in the return request.
     */
    private String V_ID = String.valueOf(0);
    /**
     * Holds the latest process status from the details reply; case 1 compares it to decide whether
     * the return button shows.
     */
    private String statue;
    private String carModer;
    private String useModer;
    private String plates;
    /**
     * Replaced wholesale by each successful history reply, and handed by reference to the adapter
     * built for that reply.
     */
    private List<OperationEntity> operationData= new ArrayList<>();
    /**
     * These count parse failures for the details and history replies separately. Nothing in this
     * class resets them, so the retry budget covers the activity's whole life, including reloads
     * after a return or a no-data tap.
     */
    private int detailRetries = 0;
    private int scheduleRetries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `initView` must run before `getDataAction`, because the request urls need the `VA_ID`
        // that `initView` reads from the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_givebackcardeatil);
        context = this;
        initView();
        getDataAction();

        // This sets the loading state after the threads start, which is fine: `mHandler` was
        // created on this thread, so no reply can be handled until `onCreate` returns.
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        button_giveBack.setVisibility(View.GONE);


    }

    private void initView() {
        // This requires a `SendCarEntity` under the key "entity" in the starting intent; its two
        // ids are read before any view lookup.
        Intent intent = getIntent();
        SendCarEntity entity = (SendCarEntity) intent.getSerializableExtra("entity");
        VA_ID = entity.getVA_ID();
        V_ID = entity.getV_ID();
        loadingLayout = (RelativeLayout) findViewById(R.id.givebackcardetail_loadingRelativeLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.givebackcardetail_noDataRelativeLayout);
        button_back = (LinearLayout) findViewById(R.id.givebackcardetail_leftLayout);
        // The detail text views live in a separate header layout inflated without a parent. It is
        // attached to the list before any adapter is set, so the header scrolls with the history
        // rows.
        View view = LayoutInflater.from(context).inflate(R.layout.myapplyforcar_listview_headview, null);
        who = (TextView) view.findViewById(R.id.myapplyofcardetail_who);
        department = (TextView) view.findViewById(R.id.myapplyofcardetail_department);
        carType = (TextView) view.findViewById(R.id.myapplyofcardetail_carType);
        car = (TextView) view.findViewById(R.id.myapplyofcardetail_car);
        licenseplate = (TextView) view.findViewById(R.id.myapplyofcardetail_licenseplate);
        reason = (TextView) view.findViewById(R.id.myapplyofcardetail_reason);
        useTime = (TextView) view.findViewById(R.id.myapplyofcardetail_time);
        mUseVehcDesc = (TextView) view.findViewById(R.id.myapplyofcardetail_useVehcDesc);
        mListView = (ListView) findViewById(R.id.givebackcardetail_listView1);
        mListView.addHeaderView(view);
        button_giveBack = (TextView) findViewById(R.id.givebackcardetail_giveback);
        button_back.setOnClickListener(this);
        button_giveBack.setOnClickListener(this);
        noDataLayout.setOnClickListener(this);
    }

    private void getDataAction() {
        // Both requests run on their own threads, and their replies may arrive in either order.
        // The `what` codes 1 and 2 let `mHandler` tell them apart, not arrival order.
        String url = Configs.url + "api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
        new NetThread.carDataThread(mHandler,url,1).start();

        String url2 = Configs.url + "api/business/VehcApply/GetScheduleList?id=" + VA_ID;
        new NetThread.carDataThread(mHandler,url2,2).start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event sets result code 40 and finishes. Key repeats fall
        // through, and `super` is still called in both cases.
        if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)){
            setResult(40);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The Handler is created on the UI thread, so each case here can touch views directly. Case 1
     * is details, case 2 is history, and case 3 is the reply to the return post. Cases 4 and 5
     * read the same kind of outcome from other JSON layouts.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        String jsonString = (String)msg.obj;
                        // An empty or null reply skips parsing and shows the no-data layout
                        // directly, without using the retry budget.
                        if(jsonString!=null&&!jsonString.equals("")){
                            Log.e(TAG,"获取详情信息"+jsonString);
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // Any missing key makes `getString` throw. That sends the whole reply
                            // to the retry path below, and no field is partly applied.
                            JSONObject dataJSONObject = jsonObject.getJSONObject("aaData");

                            String VA_CREATER = dataJSONObject.getString("VA_CREATER");
                            String CD_ID = dataJSONObject.getString("CD_ID");
                            carModer = dataJSONObject.getString("V_MODEL");
                            useModer = dataJSONObject.getString("VV_MODEL");
                            plates = dataJSONObject.getString("V_PLATES");
                            String VA_REASON = dataJSONObject.getString("VA_REASON");
                            String VA_USETIMEBEGIN = dataJSONObject.getString("VA_USETIMEBEGIN");
                            String VA_USETIMEEND = dataJSONObject.getString("VA_USETIMEEND");
                            statue = dataJSONObject.getString("VA_PROCESSSTATUS");
                            final String useCaption = dataJSONObject.getString("VA_USECAPTION");

                            who.setText(VA_CREATER);
                            carType.setText(carModer);
                            // The car text is set here unconditionally, then set again by the
                            // empty check a few lines down, which wins.
                            car.setText(useModer);
                            reason.setText(VA_REASON);
                            useTime.setText(VA_USETIMEBEGIN+"\t"+"到"+"\t"+VA_USETIMEEND);

                            // `CD_ID` and `useModer` count as missing only when empty, while
                            // `plates` counts as missing when it is the four-character text
                            // "null". That is the text org.json's `getString` yields for a JSON
                            // null.
                            if(!(CD_ID==null||CD_ID.equals(""))){
                                department.setText(CD_ID);
                            }else {
                                department.setText("无");

                            }

                            if (!(useModer==null||useModer.equals(""))){
                                car.setText(useModer);
                            }else {
                                car.setText("无");

                            }

                            if(!(plates==null||plates.equals("null"))){
                                licenseplate.setText(plates);
                            }else {
                                licenseplate.setText("无");
                            }

                            // If the status is null or empty, the button keeps whatever visibility
                            // it already had. After a reload started by a return, that can be
                            // visible from the earlier reply.
                            if(!(statue==null||statue.equals(""))){
                                // Only this status gives the button the return label. `onClick`
                                // checks for that exact label before sending, so the label doubles
                                // as the return-allowed flag.
                                if(statue.equals("已领车")){
                                    button_giveBack.setText("还车");
                                    button_giveBack.setVisibility(View.VISIBLE);
                                }else {
                                    button_giveBack.setVisibility(View.GONE);
                                }
                            }

                            if(!TextUtils.isEmpty(useCaption)) {
                                mUseVehcDesc.setText(useCaption);
                            }else{
                                mUseVehcDesc.setText("");
                            }

                            // The list becomes visible here even if the history reply has not
                            // arrived yet. Case 2 attaches its adapter whenever that reply comes.
                            loadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                        }else {
                            loadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            button_giveBack.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // On a parse failure, the details are requested again, at most three
                        // times; the reply comes back as what 1. Then the no-data layout shows.
                        if (detailRetries++ < 3) {
                            String url = Configs.url + "api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
                            new NetThread.carDataThread(mHandler,url,1).start();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            button_giveBack.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
                case 2:
                    try {
                        String jsonString = (String)msg.obj;
                        // An empty history reply leaves any earlier adapter in place and changes
                        // no visibility.
                        if(jsonString!=null&&!jsonString.equals("")){
                            Log.e(TAG,"获取操作记录"+jsonString);
                            JSONObject jsonObject = new JSONObject(jsonString);
                            JSONArray jsonArray = jsonObject.getJSONArray("aaData");
                            Gson gson = new Gson();
                            // Clearing empties the list the previous adapter still holds. The next
                            // line then swaps in a fresh list from Gson, and a new adapter is
                            // built around it.
                            operationData.clear();
                            operationData = gson.fromJson(jsonArray.toString(), new TypeToken<List<OperationEntity>>(){}.getType());
                            MyAdapter mAdapter = new MyAdapter(context,operationData);
                            mListView.setAdapter(mAdapter);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        // On a parse failure, the same schedule request is sent again, at most three
                        // times, and answered as what 2.
                        if (scheduleRetries++ < 3) {
                            String url2 = Configs.url + "api/business/VehcApply/GetScheduleList?id=" + VA_ID;
                            new NetThread.carDataThread(mHandler,url2,2).start();
                        }

                    }
                    break;

                case 3:
                    try {
                        String jsonString = (String)msg.obj;
                        if(jsonString!=null&&!jsonString.equals("")){
                            Log.e(TAG,jsonString);
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // The return reply uses lowercase "code" and "message" at the top
                            // level. Code 1 means success, and only then does `getDataAction`
                            // refresh both the details and the history.
                            int Code = jsonObject.getInt("code");
                            String MessageStr = jsonObject.getString("message");
                            if(Code==1){
                                // Every path through case 3 makes the button clickable again and
                                // hides the loading layout, undoing what `onClick` set before
                                // posting.
                                button_giveBack.setClickable(true);
                                // The reload re-reads the status, so a status other than the
                                // picked-up one hides the button through case 1's else branch.
                                getDataAction();
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(context,MessageStr,Toast.LENGTH_LONG).show();
                            }else {
                                button_giveBack.setClickable(true);
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(context,MessageStr,Toast.LENGTH_LONG).show();
                            }

                        }else {
                            button_giveBack.setClickable(true);
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(context,"操作失败，请重试。",Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        button_giveBack.setClickable(true);
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context,"操作失败，请重试！",Toast.LENGTH_LONG).show();

                    }
                    break;
                case 4:
                    try {
                        String jsonString = (String)msg.obj;
                        if(jsonString!=null&&!jsonString.equals("")){
                            Log.e(TAG,jsonString);
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // Here the outcome sits in a nested "operateResult" object with
                            // capitalised keys. Handling after the parse matches case 3.
                            JSONObject jsonObject2 = jsonObject.getJSONObject("operateResult");
                            int Code = jsonObject2.getInt("Code");
                            String MessageStr = jsonObject2.getString("Message");
                            if(Code==1){
                                button_giveBack.setClickable(true);
                                getDataAction();
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(context,MessageStr,Toast.LENGTH_LONG).show();
                            }else {
                                button_giveBack.setClickable(true);
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(context,MessageStr,Toast.LENGTH_LONG).show();
                            }

                        }else {
                            button_giveBack.setClickable(true);
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(context,"操作失败，请重试。",Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        button_giveBack.setClickable(true);
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context,"操作失败，请重试！",Toast.LENGTH_LONG).show();

                    }
                    break;
                case 5:
                    try {
                        String jsonString = (String)msg.obj;
                        if(jsonString!=null&&!jsonString.equals("")){
                            Log.e(TAG,jsonString);
                            // Here the capitalised "Code" and "Message" are read from the top
                            // level. Otherwise this matches case 4.
                            JSONObject jsonObject2 = new JSONObject(jsonString);
                            int Code = jsonObject2.getInt("Code");
                            String MessageStr = jsonObject2.getString("Message");
                            if(Code==1){
                                button_giveBack.setClickable(true);
                                getDataAction();
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(context,MessageStr,Toast.LENGTH_LONG).show();
                            }else {
                                button_giveBack.setClickable(true);
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(context,MessageStr,Toast.LENGTH_LONG).show();
                            }

                        }else {
                            button_giveBack.setClickable(true);
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(context,"操作失败，请重试。",Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        button_giveBack.setClickable(true);
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context,"操作失败，请重试！",Toast.LENGTH_LONG).show();

                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //还车
            case R.id.givebackcardetail_giveback:
                // The post goes out only when case 1 has set the return label. A tap while the
                // button is visible with any other text does nothing.
                if(button_giveBack.getText().toString().equals("还车")){
                    Log.e(TAG,"还车点击事件");
                    String url = Configs.url + "api/business/VehcApply/Return";
                    List<NameValuePair> list = new ArrayList<>();
                    list.add(new BasicNameValuePair("id",VA_ID));
                    list.add(new BasicNameValuePair("vId",V_ID));
                    // The body carries two form pairs, the application id and the vehicle id. The
                    // reply is handled as case 3.
                    new NetThread.OrderpostThread(mHandler,url,list,3).start();

                    // Disabling the button until case 3 runs stops a second tap from posting a
                    // duplicate return while the first is in flight.
                    loadingLayout.setVisibility(View.VISIBLE);
                    button_giveBack.setClickable(false);
                }
                break;

            case R.id.givebackcardetail_leftLayout:
                // This matches the back key path: result code 40, then finish.
                setResult(40);
                finish();
                break;
            case R.id.givebackcardetail_noDataRelativeLayout:
                // Tapping the no-data layout reloads both requests and restores the loading state,
                // as `onCreate` does. The detail retry counter keeps its old value.
                getDataAction();
                loadingLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                button_giveBack.setVisibility(View.GONE);


                break;
        }
    }

    /**
     * Renders one row per operation record below the header, using the list given at construction
     * without copying it.
     */
    private class MyAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private Context context;
        private List<OperationEntity> data;

        public MyAdapter(Context context,List<OperationEntity> data){
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position within the data. `ListView` passes positions already
            // offset past the header, so position 0 is the first record.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated and tagged with a holder, and recycled rows reuse their
            // holder. The view lookups below still run for every row, so the holder always points
            // at the current row's views.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.applyofcardetail_listview_item,null);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.operateion = (TextView)convertView.findViewById(R.id.applyofcardetail_listview_item_operate);
            viewHolder.up = (ImageView)convertView.findViewById(R.id.applyofcardetail_listview_item_up);
            viewHolder.down = (ImageView)convertView.findViewById(R.id.applyofcardetail_listview_item_down);
            viewHolder.time = (TextView)convertView.findViewById(R.id.applyofcardetail_listview_item_time);
            viewHolder.who = (TextView)convertView.findViewById(R.id.applyofcardetail_listview_item_who);
            viewHolder.operateion.setText(data.get(position).getVAS_OPERTYPE());
            viewHolder.time.setText(data.get(position).getVAS_OPERATTIME());
            viewHolder.who.setText(data.get(position).getVAS_OPERATOR());

            // The arrow images link neighbouring records. With one record neither shows; otherwise
            // the first row shows only down, the last only up, and the rest both. For three
            // records: position 0 shows down, 1 shows both, 2 shows up.
            if(data.size()>0){
                if(data.size()==1){
                    viewHolder.up.setVisibility(View.GONE);
                    viewHolder.down.setVisibility(View.GONE);
                }else {
                    if(position==0){
                        viewHolder.up.setVisibility(View.GONE);
                        viewHolder.down.setVisibility(View.VISIBLE);
                    }else if(position==data.size()-1){
                        viewHolder.up.setVisibility(View.VISIBLE);
                        viewHolder.down.setVisibility(View.GONE);
                    }else {
                        viewHolder.up.setVisibility(View.VISIBLE);
                        viewHolder.down.setVisibility(View.VISIBLE);
                    }
                }
            }

            return convertView;
        }

        /**
         * 操作记录
         */
        private class ViewHolder{
            TextView operateion;
            ImageView up;
            ImageView down;
            TextView time;
            TextView who;
        }


    }
}
