package com.nordano.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of every screen: registers the activity with ActivityCollector while it lives, so that
 * the login screen's back key can finish them all.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
