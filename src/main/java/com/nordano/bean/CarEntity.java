/*
 * Carries one record's six values through plain getter and setter pairs that store and return each
 * value unchanged, with no checks or conversion.
 */
package com.nordano.bean;

import java.io.Serializable;

public class CarEntity implements Serializable {

    private String V_STATUS;
    private String V_ID;
    private String CD_ID;
    /**
     * Typed as Object rather than String, so any value can be stored here. Callers must check or
     * cast what getE_ID returns before using it as a specific type.
     */
    private Object E_ID;
    private String VM_ID;
    private String V_PLATES;

    public String getV_PLATES() {
        return V_PLATES;
    }

    public void setV_PLATES(String v_PLATES) {
        this.V_PLATES = v_PLATES;
    }


    public String getVM_ID() {
        return VM_ID;
    }

    public void setVM_ID(String VM_ID) {
        this.VM_ID = VM_ID;
    }

    public Object getE_ID() {
        return E_ID;
    }

    public void setE_ID(Object E_ID) {
        this.E_ID = E_ID;
    }

    public String getCD_ID() {
        return CD_ID;
    }

    public void setCD_ID(String CD_ID) {
        this.CD_ID = CD_ID;
    }

    public String getV_ID() {
        return V_ID;
    }

    public void setV_ID(String V_ID) {
        this.V_ID = V_ID;
    }

    public String getV_STATUS() {
        return V_STATUS;
    }

    public void setV_STATUS(String V_STATUS) {
        this.V_STATUS = V_STATUS;
    }
}
