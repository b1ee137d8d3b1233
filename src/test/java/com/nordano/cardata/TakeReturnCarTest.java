/*
 * Robolectric tests for the take-car, return-car and car-use-state screens that open from the
 * scheduling menu, with setup and checks done against the backend over HTTP. The backend helpers
 * share one static session cookie: call() logs in as admin the first time it needs one, and the
 * base URL comes from the cardata.url system property. A typical test creates and dispatches an
 * application at the backend, opens the screen through the UI as admin, acts on a detail screen
 * and then reads the car's stored use state. Detail screens are left through back(), which hands
 * their result to the list by hand, and several tests end with a backend action that undoes what
 * they changed.
 */
package com.nordano.cardata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordano.bean.SendCarEntity;

import com.amap.api.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taking and returning cars, and the car use state (menus 领车确认, 还车确认, 车辆调度管理). */
public class TakeReturnCarTest extends AppTest {

    /**
     * Path prefix of the application endpoints that call() and act() build on.
     */
    private static final String P = "api/business/VehcApply/";
    /**
     * Session cookie shared by all backend calls of the class; null until the first reply that
     * sets one, and each later Set-Cookie replaces it.
     */
    private static String cookie;

    @Test
    public void takeCarMatchedThenCancelMismatched() throws Exception {
        // Arrays of application id, car id and car model name; one car's model matches the
        // application's model, the other's does not.
        String[] same = dispatched(true), other = dispatched(false);
        TakeCarActivity list = open(R.id.carschedu_menu6, TakeCarActivity.class);
        ListView rows = list.findViewById(R.id.takecar_xListView1);
        Spinner status = list.findViewById(R.id.takecar_carStatue);
        await(() -> shown(list, R.id.takecar_xListView1) && status.getAdapter() != null);
        // The take list opens filtered to dispatched applications, and every row shown carries
        // that status.
        assertEquals("已派车", selected(status));
        for (String s : texts(rows, R.id.applyOfCar_listview_item_statue)) assertEquals("已派车", s);

        TakeCarDetailActivity detail = detail(list, rows, same[0], TakeCarDetailActivity.class);
        await(() -> shown(detail, R.id.takecardetail_takeCarButton));
        assertEquals("领车", text(detail, R.id.takecardetail_takeCarButton));
        click(detail, R.id.takecardetail_takeCarButton);
        // The take dialog uses a custom view with the dispatched model and a hint on whether it
        // matches the requested model.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("派车车型：" + same[2], ((TextView) dialog.findViewById(R.id.dialog_getcar_sendModer)).getText().toString());
        assertEquals("提示：申请车型和派车车型匹配！是否确认领车？", ((TextView) dialog.findViewById(R.id.dialog_getcar_tishi)).getText().toString());
        // Confirming marks the car as taken at the backend.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        await(() -> "领车成功".equals(toast()) && !shown(detail, R.id.takecardetail_takeCarButton));
        assertEquals("已领车", useState(same[1]));
        // Back on the list, the refresh drops the taken application.
        back(list, detail, R.id.takecardetail_leftLayout);
        await(() -> index(rows, same[0]) < 0);

        TakeCarDetailActivity detail2 = detail(list, rows, other[0], TakeCarDetailActivity.class);
        await(() -> shown(detail2, R.id.takecardetail_takeCarButton));
        click(detail2, R.id.takecardetail_takeCarButton);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示：申请车型和派车车型不匹配！是否确认领车？", ((TextView) dialog.findViewById(R.id.dialog_getcar_tishi)).getText().toString());
        // On a model mismatch the neutral button cancels the take, which frees the car again.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        await(() -> "取消领车成功".equals(toast()) && !shown(detail2, R.id.takecardetail_takeCarButton));
        assertEquals("空闲", useState(other[1]));
        // Returns the car taken above so it is idle for later tests.
        act("Return", "id=" + same[0]);
    }

