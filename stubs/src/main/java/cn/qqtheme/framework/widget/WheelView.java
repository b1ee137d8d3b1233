// Stand-in for AndroidPicker's WheelView (cn.qqtheme.framework.widget): called members only.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of offset * 2 + 1 rows with the selected item in the middle and its neighbours above
 * and below. Tapping a neighbour scrolls it into the middle and reports its index.
 */
public class WheelView extends LinearLayout {
    private List<String> mItems = new ArrayList<>();
    private int mSelectedIndex;
    private int mOffset = 1;
    private float mTextSize = 16;
    private OnItemSelectListener mListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        buildRows();
    }

    public void setOffset(int offset) {
        mOffset = offset;
        buildRows();
    }

    /** The text size in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /** Shows the items with selectedIndex in the middle; the listener is not called. */
    public void setItems(List<String> items, int selectedIndex) {
        mItems = items;
        mSelectedIndex = selectedIndex;
        showRows();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    private void buildRows() {
        removeAllViews();
        for (int i = 0; i < mOffset * 2 + 1; i++) {
            final TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            row.setPadding(0, padding, 0, padding);
            final int rowOffset = i - mOffset;
            // This stub moves the selection only when a row is tapped, and it ignores any drag;
            // the AndroidPicker wheel is scrolled by dragging its items.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = mSelectedIndex + rowOffset;
                    if (rowOffset == 0 || index < 0 || index >= mItems.size()) {
                        return;
                    }
                    mSelectedIndex = index;
                    showRows();
                    if (mListener != null) {
                        mListener.onSelected(index);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        showRows();
    }

    private void showRows() {
        for (int i = 0; i < getChildCount(); i++) {
            int index = mSelectedIndex + i - mOffset;
            TextView row = (TextView) getChildAt(i);
            row.setText(index >= 0 && index < mItems.size() ? mItems.get(index) : "");
            row.setTextColor(i == mOffset ? Color.BLACK : Color.GRAY);
        }
    }

    public interface OnItemSelectListener {
        void onSelected(int index);
    }
}
