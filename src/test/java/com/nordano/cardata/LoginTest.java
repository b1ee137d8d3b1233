/*
 * Drives the login, home and update flows of the app under Robolectric and checks what the user
 * sees: toasts, visible layouts, texts and started intents. Each test opens activities through the
 * inherited helpers and, where an answer comes from the backend, waits on a condition with await
 * before asserting. Expected counts and passwords match the data the backend holds for these
 * accounts.
 */
package com.nordano.cardata;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.nordano.common.Configs;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * One key-down event for the back key, passed straight to onKeyDown so each activity's own
     * back handling runs.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void userLogsInAndHomeShowsTheCounts() throws Exception {
        final MainActivity main = login("admin", "123456");
        // The content layout appearing shows that the home request has answered; reading the
        // counts before that would race it.
        await(() -> shown(main, R.id.main_contentLinearLayout));
        // The four counts agree: 2 running + 3 stopped + 2 offline = 7 vehicles.
        assertEquals("车辆：7", text(main, R.id.gridview_headview_carCount));
        assertEquals("运行：2", text(main, R.id.gridview_headview_runingCount));
        assertEquals("停止：3", text(main, R.id.gridview_headview_parkingCount));
        assertEquals("离线：2", text(main, R.id.gridview_headview_offLineCount));
    }

    @Test
    public void wrongOrMissingInputKeepsTheForm() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        // The checks run in the order account, password, server: with both fields empty only the
        // account prompt appears, so the account must be typed before the password prompt can be
        // seen.
        click(login, R.id.login_button);
        assertEquals("请输入登录账号", toast());
        type(login, R.id.login_phone, "admin");
        click(login, R.id.login_button);
        assertEquals("请输入登录密码", toast());
        type(login, R.id.login_password, "654321");
        click(login, R.id.login_button);
        // The loading layout hiding means the server's refusal has arrived, so the toast read next
        // is the server's and not the earlier prompt.
        await(() -> !shown(login, R.id.login_loadingRelativeLayout));
        assertEquals("密码错误", toast());
        type(login, R.id.login_phone, "nobody");
        click(login, R.id.login_button);
        // Here the toast itself is awaited, because the previous toast stays the latest until the
        // new answer comes back.
        await(() -> "用户不存在".equals(toast()));
        // After every failure the screen stays open and the button is clickable again, so the user
        // can retry.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login_button).isClickable());
    }

    @Test
    public void rememberedPasswordIsFilledInOnlyWhenTicked() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
        type(login, R.id.login_phone, "wangwu");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_button);
        final LoginActivity first = login;
        // The first login screen finishing is the sign of a successful login.
        await(() -> first.isFinishing());
        login = start(LoginActivity.class);
        assertEquals("wangwu", text(login, R.id.login_phone));
        assertEquals("123456", text(login, R.id.login_password));

        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(false);
        login = start(LoginActivity.class);
        assertEquals("wangwu", text(login, R.id.login_phone));
        assertEquals("", text(login, R.id.login_password));
        // unticked, a login keeps no password in storage
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_button);
        final LoginActivity second = login;
        await(() -> second.isFinishing());
        // Every stored value is searched, not one key, so the password cannot be kept under any
        // other name either.
        assertFalse(login.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getAll().containsValue("123456"));
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mounted storage and the write permission let the update download save its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(LoginActivity.class);
        // The sleep and an idle await give the version check time to answer, so a missing dialog
        // means no update was offered rather than a reply still pending.
        Thread.sleep(1000);
        await(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Lowering the installed versionName to 0.9 makes the same check find a newer version and
        // offer it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        final LoginActivity login = start(LoginActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("现在更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog closes at 100 once the download ends; then the install intent is
        // read from the activity's started intents.
        await(() -> !progress.isShowing());
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void homeWithoutAnswerShowsNoDataAndAsksAgainOnTap() throws Exception {
        login("admin", "123456");
        List<Cookie> session = Configs.cookie;
        // With the session cookies swapped for an empty list, the home request gets no usable
        // answer and the no-data layout replaces the content.
        Configs.cookie = new ArrayList<Cookie>();
        final MainActivity main = start(MainActivity.class);
        await(() -> shown(main, R.id.main_noDataRelativeLayout));
        assertFalse(shown(main, R.id.main_contentLinearLayout));
        // Restoring the session before the tap lets the retry succeed; the loading layout is
        // visible at once, before the answer arrives.
        Configs.cookie = session;
        click(main, R.id.main_noDataRelativeLayout);
        assertTrue(shown(main, R.id.main_loadingRelativeLayout));
        await(() -> shown(main, R.id.main_contentLinearLayout));
        assertEquals("车辆：7", text(main, R.id.gridview_headview_carCount));
    }

    @Test
    public void backQuitsFromHomeTwiceAndFromLoginAtOnce() throws Exception {
        MainActivity main = login("admin", "123456");
        // The first back press only warns; a second one right after finishes home.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals("再次点击退出", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(main.isFinishing());

        // A fresh login leaves a MainActivity behind the new login screen, and a single back on
        // login finishes both.
        main = login("admin", "123456");
        LoginActivity login = start(LoginActivity.class);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }
}
