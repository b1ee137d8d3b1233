/*
 * Robolectric tests that drive the car-scheduling menu, the apply-for-car form and the
 * my-applications list and detail screens, while seeding and checking data by calling the backend
 * at Configs.url over HTTP. Each test logs in through the UI, opens CarScheduActivity from the
 * main screen and walks on from there. server() logs in afresh for every backend call and returns
 * the parsed JSON reply, so a test can create or dispatch applications before it opens a screen
 * and can confirm afterwards what a UI action stored. Applications pile up on the backend across
 * tests, so the checks look at the newest row or compare the UI with a backend listing instead of
 * fixed totals. Screens started for a result are built and answered by hand, because Robolectric
 * only records the intents an activity starts.
 */
package com.nordano.cardata;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.nordano.bean.MyApplyEntity;
import com.nordano.common.Configs;
import com.nordano.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import cn.qqtheme.framework.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scheduling menu, applying for a car and "my applications"; applications are zhoujiu's (company 20). */
public class ScheduleApplyTest extends AppTest {

    /**
     * First page of one row of the logged-in user's applications; the tests rely on element 0
     * being the most recent, e.g. applyAtServer reads its new id from here right after Add.
     */
    private static final String MY_LIST = "api/business/VehcApply/GetMyVehcApplyList?iDisplayStart=0&iDisplayLength=1";

