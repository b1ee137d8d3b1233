/*
 * A popup window configured through its Builder. create inflates the layout and makes a focusable
 * window of the given size. When a level below 1.0 is set with an Activity context, create dims
 * that Activity's window at once. The dimmed Activity is kept on the popup so that dismiss can set
 * its alpha back to 1.0.
 */
package com.nordano.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗：由Builder设置布局、宽高、背景透明度后创建
 */
public class CommonPopupWindow extends PopupWindow {

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    private Activity mDimmedActivity; // 被调暗的Activity，关闭时恢复

    private CommonPopupWindow(View contentView, int width, int height) {
        // Focusable, so the popup takes key input such as back.
        super(contentView, width, height, true);
    }

    @Override
    public void dismiss() {
        // Restored before super.dismiss and then cleared, so a second dismiss leaves the
        // Activity's alpha alone.
        if (mDimmedActivity != null) {
            setWindowAlpha(mDimmedActivity, 1.0f);
            mDimmedActivity = null;
        }
        super.dismiss();
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Alpha applies to the whole host window, content included: 0.5 makes it half transparent.
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static class Builder {
        private Context mContext;
        private int mLayoutResId;
        /**
         * Passed unchanged to PopupWindow, so LayoutParams constants such as WRAP_CONTENT work;
         * both stay 0 unless set.
         */
        private int mWidth, mHeight;
        /**
         * 1.0 means no dimming; create dims only below it.
         */
        private float mLevel = 1.0f;
        private boolean mOutsideTouchable;
        private ViewInterface mViewInterface;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setView(int layoutResId) {
            mLayoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * 弹窗显示时宿主窗口的透明度，0.0-1.0
         */
        public Builder setBackGroundLevel(float level) {
            mLevel = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            mOutsideTouchable = touchable;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            mViewInterface = listener;
            return this;
        }

        /**
         * The listener has found and wired the child views by the time this returns.
         */
        public CommonPopupWindow create() {
            View view = LayoutInflater.from(mContext).inflate(mLayoutResId, null);
            CommonPopupWindow popupWindow = new CommonPopupWindow(view, mWidth, mHeight);
            // 点击外部关闭需要背景
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(mOutsideTouchable);
            // A level given with a non-Activity context, such as an application context, has no
            // effect.
            if (mLevel < 1.0f && mContext instanceof Activity) {
                popupWindow.mDimmedActivity = (Activity) mContext;
                setWindowAlpha(popupWindow.mDimmedActivity, mLevel);
            }
            if (mViewInterface != null) {
                // Runs after the window exists but before create returns, and gets the resource
                // id, so one listener can serve several layouts.
                mViewInterface.getChildView(view, mLayoutResId);
            }
            return popupWindow;
        }
    }
}
