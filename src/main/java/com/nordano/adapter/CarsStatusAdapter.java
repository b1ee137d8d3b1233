/*
 * Shows a list of vehicle status records in a RecyclerView, one row per AaDataBean. The adapter
 * owns its own list, which callers grow with addData and empty with clearData, and each of those
 * calls redraws the whole list. For each row, VHolder reads the device number, address, location
 * time and plate number from the bean, turns nulls into empty text and fills each value into a
 * string resource. One click listener set from outside is shared by every row, and each row keeps
 * its bean as the view tag so that listener can tell which record was tapped.
 */
package com.nordano.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordano.bean.CarsStatusEntity;
import com.nordano.cardata.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆状态列表适配器
 */

public class CarsStatusAdapter extends RecyclerView.Adapter<CarsStatusAdapter.VHolder> {

    private static final String TAG= "CarsStatusAdapter";
    /**
     * Used both to inflate rows and to read the formatted row strings in VHolder.bind.
     */
    private Context mContext;
    /**
     * Created empty in the constructor and never reassigned, so it is never null; caller lists are
     * appended into it, not kept.
     */
    private List<CarsStatusEntity.AaDataBean> mData;

    /**
     * Only stored here and applied in bind, so rows already on screen pick up a new listener only
     * when they are bound again.
     */
    private View.OnClickListener mOnItemClickListener; // 外部列表项的点击监听事件

    public CarsStatusAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<CarsStatusEntity.AaDataBean>();
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // RecyclerView to attach the view itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.cars_status_item, parent, false);
        return new VHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VHolder holder, int position) {
        CarsStatusEntity.AaDataBean bean = mData.get(position);
        // A null entry in the list skips binding, so that row's views keep whatever text they
        // showed before.
        if (bean != null && holder instanceof VHolder) {
            holder.bind(mContext, bean);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * add data with list
     * @param list
     */
    public void addData(List<CarsStatusEntity.AaDataBean> list) {
        // Null or empty input returns early without notifying, leaving the current rows untouched.
        if (null == list || list.size() == 0) {
            Log.i(TAG, "addData: no valid data, return!");
            return;
        }

        // Appends rather than replaces: 10 shown rows plus a list of 5 gives 15 rows, all rebound
        // by the notify below.
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * clear all data
     */
    public void clearData() {
        // Empties the list in place and redraws, which leaves the list showing no rows.
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * enroll inner item click listener
     * @param onItemClickListener
     */
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 列表项布局器
     */
    class VHolder extends RecyclerView.ViewHolder {

        TextView textViewImei; // 每辆车的设备号，绑定的网络号
        TextView textViewLocation; // 定位信息，车辆当前所在的位置
        TextView textViewTime; // 数据采集时间
        TextView textViewPlatoNo; // 车牌号

        public VHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused each time the holder is rebound.
            textViewImei = (TextView)itemView.findViewById(R.id.tv_imei);
            textViewLocation = (TextView)itemView.findViewById(R.id.tv_location);
            textViewTime = (TextView)itemView.findViewById(R.id.tv_time);
            textViewPlatoNo = (TextView)itemView.findViewById(R.id.tv_platoNo);
        }

        /**
         * 绑定数据到rv列表中
         * @param context 主要是为了拿strings resource中的格式化后的文本数据
         * @param object 已经装载好的数据bean
         */
        public void bind(Context context, CarsStatusEntity.AaDataBean object) {
            // Each getter result goes through getString, so a null field shows as an empty value
            // inside its format.
            String imei = getString(object.getImei());
            String location = getString(object.getAddress());
            String time = getString(object.getLocTime());
            String platoNo = getString(object.getPlateNo());

            // Each resource is a format string taking one argument; the row's value fills that
            // slot, e.g. the plate number into the plate-number format.
            Resources resources = context.getResources();
            textViewImei.setText(resources.getString(R.string.cars_status_item_imei, imei));
            textViewLocation.setText(resources.getString(R.string.cars_status_item_location, location));
            textViewTime.setText(resources.getString(R.string.cars_status_item_time, time));
            textViewPlatoNo.setText(resources.getString(R.string.cars_status_item_plato_no, platoNo));

            itemView.setOnClickListener(mOnItemClickListener);
            // 把该项的数据bean设为tag，方便在item的点击事件中取用
            itemView.setTag(object);
        }

        /**
         * 处理null返回""
         * @param object
         * @return
         */
        private String getString(Object object) {
            if (null == object) {
                return "";
            }
            return object.toString();
        }
    }
}