    @Test
    public void returnCar() throws Exception {
        // Taken directly at the backend, so the application is in the state the return list shows.
        String[] app = dispatched(true);
        act("Recive", "id=" + app[0] + "&vId=" + app[1]);
        GiveBackCarActivity list = open(R.id.carschedu_menu4, GiveBackCarActivity.class);
        ListView rows = list.findViewById(R.id.givebackcar_xListView1);
        Spinner status = list.findViewById(R.id.givebackcar_carStatue);
        await(() -> shown(list, R.id.givebackcar_xListView1) && status.getAdapter() != null);
        // The return list opens filtered to taken applications.
        assertEquals("已领车", selected(status));
        for (String s : texts(rows, R.id.applyOfCar_listview_item_statue)) assertEquals("已领车", s);

        GiveBackCarDetailActivity detail = detail(list, rows, app[0], GiveBackCarDetailActivity.class);
        await(() -> shown(detail, R.id.givebackcardetail_giveback));
        assertEquals("还车", text(detail, R.id.givebackcardetail_giveback));
        // Returning needs no confirmation dialog.
        click(detail, R.id.givebackcardetail_giveback);
        await(() -> "还车成功".equals(toast()) && !shown(detail, R.id.givebackcardetail_giveback));
        assertEquals("空闲", useState(app[1]));
        back(list, detail, R.id.givebackcardetail_leftLayout);
        // After the result comes back the list refreshes and no longer holds the returned
        // application.
        await(() -> index(rows, app[0]) < 0);
    }

    /** After an empty search, tapping the no-data view resets the filters: the status stays 已领车 for later searches. */
    @Test
    public void returnListResetKeepsTheTakenFilter() throws Exception {
        // No data is seeded here; the search only has to come back empty.
        GiveBackCarActivity list = open(R.id.carschedu_menu4, GiveBackCarActivity.class);
        ListView rows = list.findViewById(R.id.givebackcar_xListView1);
        Spinner status = list.findViewById(R.id.givebackcar_carStatue);
        Spinner model = list.findViewById(R.id.givebackcar_carModel);
        Spinner reason = list.findViewById(R.id.givebackcar_reason);
        // The search is usable once loading has ended and all three spinners are filled.
        await(() -> !shown(list, R.id.givebackcar_loadingRelativeLayout) && status.getAdapter() != null
                && model.getAdapter() != null && reason.getAdapter() != null);
        click(list, R.id.givebackcar_btnselect);
        idle();
        // Status 6, model 3 and reason 3 make a combination the awaited no-data view shows to
        // match nothing.
        status.setSelection(6);
        model.setSelection(3);
        reason.setSelection(3);
        idle();
        click(list, R.id.givebackcar_btnSearch);
        await(() -> shown(list, R.id.givebackcar_noDataRelativeLayout));

        // Tapping the no-data view reloads the list with the filters reset.
        click(list, R.id.givebackcar_noDataRelativeLayout);
        await(() -> !shown(list, R.id.givebackcar_loadingRelativeLayout));
        click(list, R.id.givebackcar_btnselect);
        idle();
        // The reset status is the taken status rather than the first entry, so the next search
        // still shows only taken rows.
        assertEquals("已领车", selected(status));
        click(list, R.id.givebackcar_btnSearch);
        await(() -> !shown(list, R.id.givebackcar_loadingRelativeLayout));
        for (String s : texts(rows, R.id.applyOfCar_listview_item_statue)) assertEquals("已领车", s);
    }

    /** A pull that finds none of the rows shown any more keeps them and says the refresh failed. */
    @Test
    public void takeAndReturnListsKeepTheirRowsOnAnEmptyRefresh() throws Exception {
        String[] app = dispatched("3", "3"); // 商务车 for 培训: no other application asks for both
        TakeCarActivity take = open(R.id.carschedu_menu6, TakeCarActivity.class);
        ListView rows = take.findViewById(R.id.takecar_xListView1);
        // Filter positions in spinner order status, model, reason; status position 3 here finds
        // the dispatched application alone, as the await shows.
        search(take, R.id.takecar_btnselect, R.id.takecar_btnSearch, new int[]{R.id.takecar_carStatue, R.id.takecar_carModel, R.id.takecar_reason}, 3, 3, 3);
        await(() -> ids(rows).equals(Collections.singletonList(app[0])));
        // Taking the car at the backend means the filtered refresh finds none of the shown rows.
        act("Recive", "id=" + app[0]);
        // Clearing recorded toasts makes sure the awaited toast comes from this refresh.
        ShadowToast.reset();
        pull(rows);
        await(() -> "数据刷新失败，请重试！".equals(toast()));
        assertEquals(Collections.singletonList(app[0]), ids(rows));

        GiveBackCarActivity back = open(R.id.carschedu_menu4, GiveBackCarActivity.class);
        ListView backRows = back.findViewById(R.id.givebackcar_xListView1);
        // On the return list status position 4 finds the now-taken application.
        search(back, R.id.givebackcar_btnselect, R.id.givebackcar_btnSearch, new int[]{R.id.givebackcar_carStatue, R.id.givebackcar_carModel, R.id.givebackcar_reason}, 4, 3, 3);
        await(() -> ids(backRows).equals(Collections.singletonList(app[0])));
        act("Return", "id=" + app[0]);
        ShadowToast.reset();
        pull(backRows);
        await(() -> "数据刷新失败，请重试！".equals(toast()));
        assertEquals(Collections.singletonList(app[0]), ids(backRows));
    }

