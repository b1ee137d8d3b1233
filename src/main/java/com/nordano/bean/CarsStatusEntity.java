/*
 * Read-only model of the car-status reply. It holds a status code and a message, plus one entry
 * per car with its device id, address, fix time, plate, coordinates and status text.
 */
package com.nordano.bean;

import java.util.List;

/**
 * The car-location list of the user's driver: code 200 on success, else info tells why.
 */
public class CarsStatusEntity {

    private int code;
    private String info;
    private List<AaDataBean> aaData;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public List<AaDataBean> getAaData() {
        return aaData;
    }

    public static class AaDataBean {
        private String imei;
        private String address;
        /**
         * Kept as the reply's text, not parsed into a date.
         */
        private String locTime;
        private String plateNo;
        /**
         * Plain doubles, so a coordinate that is never set reads as 0.0 rather than null.
         */
        private double latitude;
        private double longitude;
        private String carStatus;

        public String getImei() {
            return imei;
        }

        public String getAddress() {
            return address;
        }

        public String getLocTime() {
            return locTime;
        }

        public String getPlateNo() {
            return plateNo;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getCarStatus() {
            return carStatus;
        }
    }
}
