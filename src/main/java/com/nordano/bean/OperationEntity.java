/*
 * Holds four private String values with pass-through getters and setters and no other logic.
 * Nothing is parsed, so each getter returns exactly the text that was set, or null if nothing was
 * set.
 */
package com.nordano.bean;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the version is computed from the class
 * shape and changes whenever a field is added, removed or retyped.
 */
public class OperationEntity implements Serializable {

    private String VAS_OPERATOR;
    private String VAS_OPERATCAPTION;
    private String VAS_OPERATTIME;
    private String VAS_OPERTYPE;

    public String getVAS_OPERATTIME() {
        return VAS_OPERATTIME;
    }

    public void setVAS_OPERATTIME(String VAS_OPERATTIME) {
        this.VAS_OPERATTIME = VAS_OPERATTIME;
    }

    public String getVAS_OPERTYPE() {
        return VAS_OPERTYPE;
    }

    public void setVAS_OPERTYPE(String VAS_OPERTYPE) {
        this.VAS_OPERTYPE = VAS_OPERTYPE;
    }

    public String getVAS_OPERATOR() {
        return VAS_OPERATOR;
    }

    public void setVAS_OPERATOR(String VAS_OPERATOR) {
        this.VAS_OPERATOR = VAS_OPERATOR;
    }

    public String getVAS_OPERATCAPTION() {
        return VAS_OPERATCAPTION;
    }

    public void setVAS_OPERATCAPTION(String VAS_OPERATCAPTION) {
        this.VAS_OPERATCAPTION = VAS_OPERATCAPTION;
    }
}