    /** Back from a detail, the list shows its first page again, and the next page follows it. */
    @Test
    public void takeAndReturnListsPageOnAfterADetail() throws Exception {
        List<String> mine = new ArrayList<>();
        // Nineteen applications of one model and reason: more than two pages of 9, so a second
        // page is always full.
        for (int i = 0; i < 19; i++) mine.add(applied("3", "3"));
        TakeCarActivity take = open(R.id.carschedu_menu6, TakeCarActivity.class);
        ListView rows = take.findViewById(R.id.takecar_xListView1);
        // Status position 0 with the same model and reason filters.
        search(take, R.id.takecar_btnselect, R.id.takecar_btnSearch, new int[]{R.id.takecar_carStatue, R.id.takecar_carModel, R.id.takecar_reason}, 0, 3, 3);
        // The first two pages, 18 ids, that later loads must reproduce.
        List<String> pages = twoPages(rows);
        closePanelAndLoadMore(take, R.id.takecar_btnselect, R.id.takecar_btnCancel, rows);
        for (int i = 0; i < 2; i++) { // after a search, then after the next page of the list shown
            back(take, detail(take, rows, pages.get(0), TakeCarDetailActivity.class), R.id.takecardetail_leftLayout);
            assertEquals(pages, twoPages(rows));
        }

        GiveBackCarActivity giveBack = open(R.id.carschedu_menu4, GiveBackCarActivity.class);
        ListView backRows = giveBack.findViewById(R.id.givebackcar_xListView1);
        search(giveBack, R.id.givebackcar_btnselect, R.id.givebackcar_btnSearch, new int[]{R.id.givebackcar_carStatue, R.id.givebackcar_carModel, R.id.givebackcar_reason}, 0, 3, 3);
        // The return list with the same filter shows the same 18 ids as the take list.
        assertEquals(pages, twoPages(backRows));
        closePanelAndLoadMore(giveBack, R.id.givebackcar_btnselect, R.id.givebackcar_btnCancel, backRows);
        for (int i = 0; i < 2; i++) {
            back(giveBack, detail(giveBack, backRows, pages.get(0), GiveBackCarDetailActivity.class), R.id.givebackcardetail_leftLayout);
            assertEquals(pages, twoPages(backRows));
        }
        // Deletes the nineteen applications so later list tests start from the same data.
        for (String id : mine) act("Delete", "id=" + id);
    }

    @Test
    public void carUseStatePagesOnLoadMore() throws Exception {
        // A different account, whose first page shows 29 cars and whose load-more adds one more.
        StatueOfCarActivity list = open("wushi", R.id.carschedu_menu1, StatueOfCarActivity.class);
        ListView rows = list.findViewById(R.id.statueofcar_xListView1);
        await(() -> shown(list, R.id.statueofcar_xListView1));
        assertEquals(29, texts(rows, R.id.statueofcar_listview_item_textView1).size());
        // The last position of the list's adapter is the load-more footer.
        assertTrue(rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick());
        await(() -> texts(rows, R.id.statueofcar_listview_item_textView1).size() == 30);
        assertEquals("车牌：京F10030", texts(rows, R.id.statueofcar_listview_item_textView1).get(29));
    }

    @Test
    public void carUseStateKeepsItsRowsWhenASearchOrRefreshFindsNone() throws Exception {
        StatueOfCarActivity list = open(R.id.carschedu_menu1, StatueOfCarActivity.class);
        ListView rows = list.findViewById(R.id.statueofcar_xListView1);
        await(() -> shown(list, R.id.statueofcar_xListView1));
        List<String> plates = texts(rows, R.id.statueofcar_listview_item_textView1);
        // Typing a plate that matches no car gives a no-data toast and leaves the rows in place.
        type(list, R.id.statueofcar_search, "无此车");
        await(() -> "没有数据，请重试！".equals(toast()));
        assertEquals(plates, texts(rows, R.id.statueofcar_listview_item_textView1));
        // Counting toasts first lets any new toast from the pull end the wait.
        int toasts = ShadowToast.shownToastCount();
        pull(rows);
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(plates, texts(rows, R.id.statueofcar_listview_item_textView1));
    }

