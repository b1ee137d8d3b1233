/*
 * Covers the profile screen, the password change screen and the statistics screen, each reached
 * from home. The statistics test first reads the same backend answers the app receives, through
 * fetch, then checks the drawn charts against those numbers using the canvas record from drawn, so
 * expected values follow the data instead of being fixed. The password test changes a shared
 * account's password and restores it at its end, so the account is left as found only if the test
 * runs to completion.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, password change and statistics: home → mian_leftLayout, → personinfo_changepwd, home → main_btnbiao. */
public class ProfileStatsTest extends AppTest {

    /**
     * Tapping the home screen's left layout opens the profile, which next hands back as the
     * started activity.
     */
    private static PersonInfoActivity profile(MainActivity main) {
        click(main, R.id.mian_leftLayout);
        return next(main, PersonInfoActivity.class);
    }

    /** Types the three passwords and saves. */
    private static void change(ChangePwdActivity a, String old, String new1, String new2) {
        type(a, R.id.changepwd_oldpwd, old);
        type(a, R.id.changepwd_newpwd, new1);
        type(a, R.id.changepwd_newpwd2, new2);
        click(a, R.id.changepwd_button1);
    }

    /** The stand-in's reply to a GET with the session the app holds, as the screen receives it. */
    private static String fetch(String url) throws Exception {
        // A one-element array lets the anonymous handler pass the reply out; it stays null until
        // the answer arrives, which is the condition awaited.
        final String[] body = new String[1];
        new NetThread.carDataThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // A message without a body becomes an empty string, so the wait still ends.
                body[0] = m.obj == null ? "" : (String) m.obj;
            }
        }, url, 1).start();
        await(() -> body[0] != null);
        return body[0];
    }

    /** What the view draws, recorded by the canvas. */
    private static ShadowCanvas drawn(View v) {
        // The 1500 by 500 bitmap only gives the view a surface; the canvas shadow keeps the text,
        // circle and rect calls made on it, in order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1500, 500, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void profileShowsUserAndExitOpensLogin() throws Exception {
        PersonInfoActivity info = profile(login("admin", "123456"));
        // Label and value are joined by three tabs, exactly as the screen sets them.
        assertEquals("账号\t\t\tadmin", text(info, R.id.personinfo_user));
        assertEquals("姓名\t\t\t张三", text(info, R.id.personinfo_name));
        assertTrue(shown(info, R.id.personinfo_departmentRelativeLayout));
        assertEquals("部门\t\t\t行政部", text(info, R.id.personinfo_department));
        click(info, R.id.personinfo_exit);
        next(info, LoginActivity.class);

        // An account without a department hides the whole department row instead of showing it
        // empty.
        info = profile(login("qianba", "123456"));
        assertEquals("姓名\t\t\t钱八", text(info, R.id.personinfo_name));
        assertFalse(shown(info, R.id.personinfo_departmentRelativeLayout));
    }

    @Test
    public void passwordChangeChecksInputsThenTakesEffect() throws Exception {
        ((CheckBox) start(LoginActivity.class).findViewById(R.id.checkBox1)).performClick();
        PersonInfoActivity info = profile(login("zhaoliu", "123456"));
        click(info, R.id.personinfo_changepwd);
        final ChangePwdActivity pwd = next(info, ChangePwdActivity.class);
        // Each row holds old, new and confirm inputs plus the expected toast and breaks exactly
        // one rule, so the rows also fix the order of the checks; 65432 fails only the length
        // rule, having five digits where six are needed.
        String[][] checks = {
                {"", "654321", "654321", "请输入旧密码！"},
                {"123456", "", "654321", "请输入新密码！"},
                {"123456", "654321", "", "请输入确认新密码！"},
                {"123457", "654321", "654321", "旧密码不正确，请确认！"},
                {"123456", "654321", "654322", "两次输入的新密码不一致，请确认！"},
                {"123456", "123456", "123456", "新密码不能和旧密码相同，请修改！"},
                {"123456", "65432", "65432", "新密码长度不能小于6位！"}};
        for (String[] c : checks) {
            change(pwd, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        assertFalse(shown(pwd, R.id.changepwd_loadingRelativeLayout));

        change(pwd, "123456", "654321", "654321");
        await(() -> pwd.isFinishing());
        assertEquals("密码修改成功", toast());
        // Only the change screen closes; the profile beneath it stays open.
        assertFalse(info.isFinishing());
        // The remember tick set at the start must be cleared by the successful change, together
        // with the stored password.
        SharedPreferences prefs = pwd.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        assertEquals("", prefs.getString("password", null));
        assertFalse(prefs.getBoolean("ischeck", true));
        LoginActivity again = start(LoginActivity.class);
        assertEquals("", text(again, R.id.login_password));
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());

        type(again, R.id.login_phone, "zhaoliu");
        type(again, R.id.login_password, "123456");
        click(again, R.id.login_button);
        // After the change is saved, the old password is refused.
        await(() -> "密码错误".equals(toast()));
        assertFalse(again.isFinishing());
        // the new password logs in; put the seed's back for the other tests
        info = profile(login("zhaoliu", "654321"));
        click(info, R.id.personinfo_changepwd);
        final ChangePwdActivity back = next(info, ChangePwdActivity.class);
        change(back, "654321", "123456", "123456");
        await(() -> back.isFinishing());
    }

    @Test
    public void statisticsShowCountsChartsAndDailyBars() throws Exception {
        MainActivity main = login("admin", "123456");
        final JSONObject counts = new JSONObject(fetch(Configs.URL_HOME));
        JSONArray rows = new JSONArray(fetch(Configs.URL_SYSTEM_PRESENTATION));
        // If the stopped and offline counts were equal, swapped labels would still pass, so the
        // data must make them differ.
        assertNotEquals(counts.getInt("StopCount"), counts.getInt("OffLineCount"));
        click(main, R.id.main_btnbiao);
        final ViewMenuActivity stats = next(main, ViewMenuActivity.class);
        // The car count label and a child in lay4 together show that both the counts and the daily
        // rows have arrived.
        await(() -> text(stats, R.id.viewmenu_headview_carCount).equals("车辆：" + counts.getInt("Count"))
                && ((ViewGroup) stats.findViewById(R.id.lay4)).getChildCount() > 0);
        assertEquals("运行：" + counts.getInt("OnLineCount"), text(stats, R.id.viewmenu_headview_runingCount));
        assertEquals("停止：" + counts.getInt("StopCount"), text(stats, R.id.viewmenu_headview_parkingCount));
        assertEquals("离线：" + counts.getInt("OffLineCount"), text(stats, R.id.viewmenu_headview_offLineCount));

        int[] charts = {R.id.lay1, R.id.lay2, R.id.lay3};
        String[] keys = {"VT_TOTALMILEAGE", "VEHCTRACKCOUNT", "VT_CUMULATIVEOIL"};
        // Each top is the value that maps to the chart's top edge; a point's y is 440 minus its
        // share of 440, so a value of 11 with top 55 gives 440 - 440 * 11 / 55 = 352.
        double[] tops = {55, 5, 50};
        for (int c = 0; c < charts.length; c++) {
            ShadowCanvas chart = drawn(((ViewGroup) stats.findViewById(charts[c])).getChildAt(0));
            // Each line chart draws one circle and one date label per row for the first seven
            // rows, in row order.
            assertEquals(7, chart.getCirclePaintHistoryCount());
            for (int i = 0; i < 7; i++) {
                assertEquals(rows.getJSONObject(i).getString("VT_ENDTIME"), chart.getDrawnTextEvent(i).text);
                assertEquals(440 - 440 * rows.getJSONObject(i).getInt(keys[c]) / tops[c], chart.getDrawnCircle(i).centerY, 0.01);
            }
        }

        Spinner spinner = (Spinner) stats.findViewById(R.id.spinner);
        assertEquals(rows.length(), spinner.getAdapter().getCount());
        String[] bars = {"VT_DRAGRACINGCOUNT", "VT_IDLINGCOUNT", "VT_SPEEDINGCOUNT"};
        // Walking from the last day down makes the first setSelection differ from the spinner's
        // starting position 0, so every call is a real change of selection.
        for (int day = rows.length() - 1; day >= 0; day--) {
            assertEquals(rows.getJSONObject(day).getString("VT_ENDTIME"), spinner.getAdapter().getItem(day));
            spinner.setSelection(day);
            // Idling the main looper runs the selection callback before the bar chart is read.
            shadowOf(Looper.getMainLooper()).idle();
            View columnar = ((ViewGroup) stats.findViewById(R.id.lay4)).getChildAt(0);
            assertEquals(500, columnar.getLayoutParams().height);
            ShadowCanvas chart = drawn(columnar);
            assertEquals(3, chart.getRectPaintHistoryCount());
            for (int i = 0; i < 3; i++) {
                assertEquals(new String[]{"飙车", "怠速", "超速"}[i], chart.getDrawnTextEvent(i).text);
                // Bars move in steps of ten through integer division: a count of 25 gives 25 / 10
                // = 2 and a top of 440 - 80 * 2 = 280, while any count below 10 leaves the top at
                // 440.
                assertEquals(440 - 80 * (rows.getJSONObject(day).getInt(bars[i]) / 10), chart.getDrawnRect(i).top, 0.01);
            }
        }
    }
}
