/*
 * A base activity for car-schedule screens that loads the option dictionaries and turns a
 * dictionary reply into list rows. getMenuAction starts background requests that all report to one
 * caller-supplied handler. A subclass's handler then passes each reply to fillCarMenuDataList to
 * fill its list.
 */
package com.nordano.cardata;

import android.os.Handler;

import com.google.gson.Gson;
import com.nordano.bean.CarScheduleMenuResult;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 用车调度 菜单字典
 */

public class CarScheduleBaseActivity extends BaseActivity {

    /** 用车事由 */
    public static final int MSG_GET_DICT_USE_REASON = 9;
    /** 登记车型 */
    public static final int MSG_GET_DICT_RECORD_CAR_TYPE = 8;
    /** 车辆调度进度 */
    public static final int MSG_GET_DICT_SCHEDULE_PROGRESS = 7;

    /**
     * 获取菜单选项
     */
    protected void getMenuAction(Handler handler) {
        getMenuAction(handler, true);
    }

    /**
     * Each dictionary is fetched on its own thread, and the handler tells them apart by msg.what:
     * 7 for progress, 8 for car type, 9 for use reason. The use-reason request is sent only when
     * needGetApplyReason is true. The threads run independently, so replies may arrive in any
     * order.
     */
    protected void getMenuAction(Handler handler, boolean needGetApplyReason) {

        String url = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY + "?dictType=车辆调度进度";
        new NetThread.carDataThread(handler, url, MSG_GET_DICT_SCHEDULE_PROGRESS).start();

        url = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY + "?dictType=登记车型";
        new NetThread.carDataThread(handler, url, MSG_GET_DICT_RECORD_CAR_TYPE).start();

        if (needGetApplyReason) {
            url = Configs.URL_CAR_SCHEDUL_GET_DICTIONARY + "?dictType=用车事由";
            new NetThread.carDataThread(handler, url, MSG_GET_DICT_USE_REASON).start();
        }
    }

    /**
     * The reply is parsed with Gson, and dataList is then rebuilt in place. Index 0 is a map with
     * fistChoice as "key" and "-1" as "value", followed by one key/value map per aaData item. For
     * example, a reply with two items yields a list of three maps.
     */
    protected void fillCarMenuDataList(String result, String fistChoice, List<Map<String, String>> dataList) {

        Gson gson = new Gson();
        CarScheduleMenuResult response = gson.fromJson(result, CarScheduleMenuResult.class);

        dataList.clear();

        //第一项
        Map<String, String> noDate = new HashMap<>();
        noDate.put("key", fistChoice);
        noDate.put("value", "-1");
        dataList.add(noDate);

        //其他数据
        List<CarScheduleMenuResult.AaDataBean> data = response.getAaData();
        for (int i = 0; i < data.size(); i++) {
            CarScheduleMenuResult.AaDataBean menuItem = data.get(i);
            String itemText = menuItem.getItemText();
            String itemValue = menuItem.getItemValue();
            Map<String, String> map = new HashMap<>();
            map.put("key", itemText);
            map.put("value", itemValue);
            dataList.add(map);
        }
    }
}