    @Test
    public void carUseStateListDetailSearchAndFilter() throws Exception {
        // One dispatched car so the list holds both a dispatched and an idle row.
        String[] app = dispatched(true);
        StatueOfCarActivity list = open(R.id.carschedu_menu1, StatueOfCarActivity.class);
        ListView rows = list.findViewById(R.id.statueofcar_xListView1);
        await(() -> shown(list, R.id.statueofcar_xListView1));
        List<String> plates = texts(rows, R.id.statueofcar_listview_item_textView1);
        List<String> models = texts(rows, R.id.statueofcar_listview_item_textView2);
        List<String> states = texts(rows, R.id.statueofcar_listview_item_textView4);
        // Seven cars fit on one page, which is why the footer stays hidden.
        assertEquals(7, plates.size());
        // a short page: nothing more to load, so the load-more footer is hidden
        ViewGroup footer = (ViewGroup) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertFalse(footer.getChildAt(0).getVisibility() == View.VISIBLE);
        // The dispatched car's plate comes from the backend to find its row in the list.
        String plate = useStateField(app[1], "V_PLATES");
        // held is the dispatched car's row; free is the first idle row.
        int held = plates.indexOf("车牌：" + plate), free = states.indexOf("空闲");
        assertEquals("已派车", states.get(held));

        // Rows are inflated fresh, so the click reaches the listener bound to that position.
        row(rows, held).findViewById(R.id.statueofcar_listview_itemLayout).performClick();
        StatueOfCarDetailActivity detail = next(list, StatueOfCarDetailActivity.class);
        await(() -> shown(detail, R.id.statueofcarDetail_contentLinearLayout));
        assertEquals(plate, text(detail, R.id.statueofcarDetail_licenseplatetextView));
        assertEquals("已派车", text(detail, R.id.statueofcarDetail_statuetextView));
        assertEquals("张三", text(detail, R.id.statueofcarDetail_whotextView));
        // Driver and use-time rows are shown only for a car in use.
        assertTrue(shown(detail, R.id.statueofcarDetail_whotLayout) && shown(detail, R.id.statueofcarDetail_useTimeLayout));
        click(detail, R.id.statueofcarDetail_rightLayout);
        // The location button starts the live-location screen with the car id as the vId extra.
        Intent location = shadowOf(detail).getNextStartedActivity();
        assertEquals(RealtimelocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals(app[1], location.getStringExtra("vId"));
        // The recorded intent is built into a real activity, whose map must show a single marker;
        // destroying it releases the map.
        ActivityController<RealtimelocationActivity> live = Robolectric.buildActivity(RealtimelocationActivity.class, location).setup();
        final MapView map = live.get().findViewById(R.id.bmapView);
        await(() -> map.getMap().getMapScreenMarkers().size() == 1);
        live.destroy();

        row(rows, free).findViewById(R.id.statueofcar_listview_itemLayout).performClick();
        StatueOfCarDetailActivity freeDetail = next(list, StatueOfCarDetailActivity.class);
        await(() -> shown(freeDetail, R.id.statueofcarDetail_contentLinearLayout));
        assertEquals("空闲", text(freeDetail, R.id.statueofcarDetail_statuetextView));
        // An idle car's detail hides its driver, reason, time and department rows.
        assertFalse(shown(freeDetail, R.id.statueofcarDetail_whotLayout) || shown(freeDetail, R.id.statueofcarDetail_reasonLayout)
                || shown(freeDetail, R.id.statueofcarDetail_useTimeLayout) || shown(freeDetail, R.id.statueofcarDetail_departmentLayout));

        // The search box filters as text is typed, and clearing it restores the full list in its
        // first order.
        type(list, R.id.statueofcar_search, plate);
        await(() -> texts(rows, R.id.statueofcar_listview_item_textView1).size() == 1);
        assertEquals("车牌：" + plate, texts(rows, R.id.statueofcar_listview_item_textView1).get(0));
        type(list, R.id.statueofcar_search, "");
        await(() -> texts(rows, R.id.statueofcar_listview_item_textView1).equals(plates));

        Spinner model = list.findViewById(R.id.statueofcar_carModel);
        await(() -> model.getAdapter() != null);
        click(list, R.id.statueofcar_btnselect);
        idle();
        // Model position 1 is the sedan model; the expected rows are the sedans of the first load,
        // in the same order.
        model.setSelection(1);
        idle();
        click(list, R.id.statueofcar_btnSearch);
        List<String> sedans = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) if (models.get(i).equals("车型：轿车")) sedans.add(plates.get(i));
        await(() -> texts(rows, R.id.statueofcar_listview_item_textView1).equals(sedans));
        // Cancels the application so the dispatched car is free again.
        act("Cancel", "id=" + app[0]);
    }

