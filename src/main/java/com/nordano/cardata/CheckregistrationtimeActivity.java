/*
 * Collects the time, note and photos for a daily check and posts them with the project ids
 * received from the previous screen. init joins the PROJECT extra into a comma list and sets up a
 * time field that only the picker fills. initData starts the photo grid with a trailing add-photo
 * tag entry. Tapping that tag asks for storage permission and opens LocalImageActivity, whose
 * result replaces the photo list. Submitting uploads each photo on its own thread, and handler
 * collects the returned image codes. Once there is one code per photo, handler calls
 * addDailyCheck, and that reply ends the flow.
 */
package com.nordano.cardata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.adapter.ChooseImgAdapter;
import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.interfaces.RecyclerViewItemListener;
import com.nordano.utils.BitmapUtil;
import com.nordano.utils.CustomCalendarUtil;
import com.nordano.utils.LogUtil;
import com.nordano.utils.NetUtils;
import com.nordano.utils.dialog.AlertDialogLoading;
import com.nordano.widget.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckregistrationtimeActivity extends BaseActivity {

    private static final String TAG = "CheckregistrationtimeAc";

    /**
     * Message codes that let handler tell the final record reply apart from the per-image upload
     * replies.
     */
    private final int DailyCheck = 1;

    private static final int UPLOAD_IMAGE = 2;

    private Context mContext;
    private Activity mActivity;

    LinearLayout bt_back;
    EditText time, note;
    TextView next;
    ArrayList<String> selectedProjectIds = new ArrayList<>();
    /**
     * Stays null when no ids were passed; otherwise it holds the comma-joined list sent as
     * DC_CHECKPROJECT.
     */
    String projectIdsText = null;

    private RelativeLayout mParentLayout;

    private RecyclerView mRecyclerView;
    private GridLayoutManager layoutManager;
    public static final String CHOISE_PIC_TAG = "choisePic";
    private ChooseImgAdapter mChooseImgAdapter;

    /**
     * Selected image paths, with CHOISE_PIC_TAG as the last entry. size() - 1 is therefore the
     * number of real photos.
     */
    private ArrayList<String> mImaPathList = new ArrayList<>();
    /**
     * Image codes returned by the upload endpoint, appended in the order their replies are
     * handled.
     */
    private List<String> mImgCodeList = new ArrayList<>();

    private AlertDialogLoading mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        init();
        initData();
    }

    public void init() {
        setContentView(R.layout.checkregistration_time);
        mParentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        Intent intent = getIntent();
        selectedProjectIds.clear();
        selectedProjectIds = intent.getStringArrayListExtra("PROJECT");
        StringBuffer buffer = new StringBuffer();
        if (selectedProjectIds.size() != 0) {
            for (int i = 0; i < selectedProjectIds.size(); i++) {
                buffer.append(selectedProjectIds.get(i) + ",");
            }
            // Drops the trailing comma: ids A and B build "A,B," and become "A,B".
            projectIdsText = buffer.substring(0, buffer.length() - 1);
        }

        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);
        time = (EditText) findViewById(R.id.time);
        time.setOnClickListener(onClickListener);
        note = (EditText) findViewById(R.id.note);
        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(onClickListener);

        // The default is the current time in this pattern. addDailyCheck later sends only the part
        // before the space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = sdf.format(curDate);
        time.setText(str);
        time.setSelection(time.length());
        time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the picker, so it opens once per tap. Returning true consumes
                // every touch, so the field is changed only through the picker.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    showPickTime();
                }
                return true;
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.jiancha_recyclerView);
        // Four photo cells per row.
        layoutManager = new GridLayoutManager(mRecyclerView.getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.next:   //提交
                    uploadImg();
                    break;
            }
        }
    };

    private void showPickTime() {
        // Opens a picker over mParentLayout. Its callback writes the chosen value into the time
        // field and moves the cursor to the end.
        CustomCalendarUtil customCalendarUtil = new CustomCalendarUtil(mContext, mParentLayout);
        customCalendarUtil.setPickerCallBack(new PickerCallBack() {
            @Override
            public void onSelectTime(String type, String time_value) {
                time.setText(time_value);
                time.setSelection(time_value.length());
            }
        });
    }

    /**
     * 数据初始化接口
     */
    private void initData() {
        // The tag entry is the add-photo cell and is the only item until images are picked.
        mImaPathList.add(CHOISE_PIC_TAG);
        mChooseImgAdapter = new ChooseImgAdapter(mContext, R.layout.item_chooseimg, mImaPathList);
        mChooseImgAdapter.setViewItemListener(mRecyclerViewItemListener);
        mRecyclerView.setAdapter(mChooseImgAdapter);
    }


    /**
     * 选择图片的回调
     */
    private RecyclerViewItemListener mRecyclerViewItemListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
            // Only the tag cell opens the picker; taps on photos do nothing.
            if (mImaPathList.get(position).equals(CHOISE_PIC_TAG)) {
                gratedCamarePermission();
            }
        }

        @Override
        public void onItemLongClick(int position) {

        }

        @Override
        public void onChildViewListener(int position) {
            // Removal skips the tag cell, so the list keeps its trailing tag.
            if (mImaPathList.get(position).equals(CHOISE_PIC_TAG)) {
                return;
            }
            mImaPathList.remove(position);
            mChooseImgAdapter.setDatas(mImaPathList);
            mChooseImgAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 请求权限
     */
    private void gratedCamarePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // The picker opens only when the permission is granted; a refusal does nothing.
        rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        LogUtil.e(TAG, "grandNecessaryPermission");
                        if (granted) {
                            LogUtil.e(TAG, "grandNecessaryPermission授权成功");
                            /**
                             * 构建传的参数
                             */
                            List<String> chooseImgList = new ArrayList<>();
                            // Sends the current real photos, without the tag, as the chooseImgList
                            // extra.
                            for (int i = 0; i < mImaPathList.size(); i++) {
                                String imgPath = mImaPathList.get(i);
                                if (!imgPath.equals(CHOISE_PIC_TAG)) {
                                    chooseImgList.add(imgPath);
                                }
                            }
                            Intent intent = new Intent();
                            intent.setClass(mContext, LocalImageActivity.class);
                            intent.putExtra("chooseImgList", (Serializable) chooseImgList);
                            // Request code 100 is the one onActivityResult checks.
                            startActivityForResult(intent, 100);
                        }
                    }
                });
    }

    /**
     * 处理
     * 上传日常登记记录到后台
     */
    private void addDailyCheck() {
        StringBuilder stringBuilder = new StringBuilder();
        // Joins codes with ';': codes a, b and c give "a;b;c", and no codes give an empty string.
        for (int i = 0; i < mImgCodeList.size(); i++) {
            if (i == mImgCodeList.size() - 1) {
                stringBuilder.append(mImgCodeList.get(i));
            } else {
                stringBuilder.append(mImgCodeList.get(i));
                stringBuilder.append(";");
            }
        }
        String dailyCheckPath = Configs.url+"api/business/DailyCheck/Add";
        List<NameValuePair> par = new ArrayList<>();
        par.add(new BasicNameValuePair("V_ID", OrderData.V_ID));//车辆
        // Splitting "yyyy-MM-dd HH:mm" on the space leaves the date at index 0. A value without a
        // space is sent whole.
        String[] map_time = time.getText().toString().split(" ");
        par.add(new BasicNameValuePair("DC_REMARKS", note.getText().toString()));//备注
        par.add(new BasicNameValuePair("DC_CHECKDATE", map_time[0]));//时间
        par.add(new BasicNameValuePair("DC_CHECKPROJECT", projectIdsText));
        par.add(new BasicNameValuePair("DC_PICTUREPATH", stringBuilder.toString()));
        // The reply comes back to handler with what = DailyCheck.
        Thread dailyThread = new Thread(new NetThread.OrderpostThread(handler, dailyCheckPath, par, DailyCheck));
        dailyThread.start();
    }


    /**
     * 上传图片
     * 需求：支持多选图片上传
     * 业务流程
     * 1.循环一张张上传图片，上传成功即存入到Img List中
     * 2.Img List大小 等于 Path list大小-1、提交 对应关系
     */
    private void uploadImg() {
        // Cleared so codes from an earlier submit are not counted toward this one.
        mImgCodeList.clear();
        mLoadingDialog = new AlertDialogLoading(this, true);
        // With no network, the dialog is set to state 3 and nothing is sent.
        if (!NetUtils.checkNetworkInfo(this)) {
            mLoadingDialog.initData(3);
            return;
        }
        mLoadingDialog.initData(0);
        // More than one entry means at least one real photo besides the tag. Otherwise the record
        // is posted at once with an empty picture path.
        if (mImaPathList.size() > 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 循环上传图片
                     */
                    for (int i = 0; i < mImaPathList.size(); i++) {
                        String imgPath = mImaPathList.get(i);
                        if (!imgPath.equals(CHOISE_PIC_TAG)) {
                            // BitmapUtil decodes and compresses each photo into a string sent as
                            // CTF_PICTURESTREAM. Each photo gets its own request thread, so the
                            // replies can arrive in any order.
                            Bitmap bitmap = BitmapUtil.decodeFile(imgPath, 800, 800);
                            String mImgStr = BitmapUtil.compressImage(bitmap);
                            String mImgPath = Configs.url + "api/business/DailyCheck/UploadAtt";
                            List<NameValuePair> par = new ArrayList<>();
                            par.add(new BasicNameValuePair("CTF_PICTURESTREAM", mImgStr));
                            Thread imgThread = new NetThread.OrderpostThread(handler, mImgPath, par, UPLOAD_IMAGE);
                            imgThread.start();
                        }
                    }
                }
            }).start();
        }else {
            addDailyCheck();
        }
    }


    /**
     * Bound to the main thread's looper, so the upload replies are handled one at a time and
     * mImgCodeList grows one message at a time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DailyCheck:
                    try {
                        String json = msg.obj.toString();
                        LogUtil.e(TAG, "日常登记接口返回结果:" + json);
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject object = new JSONObject(json);
                            // optInt gives 0 when "code" is missing, which takes the failure
                            // branch.
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            /**
                             * code=1登记成功，提示“登记成功”
                             * code!=1登记失败，提示“错误返回信息”
                             */
                            if (code != 1 && !TextUtils.isEmpty(message)) {
                                ToastUtil.showL(getApplication(), message, true);
                            }
                            if (code == 1) { //登记成功
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.initData(1);
                                }
                                // On success it opens DailycheckActivity and closes this screen.
                                Intent intent = new Intent(getApplication(), DailycheckActivity.class);
                                startActivity(intent);
                                finish();
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.dismiss();
                                }
                                ToastUtil.showL( getApplicationContext(),"登记成功");
                            }else {
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.initData(2);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "handleMessage: Exception>>" + e.getMessage());
                        // A reply that cannot be parsed sets the dialog to state 2, as a code
                        // other than 1 does.
                        mLoadingDialog.initData(2);
                    }
                    break;
                case UPLOAD_IMAGE:
                    try {
                        String result = msg.obj.toString();
                        LogUtil.e(TAG, "上传图片接口返回结果:" + result);
                        // An empty reply returns without touching the dialog or the code list, so
                        // this submit's count stays below the photo count and the record is not
                        // posted.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        JSONObject object = new JSONObject(result);
                        // The upload endpoint uses capitalised "Code"/"Message". Code 0 means
                        // success, and Message carries the image code that is later joined into
                        // DC_PICTUREPATH. A failed request or a reply without "Code" shows the failure.
                        int backCode = object.getInt("Code");
                        String backMsg = object.optString("Message");
                        if (backCode == 0) {
                            mImgCodeList.add(backMsg);
                            /**
                             * mImgCodeList等于上传图片mImaPathList数量-1时,开始调用上传接口
                             */
                            if (mImgCodeList.size() == mImaPathList.size() - 1) {
                                addDailyCheck();
                            }
                        }else {
                            mLoadingDialog.initData(2);
                        }
                    } catch (Exception e) {
                        mLoadingDialog.initData(2);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 with data replaces the whole photo list with the returned paths and puts
        // the tag back last. Any other result keeps the current list.
        if (requestCode == 100 && resultCode == 1) {
            LogUtil.e(TAG, "显示 选择的图片 CHOISE_PIC = 1 ");
            if (data != null) {
                mImaPathList.clear();
                ArrayList<String> chooseImgList = (ArrayList<String>) data.getSerializableExtra("chooseImgList");
                mImaPathList.addAll(chooseImgList);
                mImaPathList.add(CHOISE_PIC_TAG);
                mChooseImgAdapter.setDatas(mImaPathList);
                mChooseImgAdapter.notifyDataSetChanged();
            }
        }
    }
}
