/*
 * Drives the vehicle-position screens end to end under Robolectric. Each test logs in and walks
 * from the main screen or the positions menu to one screen. It feeds that screen input through
 * touch events, the plate suggestion popup and the date picker. It then checks the markers, info
 * bubbles, camera target, lists and toasts that result. The private helpers share one way of
 * reaching popups: popup() reads the most recently opened window, so suggestions, picker and
 * marker info come from whichever opened last. Tests that open live tracking keep its activity
 * controller and tear it down in a finally block so its periodic refresh stops.
 */
package com.nordano.cardata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.view.MonthPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every count, plate, position and trip asserted below has to match the seeded data for the users
 * that log in.
 */
public class VehiclePositionTest extends AppTest {

    /** Where the seeded vehicles stand now: 京A12345 (running) at the airport, 京B34567 (stopped) in Yizhuang. */
    private static final LatLng AIRPORT = new LatLng(40.053, 116.61), YIZHUANG = new LatLng(39.795, 116.506);
    /**
     * A timestamp of the form yyyy-MM-dd HH:mm:ss; screens print times taken near now, so only the
     * form is checked.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    @Test
    public void unitVehiclesShowOnTheMapByStatusAndATapShowsTheBubble() throws Exception {
        // Row one of the positions menu opens the vehicle location screen.
        VehiclelocationActivity screen = next(menu("admin", R.id.positionofcar_menu1), VehiclelocationActivity.class);
        // The department button starts the unit chooser for a result.
        click(screen, R.id.bt_department_choice);
        // The intent is captured so that the same request can be answered later.
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The chooser is built by hand from the captured intent and set up in full before its tree
        // is read.
        final DepartmentchoiceActivity units = Robolectric.buildActivity(DepartmentchoiceActivity.class, ask).setup().get();
        final ListView tree = units.findViewById(R.id.id_tree);
        await(() -> tree.getAdapter() != null);
        View company = tree.getAdapter().getView(0, null, tree);
        assertEquals("诺达诺公司", ((TextView) company.findViewById(R.id.id_treenode_label)).getText().toString());
        // Clicking the row's xx view picks the top-level unit, which sets the chooser's result
        // intent.
        company.findViewById(R.id.xx).performClick();
        // Passing the original intent back lets the location screen match the result to its
        // request.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, shadowOf(units).getResultIntent());
        assertEquals("诺达诺公司", text(screen, R.id.bt_department_choice));

        final MapView map = screen.findViewById(R.id.bmapView);
        // With the top unit picked, seven vehicles are expected, and the wait ends only once all
        // seven markers are drawn.
        await(() -> map.getMap().getMapScreenMarkers().size() == 7);
        int running = 0, stopped = 0, offline = 0;
        // Status is read from each marker's icon resource, with one drawable per status.
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            int icon = m.getOptions().getIcon().getResId();
            running += icon == R.drawable.run_car ? 1 : 0;
            stopped += icon == R.drawable.stop_car ? 1 : 0;
            offline += icon == R.drawable.offline_car ? 1 : 0;
        }
        // Comparing one joined string reports all three counts at once when any of them is off.
        assertEquals("2 running, 3 stopped, 2 offline", running + " running, " + stopped + " stopped, " + offline + " offline");
        final Marker a = marker(map, AIRPORT);
        assertEquals(R.drawable.run_car, a.getOptions().getIcon().getResId());
        // The camera centres on the running vehicle at the airport.
        assertEquals(AIRPORT, map.getMap().getCameraPosition().target);

        // A second tap on the same marker hides the bubble, so tapping toggles it.
        tap(map, a);
        await(a::isInfoWindowShown);
        String bubble = bubble(map);
        // The bubble lists plate, department, status, time with heading, and then the position to
        // five decimals.
        assertTrue(bubble, bubble.matches("车牌：京A12345\n部门：行政部\n状态：行驶\n时间：" + TIME
                + "  航向：东北\n位置：纬度40.05300,经度116\n.61000"));
        tap(map, a);
        assertFalse(a.isInfoWindowShown());

        // A search closed without a pick leaves the markers their vehicles.
        type(screen, R.id.search, "567");
        // Typing three characters opens the suggestion popup; dismissing it without a pick must
        // leave the markers as they were, so the airport marker still answers a tap.
        await(() -> suggestion("京B34567") != null);
        popup().dismiss();
        tap(map, a);
        await(a::isInfoWindowShown);
    }

    @Test
    public void threeCharactersSuggestPlatesAndThePickedVehicleIsShown() throws Exception {
        VehiclelocationActivity screen = next(menu("admin", R.id.positionofcar_menu1), VehiclelocationActivity.class);
        type(screen, R.id.search, "567");
        await(() -> suggestion("京B34567") != null);
        // Every plate containing 567 is suggested, in this order.
        assertEquals("[京B34567, 京A45678, 京C56789]", suggestions().toString());
        suggestion("京B34567").performClick();
        assertEquals("京B34567", text(screen, R.id.search));

        final MapView map = screen.findViewById(R.id.bmapView);
        // After the pick, only the chosen vehicle remains on the map.
        await(() -> map.getMap().getMapScreenMarkers().size() == 1);
        Marker m = marker(map, YIZHUANG);
        assertEquals(R.drawable.stop_car, m.getOptions().getIcon().getResId());
        assertEquals(YIZHUANG, map.getMap().getCameraPosition().target);
        tap(map, m);
        await(m::isInfoWindowShown);
        assertTrue(bubble(map).startsWith("车牌：京B34567\n部门：销售部\n状态：停止"));
    }

    @Test
    public void liveTrackingRefreshesEveryTenSecondsAndNavigatesToTheVehicle() throws Exception {
        // A last known GPS fix is planted before the screen opens; it later becomes the navigation
        // start.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.91);
        here.setLongitude(116.40);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The controller is kept so that the finally block can stop the screen's polling.
        ActivityController<RealtimelocationActivity> live = tracking("admin");
        try {
            RealtimelocationActivity screen = live.get();
            pickPlate(screen, "京A12", "京A12345");
            final MapView map = screen.findViewById(R.id.bmapView);
            await(() -> map.getMap().getMapScreenMarkers().size() == 1);
            final Marker first = marker(map, AIRPORT);
            // Live tracking draws a heading icon rather than a status icon, and northeast matches
            // the heading shown in the popup.
            assertEquals(R.drawable.car_northeast, first.getOptions().getIcon().getResId());
            assertEquals(AIRPORT, map.getMap().getCameraPosition().target);
            // Marks the start of the wait for the next refresh.
            long shown = System.currentTimeMillis();
            // The wait ends when the single marker is a new object, meaning the map was redrawn;
            // more than 8000 ms must have passed, a margin below the ten-second period.
            await(() -> map.getMap().getMapScreenMarkers().size() == 1 && map.getMap().getMapScreenMarkers().get(0) != first);
            assertTrue(System.currentTimeMillis() - shown > 8000);
            Marker again = marker(map, AIRPORT);
            assertNotSame(first, again);

            tap(map, again);
            // Here the latest popup is the marker's info window, not the suggestion list.
            View info = popup().getContentView();
            assertEquals("京A12345", ((TextView) info.findViewById(R.id.info_carplate)).getText().toString());
            assertEquals("东北", ((TextView) info.findViewById(R.id.info_cardirect)).getText().toString());
            assertEquals("行驶", ((TextView) info.findViewById(R.id.info_carstats)).getText().toString());
            assertEquals("纬度40.05300,经度116.61000", ((TextView) info.findViewById(R.id.info_position)).getText().toString());
            assertTrue(((TextView) info.findViewById(R.id.info_carptime)).getText().toString().matches(TIME));
            // The info button opens navigation from the planted fix, named as the start, to the
            // vehicle, named as the end.
            info.findViewById(R.id.info_btn).performClick();
            AmapNaviParams route = AmapNaviPage.getInstance().getParams();
            assertEquals("起点", route.getStart().getName());
            assertEquals(new LatLng(39.91, 116.40), route.getStart().getCoordinate());
            assertEquals("终点", route.getEnd().getName());
            assertEquals(AIRPORT, route.getEnd().getCoordinate());

            // A stopped vehicle's popup says so.
            pickPlate(screen, "京B3", "京B34567");
            // The marker count stays 1 across the switch of vehicle, so the wait also checks the
            // marker's position.
            await(() -> map.getMap().getMapScreenMarkers().size() == 1
                    && YIZHUANG.equals(map.getMap().getMapScreenMarkers().get(0).getPosition()));
            tap(map, marker(map, YIZHUANG));
            assertEquals("停止", ((TextView) popup().getContentView().findViewById(R.id.info_carstats)).getText().toString());
        } finally {
            // Pausing, stopping and destroying the screen ends its refresh so that it can't run on
            // into later tests.
            live.pause().stop().destroy();
        }
    }

    @Test
    public void pastPositionIsQueriedAfterPlateAndTimeInEitherOrder() throws Exception {
        // Row three opens the past-position screen.
        HistoricalpositionActivity screen = next(menu("admin", R.id.positionofcar_menu3), HistoricalpositionActivity.class);
        pickPlate(screen, "京A12", "京A12345");
        // Zero days back keeps today's date at the current time.
        pickTime(screen.findViewById(R.id.ed_time), 0);
        click(screen, R.id.btn_query);
        final MapView map = screen.findViewById(R.id.bmapView);
        await(() -> map.getMap().getMapScreenMarkers().size() == 1);
        Marker m = marker(map, AIRPORT);
        assertEquals(AIRPORT, map.getMap().getCameraPosition().target);
        tap(map, m);
        String bubble = bubble(map);
        // Unlike the live bubble, this one shows speed in place of department and status.
        assertTrue(bubble, bubble.matches("车牌：京A12345\n时间：" + TIME + "\n车速：23km/h  航向：东北\n位置：纬度40.05300,经度116.61000"));

        // A day earlier the vehicle had come back from the airport to the office.
        pickTime(screen.findViewById(R.id.ed_time), 1);
        click(screen, R.id.btn_query);
        // A query one day back still yields one marker, so the wait checks the new position rather
        // than the count.
        await(() -> map.getMap().getMapScreenMarkers().size() == 1
                && new LatLng(39.9087, 116.4074).equals(map.getMap().getMapScreenMarkers().get(0).getPosition()));
    }

    @Test
    public void tripsInARangeAreListedAndOneIsReplayed() throws Exception {
        final HistoryrouteActivity screen = next(menu("admin", R.id.positionofcar_menu2), HistoryrouteActivity.class);
        // The query button checks its fields in order: start time, then end time, then plate, each
        // with its own toast.
        click(screen, R.id.bt_query);
        assertEquals("请填写开始时间", toast());
        // Tapping the end field before any start only brings a toast; -1 makes pickTime stop
        // before the picker is used.
        pickTime(screen.findViewById(R.id.endtime), -1);
        assertEquals("请先选择开始时间", toast());
        pickTime(screen.findViewById(R.id.starttime), 0);
        click(screen, R.id.bt_query);
        assertEquals("请填写结束时间", toast());
        // An end one day before the start is refused, and the end field is cleared, as the next
        // assertion checks.
        pickTime(screen.findViewById(R.id.endtime), 1);
        assertEquals("请选择大于开始时间", toast());
        assertEquals("", text(screen, R.id.endtime));
        // A range from four days ago to now passes the time checks, leaving only the missing
        // plate.
        pickTime(screen.findViewById(R.id.starttime), 4);
        pickTime(screen.findViewById(R.id.endtime), 0);
        click(screen, R.id.bt_query);
        assertEquals("请选择车牌号", toast());
        pickPlate(screen, "京A12", "京A12345");
        click(screen, R.id.bt_query);

        // The query opens the list of trips in the range.
        TracklistActivity trips = next(screen, TracklistActivity.class);
        final ListView list = trips.findViewById(R.id.lv_sms);
        await(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        // Each row reads duration, distance, average speed and fuel, joined by spaces in trip().
        assertEquals("00:35:00 15.2km 26.1km/h 1.5L", trip(list, 0));
        View last = list.getAdapter().getView(3, null, list);
        assertEquals("00:45:00 23.8km 31.7km/h 2.3L", trip(list, 3));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The shown duration agrees with the printed times: 45 minutes is 45 * 60000 = 2,700,000
        // ms between start and end.
        assertEquals(45 * 60000, f.parse(((TextView) last.findViewById(R.id.endtime)).getText().toString()).getTime()
                - f.parse(((TextView) last.findViewById(R.id.starttime)).getText().toString()).getTime());

        last.findViewById(R.id.xx).performClick();
        // The row's xx view opens the replay of that trip.
        TrajectoryActivity replay = next(trips, TrajectoryActivity.class);
        final SeekBar bar = replay.findViewById(R.id.process_bar);
        // Once loaded, the bar's maximum equals the trip's point count, seven here.
        await(() -> bar.getMax() == 7);
        MapView map = replay.findViewById(R.id.bmapView);
        LatLng start = new LatLng(39.9087, 116.4074);
        assertEquals(start, map.getMap().getCameraPosition().target);
        // Starting the replay relabels the button to its stop label.
        click(replay, R.id.btn_replay);
        assertEquals("播放停止", text(replay, R.id.btn_replay));
        // The first point is drawn almost at once, so after 10 ms the progress is already 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Each further 100 ms of main-looper time advances one point. At point p the moving car
        // marker comes first, with the camera on it, and the fixed start marker second, at the
        // office. From point 2 on, one polyline holds p points ending at the car; for example, p =
        // 3 gives three points, the last of them under the car.
        for (int p = 1; p <= 7; p++) {
            if (p > 1) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(p, bar.getProgress());
            List<Marker> markers = map.getMap().getMapScreenMarkers();
            assertEquals(R.drawable.carrun, markers.get(0).getOptions().getIcon().getResId());
            assertEquals(markers.get(0).getPosition(), map.getMap().getCameraPosition().target);
            assertEquals("起点", markers.get(1).getOptions().getTitle());
            assertEquals(start, markers.get(1).getPosition());
            assertEquals(p > 1 ? 1 : 0, map.getMap().getPolylines().size());
            if (p > 1) {
                assertEquals(p, map.getMap().getPolylines().get(0).getPoints().size());
                assertEquals(markers.get(0).getPosition(), map.getMap().getPolylines().get(0).getPoints().get(p - 1));
            }
        }
        // The last point is the airport, where the trip ends.
        assertEquals(AIRPORT, map.getMap().getMapScreenMarkers().get(0).getPosition());
        // One more step past the last point ends the replay and restores the button label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("轨迹回放", text(replay, R.id.btn_replay));

        // Dragging back through the seven points redraws at once, without stopping the screen.
        long dragged = System.nanoTime();
        for (int p = 6; p >= 0; p--) {
            bar.setProgress(p);
        }
        assertTrue(System.nanoTime() - dragged < 700_000_000L);
    }

    @Test
    public void vehicleWithoutGpsIsNotLocatedAnywhere() throws Exception {
        // This user's vehicle has no GPS fix.
        ActivityController<RealtimelocationActivity> live = tracking("sunqi");
        try {
            pickPlate(live.get(), "京E3", "京E33445");
            // Live tracking only shows a toast naming the plate as not located, and draws no
            // marker.
            await(() -> "未定位到车辆 \"京E33445\"".equals(toast()));
            assertEquals(0, ((MapView) live.get().findViewById(R.id.bmapView)).getMap().getMapScreenMarkers().size());
        } finally {
            live.pause().stop().destroy();
        }

        HistoricalpositionActivity past = next(menu("sunqi", R.id.positionofcar_menu3), HistoricalpositionActivity.class);
        // Here the time is picked before the plate, and the plate pick alone brings the no-GPS
        // toast, with no query click.
        pickTime(past.findViewById(R.id.ed_time), 0);
        pickPlate(past, "京E3", "京E33445");
        await(() -> "GPS未定位".equals(toast()));
        assertEquals(0, ((MapView) past.findViewById(R.id.bmapView)).getMap().getMapScreenMarkers().size());

        HistoryrouteActivity route = next(menu("sunqi", R.id.positionofcar_menu2), HistoryrouteActivity.class);
        // The range runs from one day back to now, and the list then holds one trip.
        pickTime(route.findViewById(R.id.starttime), 1);
        pickTime(route.findViewById(R.id.endtime), 0);
        pickPlate(route, "京E3", "京E33445");
        click(route, R.id.bt_query);
        TracklistActivity trips = next(route, TracklistActivity.class);
        final ListView list = trips.findViewById(R.id.lv_sms);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.xx).performClick();
        TrajectoryActivity replay = next(trips, TrajectoryActivity.class);
        // One real second lets the replay screen's load finish before the looper runs what it
        // posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        click(replay, R.id.btn_replay);
        // With no points, the replay refuses to start and keeps its label.
        assertEquals("无轨迹数据", toast());
        assertEquals("轨迹回放", text(replay, R.id.btn_replay));
        // With no points there is nothing to drag through.
        ((SeekBar) replay.findViewById(R.id.process_bar)).setProgress(50);
    }

    @Test
    public void carStatusListsTheUsersVehiclesAndARowOpensItsMap() throws Exception {
        // Car status opens straight from the main screen button.
        MainActivity main = login("admin", "123456");
        click(main, R.id.main_btn_car_status);
        StatusOfCarActivity screen = next(main, StatusOfCarActivity.class);
        // The recycler_view id is a LinearLayout wrapper, and the list is its first child.
        final RecyclerView rows = (RecyclerView) ((LinearLayout) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        // This user has two vehicles.
        await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("车牌号：京A12345 设备号：861234560000001 位置：北京首都国际机场T3航站楼", car(rows, 0));
        assertEquals("车牌号：京A23456 设备号：861234560000002 位置：北京南站", car(rows, 1));

        // This screen has no plate_number field, so pickPlate types into search.
        pickPlate(screen, "京A2", "京A23456");
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("车牌号：京A23456 设备号：861234560000002 位置：北京南站", car(rows, 0));
        // A freshly bound row is clicked, which works only if the click handler is set at bind
        // time.
        View row = row(rows, 0);
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches("时间：" + TIME));
        row.performClick();

        // The row opens the location screen on that vehicle alone, with its plate filled into the
        // search box.
        VehiclelocationActivity place = next(screen, VehiclelocationActivity.class);
        final MapView map = place.findViewById(R.id.bmapView);
        await(() -> map.getMap().getMapScreenMarkers().size() == 1);
        LatLng station = new LatLng(39.8652, 116.3786);
        Marker m = marker(map, station);
        assertEquals(R.drawable.stop_car, m.getOptions().getIcon().getResId());
        assertEquals(station, map.getMap().getCameraPosition().target);
        assertEquals("京A23456", text(place, R.id.search));
        tap(map, m);
        await(m::isInfoWindowShown);
        assertTrue(bubble(map).startsWith("车牌：京A23456\n部门：行政部\n状态：停止"));
    }

    @Test
    public void carStatusLoadsTheNextPageOnScrollAndASearchStartsAgain() throws Exception {
        MainActivity main = login("wushi", "123456");
        click(main, R.id.main_btn_car_status);
        StatusOfCarActivity screen = next(main, StatusOfCarActivity.class);
        final RecyclerView rows = (RecyclerView) ((LinearLayout) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        // Pages hold ten rows; scrolling far down reaches the end and loads the next ten, starting
        // at F10011.
        await(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollBy(0, 100000);
        await(() -> rows.getAdapter().getItemCount() == 20);
        assertTrue(car(rows, 10).startsWith("车牌号：京F10011 "));
        // Six typed characters narrow the suggestions to one plate, and picking it reloads the
        // list with only that vehicle.
        pickPlate(screen, "F10003", "京F10003");
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(car(rows, 0).startsWith("车牌号：京F10003 "));

        // The next page of a search is of the same search: 002 is in 11 plates.
        type(screen, R.id.search, "002");
        click(screen, R.id.btn_query);
        await(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollBy(0, 100000);
        await(() -> rows.getAdapter().getItemCount() == 11);
        assertTrue(car(rows, 10).startsWith("车牌号：京F10029 "));

        // After a pick, other plates are still suggested.
        pickPlate(screen, "F10005", "京F10005");
        await(() -> rows.getAdapter().getItemCount() == 1 && car(rows, 0).startsWith("车牌号：京F10005 "));
    }

    @Test
    public void carStatusOfAUserWithoutDriverSaysSo() throws Exception {
        MainActivity main = login("zhaoliu", "123456");
        click(main, R.id.main_btn_car_status);
        next(main, StatusOfCarActivity.class);
        // A user with no linked driver gets only a toast.
        await(() -> "当前用户没有关联驾驶员信息,请联系管理员完善用户信息或者驾驶员信息！".equals(toast()));
    }

    /** Logs in, opens the positions menu with the location permission granted and taps row. */
    private static PositionOfCarActivity menu(String user, int row) throws Exception {
        // Every user in these tests logs in with the same password.
        MainActivity main = login(user, "123456");
        click(main, R.id.main_btnpositon);
        PositionOfCarActivity menu = next(main, PositionOfCarActivity.class);
        // Permissions are granted on the menu before the row tap, so the location screens have
        // them when they start.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The tap starts the screen, and the menu is returned so that next() can find what it
        // started.
        click(menu, row);
        return menu;
    }