    // ---- the app

    /** Logs in as admin, opens 用车调度 and the given menu. */
    private static <T extends Activity> T open(int menu, Class<T> cls) throws Exception {
        // Every test of this class but one opens its screen as admin.
        return open("admin", menu, cls);
    }

    private static <T extends Activity> T open(String user, int menu, Class<T> cls) throws Exception {
        // Checks that the menu row is shown for the user before tapping it, so a missing
        // permission fails here.
        MainActivity main = login(user, "123456");
        click(main, R.id.main_btncar);
        CarScheduActivity schedule = next(main, CarScheduActivity.class);
        assertTrue(shown(schedule, menu));
        click(schedule, menu);
        return next(schedule, cls);
    }

    /** Opens the filter panel, picks the given row of each spinner once they are filled and searches. */
    private static void search(Activity list, int select, int search, int[] spinners, int... picks) throws Exception {
        // Every spinner must be filled before any selection, since setSelection on an empty
        // spinner has no effect.
        await(() -> {
            for (int id : spinners) if (((Spinner) list.findViewById(id)).getAdapter() == null) return false;
            return true;
        });
        click(list, select);
        idle();
        // picks[i] is the position chosen in spinners[i].
        for (int i = 0; i < spinners.length; i++) ((Spinner) list.findViewById(spinners[i])).setSelection(picks[i]);
        idle();
        click(list, search);
    }

    /** Waits for the first page of 9, taps the footer for the next and returns the ids shown then. */
    private static List<String> twoPages(ListView list) throws Exception {
        // The first page must show exactly 9 rows and the list be visible before the footer is
        // tapped.
        await(() -> rowsOf(list) != null && rowsOf(list).getCount() == 9 && list.isShown());
        more(list);
        return ids(list);
    }

    /** Opens and cancels the filter panel over 18 rows of a search: the list's first page shows again, and the next page follows it. */
    private static void closePanelAndLoadMore(Activity screen, int select, int cancel, ListView list) throws Exception {
        // Opening and cancelling the panel returns the list to its first page of 9, which the
        // await confirms.
        click(screen, select);
        click(screen, cancel);
        await(() -> rowsOf(list).getCount() == 9);
        more(list);
        // Comparing list and set sizes proves the load-more added no id twice.
        assertEquals(ids(list).size(), new HashSet<>(ids(list)).size());
    }

