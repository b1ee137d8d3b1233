/*
 * A menu screen with a back button and four rows, where tapping a row asks for coarse location
 * permission and opens one of four location screens only if that permission is granted. onClick
 * maps each row's view id to a number from 1 to 4. grandNecessaryPermission carries that number
 * into the asynchronous permission callback, which uses it to choose the screen to start.
 */
package com.nordano.cardata;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PositionOfCarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The four tappable menu rows, each told apart by its view id in onClick.
     */
    private RelativeLayout positonOfCar,trajectoryOfHistory,positionOfHistory,realtimetracking;
    private TextView button_back;
    /**
     * Holds the most recently built launch intent and is overwritten on each granted request.
     */
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positionofcar);
        initView();
    }
    /**
     * Must run after setContentView, because findViewById searches the layout inflated there; this
     * activity is the single click listener for all five views.
     */
    private void initView(){
        button_back= (TextView) findViewById(R.id.positionofcar_back);
        positonOfCar= (RelativeLayout) findViewById(R.id.positionofcar_menu1);
        trajectoryOfHistory= (RelativeLayout) findViewById(R.id.positionofcar_menu2);
        positionOfHistory= (RelativeLayout) findViewById(R.id.positionofcar_menu3);
        realtimetracking= (RelativeLayout) findViewById(R.id.positionofcar_menu4);
        button_back.setOnClickListener(this);
        positonOfCar.setOnClickListener(this);
        trajectoryOfHistory.setOnClickListener(this);
        positionOfHistory.setOnClickListener(this);
        realtimetracking.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any id not listed here do nothing.
        switch (v.getId()){
            case R.id.positionofcar_back:
                finish();
                break;
            case R.id.positionofcar_menu1:
                grandNecessaryPermission(1);
                break;
            case R.id.positionofcar_menu2:
                grandNecessaryPermission(2);
                break;
            case R.id.positionofcar_menu3:
                grandNecessaryPermission(3);
                break;
            case R.id.positionofcar_menu4:
                grandNecessaryPermission(4);
                break;
        }
    }
    /**
     * type picks the screen: tapping menu2 passes 2, so once permission is granted the callback
     * opens HistoryrouteActivity.
     */
    private void grandNecessaryPermission(final int type){
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
        rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);

        // The result arrives asynchronously, and the consumer gets true only when the permission
        // is granted.
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // On denial nothing opens and no message is shown.
                if (aBoolean){
                    // A type outside 1 to 4 starts no screen.
                    switch (type){
                        case 1:
                            intent = new Intent(PositionOfCarActivity.this, VehiclelocationActivity.class);//车辆位置
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(PositionOfCarActivity.this, HistoryrouteActivity.class);//历史轨迹
                            startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(PositionOfCarActivity.this, HistoricalpositionActivity.class);//历史位置
                            startActivity(intent);
                            break;
                        case 4:
                            intent = new Intent(PositionOfCarActivity.this, RealtimelocationActivity.class);//实时跟踪
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
    }
}
