/*
 * Holds twelve String values in private fields, each with a getter and setter that store and
 * return it unchanged, and no other logic. Its fields match ApplyEntity's except that it adds V_ID
 * and has no SCHEDULE int. Copying between the two classes therefore needs V_ID and SCHEDULE
 * handled separately.
 */
package com.nordano.bean;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the serial version follows the field list.
 * Changing a field stops instances written earlier from being read back.
 */
public class MyApplyEntity implements Serializable {

    private String SCHEDULE_TIME;
    private String VA_ID;
    private String V_MODEL;
    private String SCHEDULE_NAME;
    private String VA_USETIMEEND;
    private String VA_CREATETIME;
    private String VA_USETIMEBEGIN;
    /**
     * The one field that ApplyEntity does not have. It stays null unless setV_ID is called.
     */
    private String V_ID;
    private String VA_CREATER;
    private String VV_MODEL;
    private String CD_ID;
    private String VA_REASON;

    public String getVA_ID() {
        return VA_ID;
    }

    public void setVA_ID(String VA_ID) {
        this.VA_ID = VA_ID;
    }

    public String getVA_CREATETIME() {
        return VA_CREATETIME;
    }

    public void setVA_CREATETIME(String VA_CREATETIME) {
        this.VA_CREATETIME = VA_CREATETIME;
    }

    public String getVA_CREATER() {
        return VA_CREATER;
    }

    public void setVA_CREATER(String VA_CREATER) {
        this.VA_CREATER = VA_CREATER;
    }

    public String getCD_ID() {
        return CD_ID;
    }

    public void setCD_ID(String CD_ID) {
        this.CD_ID = CD_ID;
    }

    public String getV_MODEL() {
        return V_MODEL;
    }

    public void setV_MODEL(String V_MODEL) {
        this.V_MODEL = V_MODEL;
    }

    public String getVA_USETIMEBEGIN() {
        return VA_USETIMEBEGIN;
    }

    public void setVA_USETIMEBEGIN(String VA_USETIMEBEGIN) {
        this.VA_USETIMEBEGIN = VA_USETIMEBEGIN;
    }

    public String getVA_USETIMEEND() {
        return VA_USETIMEEND;
    }

    public void setVA_USETIMEEND(String VA_USETIMEEND) {
        this.VA_USETIMEEND = VA_USETIMEEND;
    }

    public String getSCHEDULE_NAME() {
        return SCHEDULE_NAME;
    }

    public void setSCHEDULE_NAME(String SCHEDULE_NAME) {
        this.SCHEDULE_NAME = SCHEDULE_NAME;
    }

    public String getSCHEDULE_TIME() {
        return SCHEDULE_TIME;
    }

    public void setSCHEDULE_TIME(String SCHEDULE_TIME) {
        this.SCHEDULE_TIME = SCHEDULE_TIME;
    }

    public String getVV_MODEL() {
        return VV_MODEL;
    }

    public void setVV_MODEL(String VV_MODEL) {
        this.VV_MODEL = VV_MODEL;
    }

    public String getVA_REASON() {
        return VA_REASON;
    }

    public void setVA_REASON(String VA_REASON) {
        this.VA_REASON = VA_REASON;
    }

    public String getV_ID() {
        return V_ID;
    }

    public void setV_ID(String V_ID) {
        this.V_ID = V_ID;
    }
}