    @Test
    public void menuShowsOnlyTheUsersFunctions() throws Exception {
        // The six menu rows in order; the fifth is the my-applications entry that the restricted
        // account is expected to see alone.
        int[] rows = {R.id.carschedu_menu1, R.id.carschedu_menu2, R.id.carschedu_menu3,
                R.id.carschedu_menu4, R.id.carschedu_menu5, R.id.carschedu_menu6};
        // An administrator account, expected to see every row.
        CarScheduActivity all = openMenu("admin");
        for (int row : rows) assertTrue(shown(all, row));
        assertEquals("车辆调度审批", text(all, R.id.carschedu_textView2));

        CarScheduActivity mine = openMenu("wangwu");
        // For each row the expected visibility is true only for menu5, so this account sees
        // exactly one of the six rows.
        for (int row : rows) assertEquals(row == R.id.carschedu_menu5, shown(mine, row));
        assertEquals("我的用车申请", text(mine, R.id.carschedu_textView5));
        click(mine, R.id.carschedu_menu5);
        // The single visible row must open the my-applications screen.
        next(mine, MyApplyOfCarActivity.class);

        // An account without the car permission never reaches the menu: the car button gives only
        // a refusal toast and records no started activity.
        MainActivity none = login("zhaoliu", "123456");
        click(none, R.id.main_btncar);
        assertEquals("该用户无此权限。", toast());
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void applyingCreatesAPendingApplication() throws Exception {
        // The form belongs to the applicant account that every application test works with.
        ApplyForCarActivity apply = openApplyForm();
        // Positions index the dictionary lists: model position 2 turns out to be SUV (asserted
        // next), and reason position 3 is the one the server check expects as 培训.
        pick(apply, R.id.applyForCar_carModerLayout, 2);
        pick(apply, R.id.applyForCar_carReasonLayout, 3);
        assertEquals("SUV", text(apply, R.id.applyForCar_carModer));
        // Start on the first column of calendar week row 1 at 09:30, end on week row 3 at 17:05;
        // the two rows are two weeks apart, hence the 14 days below.
        pickTime(apply, R.id.applyForCar_startTimeLayout, 1, 9, 30);
        pickTime(apply, R.id.applyForCar_endTimeLayout, 3, 17, 5);
        String start = text(apply, R.id.applyForCar_startTime), end = text(apply, R.id.applyForCar_endTime);
        assertTrue(start, start.endsWith(" 09:30"));
        // The first ten characters of the start text are its ISO date; e.g. a start of "D 09:30"
        // must give an end of "D plus 14 days 17:05".
        assertEquals(LocalDate.parse(start.substring(0, 10)).plusDays(14) + " 17:05", end);
        type(apply, R.id.applyforcar_whyEdit, "去总部开会");
        click(apply, R.id.applyforcar_commitButton);
        // A successful submission finishes the form, so wait for isFinishing before reading the
        // toast.
        await(apply::isFinishing);
        assertEquals("申请已提交，等待审批", toast());

        // The new application is the newest row, so its id comes from MY_LIST; its detail is then
        // fetched by that id.
        String id = server("zhoujiu", MY_LIST).getJSONArray("aaData").getJSONObject(0).getString("VA_ID");
        JSONObject created = server("zhoujiu", "api/business/VehcApply/GetApprovalListInfo?id=" + id).getJSONObject("aaData");
        // The backend stores times with seconds, so ":00" is added to the form's minute-precision
        // texts; joining all fields into one string makes a single assertion show every mismatch
        // at once.
        assertEquals("周九 一组 SUV 培训 待审批 去总部开会 " + start + ":00 " + end + ":00",
                created.getString("VA_CREATER") + " " + created.getString("CD_ID") + " " + created.getString("V_MODEL") + " "
                        + created.getString("VA_REASON") + " " + created.getString("VA_PROCESSSTATUS") + " "
                        + created.getString("VA_USECAPTION") + " " + created.getString("VA_USETIMEBEGIN") + " "
                        + created.getString("VA_USETIMEEND"));
    }

    @Test
    public void applyingRefusesAnUnboundUserAndMissingOrMisorderedFields() throws Exception {
        // This account has no bound driver, so tapping use-car gives the not-bound string resource
        // and starts nothing.
        CarScheduActivity menu = openMenu("qianba");
        click(menu, R.id.carschedu_titleUsecar);
        // The driver check answers asynchronously, so the toast is awaited rather than read at
        // once.
        await(() -> menu.getString(R.string.cars_schedule_not_bind_driver).equals(toast()));
        assertNull(shadowOf(menu).getNextStartedActivity());

        ApplyForCarActivity apply = openApplyForm();
        // The end-time row refuses to open until a start time exists.
        click(apply, R.id.applyForCar_endTimeLayout);
        assertEquals("请先选择开始时间", toast());
        // Each submit reports only the first missing field, in the order model, reason, start
        // time, end time; the steps below fill them one at a time.
        click(apply, R.id.applyforcar_commitButton);
        assertEquals("请选择用车车型", toast());
        pick(apply, R.id.applyForCar_carModerLayout, 1);
        click(apply, R.id.applyforcar_commitButton);
        assertEquals("请选择用车事由", toast());
        pick(apply, R.id.applyForCar_carReasonLayout, 1);
        click(apply, R.id.applyforcar_commitButton);
        assertEquals("请选择用车开始时间", toast());
        pickTime(apply, R.id.applyForCar_startTimeLayout, 3, 9, 30);
        click(apply, R.id.applyforcar_commitButton);
        assertEquals("请选择用车结束时间", toast());
        // Same day, one minute before the start: refused with the greater-than-start toast.
        pickTime(apply, R.id.applyForCar_endTimeLayout, 3, 9, 29);
        assertEquals("请选择大于开始时间", toast());
        // Week row 1 lies before the start's week row 3, so this end time is not taken and the
        // field stays empty.
        pickTime(apply, R.id.applyForCar_endTimeLayout, 1, 18, 0);
        assertEquals("", text(apply, R.id.applyForCar_endTime));
        // An end equal to the start is accepted, so only a strictly earlier end is refused.
        pickTime(apply, R.id.applyForCar_endTimeLayout, 3, 9, 30);
        assertEquals(text(apply, R.id.applyForCar_startTime), text(apply, R.id.applyForCar_endTime));
        // Nothing was ever submitted, so the form must still be open.
        assertFalse(apply.isFinishing());
    }

    @Test
    public void myApplicationsPageAndLoadMore() throws Exception {
        // Ten extra applications make sure more than one page of 9 exists, so load-more has
        // something to fetch.
        for (int i = 0; i < 10; i++) applyAtServer("1");
        // Total taken from the backend before the list opens, to bound the expected row count.
        int total = server("zhoujiu", MY_LIST).getInt("iTotalRecords");
        MyApplyOfCarActivity list = openMyApplications("zhoujiu");
        XListView view = list.findViewById(R.id.myapplyOfCar_xListView1);
        // The first page holds 9 rows.
        assertEquals(9, rows(view).getCount());
        // The view's adapter wraps the data rows with header and footer; its last position is the
        // load-more footer, which this click taps.
        HeaderViewListAdapter all = (HeaderViewListAdapter) view.getAdapter();
        assertTrue(all.getView(all.getCount() - 1, null, view).performClick());
        await(() -> rows(view).getCount() > 9);
        // Two pages of 9 at most: a total of 25 gives 18 rows, a total of 12 gives 12.
        assertEquals(Math.min(total, 18), rows(view).getCount());
        // Collecting the ids proves the second page repeats none of the first.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows(view).getCount(); i++) ids.add(((MyApplyEntity) rows(view).getItem(i)).getVA_ID());
        assertEquals(rows(view).getCount(), ids.size());
    }

    @Test
    public void myApplicationsFilterByStatusAndModel() throws Exception {
        // The application the filter should return: pending, model code 3.
        String wanted = applyAtServer("3");
        // A newer model-3 application that is deleted at once; being newer, it would come first if
        // the filter let it through.
        server("zhoujiu", "api/business/VehcApply/Delete", "id", applyAtServer("3"));
        // A still newer pending application of model 1, which the model filter must drop.
        applyAtServer("1");
        MyApplyOfCarActivity list = openMyApplications("zhoujiu");
        // Opening the filter panel; its spinners are filled from dictionaries loaded
        // asynchronously, hence the wait for both adapters.
        click(list, R.id.myapplyOfCar_btnselect);
        Spinner status = list.findViewById(R.id.myapplyOfCar_carStatue), model = list.findViewById(R.id.myapplyOfCar_carModel);
        await(() -> status.getAdapter() != null && model.getAdapter() != null);
        // Status position 1 and model position 3 give the pending and 商务车 filters, as the loop
        // below asserts for every row.
        status.setSelection(1);
        model.setSelection(3);
        // Runs the queued selection callbacks so the filter values are set before the search is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(list, R.id.myapplyOfCar_btnSearch);
        XListView view = list.findViewById(R.id.myapplyOfCar_xListView1);
        // The search replaces the list while it loads, so wait until the list is visible again
        // before reading rows.
        await(() -> shown(list, R.id.myapplyOfCar_xListView1));
        assertEquals(wanted, ((MyApplyEntity) rows(view).getItem(0)).getVA_ID());
        for (int i = 0; i < rows(view).getCount(); i++) {
            MyApplyEntity row = (MyApplyEntity) rows(view).getItem(i);
            assertEquals("待审批 商务车", row.getSCHEDULE_NAME() + " " + row.getV_MODEL());
        }
    }

    @Test
    public void cancellingAPendingApplicationFromTheList() throws Exception {
        // The newest application, so it is row 0 of the list.
        String id = applyAtServer("2");
        MyApplyOfCarActivity list = openMyApplications("zhoujiu");
        XListView view = list.findViewById(R.id.myapplyOfCar_xListView1);
        // Inflating the row with no convertView builds its view from the current item, so the
        // status text and button reflect the data.
        View row = rows(view).getView(0, null, view);
        assertEquals("待审批", ((TextView) row.findViewById(R.id.myapplyOfCar_listview_item_statue)).getText().toString());
        assertTrue(row.findViewById(R.id.myapplyOfCar_listview_item_button).performClick());
        // The cancel button asks for confirmation; the positive button confirms.
        answer(AlertDialog.BUTTON_POSITIVE);
        await(() -> "取消申请成功".equals(toast()));
        // The row's item is updated in place to the cancelled status.
        await(() -> "取消申请".equals(((MyApplyEntity) rows(view).getItem(0)).getSCHEDULE_NAME()));
        assertEquals(id, ((MyApplyEntity) rows(view).getItem(0)).getVA_ID());
        // A freshly inflated row for a cancelled item hides the cancel button.
        assertEquals(View.GONE, rows(view).getView(0, null, view).findViewById(R.id.myapplyOfCar_listview_item_button).getVisibility());
    }

    @Test
    public void cancellingInTheFilteredListGoesBackToTheWholeList() throws Exception {
        // More than 9 pending applications, so the filtered list and the whole list both have a
        // second page.
        for (int i = 0; i < 10; i++) applyAtServer("1");
        MyApplyOfCarActivity list = openMyApplications("zhoujiu");
        XListView view = list.findViewById(R.id.myapplyOfCar_xListView1);
        searchPending(list);
        // Cancel the first pending row while the pending filter is active.
        assertTrue(rows(view).getView(0, null, view).findViewById(R.id.myapplyOfCar_listview_item_button).performClick());
        answer(AlertDialog.BUTTON_POSITIVE);
        await(() -> "取消申请".equals(((MyApplyEntity) rows(view).getItem(0)).getSCHEDULE_NAME()));
        HeaderViewListAdapter all = (HeaderViewListAdapter) view.getAdapter();
        // After a cancel in the filtered list, load-more must fetch the next page of the
        // unfiltered list.
        assertTrue(all.getView(all.getCount() - 1, null, view).performClick());
        // Either more rows arrive or the all-loaded toast appears; both end the wait.
        await(() -> rows(view).getCount() > 9 || "数据已全部加载，暂无新数据！".equals(toast()));
        // The first 18 rows of the whole list at the backend, the same two-page window the screen
        // can hold.
        JSONArray whole = server("zhoujiu", "api/business/VehcApply/GetMyVehcApplyList?iDisplayStart=0&iDisplayLength=18").getJSONArray("aaData");
        assertEquals(whole.length(), rows(view).getCount());
        // Same ids in the same order, so the screen neither kept the filter nor mixed both lists.
        for (int i = 0; i < whole.length(); i++)
            assertEquals(whole.getJSONObject(i).getString("VA_ID"), ((MyApplyEntity) rows(view).getItem(i)).getVA_ID());
    }

    @Test
    public void emptyRefreshAndSearchKeepTheRowsShown() throws Exception {
        // One pending application so the filtered list starts with at least one row.
        applyAtServer("2");
        MyApplyOfCarActivity list = openMyApplications("zhoujiu");
        XListView view = list.findViewById(R.id.myapplyOfCar_xListView1);
        searchPending(list);
        int count = rows(view).getCount();
        // Every pending application is cancelled elsewhere, so the refresh and the search find none.
        JSONArray mine = server("zhoujiu", "api/business/VehcApply/GetMyVehcApplyList?iDisplayStart=0&iDisplayLength=1000").getJSONArray("aaData");
        // Deleting each pending application at the backend leaves the filter with nothing to find.
        for (int i = 0; i < mine.length(); i++)
            if ("待审批".equals(mine.getJSONObject(i).getString("SCHEDULE_NAME")))
                server("zhoujiu", "api/business/VehcApply/Delete", "id", mine.getJSONObject(i).getString("VA_ID"));
        // The pull-to-refresh keeps the filter, finds no rows, reports failure and leaves the old
        // rows in the adapter.
        pull(view);
        await(() -> "数据刷新失败，请重试！".equals(toast()));
        assertEquals(count, rows(view).getCount());
        // A fresh search shows the no-data layout, yet the adapter keeps its previous rows.
        click(list, R.id.myapplyOfCar_btnSearch);
        await(() -> shown(list, R.id.myapplyOfCar_noDataRelativeLayout));
        assertEquals(count, rows(view).getCount());
    }

    @Test
    public void detailShowsTheApplicationAndItsHistoryAndDeletesIt() throws Exception {
        // The fixed times and caption come from applyAtServer; model code 3 shows as 商务车.
        applyAtServer("3");
        MyApplyOfCarDetailActivity detail = openTopDetail();
        // Without a dispatch the car and plate show 无, and the time line joins begin and end, with
        // seconds, by a tab, 到 and another tab.
        assertEquals("周九 一组 商务车 无 无 公务 2030-01-02 09:00:00\t到\t2030-01-02 12:00:00 送客户",
                text(detail, R.id.myapplyofcardetail_who) + " " + text(detail, R.id.myapplyofcardetail_department) + " "
                        + text(detail, R.id.myapplyofcardetail_carType) + " " + text(detail, R.id.myapplyofcardetail_car) + " "
                        + text(detail, R.id.myapplyofcardetail_licenseplate) + " " + text(detail, R.id.myapplyofcardetail_reason) + " "
                        + text(detail, R.id.myapplyofcardetail_time) + " " + text(detail, R.id.myapplyofcardetail_useVehcDesc));
        // Each history row reads as operation and operator; the operation text holds a line break.
        assertEquals("提交\n申请 周九", history(detail, 0));
        // For a pending application the action button offers cancellation.
        assertEquals("取消申请", text(detail, R.id.myapplyofcardetail_giveback));
        click(detail, R.id.myapplyofcardetail_giveback);
        await(() -> "取消申请成功".equals(toast()));
        // After cancelling, the button is hidden and a second history row records the
        // cancellation.
        await(() -> !shown(detail, R.id.myapplyofcardetail_giveback) && "取消\n申请 周九".equals(history(detail, 1)));

        // The seeded history is on the 24-hour clock: wangwu's car was dispatched at 16:00.
        MyApplyOfCarActivity list = openMyApplications("wangwu");
        // The list of a different account, which holds seeded applications.
        XListView view = list.findViewById(R.id.myapplyOfCar_xListView1);
        // Looks for the row whose car id is 2003, the seeded application with a dispatch entry.
        int row = 0;
        while (!"2003".equals(((MyApplyEntity) rows(view).getItem(row)).getV_ID())) row++;
        click(rows(view).getView(row, null, view), R.id.myapplyOfCar_listview_item_contentLayout);
        MyApplyOfCarDetailActivity seeded = next(list, MyApplyOfCarDetailActivity.class);
        // History rows load after the detail opens, so wait until row 2 exists.
        await(() -> history(seeded, 2) != null);
        ListView ops = seeded.findViewById(R.id.myapplyofcardetail_listView1);
        // The time column of the third history row.
        TextView time = rows(ops).getView(2, null, ops).findViewById(R.id.applyofcardetail_listview_item_time);
        assertTrue(time.getText().toString(), time.getText().toString().endsWith(" 16:00"));
    }

    @Test
    public void detailTakesAndReturnsOrCancelsADispatchedCar() throws Exception {
        // The newest application, approved and dispatched at the backend; the returned plate is
        // the one the detail must show.
        String plate = dispatchAtServer(applyAtServer("1"));
        MyApplyOfCarDetailActivity detail = openTopDetail();
        // A dispatched application offers taking the car and shows the dispatched plate.
        assertEquals("领车 " + plate, text(detail, R.id.myapplyofcardetail_giveback) + " " + text(detail, R.id.myapplyofcardetail_licenseplate));
        click(detail, R.id.myapplyofcardetail_giveback);
        // Taking the car is confirmed by the dialog's positive button.
        answer(AlertDialog.BUTTON_POSITIVE);
        await(() -> "领车成功".equals(toast()));
        await(() -> "还车".equals(text(detail, R.id.myapplyofcardetail_giveback)));
        // The button is relabelled for returning and stays tappable.
        assertTrue(detail.findViewById(R.id.myapplyofcardetail_giveback).isClickable());
        // Returning goes ahead with no dialog.
        click(detail, R.id.myapplyofcardetail_giveback);
        await(() -> "还车成功".equals(toast()));
        // The fifth history row records the return, and the button disappears.
        await(() -> !shown(detail, R.id.myapplyofcardetail_giveback) && "还车 周九".equals(history(detail, 4)));

        // A second dispatched application, used to check the cancel path.
        dispatchAtServer(applyAtServer("1"));
        MyApplyOfCarDetailActivity other = openTopDetail();
        click(other, R.id.myapplyofcardetail_giveback);
        // The neutral button cancels the take instead of confirming it.
        answer(AlertDialog.BUTTON_NEUTRAL);
        await(() -> "取消领车成功".equals(toast()));
        await(() -> !shown(other, R.id.myapplyofcardetail_giveback));
        // Cancelling the take also leaves the application itself cancelled at the backend.
        assertEquals("取消申请", server("zhoujiu", MY_LIST).getJSONArray("aaData").getJSONObject(0).getString("SCHEDULE_NAME"));
    }

    // ---- helpers

    private static CarScheduActivity openMenu(String user) throws Exception {
        // Every account in these tests uses the same password.
        MainActivity main = login(user, "123456");
        click(main, R.id.main_btncar);
        return next(main, CarScheduActivity.class);
    }

    /** zhoujiu's form, opened once the stand-in confirms the bound driver. */
    private static ApplyForCarActivity openApplyForm() throws Exception {
        // The form is opened by the applicant account, which has a bound driver.
        CarScheduActivity menu = openMenu("zhoujiu");
        click(menu, R.id.carschedu_titleUsecar);
        // The use-car tap starts the form only after an asynchronous driver check, so wait for a
        // recorded intent before taking it.
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        return next(menu, ApplyForCarActivity.class);
    }

    /** Opens the dictionary list from the form's row and taps its entry at position. */
    private static void pick(ApplyForCarActivity apply, int rowId, int position) throws Exception {
        // The row starts CarMenuActivity for a result; Robolectric only records that request.
        click(apply, rowId);
        ShadowActivity.IntentForResult asked = shadowOf(apply).getNextStartedActivityForResult();
        // The picker is built from the recorded intent so it gets the same extras the form sent.
        CarMenuActivity menu = Robolectric.buildActivity(CarMenuActivity.class, asked.intent).setup().get();
        ListView items = menu.findViewById(R.id.carmenu_listView1);
        await(() -> items.getAdapter() != null);
        // Position doubles as the item id; the click must finish the picker with its result set.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        assertTrue(menu.isFinishing());
        // The picker's result is handed back to the form against the original intent, as the
        // system would deliver it.
        shadowOf(apply).receiveResult(asked.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    /** In the calendar popup: the day in week row, first column, of this month, then hour and minute on the wheels. */
    private static void pickTime(Activity apply, int rowId, int week, int hour, int minute) {
        // Tapping the row opens a popup window.
        click(apply, rowId);
        // Running the main looper lets the popup appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(apply.getApplication()).getLatestPopupWindow().getContentView();
        MonthPager pager = popup.findViewById(R.id.calendar_view);
        // The pager's pages are kept in a list of three, and the current item modulo 3 selects the
        // page for the shown month.
        Calendar month = ((CalendarViewAdapter) pager.getAdapter()).getPagers().get(pager.getCurrentItem() % 3);
        // Child week of the month view is a week row; its child 0 is that row's first day.
        assertTrue(((LinearLayout) month.getChildAt(week)).getChildAt(0).performClick());
        spin(popup.findViewById(R.id.wheelView_hour), hour);
        spin(popup.findViewById(R.id.wheelView_minute), minute);
        assertTrue(popup.findViewById(R.id.comfirmBtn).performClick());
    }

    /** Taps the wheel's neighbouring rows (two above and below the middle) until value is in the middle. */
    private static void spin(WheelView wheel, int value) {
        // Child 2 is the wheel's middle row; d is the distance from its value to the target, and
        // each tap hits the row up to two places away toward it. E.g. minute 0 to 5: d=5 taps
        // child 4 (to 2), d=3 taps child 4 (to 4), d=1 taps child 3 (to 5).
        for (int d; (d = value - Integer.parseInt(((TextView) wheel.getChildAt(2)).getText().toString())) != 0; )
            assertTrue(wheel.getChildAt(2 + Integer.signum(d) * Math.min(2, Math.abs(d))).performClick());
    }

    private static MyApplyOfCarActivity openMyApplications(String user) throws Exception {
        CarScheduActivity menu = openMenu(user);
        click(menu, R.id.carschedu_menu5);
        MyApplyOfCarActivity list = next(menu, MyApplyOfCarActivity.class);
        // The list's adapter is set once the first page has loaded, so its presence means rows can
        // be read.
        await(() -> ((ListView) list.findViewById(R.id.myapplyOfCar_xListView1)).getAdapter() != null);
        return list;
    }

    /** Searches the list for pending applications from the filter panel. */
    private static void searchPending(MyApplyOfCarActivity list) throws Exception {
        // The status spinner is filled asynchronously; position 1 is the pending status, checked
        // on the first result row.
        click(list, R.id.myapplyOfCar_btnselect);
        Spinner status = list.findViewById(R.id.myapplyOfCar_carStatue);
        await(() -> status.getAdapter() != null);
        status.setSelection(1);
        // Lets the selection callback run so the search uses the new status.
        shadowOf(Looper.getMainLooper()).idle();
        click(list, R.id.myapplyOfCar_btnSearch);
        await(() -> shown(list, R.id.myapplyOfCar_xListView1));
        assertEquals("待审批", ((MyApplyEntity) rows(list.findViewById(R.id.myapplyOfCar_xListView1)).getItem(0)).getSCHEDULE_NAME());
    }

    /** The newest application's detail, opened from its row in the list. */
    private static MyApplyOfCarDetailActivity openTopDetail() throws Exception {
        // The newest application of the applicant account is row 0, so tapping its content opens
        // that one's detail.
        MyApplyOfCarActivity list = openMyApplications("zhoujiu");
        XListView view = list.findViewById(R.id.myapplyOfCar_xListView1);
        click(rows(view).getView(0, null, view), R.id.myapplyOfCar_listview_item_contentLayout);
        MyApplyOfCarDetailActivity detail = next(list, MyApplyOfCarDetailActivity.class);
        // Both the history list and its first row must be present before the detail's fields are
        // read.
        await(() -> shown(detail, R.id.myapplyofcardetail_listView1) && history(detail, 0) != null);
        return detail;
    }

    private static void click(View v, int id) {
        // performClick returns false when the view has no click listener, so the assertion fails
        // on a dead view.
        assertTrue(v.findViewById(id).performClick());
    }

    private static ListAdapter rows(ListView view) {
        // The XListView wraps its data in a HeaderViewListAdapter; unwrapping gives positions that
        // match the data rows without header or footer.
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    /** The detail's history row at position as "operation operator", null while not there. */
    private static String history(Activity detail, int position) {
        ListView view = detail.findViewById(R.id.myapplyofcardetail_listView1);
        // Returns null both before the adapter is set and while fewer rows exist, so callers can
        // await a non-null result.
        if (view.getAdapter() == null || rows(view).getCount() <= position) return null;
        View row = rows(view).getView(position, null, view);
        return ((TextView) row.findViewById(R.id.applyofcardetail_listview_item_operate)).getText() + " "
                + ((TextView) row.findViewById(R.id.applyofcardetail_listview_item_who)).getText();
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must still be showing, and the chosen button must have a listener to
        // act on.
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(button).performClick());
    }

    /** A pending application of zhoujiu's made at the stand-in (as from an earlier session); returns its id. */
    private static String applyAtServer(String model) throws Exception {
        // Model code given, reason code 1, 2030-01-02 from 09:00 to 12:00, and a fixed caption; a
        // code of 1 in the reply marks success.
        assertEquals(1, server("zhoujiu", "api/business/VehcApply/Add", "V_MODEL", model, "VA_REASON", "1",
                "VA_USETIMEBEGIN", "2030-01-02 09:00", "VA_USETIMEEND", "2030-01-02 12:00", "VA_USECAPTION", "送客户").getInt("code"));
        // The new application is the newest one, so its id is the first of MY_LIST.
        return server("zhoujiu", MY_LIST).getJSONArray("aaData").getJSONObject(0).getString("VA_ID");
    }

    /** Approves the application and dispatches an idle car of the company to it, as the approver's screens would; returns the plate. */
    private static String dispatchAtServer(String id) throws Exception {
        // Takes the first idle car before approving, so the plate returned matches the car
        // dispatched.
        JSONObject car = server("zhoujiu", "api/business/VehcApply/GetIdleVehcList?iDisplayStart=0&iDisplayLength=1")
                .getJSONArray("aaData").getJSONObject(0);
        // Approval comes first; the backend dispatches only after Pass has succeeded, each step
        // asserting code 1.
        assertEquals(1, server("zhoujiu", "api/business/VehcApply/Pass", "id", id).getInt("code"));
        assertEquals(1, server("zhoujiu", "api/business/VehcApply/Distribute", "id", id, "vId", car.getString("V_ID")).getInt("code"));
        return car.getString("V_PLATES");
    }

    /** Logs user in at the stand-in, then GETs path, or POSTs the form's key/value pairs to it. */
    private static JSONObject server(String user, String path, String... form) throws Exception {
        // Every call logs in again with a JSON body, so calls never depend on each other's
        // session.
        HttpURLConnection c = (HttpURLConnection) new URL(Configs.url + "system/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"loginName\":\"" + user + "\",\"password\":\"123456\"}").getBytes(StandardCharsets.UTF_8));
        // Only the name=value part of the session cookie is kept; the attributes after the first
        // semicolon are dropped.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        c = (HttpURLConnection) new URL(Configs.url + path).openConnection();
        c.setRequestProperty("Cookie", cookie);
        // form holds alternating keys and values; with none the request is a plain GET.
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            // Values are URL-encoded and keys are not; e.g. ("id","42","vId","7") gives
            // "id=42&vId=7".
            for (int i = 0; i < form.length; i += 2)
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The reply body is read whole as UTF-8 and parsed as one JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
