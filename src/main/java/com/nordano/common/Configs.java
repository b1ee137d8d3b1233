/*
 * Each endpoint constant is built once, at class load, by appending a path to url, so assigning
 * url later changes none of them. cookie is static state that NetThread reads before each request
 * on worker threads, and that the login request overwrites.
 */
package com.nordano.common;

import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * Server addresses and the session cookies. The base address is a setting: the system property
 * "cardata.url", by default the backend on this machine.
 */
public class Configs {

    public static String url = System.getProperty("cardata.url", "http://127.0.0.1:8080/");

    /** Session cookies: filled by the login reply, restored from PersistentCookieStore. */
    public static List<Cookie> cookie;

    /**
     * Home screen endpoints: the counts and the system presentation.
     */
    public static final String URL_HOME = url + "api/business/Home/GetHomeCount";
    public static final String URL_SYSTEM_PRESENTATION = url + "api/business/Home/SystemPresentation";

    /**
     * Car-use application endpoints: approvals, the user's own applications, dispatching, car and
     * return confirmation, use state, driver binding and dictionaries.
     */
    public static final String URL_CAR_SCHEDUL_GET_APPROVAL_LIST = url + "api/business/VehcApply/GetApprovalList";
    public static final String URL_CAR_SCHEDUL_GET_MY_VEHC_APPLY_LIST = url + "api/business/VehcApply/GetMyVehcApplyList";
    public static final String URL_CAR_SCHEDUL_GET_DISTRIBUTE_LIST = url + "api/business/VehcApply/GetDistributeList";
    public static final String URL_CAR_SCHEDUL_GET_CAR_CONFIRM_LIST = url + "api/business/VehcApply/GetCarConfirmList";
    public static final String URL_CAR_SCHEDUL_GET_RETURN_CONFIRM_LIST = url + "api/business/VehcApply/GetReturnConfirmList";
    public static final String URL_CAR_SCHEDUL_GET_VEHC_USE_STATE = url + "api/business/VehcApply/GetVehcUseState";
    public static final String URL_CAR_SCHEDUL_IS_BIND_DRIVER = url + "api/business/VehcApply/IsBindDriver";
    public static final String URL_CAR_SCHEDUL_GET_DICTIONARY = url + "api/business/VehcApply/GetDictionary";

    /**
     * Location endpoints: vehicles by plate or currently listed, status, current track, historical
     * position, track and GPS lists, and the department tree.
     */
    public static final String URL_LOCMGR_GET_VEHC_LIST_BY_PALTES = url + "api/business/LocMgr/GetVehcListByPlates";
    public static final String URL_LOCMGR_GET_CURRENT_VEHC_LIST = url + "api/business/LocMgr/GetCurrentVehcList";
    public static final String URL_LOCMGR_GET_VEHC_STATUS = url + "api/business/LocMgr/GetVehcStatus";
    public static final String URL_LOCMGR_GET_CURRENT_TRACK_GPS = url + "api/business/LocMgr/GetCurrentTrackGps";
    public static final String URL_LOCMGR_GET_HISTORICAL_POSITION = url + "api/business/LocMgr/GetHistoricalPosition";
    public static final String URL_LOCMGR_GET_TRACK_LIST = url + "api/business/LocMgr/GetTrackList";
    public static final String URL_LOCMGR_GET_GPS_LIST = url + "api/business/LocMgr/GetGpsList";
    public static final String URL_LOCMGR_DEPARTMENT_CHOICE = url + "api/business/LocMgr/DepartmentChoice";
}
