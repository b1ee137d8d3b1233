/*
 * Holds seven public String values for one record, reachable directly or through getters and
 * setters that pass them through unchanged.
 */
package com.nordano.bean;

public class TracklistData {
    public String VT_ID;            //轨迹编号
    public String VT_STARTTIME;     //开始时间
    public String VT_ENDTIME;       //结束时间
    /**
     * GetVehcStatusResult keeps a field of the same name as an int, so moving a value across needs
     * Integer.parseInt in one direction or String.valueOf in the other; for example, "90" becomes
     * 90.
     */
    public String VT_TOTALTIME;     //总时间
    /**
     * Stored as text, so arithmetic needs parsing first; for example, Double.parseDouble("12.5") *
     * 2 gives 25.0.
     */
    public String VT_TOTALMILEAGE;  //总里程
    public String VT_AVGSPEED;      //平均速度
    /**
     * Information keeps a field of the same name as an Integer, so copying needs Integer.parseInt,
     * which throws NumberFormatException on text such as "3.5".
     */
    public String VT_CUMULATIVEOIL; //累计耗油

    public String getVT_ID() {
        return VT_ID;
    }

    public void setVT_ID(String VT_ID) {
        this.VT_ID = VT_ID;
    }

    public String getVT_STARTTIME() {
        return VT_STARTTIME;
    }

    public void setVT_STARTTIME(String VT_STARTTIME) {
        this.VT_STARTTIME = VT_STARTTIME;
    }

    public String getVT_ENDTIME() {
        return VT_ENDTIME;
    }

    public void setVT_ENDTIME(String VT_ENDTIME) {
        this.VT_ENDTIME = VT_ENDTIME;
    }

    public String getVT_TOTALTIME() {
        return VT_TOTALTIME;
    }

    public void setVT_TOTALTIME(String VT_TOTALTIME) {
        this.VT_TOTALTIME = VT_TOTALTIME;
    }

    public String getVT_TOTALMILEAGE() {
        return VT_TOTALMILEAGE;
    }

    public void setVT_TOTALMILEAGE(String VT_TOTALMILEAGE) {
        this.VT_TOTALMILEAGE = VT_TOTALMILEAGE;
    }

    public String getVT_AVGSPEED() {
        return VT_AVGSPEED;
    }

    public void setVT_AVGSPEED(String VT_AVGSPEED) {
        this.VT_AVGSPEED = VT_AVGSPEED;
    }

    public String getVT_CUMULATIVEOIL() {
        return VT_CUMULATIVEOIL;
    }

    public void setVT_CUMULATIVEOIL(String VT_CUMULATIVEOIL) {
        this.VT_CUMULATIVEOIL = VT_CUMULATIVEOIL;
    }
}
