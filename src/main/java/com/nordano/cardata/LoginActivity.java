/*
 * Runs the login screen and a startup version check. initView restores the remembered account and
 * password from the private "loginInfo" preferences. loginAction sends the credentials on a
 * background thread, and mHandler takes the reply on the main thread. On code 200 it saves
 * cookies, fills the static OrderData fields and the preferences, then opens MainActivity. After
 * write-storage permission is granted, isUpdate queries a version endpoint, and the reply arrives
 * at mHandler as message 2, which may offer an update dialog. onCreate runs getAPPVersion before
 * grantSDPermission, so versionName is set before isUpdate builds its URL.
 */
package com.nordano.cardata;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nordano.bean.LoginEntity;
import com.nordano.bean.OrderData;
import com.nordano.common.ActivityCollector;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.common.PersistentCookieStore;
import com.nordano.common.UpdateManager;
import com.nordano.utils.LogUtil;
import com.nordano.widget.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener  {
    private final String TAG = "LoginActivity";
    private EditText phone;
    private EditText password;
    private Button login;
    CheckBox checkBox;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    private RelativeLayout loadingLayout;
    private RelativeLayout contentLayout;
    private Context context;
    /**
     * Filled from the funList names of a successful login reply, then handed as this same list
     * object to OrderData.menuList.
     */
    private List<String> menuList = new ArrayList<>();
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so handleMessage may touch views; what 1 carries the login reply string and what 2
     * the version-check reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A malformed reply, a null data or br_User, or a null funList throws inside
                    // this try and ends in the catch below, which shows the retry toast,
                    // re-enables the button and hides the overlay.
                    try {
                        String result = (String) msg.obj;
                        if (!TextUtils.isEmpty(result)) {
                            Log.e(TAG, result);
                            Gson gson = new Gson();
                            LoginEntity entity = gson.fromJson(result, LoginEntity.class);
                            int code = entity.getCode();
                            String info = entity.getInfo();
                            // Codes 2 to 5 and any other code except 200 act alike: hide the
                            // overlay and show the server's info text; the button is re-enabled
                            // after the switch.
                            switch (code) {
                                case 2:
                                    loadingLayout.setVisibility(View.GONE);
                                    ToastUtil.showL(context, info, true);
                                    break;
                                case 3:
                                    loadingLayout.setVisibility(View.GONE);
                                    ToastUtil.showL(context, info, true);
                                    break;
                                case 4:
                                    loadingLayout.setVisibility(View.GONE);
                                    ToastUtil.showL(context, info, true);
                                    break;
                                case 5:
                                    loadingLayout.setVisibility(View.GONE);
                                    ToastUtil.showL(context, info, true);
                                    break;
                                case 200:

                                    // Each cookie in Configs.cookie is added to a
                                    // PersistentCookieStore built on the application context, not
                                    // on the activity.
                                    PersistentCookieStore cookieStore = new PersistentCookieStore(getApplication());
                                    for (Cookie cookie : Configs.cookie) {
                                        cookieStore.addCookie(cookie);
                                    }
                                    LoginEntity.DataBean.BrUserBean br_User = entity.getData().getBr_User();
                                    List<LoginEntity.DataBean.FunListBean> funList = entity.getData().getFunList();
                                    // Names keep reply order, so a funList with names A then B
                                    // gives menuList [A, B].
                                    for (int i = 0; i < funList.size(); i++) {
                                        String funListName = funList.get(i).getName();
                                        menuList.add(funListName);
                                    }
                                    OrderData.menuList = menuList;
                                    String u_id = br_User.getU_ID();
                                    String c_id = br_User.getRC_ID();
                                    String cdname = br_User.getCD_NAME();
                                    // departmentID falls back to an empty string when CD_ID is
                                    // null or empty, so it is never null in OrderData or in
                                    // preferences.
                                    String cid = "";
                                    if (!TextUtils.isEmpty(br_User.getCD_ID())) {
                                        cid = br_User.getCD_ID();
                                    }
                                    String u_nick = br_User.getU_NICK();
                                    String rcname = br_User.getRC_NAME();
                                    OrderData.uid = u_id;
                                    OrderData.name = u_nick;
                                    // The account is read again from the field, trimmed as in
                                    // loginAction, and the same value is stored below under both
                                    // loginAccount and mobile.
                                    OrderData.loginAccount = phone.getText().toString().trim();
                                    OrderData.company = rcname;
                                    OrderData.companyID = c_id;
                                    OrderData.departmentID = cid;
                                    OrderData.department = cdname;
                                    editor.putString("uid", u_id);
                                    editor.putString("name", u_nick);
                                    editor.putString("loginAccount", phone.getText().toString().trim());
                                    editor.putString("company", rcname);
                                    editor.putString("companyID", c_id);
                                    editor.putString("department", cdname);
                                    editor.putString("departmentID", cid);
                                    editor.putString("mobile", phone.getText().toString().trim());
                                    // When ticked, the password is saved and ischeck set, so
                                    // initView refills both fields next time; when unticked, an
                                    // empty password is stored, which initView's non-empty check
                                    // leaves out; ischeck itself was already committed by the
                                    // checkbox listener.
                                    if (checkBox.isChecked()) {
                                        editor.putString("password", password.getText().toString().trim());
                                        editor.putBoolean("ischeck", true);
                                        editor.putBoolean("IsNeedPwd", true);
                                    } else {
                                        editor.putString("password", "");
                                    }
                                    // The password is kept for this session only; storage holds it just when remembered.
                                    OrderData.password = password.getText().toString().trim();
                                    editor.remove("loginPassword");
                                    editor.putString("rc_type", br_User.getRC_TYPE());
                                    // commit writes synchronously before MainActivity starts, so
                                    // the saved profile is on disk when the next screen reads it;
                                    // its boolean result is not checked.
                                    editor.commit();
                                    loadingLayout.setVisibility(View.GONE);
                                    Intent it = new Intent();
                                    it.setClass(LoginActivity.this, MainActivity.class);
                                    startActivity(it);
                                    // Finishing removes the login screen, so going back from
                                    // MainActivity does not return here.
                                    finish();
                                    break;
                                default:
                                    loadingLayout.setVisibility(View.GONE);
                                    ToastUtil.showL(context, info, true);
                                    break;
                            }
                            // loginAction disabled the button while waiting, so every
                            // non-exception outcome other than 200 enables it again here.
                            login.setClickable(true);
                        } else {
                            // A null or empty reply string is treated as a failed login.
                            ToastUtil.showL(context, "登录失败，请重试！", true);
                            login.setClickable(true);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showL(context, "登录失败，请重试！", true);
                        login.setClickable(true);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // The version-check reply is handled apart from login and does not touch the
                    // button or overlay.
                    updateData(msg);
                    break;
            }
        }
    };
    /**
     * Set by getAPPVersion and placed in the update URL; it stays null if the package lookup
     * fails, and the query then ends in "null".
     */
    private String versionName;
    private int versionCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        initView();
        getAPPVersion();
        grantSDPermission();

    }

    private void grantSDPermission() {

        // The consumer gets true only when the permission is granted; on denial nothing runs, so
        // the update check is skipped.
        new RxPermissions(this).
                request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                        LogUtil.e(TAG, "grandNecessaryPermission");
                        if (aBoolean) {
                            LogUtil.e(TAG, "grandNecessaryPermission授权成功");
                            isUpdate();
                        }
                    }
                });

    }

    public void initView() {
        // The same editor is shared by the checkbox listener and the login handler, and each
        // commits its own changes.
        sharedPreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        contentLayout = findViewById(R.id.login_contentRelativeLayout);
        loadingLayout = findViewById(R.id.login_loadingRelativeLayout);
        phone = findViewById(R.id.login_phone);
        password = findViewById(R.id.login_password);
        login = findViewById(R.id.login_button);
        checkBox = findViewById(R.id.checkBox1);
        // The account is restored whenever one is stored; the password only when ischeck is true
        // and the stored value is non-empty.
        String mobile = sharedPreferences.getString("mobile", null);
        String pwd = sharedPreferences.getString("password", null);
        if (mobile != null && !mobile.equals(""))
            phone.setText(mobile);
        boolean state = sharedPreferences.getBoolean("ischeck", false);
        if (state) {
            checkBox.setChecked(state);
            if (pwd != null && !pwd.equals(""))
                password.setText(pwd);

        }
        // Each toggle is committed at once, so ischeck follows the box even if no login is
        // attempted.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("ischeck", true);
                } else if (!isChecked) {
                    editor.putBoolean("ischeck", false);
                }
                editor.commit();
            }
        });

        login.setOnClickListener(this);
    }

    private void loginAction() {
        String mobile = phone.getText().toString().trim();
        String pwd = password.getText().toString().trim();
        // Values are trimmed first, so whitespace-only input counts as empty; the account is
        // checked first, so with both empty only the account prompt shows.
        if (mobile == null || mobile.equals("")) {

            ToastUtil.showL(context, "请输入登录账号", true);
        } else if (pwd == null || pwd.equals("")) {
            ToastUtil.showL(context, "请输入登录密码", true);
        } else {
            try {
                // The body is a JSON object with loginName and password; the request is tagged 1,
                // the login branch of mHandler.
                String path = Configs.url + "system/login";
                JSONObject params = new JSONObject();
                params.put("loginName", mobile);
                params.put("password", pwd);
                new NetThread.postDataThread(mHandler, path, params, 1).start();
                // The overlay and disabled button last until the handler reply restores them; if
                // building the params throws, neither is changed.
                loadingLayout.setVisibility(View.VISIBLE);
                login.setClickable(false);
            } catch (Exception e) {
                Log.e(TAG, "loginAction: Exception", e);
            }

        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.login_button://登录
                loginAction();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes every activity tracked by ActivityCollector and returns true, so the default
        // back handling never runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN&& KeyEvent.KEYCODE_BACK == keyCode) {//返回键的keyCode是4
            ActivityCollector.finishAll();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }  private void getAPPVersion() {
        try {
            // Reads this app's own package info; versionName feeds the update URL and versionCode
            // is only logged.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            Log.e("版本名",versionName);
            Log.e("版本号",""+versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

    }
    private boolean isSdCardExist() {
        // Only the mounted state counts, so read-only or absent storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * 版检升级
     */
    private void isUpdate() {
        // Without mounted external storage no request is made and only a toast is shown.
        if (isSdCardExist()) {
            // Example: with versionName 1.2.0 the query ends in
            // av_apptype=1&av_terminaltype=1&version=1.2.0.
            String path = Configs.url + "api/business/AppVersion/IsLatestVersion?av_apptype=1&av_terminaltype=1&version=" + versionName;
            LogUtil.e(TAG, "升级接口" + path);
            // Tagged 2, so the reply reaches updateData through mHandler.
            new Thread(new NetThread.carDataThread(mHandler, path, 2)).start();
        } else {
            Toast.makeText(this, R.string.SD_NOTFIND, Toast.LENGTH_LONG).show();
        }

    }

    private void updateData(Message msg) {
        try {
            System.out.println(msg.obj.toString());

            String reslut = (String) msg.obj;
            LogUtil.e(TAG, "更新接口信息" + reslut);
            JSONObject json = new JSONObject(reslut);
            // aaData is read before code is checked, so a reply without aaData throws and is only
            // printed, whatever its code.
            JSONObject access = json.getJSONObject("aaData");
            int code = json.getInt("code");
            // Any code other than 1 ends the check with no dialog.
            if (code != 1) {
                Log.i(TAG, "updateData: code =" + code + ", return!!");
                return;
            }
            boolean flag = access.getBoolean("needUpdate");
            // url is read even when needUpdate is false, so a missing url throws before the flag
            // is tested.
            final String url = access.getString("url");

            if (flag) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.system_note)
                        .setMessage(R.string.tv_check_update)
                        .setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The download URL from the reply goes to UpdateManager, whose
                                // download dialog is shown at once.
                                UpdateManager updateManager = new UpdateManager(
                                        LoginActivity.this, url, "正在下载更新");
                                /* 显示下载对话框 */
                                updateManager.showDownloadDialog();
                            }
                        })
                        .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                            // Declining does nothing beyond the dialog's default dismissal, and
                            // the check is not repeated until the next permission grant.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
