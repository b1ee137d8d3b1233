/*
 * Read-only holder of a dictionary reply, where aaData lists the items and each item carries a
 * display text and a value.
 */
package com.nordano.bean;

import java.util.List;

/**
 * One dictionary: its items' texts and values.
 */
public class CarScheduleMenuResult {

    private List<AaDataBean> aaData;

    public List<AaDataBean> getAaData() {
        return aaData;
    }

    /**
     * Each entry pairs the text to show with the value that stands for it.
     */
    public static class AaDataBean {
        private String itemText;
        private String itemValue;

        public String getItemText() {
            return itemText;
        }

        public String getItemValue() {
            return itemValue;
        }
    }
}
