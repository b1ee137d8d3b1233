/*
 * Callback that receives a picked date and time as strings.
 */
package com.nordano.interfaces;

public interface PickerCallBack {
    void onSelectTime(String date, String time);
}
