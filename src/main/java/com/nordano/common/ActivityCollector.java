/*
 * The static list is shared by all screens. finishAll finishes each listed activity that is not
 * already finishing.
 */
package com.nordano.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the living activities (added and removed by BaseActivity).
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Walks a copy, so the loop survives changes to the list, such as BaseActivity removing an
        // activity in onDestroy.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
