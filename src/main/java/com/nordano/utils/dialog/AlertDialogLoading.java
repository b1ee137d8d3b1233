/*
 * A dialog whose layout is built in code: a progress bar above a centred status line, with 20 dp
 * of padding converted to pixels.
 */
package com.nordano.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordano.common.DensityUtils;

/**
 * 上传进度弹窗：initData 切换状态并显示
 */
public class AlertDialogLoading extends Dialog {

    private ProgressBar mProgressBar;
    private TextView mStateTV;

    public AlertDialogLoading(Context context, boolean cancelable) {
        super(context);
        // Android requires requestWindowFeature to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context);
        mStateTV = new TextView(context);
        mStateTV.setGravity(Gravity.CENTER);
        layout.addView(mProgressBar);
        layout.addView(mStateTV);
        setContentView(layout);
    }

    /**
     * @param state 0 上传中，1 上传成功，2 上传失败，3 网络不可用
     */
    public void initData(int state) {
        // The spinner shows only while uploading; any result state hides it.
        mProgressBar.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        switch (state) {
            case 0:
                mStateTV.setText("正在上传...");
                break;
            case 1:
                mStateTV.setText("上传成功");
                break;
            case 2:
                mStateTV.setText("上传失败");
                break;
            // Covers state 3 and every other value not listed.
            default:
                mStateTV.setText("网络不可用");
                break;
        }
        // Calling again while the dialog is visible only changes the text, so one dialog can go
        // from uploading to its result.
        if (!isShowing()) {
            show();
        }
    }
}
