/*
 * Holds five public String values for one check entry, exposed both as public fields and through
 * getters and setters that store and return them unchanged.
 */
package com.nordano.bean;

//写日常检查时用
public class DailyChecks {
    /**
     * Every value here is a String with no parsing or format check, so whatever text a caller
     * sets, empty or null included, is exactly what the getters return later.
     */
    public String DC_ID; //主键
    public String DC_CHECKDATE; //检查日期
    public String DC_CREATER; //检查人
    public String DC_REMARKS; //结果
    public String DC_PROJECT; //检查项目

    public String getDC_ID() {
        return DC_ID;
    }

    public void setDC_ID(String DC_ID) {
        this.DC_ID = DC_ID;
    }

    public String getDC_CHECKDATE() {
        return DC_CHECKDATE;
    }

    public void setDC_CHECKDATE(String DC_CHECKDATE) {
        this.DC_CHECKDATE = DC_CHECKDATE;
    }

    public String getDC_CREATER() {
        return DC_CREATER;
    }

    public void setDC_CREATER(String DC_CREATER) {
        this.DC_CREATER = DC_CREATER;
    }

    public String getDC_REMARKS() {
        return DC_REMARKS;
    }

    public void setDC_REMARKS(String DC_REMARKS) {
        this.DC_REMARKS = DC_REMARKS;
    }

    public String getDC_PROJECT() {
        return DC_PROJECT;
    }

    public void setDC_PROJECT(String DC_PROJECT) {
        this.DC_PROJECT = DC_PROJECT;
    }
}
