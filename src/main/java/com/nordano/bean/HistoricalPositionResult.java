/*
 * Holds one record as six private fields (three Strings, one int and two doubles), each with a
 * getter and setter that pass the value through unchanged.
 */
package com.nordano.bean;

public class HistoricalPositionResult {

    private String V_PLATES;
    /**
     * Because VL_GPSSPEED is an int, a double must be cast before it is passed to setVL_GPSSPEED,
     * which drops any fraction: 42.9 becomes 42. VL_LONG and VL_LAT default to 0.0 until set.
     */
    private int VL_GPSSPEED;
    private double VL_LONG;
    private double VL_LAT;
    private String VL_TIME;
    private String VL_GPSDRCT;

    public String getV_PLATES() {
        return V_PLATES;
    }

    public void setV_PLATES(String v_PLATES) {
        this.V_PLATES = v_PLATES;
    }

    public int getVL_GPSSPEED() {
        return VL_GPSSPEED;
    }

    public void setVL_GPSSPEED(int VL_GPSSPEED) {
        this.VL_GPSSPEED = VL_GPSSPEED;
    }

    public double getVL_LONG() {
        return VL_LONG;
    }

    public void setVL_LONG(double VL_LONG) {
        this.VL_LONG = VL_LONG;
    }

    public double getVL_LAT() {
        return VL_LAT;
    }

    public void setVL_LAT(double VL_LAT) {
        this.VL_LAT = VL_LAT;
    }

    public String getVL_TIME() {
        return VL_TIME;
    }

    public void setVL_TIME(String VL_TIME) {
        this.VL_TIME = VL_TIME;
    }

    public String getVL_GPSDRCT() {
        return VL_GPSDRCT;
    }

    public void setVL_GPSDRCT(String VL_GPSDRCT) {
        this.VL_GPSDRCT = VL_GPSDRCT;
    }
}
