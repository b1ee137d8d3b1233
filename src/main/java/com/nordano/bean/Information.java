/*
 * Holds one summary in eight public fields, exposed both directly and through getters and setters
 * that store and return the values unchanged.
 */
package com.nordano.bean;

public class Information {
    /**
     * This field and VT_CUMULATIVEOIL and VT_TOTALMILEAGE are boxed Integer. They stay null until
     * set, and unboxing one to int while it is null throws NullPointerException.
     */
    public Integer VEHCTRACKCOUNT;          //轨迹数
    /**
     * This count and the next two are Strings, unlike VEHCTRACKCOUNT, so combining them needs
     * parsing; for example, Integer.parseInt("3") + 2 gives 5.
     */
    public String VT_SPEEDINGCOUNT;         //超速次数
    public String VT_IDLINGCOUNT;           //怠速次数
    public String VT_DRAGRACINGCOUNT;       //急加次数
    public String VT_IDLEFUEL;              //怠速耗油
    /**
     * An Integer while VT_IDLEFUEL above is a String, so one must be converted before the two can
     * be added. TracklistData keeps its VT_CUMULATIVEOIL and VT_TOTALMILEAGE as Strings.
     */
    public Integer VT_CUMULATIVEOIL;        //行驶耗油
    public Integer VT_TOTALMILEAGE;         //行驶里程
    public String VT_ENDTIME;               //结束时间

    public String getVT_ENDTIME() {
        return VT_ENDTIME;
    }

    public void setVT_ENDTIME(String VT_ENDTIME) {
        this.VT_ENDTIME = VT_ENDTIME;
    }

    public Integer getVT_TOTALMILEAGE() {
        return VT_TOTALMILEAGE;
    }

    public void setVT_TOTALMILEAGE(Integer VT_TOTALMILEAGE) {
        this.VT_TOTALMILEAGE = VT_TOTALMILEAGE;
    }

    public Integer getVT_CUMULATIVEOIL() {
        return VT_CUMULATIVEOIL;
    }

    public void setVT_CUMULATIVEOIL(Integer VT_CUMULATIVEOIL) {
        this.VT_CUMULATIVEOIL = VT_CUMULATIVEOIL;
    }

    public String getVT_IDLEFUEL() {
        return VT_IDLEFUEL;
    }

    public void setVT_IDLEFUEL(String VT_IDLEFUEL) {
        this.VT_IDLEFUEL = VT_IDLEFUEL;
    }

    public String getVT_DRAGRACINGCOUNT() {
        return VT_DRAGRACINGCOUNT;
    }

    public void setVT_DRAGRACINGCOUNT(String VT_DRAGRACINGCOUNT) {
        this.VT_DRAGRACINGCOUNT = VT_DRAGRACINGCOUNT;
    }

    public String getVT_IDLINGCOUNT() {
        return VT_IDLINGCOUNT;
    }

    public void setVT_IDLINGCOUNT(String VT_IDLINGCOUNT) {
        this.VT_IDLINGCOUNT = VT_IDLINGCOUNT;
    }

    public String getVT_SPEEDINGCOUNT() {
        return VT_SPEEDINGCOUNT;
    }

    public void setVT_SPEEDINGCOUNT(String VT_SPEEDINGCOUNT) {
        this.VT_SPEEDINGCOUNT = VT_SPEEDINGCOUNT;
    }

    public Integer getVEHCTRACKCOUNT() {
        return VEHCTRACKCOUNT;
    }

    public void setVEHCTRACKCOUNT(Integer VEHCTRACKCOUNT) {
        this.VEHCTRACKCOUNT = VEHCTRACKCOUNT;
    }
}
