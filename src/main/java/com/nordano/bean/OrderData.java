/*
 * Keeps one shared set of values in static fields with no methods or instance state. Every class
 * that uses it reads and writes the same single copy, and the values last until they are
 * reassigned or the process ends. Nothing resets them, so a value set earlier stays visible until
 * overwritten.
 */
package com.nordano.bean;

import java.util.List;

public class OrderData {

    public static String uid;
    public static String name;
    public static String mobile;
    public static String c_id;
    /**
     * A static int with no initializer holds 0 until something assigns it.
     */
    public static int c_whetheraproval; //已经审批完成的客户 默认是2 未通过是0 通过1
    public static String loginAccount;
    public static String companyID;
    public static String departmentID;
    public static String company;
    public static String department;
    public static String sex;
    public static String email;
    public static String password;
    /**
     * Null until a list is assigned, so any call on it before then throws NullPointerException.
     */
    public static List<String> menuList;

    public static String O_ID; //预约EDNA
    public static String O_FROM; //预约来源
    public static String O_NAME; //用车人
    public static String O_PHONE; //移动电话
    public static String O_SERVICETYPE; //预约类型
    public static String O_STARTLAT; //出车点纬度
    public static String O_STARTLONG; //出车点经度
    public static String O_ORDERADDRESS; //订车详细地址
    public static String O_ORDERLAT; //订车纬度
    public static String O_ORDERLONG; //订车经度
    public static String O_BOOKEDTIME; //预定时间
    public static String O_CAUSES; //出车原因
    public static String O_USERREMARK; //备注
    public static String O_CHECKER; //检查人
    public static String O_CHECKERPHONE; //检查人电话
    public static String VL_ID; //租赁ID
    public static String VL_NAME; //租赁名称
    public static String CT_ID; //出车类型
    public static String CT_NAME;
    public static String B_ID; //预约人ID
    public static String D_ID; //部门

    public static String starting;
    public static String V_ID; //车辆ID

    /**
     * These two are doubles that default to 0.0, while O_STARTLAT, O_STARTLONG, O_ORDERLAT and
     * O_ORDERLONG above are Strings.
     */
    public static double O_PLACELAT; //订车地点纬度
    public static double O_PLACELONG; //订车地点经度
    public static String O_PLACEADDRESS; //订车地点名称
}
