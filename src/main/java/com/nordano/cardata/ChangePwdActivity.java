/*
 * Lets the user change their login password. A tap on the commit button runs changePwdAction,
 * which checks the three fields in order and stops at the first failing rule with a toast; only
 * then does it post the new password on a background NetThread and show the loading overlay. The
 * thread's reply comes back through mHandler with what == 1. On success the handler updates the
 * cached password and login preferences in changePwdCache, then closes the screen. Every reply
 * branch hides the overlay again.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ChangePwdActivity
 * @Description: 修改密码
 * 
 */
public class ChangePwdActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    /**
     * Lookup views filled by initView; onCreate must set the content view before initView runs, or
     * findViewById finds nothing.
     */
    private final String TAG = "ChangePwdActivity";
    private Context context;
    private RelativeLayout contentLayout;
    private RelativeLayout loadingLayout;
    private LinearLayout button_back;
    private EditText oldPwd;
    private EditText newPwd;
    private EditText newPwd2;
    private Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        context = this;
        initView();
    }

    // 初始化界面视图
    private void initView() {
        // 两个布局（内容、加载中）
        contentLayout = (RelativeLayout) findViewById(R.id.changepwd_contentRelativeLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.changepwd_loadingRelativeLayout);

        button_back = (LinearLayout) findViewById(R.id.changepwd_leftLayout);
        oldPwd = (EditText) findViewById(R.id.changepwd_oldpwd);
        newPwd = (EditText) findViewById(R.id.changepwd_newpwd);
        newPwd2 = (EditText) findViewById(R.id.changepwd_newpwd2);
        commitButton = (Button) findViewById(R.id.changepwd_button1);

        button_back.setOnClickListener(this);

        commitButton.setOnClickListener(this);
    }

    /**
     * 验证输入的旧密码的正确性
     * 
     * @param old
     *            输入的旧密码
     * @return
     */
    private boolean validOldPassword(String old) {
        // The typed old password is checked locally against the password cached in
        // OrderData.password, not against the server. TextUtils.equals also treats two nulls as
        // equal.
        return TextUtils.equals(old, OrderData.password);
    }

    /**
     * 校验输入的密码并提交修改密码请求
     */
    private void changePwdAction() {
        // The checks run in a fixed order and the first failure wins. For old "abc123", new
        // "abc123" and confirm "abc123", the first three checks pass, the old password matches,
        // and the two new entries agree, so the user is told the new password must differ from the
        // old one.
        String old = oldPwd.getText().toString().trim();
        String new1 = newPwd.getText().toString().trim();
        String new2 = newPwd2.getText().toString().trim();
        if (old == null || old.equals("")) {
            ToastUtil.showL(context, "请输入旧密码！", true);
            return;
        }
        if (new1 == null || new1.equals("")) {
            ToastUtil.showL(context, "请输入新密码！", true);
            return;
        }
        if (new2 == null || new2.equals("")) {
            ToastUtil.showL(context, "请输入确认新密码！", true);
            return;
        }
        if (!validOldPassword(old)) {
            ToastUtil.showL(context, "旧密码不正确，请确认！", true);
            return;
        }
        if (!new1.equals(new2)) {
            ToastUtil.showL(context, "两次输入的新密码不一致，请确认！", true);
            return;
        }
        if (new1.equals(old)) {
            ToastUtil.showL(context, "新密码不能和旧密码相同，请修改！", true);
            return;
        }
        // By this point new1 equals new2, so both conditions always give the same answer. For
        // example, "12345" fails with 5 characters and "123456" passes.
        if (new1.length() < 6 || new2.length() < 6) {
            ToastUtil.showL(context, "新密码长度不能小于6位！", true);
            return;
        }
        String url = Configs.url + "user/changePasswordAPP";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the new password is sent. The old one was checked on the device above.
        params.add(new BasicNameValuePair("password", new1));
        // 用户数据请求
        Thread thread = new NetThread.OrderpostThread(mHandler, url, params, 1);
        // The result arrives later on mHandler as message 1. The overlay is shown only after the
        // thread has started, and the handler hides it in each branch.
        thread.start();

        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 将新密码保存到本地缓存中并记住新密码的状态
     */
    private void changePwdCache() {
        // Reads the new password from the field again instead of receiving it as a parameter. This
        // works because the handler calls this method while the screen is still open, before
        // finish().
        String new1 = newPwd.getText().toString().trim();
        SharedPreferences setting = getSharedPreferences("loginInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        // Updating the static copy means a later validOldPassword call compares against the new
        // password.
        OrderData.password = new1;

        // 此处特别需要注意，因为密码修改后这几个参数也需要修改，否则会出现即使显示了登录界面，也无法正常登录
        editor.putString("password", "");
        editor.putBoolean("ischeck", false);
        editor.putBoolean("IsNeedPwd", false);

        // apply() writes the preferences asynchronously, so finish() right after it does not wait
        // for the disk write.
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changepwd_leftLayout:
                // 点击左上角的返回按钮
                finish();
                break;
            case R.id.changepwd_button1:
                // 点击保存修改密码
                changePwdAction();
                break;
        }
    }

    // 使用Handler处理各种线程返回消息
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message mes) {
            super.handleMessage(mes);
            String jmsg = null;
            switch (mes.what) {
                // 有网络情况下请求数据
                case 1:
                    try {
                        jmsg = (String) mes.obj;
                        if (jmsg != null && !jmsg.equals("")) {
                            Log.e(TAG, jmsg);
                            JSONObject jobject = new JSONObject(jmsg);
                            // getBoolean throws if "success" is missing or not a boolean. That
                            // case lands in the catch below and is reported as a failure.
                            if (jobject.getBoolean("success")) {
                                loadingLayout.setVisibility(View.GONE);
                                ToastUtil.showL(context, "密码修改成功", true);
                                // 修改本地缓存
                                changePwdCache();
                                finish();
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                                ToastUtil.showL(context, "密码修改失败", true);
                            }
                        } else {
                            // An empty or null reply only hides the overlay and shows no message.
                            loadingLayout.setVisibility(View.GONE);
                            // 数据为空情况
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtil.showL(context, "密码修改失败", true);
                    }
                    break;
            }
        }
    };

}
