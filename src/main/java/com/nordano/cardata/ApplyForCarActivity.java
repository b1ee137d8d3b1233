/*
 * A form screen for applying to use a vehicle: the user picks a vehicle model and a reason through
 * CarMenuActivity, picks start and end times from a calendar picker, and may type a description.
 * onClick routes every tap, and onActivityResult stores the picked model and reason. The commit
 * button checks the four required choices in turn, builds form parameters from OrderData and those
 * choices, and starts a NetThread post. mHandler receives the JSON reply on case 2, hides the
 * loading layout, re-enables the commit button, and closes the screen when the reply's code is 1.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.utils.CalendarUtil;
import com.nordano.utils.CustomCalendarUtil;
import com.nordano.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 申请场景，申请用车
 */
public class ApplyForCarActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "ApplyForCarActivity";
    private Context context;

    private RelativeLayout mParentLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout noDataLayout;
    private View contentLayout;
    private LinearLayout button_back;
    private Button button_commit;
    private EditText instrutionEditText;
    private RelativeLayout moderLayout;
    private RelativeLayout reasonLayout;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;

    private TextView carModer;
    private TextView carReason;
    private TextView startTime;
    private TextView endTime;

    /**
     * Hold the submitted "value" extras from the menu, while the TextViews show the "key" labels;
     * an empty string means nothing has been picked yet, and commit checks these fields rather
     * than the TextViews.
     */
    private String moder = "";
    private String reason = "";

    private List<String> moderTextsList = new ArrayList<String>();
    private List<String> moderValuesList = new ArrayList<String>();
    private List<String> reasonTextsList = new ArrayList<String>();
    private List<String> reasonValuesList = new ArrayList<String>();

    /**
     * Kept in step with the EditText by the watcher below and sent as VA_USECAPTION; it may stay
     * empty, since commit does not require it.
     */
    private String instructionString = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyforcar);

        // Set before initView so onClick, the picker and mHandler all have a Context for toasts
        // and intents.
        context = this;
        initView();
    }

    private void initView() {
        mParentLayout = (RelativeLayout) this.findViewById(R.id.applyForCar_contentRelativeLayout);
        contentLayout = findViewById(R.id.applyForCar_contentLinearLayout);
        loadingLayout = (RelativeLayout) this.findViewById(R.id.applyForCar_loadingRelativeLayout);
        noDataLayout = (RelativeLayout) this.findViewById(R.id.applyForCar_noDataRelativeLayout);
        button_back = (LinearLayout) this.findViewById(R.id.applyForCar_leftLayout);
        button_commit = (Button) this.findViewById(R.id.applyforcar_commitButton);
        instrutionEditText = (EditText) this.findViewById(R.id.applyforcar_whyEdit);

        moderLayout = (RelativeLayout) this.findViewById(R.id.applyForCar_carModerLayout);
        reasonLayout = (RelativeLayout) this.findViewById(R.id.applyForCar_carReasonLayout);
        startTimeLayout = (RelativeLayout) this.findViewById(R.id.applyForCar_startTimeLayout);
        endTimeLayout = (RelativeLayout) this.findViewById(R.id.applyForCar_endTimeLayout);

        carModer = (TextView) this.findViewById(R.id.applyForCar_carModer);
        carReason = (TextView) this.findViewById(R.id.applyForCar_carreason);
        startTime = (TextView) this.findViewById(R.id.applyForCar_startTime);
        endTime = (TextView) this.findViewById(R.id.applyForCar_endTime);


        moderLayout.setOnClickListener(this);
        reasonLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        button_commit.setOnClickListener(this);
        button_back.setOnClickListener(this);

        instrutionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Copying the text after each edit lets commit read the description without going back
            // to the EditText.
            @Override
            public void afterTextChanged(Editable s) {
                instructionString = s.toString();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 are only accepted with result codes 10 and 20; any other pair,
        // such as a cancelled menu, is ignored, so data is not read and the earlier choice stays.
        if (requestCode == 1 && resultCode == 10) {
            String res = data.getStringExtra("key");
            carModer.setText(res);
            // The extra may be absent and give null; commit treats null the same as empty.
            moder = data.getStringExtra("value");
        } else if (requestCode == 2 && resultCode == 20) {
            String res = data.getStringExtra("key");
            carReason.setText(res);
            reason = data.getStringExtra("value");
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.applyForCar_carModerLayout:
                Intent moderIntent = new Intent();
                moderIntent.setClass(context, CarMenuActivity.class);
                // The extra carries the same number used as the request code, so the reply comes
                // back to the matching branch in onActivityResult.
                moderIntent.putExtra("key", 1);
                startActivityForResult(moderIntent, 1);
                break;
            case R.id.applyForCar_carReasonLayout:
                Intent reasonIntent = new Intent();
                reasonIntent.setClass(context, CarMenuActivity.class);
                reasonIntent.putExtra("key", 2);
                startActivityForResult(reasonIntent, 2);
                break;
            case R.id.applyForCar_startTimeLayout:
                showPickTime(1);
                break;
            case R.id.applyForCar_endTimeLayout:
                // The end-time callback measures against the start time's text, so an end time
                // cannot be picked before a start time exists.
                if (TextUtils.isEmpty(startTime.getText().toString().trim())) {
                    ToastUtil.showLong(ApplyForCarActivity.this, "请先选择开始时间");
                    return;
                }
                showPickTime(2);
                break;
            case R.id.applyForCar_leftLayout:
                this.finish();
                break;
            case R.id.applyforcar_commitButton:

                // Times are read from the TextViews, which only the picker callback fills, in the
                // format it supplies.
                String sTime = startTime.getText().toString();
                String eTime = endTime.getText().toString();
                // Checks run in order model, reason, start, end; the first missing one shows its
                // toast and nothing is sent.
                if (moder == null || moder.equals("")) {
                    Toast.makeText(context, "请选择用车车型", Toast.LENGTH_LONG).show();
                } else if (reason == null || reason.equals("")) {
                    Toast.makeText(context, "请选择用车事由", Toast.LENGTH_LONG).show();
                } else if (sTime == null || sTime.equals("")) {
                    Toast.makeText(context, "请选择用车开始时间", Toast.LENGTH_LONG).show();
                } else if (eTime == null || eTime.equals("")) {
                    Toast.makeText(context, "请选择用车结束时间", Toast.LENGTH_LONG).show();
                } else {

                    String apply_url = Configs.url + "api/business/VehcApply/Add";

                    List<NameValuePair> listParams = new ArrayList<NameValuePair>();
                    listParams.add(new BasicNameValuePair("VA_CREATER", String.valueOf(OrderData.uid)));
                    // A department id of 0 means no department
                    if (String.valueOf(OrderData.departmentID).equals("0")) {
                        // The key is still added with a null value, so CD_ID is always present in
                        // the list.
                        listParams.add(new BasicNameValuePair("CD_ID", null));
                    } else {
                        listParams.add(new BasicNameValuePair("CD_ID", String.valueOf(OrderData.departmentID)));
                    }
                    listParams.add(new BasicNameValuePair("RC_ID", String.valueOf(OrderData.companyID)));
                    listParams.add(new BasicNameValuePair("V_MODEL", moder));
                    listParams.add(new BasicNameValuePair("VA_REASON", reason));
                    listParams.add(new BasicNameValuePair("VA_USETIMEBEGIN", sTime));
                    listParams.add(new BasicNameValuePair("VA_USETIMEEND", eTime));
                    listParams.add(new BasicNameValuePair("VA_USECAPTION", instructionString));

                    Log.e(TAG, apply_url);

                    // The thread gets mHandler and the value 2, which matches the only case
                    // mHandler handles.
                    NetThread.OrderpostThread applyForCar = new NetThread.OrderpostThread(mHandler, apply_url, listParams, 2);
                    applyForCar.start();
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Disabling the button blocks repeat submissions while the request runs; each
                    // path through mHandler's case 2 makes it clickable again.
                    button_commit.setClickable(false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * type 1 fills the start time and any other value fills the end time; a new picker anchored on
     * mParentLayout is built on each call, and only the time string from the callback is used.
     */
    private void showPickTime(final int type) {
        CustomCalendarUtil calendarUtil = new CustomCalendarUtil(context, mParentLayout);
        calendarUtil.setPickerCallBack(new PickerCallBack() {
            @Override
            public void onSelectTime(String date, String time) {
                if (type == 1) {
                    startTime.setText(time);
                } else {
                    // Both strings get ":00" seconds appended before comparison; any positive
                    // difference rejects the pick with a toast and leaves endTime unchanged, while
                    // zero or negative is accepted.
                    long diffMillis = CalendarUtil.calculateDiffTime(startTime.getText().toString() + ":00", time + ":00");
                    if (diffMillis > 0) {
                        ToastUtil.showLong(context, "请选择大于开始时间");
                        return;
                    }
                    endTime.setText(time);
                }
            }
        });
    }


    /**
     * Built during activity construction, so the no-argument Handler binds to the main thread's
     * looper and can touch views when the network thread posts back.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:

                    try {

                        String jsonResult = (String) msg.obj;
                        // A null or empty reply counts as a failed request: the form is unlocked
                        // and a generic retry message is shown.
                        if ((jsonResult == null) || (jsonResult.equals(""))) {
                            loadingLayout.setVisibility(View.GONE);
                            button_commit.setClickable(true);
                            Toast.makeText(context, "申请用车失败，请重试", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e(TAG, jsonResult);
                            JSONObject applyObj;

                            // The reply must be a JSON object with an int "code" and a string
                            // "message"; if either is missing, getInt or getString throws and the
                            // catch below handles it as a failure.
                            applyObj = new JSONObject(jsonResult);
                            int applycode = applyObj.getInt("code");
                            String applyMessage = applyObj.getString("message");

                            // Any code other than 1 shows the server's message and leaves the form
                            // open for another try.
                            if (applycode != 1) {
                                loadingLayout.setVisibility(View.GONE);
                                button_commit.setClickable(true);

                                Toast.makeText(context, applyMessage, Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(context, applyMessage, Toast.LENGTH_LONG).show();

                                loadingLayout.setVisibility(View.GONE);
                                button_commit.setClickable(true);

                                // On success the toast is shown first, then the screen closes.
                                finish();
                            }
                        }

                    } catch (Exception e) {
                        // Catches JSON errors and a msg.obj that is not a String, restoring the
                        // form the same way as an empty reply.
                        e.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                        button_commit.setClickable(true);
                        Toast.makeText(context, "申请用车失败，请重试", Toast.LENGTH_LONG).show();
                    }

                    break;


                default:
                    break;
            }
        }
    };

    /**
     * Reached both from the back layout and after a successful submission.
     */
    public void finish() {
        super.finish();
    }

}
