/*
 * Holds eleven public String fields for one entry, each readable directly or through its own
 * getter and setter pair. Nothing is parsed or validated, and unlike several other classes in this
 * package it does not implement Serializable.
 */
package com.nordano.bean;

//日常检查实体
public class Dailycheck {
    public String V_PLATES; //车牌号
    public String V_SERSTATUS; // 是否维护0 1
    public String V_ID;  // VEHC表

    public String D_NAME; //名字
    public String D_DEPT; //部门
    public String VL_PROPERTY; //登记证
    public String VL_NAME; //相应名字
    /**
     * Kept as text like every other field here, so any numeric comparison or arithmetic on it
     * needs the caller to parse it first.
     */
    public String V_MILEAGE;
    public String DC_ID; // 日常检查ID
    public String DC_CREATETIME; //检查日期
    public String DC_CREATER;

    public String getV_ID() {
        return V_ID;
    }

    public void setV_ID(String v_ID) {
        // The parameter is spelled v_ID with a lower-case v, so the bare name V_ID still refers to
        // the field. Renaming the parameter to V_ID would make this line assign the parameter to
        // itself and leave the field unchanged.
        V_ID = v_ID;
    }

    public String getDC_ID() {
        return DC_ID;
    }

    public void setDC_ID(String DC_ID) {
        this.DC_ID = DC_ID;
    }

    public String getV_PLATES() {
        return V_PLATES;
    }

    public void setV_PLATES(String v_PLATES) {
        this.V_PLATES = v_PLATES;
    }

    public String getD_DEPT() {
        return D_DEPT;
    }

    public void setD_DEPT(String d_DEPT) {
        // Same case-sensitive pattern as setV_ID: this works only because the parameter d_DEPT
        // differs from the field D_DEPT in case.
        D_DEPT = d_DEPT;
    }

    public String getD_NAME() {
        return D_NAME;
    }

    public void setD_NAME(String d_NAME) {
        this.D_NAME = d_NAME;
    }

    public String getVL_PROPERTY() {
        return VL_PROPERTY;
    }

    public void setVL_PROPERTY(String VL_PROPERTY) {
        this.VL_PROPERTY = VL_PROPERTY;
    }

    public String getVL_NAME() {
        return VL_NAME;
    }

    public void setVL_NAME(String VL_NAME) {
        this.VL_NAME = VL_NAME;
    }

    public String getV_MILEAGE() {
        return V_MILEAGE;
    }

    public void setV_MILEAGE(String v_MILEAGE) {
        this.V_MILEAGE = v_MILEAGE;
    }

    public String getDC_CREATETIME() {
        return DC_CREATETIME;
    }

    public void setDC_CREATETIME(String DC_CREATETIME) {
        this.DC_CREATETIME = DC_CREATETIME;
    }

    public String getDC_CREATER() {
        return DC_CREATER;
    }

    public void setDC_CREATER(String DC_CREATER) {
        this.DC_CREATER = DC_CREATER;
    }

    public String getV_SERSTATUS() {
        return V_SERSTATUS;
    }

    public void setV_SERSTATUS(String v_SERSTATUS) {
        this.V_SERSTATUS = v_SERSTATUS;
    }
}
