/*
 * Groups four public String fields with getters and setters that only store and return them.
 */
package com.nordano.bean;

public class DailyCheckProject {
    /**
     * The fields are public, so code can read and assign them directly as well as through the
     * accessors. Both routes touch the same value, and no setter logic runs on direct assignment.
     */
    public String D_DESC; //维护文件
    public String D_VALUE; //描述
    public String D_TEXT; //异常
    public String DCP_PROJECT; //检查项目

    public String getDCP_PROJECT() {
        return DCP_PROJECT;
    }

    public void setDCP_PROJECT(String DCP_PROJECT) {
        this.DCP_PROJECT = DCP_PROJECT;
    }

    public String getD_TEXT() {
        return D_TEXT;
    }

    public void setD_TEXT(String d_TEXT) {
        this.D_TEXT = d_TEXT;
    }

    public String getD_VALUE() {
        return D_VALUE;
    }

    public void setD_VALUE(String d_VALUE) {
        this.D_VALUE = d_VALUE;
    }

    public String getD_DESC() {
        return D_DESC;
    }

    public void setD_DESC(String d_DESC) {
        this.D_DESC = d_DESC;
    }
}
