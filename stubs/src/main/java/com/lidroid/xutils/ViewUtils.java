// Stand-in for xUtils' ViewUtils (com.lidroid.xutils): called members only.
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

    /** Injects annotated views and handlers. The app declares no such annotations, so there is nothing to inject. */
    public static void inject(Activity activity) {
    }
}
