package com.nordano.cardata;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, against the backend stand-in started once per JVM on a free
 * port; the setting cardata.url points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        if (System.getProperty("cardata.url") == null) {
            try {
                System.setProperty("cardata.url", "http://127.0.0.1:" + Backend.start(0).port() + "/");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Starts the activity that from asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + cls.getSimpleName() + " started", intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Pulls the list down from its top past the refresh header's height and lets go. */
    static void pull(ListView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in from the start screen and returns the home screen. */
    static MainActivity login(String account, String password) throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_phone, account);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
        await(() -> login.isFinishing());
        return next(login, MainActivity.class);
    }
}