    /** Taps the footer and waits for rows to be added. */
    private static void more(ListView list) throws Exception {
        // Remembers the count so the wait ends only when new rows arrive.
        int shown = rowsOf(list).getCount();
        assertTrue(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick());
        await(() -> rowsOf(list).getCount() > shown);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String selected(Spinner spinner) {
        // Spinner items are maps whose key entry holds the text shown.
        return ((Map<?, ?>) spinner.getSelectedItem()).get("key").toString();
    }

    private static ListAdapter rowsOf(ListView list) {
        // Null until the list has an adapter; texts() and ids() then return empty lists.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int i) {
        return rowsOf(list).getView(i, null, list);
    }

    /** The text of view id in each row of the list. */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // rowsOf is checked on every pass, so a list without an adapter gives an empty result.
        for (int i = 0; rowsOf(list) != null && i < rowsOf(list).getCount(); i++)
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return texts;
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; rowsOf(list) != null && i < rowsOf(list).getCount(); i++)
            ids.add(((SendCarEntity) rowsOf(list).getItem(i)).getVA_ID());
        return ids;
    }

    private static int index(ListView list, String vaId) {
        // Returns -1 when no row holds the application.
        for (int i = 0; i < rowsOf(list).getCount(); i++)
            if (vaId.equals(((SendCarEntity) rowsOf(list).getItem(i)).getVA_ID())) return i;
        return -1;
    }

    /** Taps the application's row and returns the detail it opens. */
    private static <T extends Activity> T detail(Activity from, ListView list, String vaId, Class<T> cls) {
        int i = index(list, vaId);
        // The message names the missing id when the row is absent.
        assertTrue("no row " + vaId, i >= 0);
        assertTrue(row(list, i).findViewById(R.id.applyOfCar_listview_item_contentLayout).performClick());
        return next(from, cls);
    }

    /** Leaves the detail by its back arrow and hands its result to the list, as the system would. */
    private static void back(Activity list, Activity detail, int backId) {
        click(detail, backId);
        assertTrue(detail.isFinishing());
        // The detail's own intent is passed as the request, with the result code and data the
        // detail set when it finished.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    // ---- the backend, called directly to set up and to check what a job changed

    /** A new application of admin's, passed and dispatched to a free car of the model it asks for or of another; its id, the car's and the car's model. */
    private static String[] dispatched(boolean sameModel) throws Exception {
        // The idle car's model name maps to its code by list position: 轿车 1, SUV 2, 商务车 3. A
        // mismatch uses code % 3 + 1, so 1 gives 2, 2 gives 3 and 3 gives 1.
        int code = Arrays.asList("轿车", "SUV", "商务车").indexOf(idleCar().get("VM_ID").getAsString()) + 1;
        // Reason code 1; the other overload takes the same first idle car again.
        return dispatched(String.valueOf(sameModel ? code : code % 3 + 1), "1");
    }

    /** A new application of admin's for the model and reason codes given, passed and dispatched to a free car; as above. */
    private static String[] dispatched(String model, String reason) throws Exception {
        // The first idle car is chosen before the application exists, and the pass and dispatch
        // both must reply with code 1.
        JsonObject car = idleCar();
        String id = applied(model, reason), vId = car.get("V_ID").getAsString();
        act("Pass", "id=" + id);
        act("Distribute", "id=" + id + "&vId=" + vId);
        return new String[]{id, vId, car.get("VM_ID").getAsString()};
    }

    private static JsonObject idleCar() throws Exception {
        return call(P + "GetIdleVehcList", null).getAsJsonArray("aaData").get(0).getAsJsonObject();
    }

    /** A new application of admin's for the model and reason codes given; its id. */
    private static String applied(String model, String reason) throws Exception {
        // The form is sent unencoded, with + for the spaces in the times; the use runs from 09:00
        // to 17:00 on 2030-01-02.
        act("Add", "V_MODEL=" + model + "&VA_REASON=" + reason + "&VA_USETIMEBEGIN=2030-01-02+09:00&VA_USETIMEEND=2030-01-02+17:00");
        // The new id is the largest VA_ID in the listing, so the order of the listing does not
        // matter.
        int id = 0;
        for (JsonElement a : call(P + "GetMyVehcApplyList", null).getAsJsonArray("aaData"))
            id = Math.max(id, a.getAsJsonObject().get("VA_ID").getAsInt());
        return String.valueOf(id);
    }

    private static void act(String action, String form) throws Exception {
        JsonObject reply = call(P + action, form);
        // The whole reply is the assertion message, so a failed action shows what the backend
        // returned.
        assertEquals(reply.toString(), 1, reply.get("code").getAsInt());
    }

    private static String useStateField(String vId, String key) throws Exception {
        // Reads one field from the car's use-state record.
        return call(P + "GetVehcUseStateInfo?vId=" + vId, null).getAsJsonObject("aaData").get(key).getAsString();
    }

    private static String useState(String vId) throws Exception {
        return useStateField(vId, "V_STATUS");
    }

    /** GET, or POST of form when given, as admin. */
    private static JsonObject call(String path, String form) throws Exception {
        // Logs in lazily with a form-encoded admin login; the path check keeps the login call
        // itself from recursing.
        if (cookie == null && !path.equals("system/login")) call("system/login", "loginName=admin&password=123456");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cardata.url") + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the header sends the request; any reply that sets a cookie replaces the stored
        // one, which is how the login reply sets it.
        if (c.getHeaderField("Set-Cookie") != null) cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        // The reader is closed when the parse ends, and the reply must be a JSON object.
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
