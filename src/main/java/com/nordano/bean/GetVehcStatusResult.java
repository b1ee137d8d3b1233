/*
 * Holds one snapshot as private fields: four Strings, two doubles and two ints. Each field has a
 * getter and setter that store and return the value unchanged.
 */
package com.nordano.bean;

public class GetVehcStatusResult {
    private String V_PLATES;
    /**
     * As primitives, VS_LONG and VS_LAT read 0.0 until set, so an unset value looks the same as a
     * genuine zero.
     */
    private double VS_LONG;
    private double VS_LAT;
    private String VS_GPSDRCT;
    private String VS_LASTTRACKTIME;
    private String VT_STARTTIME;
    /**
     * A primitive int that defaults to 0. TracklistData keeps a field of the same name as a
     * String, so moving a value between them needs a conversion; for example,
     * Integer.parseInt("90") gives 90.
     */
    private int VT_TOTALTIME;
    /**
     * No range check is made: setVS_STATUS accepts any int, including values outside the listed
     * codes, and the value is 0 until set.
     */
    private int VS_STATUS;//0  离线1 怠速2 行驶 3 停车


    public String getV_PLATES() {
        return V_PLATES;
    }

    public void setV_PLATES(String v_PLATES) {
        this.V_PLATES = v_PLATES;
    }

    public double getVS_LONG() {
        return VS_LONG;
    }

    public void setVS_LONG(double VS_LONG) {
        this.VS_LONG = VS_LONG;
    }

    public double getVS_LAT() {
        return VS_LAT;
    }

    public void setVS_LAT(double VS_LAT) {
        this.VS_LAT = VS_LAT;
    }

    public String getVS_GPSDRCT() {
        return VS_GPSDRCT;
    }

    public void setVS_GPSDRCT(String VS_GPSDRCT) {
        this.VS_GPSDRCT = VS_GPSDRCT;
    }

    public String getVS_LASTTRACKTIME() {
        return VS_LASTTRACKTIME;
    }

    public void setVS_LASTTRACKTIME(String VS_LASTTRACKTIME) {
        this.VS_LASTTRACKTIME = VS_LASTTRACKTIME;
    }

    public String getVT_STARTTIME() {
        return VT_STARTTIME;
    }

    public void setVT_STARTTIME(String VT_STARTTIME) {
        this.VT_STARTTIME = VT_STARTTIME;
    }

    public int getVT_TOTALTIME() {
        return VT_TOTALTIME;
    }

    public void setVT_TOTALTIME(int VT_TOTALTIME) {
        this.VT_TOTALTIME = VT_TOTALTIME;
    }

    public int getVS_STATUS() {
        return VS_STATUS;
    }

    public void setVS_STATUS(int VS_STATUS) {
        this.VS_STATUS = VS_STATUS;
    }
}
