package com.nordano.common;

/**
 * The start (s*) and end (e*) of car use accepted by DateTimePickActivity; -1 until chosen.
 * from tells which bound was saved last (3 start, 4 end). Months are 0-based.
 */
public class DataAndTime {
    public static int from = -1;
    public static int syear = -1, smonth = -1, sday = -1, shour = -1, sminute = -1;
    public static int eyear = -1, emonth = -1, eday = -1, ehour = -1, eminute = -1;
}
