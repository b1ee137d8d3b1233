/*
 * Drives the approval and dispatch screens through their UI under Robolectric. Each test logs in
 * and walks from the home screen through CarScheduActivity's menu to a list. There it drives
 * filter panels, pulls and footer taps, opens details, acts on them, and checks rows, history and
 * toasts. Applications are made either through the apply form, in applyAs, or directly through the
 * backend's HTTP API as admin, in appliedAtServer and actAtServer. Moves between screens are
 * replayed by hand: next builds whichever activity was started, and back delivers a finished
 * screen's result to the one below it.
 */
package com.nordano.cardata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordano.bean.ApplyEntity;
import com.nordano.bean.CarEntity;
import com.nordano.bean.OperationEntity;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.Configs;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests share the server's data, so most checks look at the first, newest row or at sets of
 * values rather than exact totals.
 */
public class ApproveDispatchTest extends AppTest {

    @Test
    public void approvalListPagesAndPassMovesTheApplicationToDispatch() throws Exception {
        // applyAs returns its captions; the last one, [2], should head the list as the newest
        // application.
        String caption = applyAs("wangwu", "审批甲", "审批乙", "审批丙")[2];
        MainActivity main = login("admin", "123456");
        final ApplyOfCarActivity list = menu(main, R.id.carschedu_menu2, ApplyOfCarActivity.class);
        final ListView rows = list.findViewById(R.id.applyOfCar_xListView1);
        // Waits for rows and for the status spinner, whose default is 待审批, pending approval.
        await(() -> shown(list, R.id.applyOfCar_xListView1) && selected(list, R.id.applyOfCar_carStatue).equals("待审批"));
        // Positions 1 to count skip the XListView header at 0 and stop before the footer.
        for (int i = 1; i <= count(rows); i++) assertEquals("待审批", text(row(rows, i), R.id.applyOfCar_listview_item_statue));
        assertEquals("申请人\t\t王五", text(row(rows, 1), R.id.applyOfCar_listview_item_applicant));
        // The first row's id is kept to follow the application out of this list and into the
        // dispatch list.
        String id = ((ApplyEntity) rows.getAdapter().getItem(1)).getVA_ID();

        final ApplyOfCarDetailActivity detail = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, ApplyOfCarDetailActivity.class);
        assertEquals(caption, text(detail, R.id.myapplyofcardetail_useVehcDesc));
        assertTrue(shown(detail, R.id.applyofcardetail_buttonLayout));
        click(detail, R.id.applyofcardetail_pass);
        // Passing adds a second history entry after 提交申请, the submission.
        await(() -> "审批通过".equals(toast()) && history(detail, R.id.applyofcardetail_listView1).equals("提交申请 审批通过"));
        await(() -> !shown(detail, R.id.applyofcardetail_buttonLayout));
        click(detail, R.id.applyofcardetail_leftLayout);
        // The detail has finished; back hands its result to the list, which reloads.
        back(list, detail);
        // The wait ends once the first row's id differs from the passed one.
        await(() -> shown(list, R.id.applyOfCar_xListView1) && count(rows) > 0 && !id.equals(((ApplyEntity) rows.getAdapter().getItem(1)).getVA_ID()));

        // The filter panel with no status lists every state, nine a page; the footer adds the next page.
        click(list, R.id.applyOfCar_btnselect);
        assertTrue(shown(list, R.id.applyOfCar_selectRelativeLayout));
        select(list, R.id.applyOfCar_carStatue, 0);
        click(list, R.id.applyOfCar_btnSearch);
        await(() -> shown(list, R.id.applyOfCar_xListView1) && count(rows) == 9);
        Set<String> states = new HashSet<>(), ids = new HashSet<>();
        for (int i = 1; i <= 9; i++) states.add(text(row(rows, i), R.id.applyOfCar_listview_item_statue));
        assertTrue(states.size() > 1);
        // The last adapter position is the footer, and clicking its view starts load more.
        assertTrue(row(rows, rows.getAdapter().getCount() - 1).performClick());
        await(() -> count(rows) > 9);
        for (int i = 1; i <= count(rows); i++) ids.add(((ApplyEntity) rows.getAdapter().getItem(i)).getVA_ID());
        // Equal sizes mean no application appears twice across the two pages.
        assertEquals(count(rows), ids.size());

