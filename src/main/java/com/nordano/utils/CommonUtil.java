/*
 * Small shared helpers: reading the saved company type, building GET query URLs for the scheduling
 * list screens, choosing a car map icon by heading text, and wrapping text into fixed-width lines.
 * The URL path runs from buildCarScheduleUrl through addToParams, which fills a map, to
 * buildGetUrl, which joins that map onto the base URL with URL-encoded values.
 */
package com.nordano.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.nordano.cardata.R;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CommonUtil {

    /** The company type saved at login ("1" = group). */
    public static String getRCType(Context context) {
        // Reads the private loginInfo preferences; the result is null when rc_type was never
        // saved.
        return context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("rc_type", null);
    }

    /** The list query of the scheduling screens; "" and "-1" are sent as they are and mean no filter. */
    public static String buildCarScheduleUrl(String baseUrl, String department, String companyId, String processStatus,
                                             String model, String vaReason, int iDisplayStart, int iDisplayLength) {
        // A HashMap, so the parameter order in the URL follows its iteration order, not the order
        // of the calls below.
        Map<String, String> params = new HashMap<String, String>();
        // A null string drops its key from the query altogether.
        addToParams(params, "department", department);
        addToParams(params, "companyId", companyId);
        addToParams(params, "processStatus", processStatus);
        addToParams(params, "model", model);
        addToParams(params, "vaReason", vaReason);
        addToParams(params, "iDisplayStart", iDisplayStart);
        addToParams(params, "iDisplayLength", iDisplayLength);
        return buildGetUrl(baseUrl, params);
    }

    /** As above, with the car model given last; it is the model filter when model is empty. */
    public static String buildCarScheduleUrl(String baseUrl, String department, String companyId, String processStatus,
                                             String model, String vaReason, int iDisplayStart, int iDisplayLength, String carModel) {
        // With model "" and carModel "2", the query carries model=2; a null model falls back too,
        // since TextUtils.isEmpty treats null as empty.
        return buildCarScheduleUrl(baseUrl, department, companyId, processStatus,
                TextUtils.isEmpty(model) ? carModel : model, vaReason, iDisplayStart, iDisplayLength);
    }

    public static String buildGetUrl(String baseUrl, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(baseUrl);
        // Uses & when baseUrl already has a query: base "list?x=1" plus model=2 gives
        // "list?x=1&model=2"; otherwise the query starts with ?.
        char separator = baseUrl.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                // Only values are encoded, with UTF-8, so a space becomes +; keys go in as they
                // are.
                sb.append(separator).append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            separator = '&';
        }
        return sb.toString();
    }

    public static void addToParams(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public static void addToParams(Map<String, String> params, String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public static BitmapDescriptor buildMarkerBitmapDescriptor(Context context, MapView mapView, int drawableResId) {
        return BitmapDescriptorFactory.fromResource(drawableResId);
    }

    /** The car icon for a heading text: one pointing each of the eight headings, carrun for any other text. */
    public static int getCarResIdByDirectoryStr(String heading) {
        // Example: "东南" is at index 3 and picks car_southeast, so the two lists must stay in the
        // same order.
        int i = Arrays.asList("北", "东北", "东", "东南", "南", "西南", "西", "西北").indexOf(heading);
        return i < 0 ? R.drawable.carrun : new int[]{R.drawable.car_north, R.drawable.car_northeast, R.drawable.car_east,
                R.drawable.car_southeast, R.drawable.car_south, R.drawable.car_southwest, R.drawable.car_west,
                R.drawable.car_northwest}[i];
    }

    /** Breaks the text into lines of lineLen characters; null gives "". */
    public static String splitString(String s, int lineLen) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Example: "abcdefg" with lineLen 3 gives "abc\ndef\ng", and an empty string gives "".
        // lineLen must be at least 1, or i never advances.
        for (int i = 0; i < s.length(); i += lineLen) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(s, i, Math.min(s.length(), i + lineLen));
        }
        return sb.toString();
    }
}