    /** Opens live tracking from the menu, keeping its controller so that the test can end its polling. */
    private static ActivityController<RealtimelocationActivity> tracking(String user) throws Exception {
        // Row four is live tracking.
        PositionOfCarActivity menu = menu(user, R.id.positionofcar_menu4);
        // The menu's started intent is taken so the screen can be built from it instead of being
        // followed.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(RealtimelocationActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, and the caller then owns the rest of the
        // lifecycle.
        return Robolectric.buildActivity(RealtimelocationActivity.class, intent).setup();
    }

    /** Types into the screen's plate box and picks plate from the suggestions. */
    private static void pickPlate(Activity a, String typed, String plate) throws Exception {
        // The location and status screens take plates in search, while other screens have a
        // plate_number field.
        type(a, a.findViewById(R.id.plate_number) != null ? R.id.plate_number : R.id.search, typed);
        // Waits until the suggestion popup lists the plate, then clicks that row.
        await(() -> suggestion(plate) != null);
        suggestion(plate).performClick();
    }

    private static PopupWindow popup() {
        // Whatever popup opened last: the suggestions, the date picker or a marker's info window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<String> suggestions() {
        // The list stays empty when no popup is showing or its adapter isn't set yet, so await can
        // poll this without a null check.
        List<String> plates = new ArrayList<>();
        PopupWindow popup = popup();
        ListView list = popup == null || !popup.isShowing() ? null : (ListView) popup.getContentView().findViewById(R.id.list);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // The adapter builds each row afresh, and the text of its contentTextView is read.
            plates.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contentTextView)).getText().toString());
        }
        return plates;
    }

    private static View suggestion(String plate) {
        // Returns null until the plate is listed; callers poll on that.
        int i = suggestions().indexOf(plate);
        if (i < 0) {
            return null;
        }
        ListView list = popup().getContentView().findViewById(R.id.list);
        // The row's xx view is the part that callers click.
        return list.getAdapter().getView(i, null, list).findViewById(R.id.xx);
    }

    /**
     * Taps field, which opens the date and time picker, picks the day daysAgo days back (none for
     * 0, and the field alone for -1) and confirms it at the time it shows, which is now.
     */
    private static void pickTime(View field, int daysAgo) {
        // An ACTION_UP touch opens the picker, and -1 stops right after that tap.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        if (daysAgo < 0) {
            return;
        }
        // Running the looper lets the picker popup appear.
        shadowOf(Looper.getMainLooper()).idle();
        View picker = popup().getContentView();
        if (daysAgo > 0) {
            // The month offset from the current page is year*12+month of the target minus that of
            // now; for example, now in January and the target in the previous December gives
            // (Y-1)*12+11 - (Y*12+0) = -1.
            Calendar day = Calendar.getInstance(), now = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -daysAgo);
            MonthPager pager = picker.findViewById(R.id.calendar_view);
            pager.setCurrentItem(pager.getCurrentItem() + day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH)
                    - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH));
            shadowOf(Looper.getMainLooper()).idle();
            // The adapter keeps three month views, chosen by page index modulo 3.
            com.ldf.calendar.view.Calendar month = ((CalendarViewAdapter) pager.getAdapter()).getPagers()
                    .get(pager.getCurrentItem() % 3);
            Calendar first = (Calendar) day.clone();
            first.set(Calendar.DAY_OF_MONTH, 1);
            // Grid cells start on Monday: the first of the month lands at (DAY_OF_WEEK - MONDAY +
            // 7) % 7, and the day is added to that. A month starting on a Wednesday gives (4 - 2 +
            // 7) % 7 = 2, so day 10 is cell 11, which is row 1, column 4.
            int cell = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
            ((LinearLayout) month.getChildAt(cell / 7)).getChildAt(cell % 7).performClick();
        }
        // Confirming takes the time the picker shows, which is now.
        picker.findViewById(R.id.comfirmBtn).performClick();
    }

    private static Marker marker(MapView map, LatLng at) {
        // LatLng equality is exact, so positions must match the seeded values to the last digit.
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            if (at.equals(m.getPosition())) {
                return m;
            }
        }
        // A failure reports how many markers there were.
        throw new AssertionError("no marker at " + at + " among " + map.getMap().getMapScreenMarkers().size());
    }

    /** Taps the map where the marker is drawn. */
    private static void tap(MapView map, Marker marker) {
        // The marker's geographic position is turned into a screen pixel so that the touch lands
        // on it.
        Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        // DOWN and then UP at the same point, with zero times, form a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** The info window the map shows above a marker. */
    private static String bubble(MapView map) {
        // Reads the map view's last child, which is where the info window ends up.
        return ((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString();
    }

    private static String trip(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // Joins duration, distance, speed and fuel with spaces.
        return ((TextView) row.findViewById(R.id.traveltime)).getText() + " " + ((TextView) row.findViewById(R.id.distance)).getText()
                + " " + ((TextView) row.findViewById(R.id.average_speed)).getText() + " " + ((TextView) row.findViewById(R.id.consumption)).getText();
    }

    private static View row(RecyclerView rows, int i) {
        // A holder of view type 0 is created and bound on its own, so rows outside the visible
        // area can be read too.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String car(RecyclerView rows, int i) {
        View row = row(rows, i);
        // Joins plate, device number and location with spaces.
        return ((TextView) row.findViewById(R.id.tv_platoNo)).getText() + " " + ((TextView) row.findViewById(R.id.tv_imei)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv_location)).getText();
    }
}