        SendCarManageActivity dispatch = menu(main, R.id.carschedu_menu3, SendCarManageActivity.class);
        final ListView sendRows = dispatch.findViewById(R.id.sendcarmanage_xListView1);
        await(() -> count(sendRows) > 0);
        // The passed application now heads the dispatch list, marked 已审批, approved.
        assertEquals(id, ((SendCarEntity) sendRows.getAdapter().getItem(1)).getVA_ID());
        assertEquals("已审批", text(row(sendRows, 1), R.id.applyOfCar_listview_item_statue));
    }

    @Test
    public void rejectionWithAReasonReachesTheApplicant() throws Exception {
        String caption = applyAs("wangwu", "驳回一")[0];
        final ApplyOfCarActivity list = menu(login("admin", "123456"), R.id.carschedu_menu2, ApplyOfCarActivity.class);
        final ListView rows = list.findViewById(R.id.applyOfCar_xListView1);
        await(() -> count(rows) > 0);
        final ApplyOfCarDetailActivity detail = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, ApplyOfCarDetailActivity.class);
        assertEquals(caption, text(detail, R.id.myapplyofcardetail_useVehcDesc));
        overrule(detail, R.id.applyofcardetail_cancle, "车辆已排满");
        // The toast 驳回成功 confirms the rejection, and the history ends with 驳回.
        await(() -> "驳回成功".equals(toast()) && history(detail, R.id.applyofcardetail_listView1).equals("提交申请 驳回"));
        await(() -> !shown(detail, R.id.applyofcardetail_buttonLayout));

        // A new login as the applicant opens that user's own applications.
        MyApplyOfCarActivity mine = menu(login("wangwu", "123456"), R.id.carschedu_menu5, MyApplyOfCarActivity.class);
        final ListView myRows = mine.findViewById(R.id.myapplyOfCar_xListView1);
        await(() -> count(myRows) > 0);
        // The applicant's list shows the status 已驳回, rejected.
        assertEquals("已驳回", text(row(myRows, 1), R.id.myapplyOfCar_listview_item_statue));
        final MyApplyOfCarDetailActivity myDetail = openRow(mine, myRows, R.id.myapplyOfCar_listview_item_contentLayout, MyApplyOfCarDetailActivity.class);
        assertEquals(caption, text(myDetail, R.id.myapplyofcardetail_useVehcDesc));
        final ListView ops = myDetail.findViewById(R.id.myapplyofcardetail_listView1);
        // Three adapter positions: the list header, the submission and the rejection.
        await(() -> ops.getAdapter().getCount() == 3);
        assertEquals("驳回", text(row(ops, 2), R.id.applyofcardetail_listview_item_operate));
        // The typed reason is stored as the operation's caption.
        assertEquals("车辆已排满", ((OperationEntity) ops.getAdapter().getItem(2)).getVAS_OPERATCAPTION());
    }

    @Test
    public void emptyReloadsKeepTheApprovalRowsShown() throws Exception {
        // Creates one pending application as admin.
        applyAs("admin", "刷新后为空");
        final ApplyOfCarActivity list = menu(login("admin", "123456"), R.id.carschedu_menu2, ApplyOfCarActivity.class);
        final ListView rows = list.findViewById(R.id.applyOfCar_xListView1);
        await(() -> selected(list, R.id.applyOfCar_carStatue).equals("待审批"));
        click(list, R.id.applyOfCar_btnselect);
        // Narrows the list to one department, so the loop below can pass every row it shows.
        pickUnit(list, R.id.applyOfCar_departmentTextView, "诺达诺公司", "行政部");
        click(list, R.id.applyOfCar_btnSearch);
        await(() -> shown(list, R.id.applyOfCar_xListView1) && count(rows) > 0);
        final int pending = count(rows);
        ApplyOfCarDetailActivity detail = null;
        // The list does not reload while the details open, since back is never called, so position
        // i still points at row i.
        for (int i = 1; i <= pending; i++) {
            assertTrue(row(rows, i).findViewById(R.id.applyOfCar_listview_item_contentLayout).performClick());
            final ApplyOfCarDetailActivity opened = next(list, ApplyOfCarDetailActivity.class);
            await(() -> shown(opened, R.id.applyofcardetail_buttonLayout));
            click(opened, R.id.applyofcardetail_pass);
            await(() -> !shown(opened, R.id.applyofcardetail_buttonLayout));
            // The last detail is finished later to trigger the reload on return.
            detail = opened;
        }

        // Passed in their details, the pending rows are gone from the refresh, the search and the reload on back.
        pull(rows);
        await(() -> "数据刷新失败，请重试！".equals(toast()));
        // The rows from before the passes stay shown.
        assertEquals(pending, count(rows));
        click(list, R.id.applyOfCar_btnSearch);
        // A fresh search with the same filter finds nothing and shows the no-data layout.
        await(() -> shown(list, R.id.applyOfCar_noDataRelativeLayout));
        click(list, R.id.applyOfCar_btnselect);
        // Cancelling the panel brings back the list with the rows it had.
        click(list, R.id.applyOfCar_btnCancel);
        await(() -> shown(list, R.id.applyOfCar_xListView1));
        assertEquals(pending, count(rows));
        click(detail, R.id.applyofcardetail_leftLayout);
        back(list, detail);
        // The reload after the detail finishes also comes back empty.
        await(() -> shown(list, R.id.applyOfCar_noDataRelativeLayout));
        click(list, R.id.applyOfCar_btnselect);
        click(list, R.id.applyOfCar_btnCancel);
        await(() -> shown(list, R.id.applyOfCar_xListView1));
        assertEquals(pending, count(rows));
    }

    @Test
    public void loadMoreAfterADetailShowsTheNextPage() throws Exception {
        applyAs("admin", "翻页甲", "翻页乙", "翻页丙");
        final ApplyOfCarActivity list = menu(login("admin", "123456"), R.id.carschedu_menu2, ApplyOfCarActivity.class);
        final ListView rows = list.findViewById(R.id.applyOfCar_xListView1);
        // Waits until the status spinner has its entries, so position 0 can be chosen.
        await(() -> ((Spinner) list.findViewById(R.id.applyOfCar_carStatue)).getCount() > 1);
        click(list, R.id.applyOfCar_btnselect);
        select(list, R.id.applyOfCar_carStatue, 0);
        click(list, R.id.applyOfCar_btnSearch);
        await(() -> shown(list, R.id.applyOfCar_xListView1) && count(rows) == 9);
        assertTrue(row(rows, rows.getAdapter().getCount() - 1).performClick());
        await(() -> count(rows) > 9);
        // Ids of both pages, in list order.
        List<String> pages = ids(rows);

        ApplyOfCarDetailActivity detail = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, ApplyOfCarDetailActivity.class);
        click(detail, R.id.applyofcardetail_leftLayout);
        back(list, detail);
        // Returning from a detail reloads only the first page.
        await(() -> shown(list, R.id.applyOfCar_xListView1) && count(rows) == 9);
        assertTrue(row(rows, rows.getAdapter().getCount() - 1).performClick());
        // Either outcome ends the wait; the assertion then requires the same two pages as before.
        await(() -> count(rows) > 9 || "数据已全部加载，暂无新数据！".equals(toast()));
        assertEquals(pages, ids(rows));
    }

    @Test
    public void dispatchAssignsTheChosenFreeVehicleOrRejects() throws Exception {
        applyAs("wangwu", "派车一");
        // pass approves the newest pending application, so each application is passed right after
        // it is made.
        pass(login("admin", "123456"));
        applyAs("wangwu", "派车二");
        MainActivity main = login("admin", "123456");
        pass(main);
        final SendCarManageActivity list = menu(main, R.id.carschedu_menu3, SendCarManageActivity.class);
        final ListView rows = list.findViewById(R.id.sendcarmanage_xListView1);
        // The dispatch list defaults to 已审批, approved applications.
        await(() -> count(rows) > 1 && selected(list, R.id.sendcarmanage_carStatue).equals("已审批"));
        for (int i = 1; i <= count(rows); i++) assertEquals("已审批", text(row(rows, i), R.id.applyOfCar_listview_item_statue));

        // 驳回 in the dispatch detail turns the newest one down; back reloads the list without it.
        final SendCarManageDetailActivity rejected = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, SendCarManageDetailActivity.class);
        await(() -> shown(rejected, R.id.sendcarmanagedetail_buttonLayout));
        assertEquals("派车二", text(rejected, R.id.myapplyofcardetail_useVehcDesc));
        // An empty reason is accepted here.
        overrule(rejected, R.id.sendcarmanagedetail_cancle, "");
        // The history now holds the submission, the approval and the rejection.
        await(() -> "驳回成功".equals(toast()) && history(rejected, R.id.sendcarmanagedetail_listView1).equals("提交申请 审批通过 驳回"));
        await(() -> !shown(rejected, R.id.sendcarmanagedetail_buttonLayout));
        click(rejected, R.id.sendcarmanagedetail_leftLayout);
        back(list, rejected);
        await(() -> shown(list, R.id.sendcarmanage_xListView1) && count(rows) > 0);

        final SendCarManageDetailActivity detail = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, SendCarManageDetailActivity.class);
        await(() -> shown(detail, R.id.sendcarmanagedetail_buttonLayout));
        // With the newer one rejected, the older application heads the list.
        assertEquals("派车一", text(detail, R.id.myapplyofcardetail_useVehcDesc));
        // Opens the list of free vehicles for this application.
        click(detail, R.id.sendcarmanagedetail_sendcar);
        final SendCarActivity cars = next(detail, SendCarActivity.class);
        final ListView carRows = cars.findViewById(R.id.sendcar_xListView1);
        await(() -> count(carRows) > 0 && ((Spinner) cars.findViewById(R.id.sendcar_carModel)).getCount() > 1);
        click(cars, R.id.sendcar_btnselect);
        // Filters by car model position 1, which is checked below to show 轿车, sedan.
        select(cars, R.id.sendcar_carModel, 1);
        // Drills three levels down to 车队, the motor pool, which the next line checks.
        pickUnit(cars, R.id.sendcar_departmentTextView, "诺达诺公司", "行政部", "车队");
        assertEquals("车队", text(cars, R.id.sendcar_departmentTextView));
        click(cars, R.id.sendcar_btnSearch);
        // The filters leave exactly one free vehicle.
        await(() -> shown(cars, R.id.sendcar_xListView1) && count(carRows) == 1);
        View car = row(carRows, 1);
        assertEquals("车型：轿车", text(car, R.id.sendcar_listview_item_cartype));
        assertEquals("部门：车队", text(car, R.id.sendcar_listview_item_department));
        // substring(3) drops the three-character label, as on the 车型： and 部门： lines, leaving the
        // plate.
        final String plate = text(car, R.id.sendcar_listview_item_licenseplate).substring(3);

        assertTrue(car.findViewById(R.id.sendcar_listview_item_buttonsend).performClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog names the plate and the applicant.
        assertEquals(plate, ((TextView) dialog.findViewById(R.id.dialog_sendcarview_chepai)).getText().toString());
        assertEquals("王五", ((TextView) dialog.findViewById(R.id.dialog_sendcarview_who)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On success, the vehicle screen finishes and starts the scheduling menu.
        await(() -> cars.isFinishing());
        assertEquals("派车成功", toast());
        CarScheduActivity back = next(cars, CarScheduActivity.class);
        // The free list refreshed on success no longer offers the vehicle.
        await(() -> count(carRows) > 0 && !plates(carRows).contains(plate));

        click(back, R.id.carschedu_menu3);
        final SendCarManageActivity again = next(back, SendCarManageActivity.class);
        final ListView againRows = again.findViewById(R.id.sendcarmanage_xListView1);
        // Waits for more than three status entries, so position 3 exists.
        await(() -> ((Spinner) again.findViewById(R.id.sendcarmanage_carStatue)).getCount() > 3);
        click(again, R.id.sendcarmanage_btnselect);
        // Position 3 is the status asserted below as 已派车, dispatched.
        select(again, R.id.sendcarmanage_carStatue, 3);
        click(again, R.id.sendcarmanage_btnSearch);
        await(() -> shown(again, R.id.sendcarmanage_xListView1) && count(againRows) > 0);
        assertEquals("已派车", text(row(againRows, 1), R.id.applyOfCar_listview_item_statue));
        SendCarManageDetailActivity done = openRow(again, againRows, R.id.applyOfCar_listview_item_contentLayout, SendCarManageDetailActivity.class);
        assertEquals("派车一", text(done, R.id.myapplyofcardetail_useVehcDesc));
        assertEquals("提交申请 审批通过 派车", history(done, R.id.sendcarmanagedetail_listView1));
        // The assigned plate and model show on the dispatched application.
        assertEquals(plate, text(done, R.id.myapplyofcardetail_licenseplate));
        assertEquals("轿车", text(done, R.id.myapplyofcardetail_car));
        // No action buttons are offered once a vehicle is assigned.
        assertFalse(shown(done, R.id.sendcarmanagedetail_buttonLayout));
    }

    @Test
    public void pickingAUnitNarrowsTheApprovalAndDispatchLists() throws Exception {
        MainActivity main = login("admin", "123456");
        final ApplyOfCarActivity approvals = menu(main, R.id.carschedu_menu2, ApplyOfCarActivity.class);
        final ListView rows = approvals.findViewById(R.id.applyOfCar_xListView1);
        await(() -> ((Spinner) approvals.findViewById(R.id.applyOfCar_carStatue)).getCount() > 1);
        click(approvals, R.id.applyOfCar_btnselect);
        select(approvals, R.id.applyOfCar_carStatue, 0);
        // Picks 销售部, sales, under the top unit.
        pickUnit(approvals, R.id.applyOfCar_departmentTextView, "诺达诺公司", "销售部");
        click(approvals, R.id.applyOfCar_btnSearch);
        await(() -> shown(approvals, R.id.applyOfCar_xListView1) && count(rows) > 0);
        // Every row's unit field matches the picked department.
        for (int i = 1; i <= count(rows); i++) assertEquals("销售部", text(row(rows, i), R.id.applyOfCar_listview_item_company));

        final SendCarManageActivity dispatch = menu(main, R.id.carschedu_menu3, SendCarManageActivity.class);
        final ListView sendRows = dispatch.findViewById(R.id.sendcarmanage_xListView1);
        await(() -> ((Spinner) dispatch.findViewById(R.id.sendcarmanage_carStatue)).getCount() > 1);
        click(dispatch, R.id.sendcarmanage_btnselect);
        select(dispatch, R.id.sendcarmanage_carStatue, 0);
        // The dispatch list gets 行政部, administration, instead.
        pickUnit(dispatch, R.id.sendcarmanage_departmentTextView, "诺达诺公司", "行政部");
        click(dispatch, R.id.sendcarmanage_btnSearch);
        await(() -> shown(dispatch, R.id.sendcarmanage_xListView1) && count(sendRows) > 0);
        for (int i = 1; i <= count(sendRows); i++) assertEquals("行政部", text(row(sendRows, i), R.id.applyOfCar_listview_item_company));
    }

    @Test
    public void actionOnAnApplicationThatMovedOnIsRefused() throws Exception {
        applyAs("wangwu", "过期操作");
        ApplyOfCarActivity list = menu(login("admin", "123456"), R.id.carschedu_menu2, ApplyOfCarActivity.class);
        final ListView rows = list.findViewById(R.id.applyOfCar_xListView1);
        await(() -> count(rows) > 0);
        // Two detail screens for the same first row, opened from a list that does not reload
        // between them.
        final ApplyOfCarDetailActivity first = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, ApplyOfCarDetailActivity.class);
        final ApplyOfCarDetailActivity second = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, ApplyOfCarDetailActivity.class);
        overrule(second, R.id.applyofcardetail_cancle, "重复申请");
        // The second screen rejects the application first.
        await(() -> "驳回成功".equals(toast()));
        click(first, R.id.applyofcardetail_pass);
        // The first screen's pass is refused with the server's message about the rejected status.
        await(() -> "申请当前状态为已驳回，不能执行此操作".equals(toast()));
        assertTrue(shown(first, R.id.applyofcardetail_buttonLayout));
        // The refusal leaves the buttons shown and clickable.
        assertTrue(first.findViewById(R.id.applyofcardetail_pass).isClickable());
    }

    /** The dispatch list pages what it shows: a search after its panel is cancelled, the applications to dispatch after a detail. */
    @Test
    public void dispatchListPagesTheRowsItShows() throws Exception {
        List<String> pending = new ArrayList<>(), approved = new ArrayList<>();
        // Nineteen pending and nineteen approved applications, sedan for official business, give
        // each status at least two full pages of nine.
        for (int i = 0; i < 19; i++) pending.add(appliedAtServer("1", "1", false));
        for (int i = 0; i < 19; i++) approved.add(appliedAtServer("1", "1", true));
        final SendCarManageActivity list = menu(login("admin", "123456"), R.id.carschedu_menu3, SendCarManageActivity.class);
        final ListView rows = list.findViewById(R.id.sendcarmanage_xListView1);
        // The first page of nine, with the spinners filled before any selection.
        await(() -> count(rows) == 9 && ((Spinner) list.findViewById(R.id.sendcarmanage_carStatue)).getCount() > 1);
        click(list, R.id.sendcarmanage_btnselect);
        select(list, R.id.sendcarmanage_carStatue, 1);
        click(list, R.id.sendcarmanage_btnSearch);
        await(() -> shown(list, R.id.sendcarmanage_xListView1) && count(rows) == 9);
        click(list, R.id.sendcarmanage_btnselect);
        click(list, R.id.sendcarmanage_btnCancel);
        // After the panel is cancelled, the list shows only approved applications.
        await(() -> states(rows).equals(Collections.singleton("已审批")));
        more(rows);
        // The footer adds a second page of nine.
        assertEquals(18, count(rows));
        assertEquals(Collections.singleton("已审批"), states(rows));

        for (int i = 0; i < 2; i++) { // after the search, then after the next page of the list to dispatch
            SendCarManageDetailActivity detail = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, SendCarManageDetailActivity.class);
            click(detail, R.id.sendcarmanagedetail_leftLayout);
            back(list, detail);
            // Each return from a detail reloads back to one page.
            await(() -> shown(list, R.id.sendcarmanage_xListView1) && count(rows) == 9);
            more(rows);
            assertEquals(18, count(rows));
            assertEquals(Collections.singleton("已审批"), states(rows));
        }
        // Cleanup through the API: the pending ones are deleted and the approved ones overruled,
        // each reply checked for code 1.
        for (String id : pending) actAtServer("Delete", "id=" + id);
        for (String id : approved) actAtServer("Overrule", "id=" + id);
    }

    /** A pull that finds none of the rows shown any more keeps them and says the refresh failed. */
    @Test
    public void dispatchListsKeepTheirRowsOnAnEmptyRefresh() throws Exception {
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < 2; i++) mine.add(appliedAtServer("2", "3", true)); // SUV for 培训: no other application asks for both
        final SendCarManageActivity list = menu(login("admin", "123456"), R.id.carschedu_menu3, SendCarManageActivity.class);
        final ListView rows = list.findViewById(R.id.sendcarmanage_xListView1);
        await(() -> count(rows) > 0 && ((Spinner) list.findViewById(R.id.sendcarmanage_reason)).getCount() > 3
                && ((Spinner) list.findViewById(R.id.sendcarmanage_carModel)).getCount() > 3);
        click(list, R.id.sendcarmanage_btnselect);
        // These filters are expected to leave just those two rows, as the next wait checks.
        select(list, R.id.sendcarmanage_carStatue, 2);
        select(list, R.id.sendcarmanage_carModel, 2);
        select(list, R.id.sendcarmanage_reason, 3);
        click(list, R.id.sendcarmanage_btnSearch);
        await(() -> shown(list, R.id.sendcarmanage_xListView1) && count(rows) == 2);

        SendCarManageDetailActivity detail = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, SendCarManageDetailActivity.class);
        click(detail, R.id.sendcarmanagedetail_sendcar);
        final SendCarActivity cars = next(detail, SendCarActivity.class);
        final ListView carRows = cars.findViewById(R.id.sendcar_xListView1);
        await(() -> count(carRows) > 0 && ((Spinner) cars.findViewById(R.id.sendcar_carModel)).getCount() > 3);
        click(cars, R.id.sendcar_btnselect);
        select(cars, R.id.sendcar_carModel, 3);
        click(cars, R.id.sendcar_btnSearch);
        await(() -> shown(cars, R.id.sendcar_xListView1) && count(carRows) > 0);
        // Plates of the free vehicles shown before any is taken.
        List<String> free = plates(carRows), taken = new ArrayList<>();
        for (int i = 1; i <= free.size(); i++) { // each free one is dispatched elsewhere
            taken.add(appliedAtServer("3", "1", true));
            // getItem(i) is data row i after the header; Distribute assigns its vehicle, by V_ID,
            // to a newly approved application.
            actAtServer("Distribute", "id=" + taken.get(i - 1) + "&vId=" + ((CarEntity) carRows.getAdapter().getItem(i)).getV_ID());
        }
        // Clears earlier toasts, so the wait below sees this pull's message.
        ShadowToast.reset();
        // pull drags the list down by 390 px in one move and lets go.
        pull(carRows);
        await(() -> "数据刷新失败，请重试！".equals(toast()));
        // The refresh found none of the shown vehicles free, so the same plates stay.
        assertEquals(free, plates(carRows));

        // Overruling both leaves none of the shown dispatch rows on the server.
        for (String id : mine) actAtServer("Overrule", "id=" + id);
        ShadowToast.reset();
        pull(rows);
        await(() -> "数据刷新失败，请重试！".equals(toast()));
        // Both rows stay after the failed refresh.
        assertEquals(2, count(rows));
        // Cancels the applications that took the vehicles.
        for (String id : taken) actAtServer("Cancel", "id=" + id);
    }

    // ---- helpers

    /** Applies for a car once per caption as the given user, through the form of the scheduling menu. */
    private static String[] applyAs(String account, String... captions) throws Exception {
        // Each call logs in again through the login screen.
        final CarScheduActivity menu = scheduling(login(account, "123456"));
        for (String caption : captions) {
            click(menu, R.id.carschedu_titleUsecar);
            // Waits until the menu has started the form.
            await(() -> shadowOf(menu).peekNextStartedActivity() != null);
            final ApplyForCarActivity form = next(menu, ApplyForCarActivity.class);
            click(form, R.id.applyForCar_carModerLayout);
            // Feeds the model picker's result straight back: 轿车, sedan, with value 1, under
            // request code 10.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 10, new Intent().putExtra("key", "轿车").putExtra("value", "1"));
            click(form, R.id.applyForCar_carReasonLayout);
            // The same for the reason picker: 公务, official business, value 1, request code 20.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 20, new Intent().putExtra("key", "公务").putExtra("value", "1"));
            for (int id : new int[]{R.id.applyForCar_startTimeLayout, R.id.applyForCar_endTimeLayout}) {
                click(form, id);
                PopupWindow popup = shadowOf(form.getApplication()).getLatestPopupWindow();
                // Confirms each time popup with whatever it shows.
                assertTrue(popup.getContentView().findViewById(R.id.comfirmBtn).performClick());
            }
            type(form, R.id.applyforcar_whyEdit, caption);
            click(form, R.id.applyforcar_commitButton);
            // The form finishing marks the submission as done.
            await(() -> form.isFinishing());
        }
        return captions;
    }

    /** Passes the newest pending application from the approval list. */
    private static void pass(MainActivity main) throws Exception {
        // Under the default 待审批 filter, the first row is the newest pending application.
        ApplyOfCarActivity list = menu(main, R.id.carschedu_menu2, ApplyOfCarActivity.class);
        final ListView rows = list.findViewById(R.id.applyOfCar_xListView1);
        await(() -> count(rows) > 0);
        final ApplyOfCarDetailActivity detail = openRow(list, rows, R.id.applyOfCar_listview_item_contentLayout, ApplyOfCarDetailActivity.class);
        await(() -> shown(detail, R.id.applyofcardetail_buttonLayout));
        click(detail, R.id.applyofcardetail_pass);
        await(() -> !shown(detail, R.id.applyofcardetail_buttonLayout));
    }

    private static CarScheduActivity scheduling(MainActivity main) {
        // main_btncar opens the scheduling menu.
        click(main, R.id.main_btncar);
        return next(main, CarScheduActivity.class);
    }

    private static <T extends Activity> T menu(MainActivity main, int item, Class<T> cls) {
        CarScheduActivity menu = scheduling(main);
        // item is the menu entry that opens cls.
        click(menu, item);
        return next(menu, cls);
    }

    /** Taps the first data row of a list (position 1, after the header) and waits for the screen it opens. */
    private static <T extends Activity> T openRow(Activity from, ListView rows, int target, Class<T> cls) throws Exception {
        // target is a view inside the row whose click opens the detail.
        assertTrue(row(rows, 1).findViewById(target).performClick());
        final T opened = next(from, cls);
        final ListView ops = opened.findViewById(listOf(cls));
        // An adapter count above 1 means the detail's history list has its header and at least one
        // entry.
        await(() -> ops.getVisibility() == View.VISIBLE && ops.getAdapter() != null && ops.getAdapter().getCount() > 1);
        return opened;
    }

    private static int listOf(Class<?> cls) {
        if (cls == ApplyOfCarDetailActivity.class) return R.id.applyofcardetail_listView1;
        if (cls == SendCarManageDetailActivity.class) return R.id.sendcarmanagedetail_listView1;
        // Any other class gets the list id of the my-application detail.
        return R.id.myapplyofcardetail_listView1;
    }

    /** Taps 驳回, types the reason in the dialog and confirms. */
    private static void overrule(Activity detail, int button, String reason) {
        click(detail, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_view_editText1)).setText(reason);
        // The positive button confirms the rejection.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Hands the result of a finished screen back to the one below it, as the system does. */
    private static void back(Activity below, Activity finished) {
        assertTrue(finished.isFinishing());
        // Uses the finished screen's launch intent plus its result code and data.
        shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static List<String> ids(ListView rows) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i <= count(rows); i++) l.add(((ApplyEntity) rows.getAdapter().getItem(i)).getVA_ID());
        return l;
    }

    /** Opens the unit picker from a filter panel, drills down by the names given and picks the last. */
    private static void pickUnit(Activity from, int field, String... path) throws Exception {
        click(from, field);
        // The field opens the unit picker screen.
        final DepartmentchoiceActivity picker = next(from, DepartmentchoiceActivity.class);
        final ListView tree = picker.findViewById(R.id.id_tree);
        for (int step = 0; step < path.length; step++) {
            final String name = path[step];
            // Each step waits until the tree shows the name.
            await(() -> tree.getAdapter() != null && shown(picker, R.id.departmentContentLayout) && names(tree).contains(name));
            View node = tree.getAdapter().getView(names(tree).indexOf(name), null, tree);
            // Inner levels open by tapping the label; the last node is tapped as a whole to pick
            // it.
            if (step < path.length - 1) assertTrue(node.findViewById(R.id.id_treenode_label).performClick());
            else assertTrue(node.performClick());
        }
        // back delivers the picked unit to the filter panel.
        back(from, picker);
    }

    private static List<String> names(ListView tree) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) l.add(text(tree.getAdapter().getView(i, null, tree), R.id.id_treenode_label));
        return l;
    }

    private static String history(Activity detail, int list) {
        ListView ops = detail.findViewById(list);
        StringBuilder sb = new StringBuilder();
        // Position 0 is skipped as the list header; labels are joined with single spaces, as in
        // 提交申请 驳回.
        for (int i = 1; i < ops.getAdapter().getCount(); i++)
            sb.append(i > 1 ? " " : "").append(text(row(ops, i), R.id.applyofcardetail_listview_item_operate));
        return sb.toString();
    }

    private static List<String> plates(ListView rows) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i <= count(rows); i++) l.add(text(row(rows, i), R.id.sendcar_listview_item_licenseplate).substring(3));
        return l;
    }

    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are posted to the main looper, so it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String selected(Activity a, int spinner) {
        Spinner s = a.findViewById(spinner);
        // Empty before the spinner has an adapter; otherwise the text of a fresh view for the
        // selected entry.
        return s.getAdapter() == null ? "" : text(s.getAdapter().getView(s.getSelectedItemPosition(), null, s), R.id.spinner_textView1);
    }

    /** Data rows of an XListView: its adapter less the header and the footer. */
    private static int count(ListView rows) {
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    private static View row(ListView rows, int position) {
        // Builds a fresh view from the adapter instead of the one on screen; its listeners are the
        // ones the adapter sets.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Set<String> states(ListView rows) {
        Set<String> l = new HashSet<>();
        for (int i = 1; i <= count(rows); i++) l.add(text(row(rows, i), R.id.applyOfCar_listview_item_statue));
        return l;
    }

    /** Taps the footer and waits for rows to be added. */
    private static void more(ListView rows) throws Exception {
        int shown = count(rows);
        // The footer sits at the last adapter position.
        assertTrue(row(rows, rows.getAdapter().getCount() - 1).performClick());
        await(() -> count(rows) > shown);
    }

    /** Applies as admin at the stand-in for the model and reason codes given, and passes when asked; the application's id. */
    private static String appliedAtServer(String model, String reason, boolean pass) throws Exception {
        // Form-encoded, so + stands for the space between the date and the time.
        actAtServer("Add", "V_MODEL=" + model + "&VA_REASON=" + reason + "&VA_USETIMEBEGIN=2030-01-02+09:00&VA_USETIMEEND=2030-01-02+17:00");
        JSONArray mine = adminAtServer("api/business/VehcApply/GetMyVehcApplyList", null).getJSONArray("aaData");
        int id = 0;
        // The newest application is taken as the highest VA_ID in admin's list: 12, 57 and 41 give
        // 57.
        for (int i = 0; i < mine.length(); i++) id = Math.max(id, mine.getJSONObject(i).getInt("VA_ID"));
        if (pass) actAtServer("Pass", "id=" + id);
        return String.valueOf(id);
    }

    private static void actAtServer(String action, String form) throws Exception {
        JSONObject reply = adminAtServer("api/business/VehcApply/" + action, form);
        // The whole reply serves as the failure message.
        assertEquals(reply.toString(), 1, reply.getInt("code"));
    }

    /** Logs admin in at the stand-in, then GETs path, or POSTs the form to it. */
    private static JSONObject adminAtServer(String path, String form) throws Exception {
        // Logs in again on every call; setDoOutput makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(Configs.url + "system/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("loginName=admin&password=123456".getBytes(StandardCharsets.UTF_8));
        // Keeps only the name=value pair and drops the cookie attributes.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        c = (HttpURLConnection) new URL(Configs.url + path).openConnection();
        c.setRequestProperty("Cookie", cookie);
        // With no form, the request stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Parses the whole reply body as one JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
