/*
 * Drives the app's daily vehicle-check flow end to end under Robolectric: the vehicle list,
 * marking check items, the time, note and photo screen, the image picker and viewer, and the
 * records screens. The server's stored result is read back through the app's own network threads.
 * The Images provider stands in for MediaStore with a folder of generated JPEGs and records files
 * the app asks to index, so photos(n) must run before any picker opens. Helpers chain into one
 * another: list() logs in and waits for rows, checkIn() reaches the photo screen, gallery() opens
 * the picker. forResult and giveBack pass activity results by hand between activities built
 * separately.
 */
package com.nordano.cardata;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ldf.calendar.view.MonthPager;
import com.nordano.bean.Dailycheck;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * login, click, next, await, type and toast are not defined here and not statically imported, so
 * they come from AppTest or its parents.
 */
public class DailyCheckTest extends AppTest {

    /** Stands in for the device's image store: the files of one folder, oldest first as the app asks. */
    public static class Images extends ContentProvider {
        /**
         * Set by photos(); query lists this folder, so a query made before photos() has run has no
         * folder to read.
         */
        static File dir;
        /**
         * Each Uri handed out by call, mapped to the file it names, so a test can find the file
         * behind a camera's output Uri.
         */
        static final Map<Uri, File> scanned = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // listFiles gives no defined order, so files are sorted by modification time
            // ascending. photos() spaces them a minute apart, which puts IMG_0 first. Projection,
            // selection, arguments and sortOrder are ignored, so every query answers every file.
            File[] files = dir.listFiles();
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            // A single DATA column, one row per file, holding the file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (File f : files) cursor.addRow(new Object[]{f.getPath()});
            return cursor;
        }

        /** Indexes a file the app asks to scan, answering its address in the store. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Ids count up from the number already indexed: the first call answers .../1, the
            // second .../2. The method name is ignored and arg is taken as a file path.
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(scanned.size() + 1));
            scanned.put(uri, new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing: insert answers null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Formatted once when the class loads, in the JVM's default time zone. Tests compare it as a
     * prefix of the date and time the screens show.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Puts n JPEG photos on the device, IMG_0 the oldest, and grants the storage and camera permissions. */
    private static List<String> photos(int n) throws Exception {
        // Marks external storage as mounted; photosArePickedTakenPreviewedAndRemoved switches it
        // to removed for a while to see the picker with nothing to show.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Images.dir = new File(Environment.getExternalStorageDirectory(), "Android/com.example.camera");
        Images.dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = new File(Images.dir, "IMG_" + i + ".jpg");
            // Width 40 + i gives each file its own size. RGB is used because JPEG holds no alpha
            // channel.
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
            // IMG_i is dated the base time plus i minutes, e.g. IMG_3 at base + 180000 ms, so the
            // newest file is IMG_(n-1).
            f.setLastModified(1_600_000_000_000L + i * 60_000L);
            paths.add(f.getPath());
        }
        // Registers Images under the MediaStore authority, so resolver calls on media Uris reach
        // it.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return paths;
    }

    /** Sends a request through the app's network code with the logged-in session: a GET, or a form POST given pairs. */
    private static String call(String path, String... form) throws Exception {
        // One-element arrays let the anonymous Handler write results that the lambda and the
        // return read, because captured locals must be effectively final.
        final String[] reply = new String[1];
        final boolean[] done = new boolean[1];
        // The reply is posted to the main looper, so done only turns true once that looper runs
        // its queue while waiting.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = (String) msg.obj;
                done[0] = true;
            }
        };
        // With no form pairs the request is a GET through carDataThread; otherwise it is a POST
        // through OrderpostThread.
        if (form.length == 0) {
            new NetThread.carDataThread(handler, Configs.url + path, 0).start();
        } else {
            List<NameValuePair> par = new ArrayList<>();
            // The form alternates name and value: ("V_ID", "2004", "DC_REMARKS", "x") gives two
            // pairs. An odd count runs past the end of the array.
            for (int i = 0; i < form.length; i += 2) par.add(new BasicNameValuePair(form[i], form[i + 1]));
            new NetThread.OrderpostThread(handler, Configs.url + path, par, 0).start();
        }
        await(() -> done[0]);
        return reply[0];
    }

    /** The rows of the daily-check list, without its header and footer. */
    private static int rows(DailycheckActivity list) {
        ListView lv = list.findViewById(R.id.listview);
        // Position 0 is the header and the last position is the footer, so 7 vehicles mean an
        // adapter count of 9. A missing adapter answers -1, which keeps conditions such as rows >
        // 0 false until the list has loaded.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - 2;
    }

    /** The list row of the vehicle with this plate, or null. */
    private static View row(DailycheckActivity list, String plate) {
        ListView lv = list.findViewById(R.id.listview);
        // Positions 1 to rows() skip the header and footer. getView with a null convertView builds
        // a fresh view on each call.
        for (int i = 1; i <= rows(list); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (plate.equals(((TextView) v.findViewById(R.id.car_plate)).getText().toString())) return v;
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Home → 日常检查: the vehicle list once loaded. */
    private static DailycheckActivity list() throws Exception {
        return list("admin");
    }

    /**
     * The password is fixed; the user decides the fleet: "admin" sees 7 vehicles, "wushi" 9 on its
     * first page.
     */
    private static DailycheckActivity list(String user) throws Exception {
        MainActivity main = login(user, "123456");
        click(main, R.id.main_btncheck);
        final DailycheckActivity list = next(main, DailycheckActivity.class);
        await(() -> rows(list) > 0);
        return list;
    }

    /** The vehicle's check_in → every item 正常 but the one at abnormal → next: the time, note and photo screen. */
    private static CheckregistrationtimeActivity checkIn(DailycheckActivity list, String plate, int abnormal) throws Exception {
        // performClick returns true only when a click listener is set, so this also asserts that
        // the row's button is wired.
        assertTrue(row(list, plate).findViewById(R.id.check_in).performClick());
        CheckregistrationActivity items = next(list, CheckregistrationActivity.class);
        final ListView lv = items.findViewById(R.id.listview);
        // Waits for all five item rows to be laid out, so child indexes match item positions.
        await(() -> lv.getChildCount() == 5);
        // A first 下一步 with every item 正常, then back to change one.
        click(items, R.id.next);
        // PROJECT holds the numbers of the items marked 正常. With nothing changed that is "1" to
        // "5"; the landscape test shows an item marked 异常 left out. This first start is only
        // inspected, and the test stays on the items screen.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), shadowOf(items).getNextStartedActivity().getStringArrayListExtra("PROJECT"));
        // getChildAt takes an on-screen child index, which equals the item position here because
        // the unscrolled list shows all five rows.
        RadioButton notNormal = lv.getChildAt(abnormal).findViewById(R.id.radio_abnormal);
        notNormal.performClick();
        assertTrue(notNormal.isChecked());
        click(items, R.id.next);
        return next(items, CheckregistrationtimeActivity.class);
    }

    /** The view at an adapter position of a laid-out RecyclerView. */
    private static View cell(Activity a, int id, int position) {
        // Idling runs pending layout first. findViewHolderForAdapterPosition has no holder for
        // positions not laid out, so only on-screen cells can be fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) a.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int cells(Activity a, int id) {
        // Counts every cell, including non-image ones: on the check screen two chosen photos give
        // 3 cells, the last being the add cell.
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    /** Starts the activity that from asked for a result from. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T forResult(Activity from, Class<T> cls) {
        // Takes the recorded start-for-result request and builds the requested activity from that
        // same intent; setup runs it through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void giveBack(Activity from, Activity to, Intent request) {
        ShadowActivity done = shadowOf(from);
        assertTrue(from.isFinishing());
        // request must be the intent the finished activity was started with, which is how the
        // shadow finds the matching request code before calling the receiver's onActivityResult.
        shadowOf(to).receiveResult(request, done.getResultCode(), done.getResultIntent());
    }

    /** The add cell → the device's images, once loaded. */
    private static LocalImageActivity gallery(CheckregistrationtimeActivity check) throws Exception {
        // The add cell sits after the chosen photos, at the last adapter position, and is position
        // 0 while none are chosen.
        assertTrue(cell(check, R.id.jiancha_recyclerView, cells(check, R.id.jiancha_recyclerView) - 1)
                .findViewById(R.id.chooseIma_imageView).performClick());
        final LocalImageActivity local = forResult(check, LocalImageActivity.class);
        // The grid's adapter is set only once the device's images have loaded.
        await(() -> ((RecyclerView) local.findViewById(R.id.localImg_recyclerView)).getAdapter() != null);
        return local;
    }

    /** A finger's tap: down and up on the view, which reacts only when it is clickable. */
    private static void tap(View v) {
        // Both events share one time and touch point (1,1) inside the view. Unlike performClick,
        // they go through touch handling, so a view that is not clickable ignores them; the
        // removed-storage case relies on this for 预览 and 完成.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Position 0 of the grid is the camera tile, so images start at position 1. A second badge on
     * the same position unchooses it, e.g. 完成(9) becomes 完成(8).
     */
    private static void badge(LocalImageActivity local, int position) {
        assertTrue(cell(local, R.id.localImg_recyclerView, position).findViewById(R.id.item_ischoose).performClick());
    }

    @Test
    public void vehicleListSearchAndPaging() throws Exception {
        final DailycheckActivity list = list();
        // Each vehicle with its latest check.
        assertEquals(7, rows(list));
        assertEquals("王五", text(row(list, "京B34567"), R.id.check_name));
        // Two days back in milliseconds, formatted to a date only; the row shows that date with a
        // fixed 08:30:00.
        String twoDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 2 * 86_400_000L);
        assertEquals(twoDaysAgo + " 08:30:00", text(row(list, "京A12345"), R.id.check_time));

        // Typing opens a suggestion popup. Tapping the xx view of the first suggestion filters the
        // list to that one vehicle and stores its id "2003" in list.ids. Clearing the text brings
        // back all 7.
        type(list, R.id.search, "京B3");
        await(() -> shadowOf(list.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
        ListView suggestions = popup.getContentView().findViewById(R.id.list);
        View pick = suggestions.getAdapter().getView(0, null, suggestions);
        assertEquals("京B34567", text(pick, R.id.contentTextView));
        assertTrue(pick.findViewById(R.id.xx).performClick());
        await(() -> rows(list) == 1);
        assertEquals("2003", list.ids);
        type(list, R.id.search, "");
        await(() -> rows(list) == 7);

        // Load more offline: the footer's indicator stops; online: the next page.
        final DailycheckActivity fleet = list("wushi");
        assertEquals(9, rows(fleet));
        ListView lv = fleet.findViewById(R.id.listview);
        // The footer is the adapter's last position; its first child shows the load-more text.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        final TextView hint = (TextView) ((ViewGroup) footer).getChildAt(0);
        ConnectivityManager net = (ConnectivityManager) fleet.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network plays offline: the click shows 正在加载... and reverts to 查看更多 with no
        // rows added. After the saved network is restored, a click adds the second page: 9 + 9 =
        // 18.
        shadowOf(net).setActiveNetworkInfo(null);
        assertTrue(footer.performClick());
        assertEquals("正在加载...", hint.getText().toString());
        await(() -> "查看更多".equals(hint.getText().toString()));
        shadowOf(net).setActiveNetworkInfo(online);
        assertTrue(footer.performClick());
        await(() -> rows(fleet) == 18);
    }

    @Test
    public void checkIsStoredWithItemsAndPhotos() throws Exception {
        // Thirty photos are enough for the grid to scroll and recycle its cells.
        photos(30);
        final CheckregistrationtimeActivity check = checkIn(list(), "京A23456", 1);
        assertTrue(text(check, R.id.time).startsWith(TODAY));
        type(check, R.id.note, "灯光待修");
        LocalImageActivity local = gallery(check);
        // Scrolled down, every photo shows its badge, the one in the camera tile's recycled cell too.
        RecyclerView grid = local.findViewById(R.id.localImg_recyclerView);
        // Scrolls far past the end, so cells are recycled, the camera tile's included. Every
        // visible cell must still show its badge. Scrolling back lays out positions 1 and 2, the
        // two newest photos.
        grid.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getChildCount(); i++) assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.item_ischoose).getVisibility());
        grid.scrollBy(0, -10000);
        badge(local, 1);
        badge(local, 2);
        click(local, R.id.localImg_ok_LL);
        giveBack(local, check, local.getIntent());
        // Two chosen photos plus the add cell.
        assertEquals(3, cells(check, R.id.jiancha_recyclerView));

        // 下一步 submits the check: the screen finishes, toasts 登记成功 and starts the vehicle list
        // again, which still has 7 rows.
        click(check, R.id.next);
        await(check::isFinishing);
        assertEquals("登记成功", toast());
        final DailycheckActivity again = next(check, DailycheckActivity.class);
        await(() -> rows(again) == 7);
        View row = row(again, "京A23456");
        assertEquals("张三", text(row, R.id.check_name));
        assertTrue(text(row, R.id.check_time).startsWith(TODAY));

        // Stored: which items were normal, the note, and both photos, served back by URL.
        String dcId = null;
        // The vehicle's check id is taken from the reloaded list's data, then its stored items,
        // remarks and pictures are fetched through the app's network code.
        for (Dailycheck d : again.dailychecks) if (d.getV_PLATES().equals("京A23456")) dcId = d.getDC_ID();
        JSONObject stored = new JSONObject(call("api/business/DailyCheck/getDailyCheckProject?mIdList=" + dcId)).getJSONObject("aaData");
        JSONArray items = stored.getJSONArray("projectList");
        // Item index 1 was marked 异常 in checkIn and is stored as "2"; every other item is stored
        // as "1".
        for (int i = 0; i < items.length(); i++) assertEquals(i == 1 ? "2" : "1", items.getJSONObject(i).getString("DC_RESULT"));
        assertEquals("灯光待修", stored.getString("remarks"));
        JSONArray pictures = stored.getJSONArray("pictures");
        assertEquals(2, pictures.length());
        // Picture URLs begin with Configs.url; call prepends it again, so it is cut off first. A
        // non-empty body means the photo is served.
        assertFalse(call(pictures.getString(0).substring(Configs.url.length())).isEmpty());
    }

    @Test
    public void photosArePickedTakenPreviewedAndRemoved() throws Exception {
        // Eleven photos, reversed to newest first, the order of the grid after its camera tile and
        // of the viewer's key_list.
        List<String> newest = photos(11);
        Collections.reverse(newest);
        CheckregistrationtimeActivity check = checkIn(list(), "京A67890", 0);
        // Without external storage there is nothing to choose: 预览 and 完成 do nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With nothing chosen, the add cell is position 0.
        assertTrue(cell(check, R.id.jiancha_recyclerView, 0).findViewById(R.id.chooseIma_imageView).performClick());
        LocalImageActivity none = forResult(check, LocalImageActivity.class);
        assertEquals("暂无外部存储", toast());
        tap(none.findViewById(R.id.localImg_prelook_TV));
        tap(none.findViewById(R.id.localImg_ok_LL));
        assertFalse(none.isFinishing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalImageActivity local = gallery(check);
        // The camera tile, then the images; at most 9 chosen, by badge or by camera.
        assertEquals(12, cells(local, R.id.localImg_recyclerView));
        for (int i = 1; i <= 9; i++) badge(local, i);
        assertEquals("完成(9)", text(local, R.id.localImg_ok_TV));
        badge(local, 10);
        assertEquals("最多只能选择9张照片", toast());
        // Clearing the toasts makes the next assertion prove that the camera tile, too, is refused
        // at nine.
        ShadowToast.reset();
        assertTrue(cell(local, R.id.localImg_recyclerView, 0).findViewById(R.id.photo).performClick());
        assertEquals("最多只能选择9张照片", toast());
        badge(local, 9);
        assertEquals("完成(8)", text(local, R.id.localImg_ok_TV));

        // Tapping an image pages through all of them, newest first, from it; back keeps the edited choice.
        assertTrue(cell(local, R.id.localImg_recyclerView, 2).findViewById(R.id.photo).performClick());
        ImageLookActivity look = forResult(local, ImageLookActivity.class);
        ViewPager pager = look.findViewById(R.id.imageLook_viewPager);
        assertEquals(newest, look.getIntent().getSerializableExtra("key_list"));
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("已选择", text(look, R.id.imageLook_choose));
        assertEquals(8, cells(look, R.id.imageLook_recyclerView));
        click(look, R.id.imageLook_choose);
        assertEquals("选择", text(look, R.id.imageLook_choose));
        assertEquals("完成(7/9)", text(look, R.id.imageLook_finish));
        // Back hands the edited choice to the picker, whose button then reads 完成(7).
        look.onBackPressed();
        giveBack(look, local, look.getIntent());
        assertEquals("完成(7)", text(local, R.id.localImg_ok_TV));

        // 预览 pages through the chosen ones; a thumbnail turns the pager; 完成 confirms them.
        click(local, R.id.localImg_prelook_TV);
        look = forResult(local, ImageLookActivity.class);
        pager = look.findViewById(R.id.imageLook_viewPager);
        assertEquals(7, pager.getAdapter().getCount());
        // Thumbnail 3 turns the pager to its page 3 of the 7 chosen images.
        assertTrue(cell(look, R.id.imageLook_recyclerView, 3).findViewById(R.id.smallphotoLayout).performClick());
        assertEquals(3, pager.getCurrentItem());
        // 完成 in the viewer also finishes the picker, whose result already lists the paths.
        click(look, R.id.imageLook_finish);
        giveBack(look, local, look.getIntent());
        // Positions 1 to 8 stayed chosen, i.e. the 8 newest photos, minus the second newest, which
        // was unchosen in the viewer: 7 paths.
        List<String> chosen = new ArrayList<>(newest.subList(0, 8));
        chosen.remove(1);
        assertEquals(chosen, shadowOf(local).getResultIntent().getSerializableExtra("chooseImgList"));
        giveBack(local, check, local.getIntent());
        // Seven photos plus the add cell.
        assertEquals(8, cells(check, R.id.jiancha_recyclerView));

        // A photo removed on the check screen is no longer among the chosen ones.
        assertTrue(cell(check, R.id.jiancha_recyclerView, 0).findViewById(R.id.chooseIma_delBtn).performClick());
        assertEquals(7, cells(check, R.id.jiancha_recyclerView));
        chosen.remove(0);

        // Taking a photo adds the new file.
        local = gallery(check);
        // The reopened picker is handed the current choice of 6 paths.
        assertEquals(chosen, local.getIntent().getSerializableExtra("chooseImgList"));
        // Below nine chosen, the camera tile starts a capture. Its output Uri came from
        // Images.call, so scanned gives the file. The test writes a JPEG there in the camera's
        // place and reports RESULT_OK. The picker then finishes with that path added: 7 photos and
        // the add cell.
        assertTrue(cell(local, R.id.localImg_recyclerView, 0).findViewById(R.id.photo).performClick());
        Intent camera = shadowOf(local).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = Images.scanned.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(local).receiveResult(camera, Activity.RESULT_OK, null);
        chosen.add(shot.getPath());
        assertEquals(chosen, shadowOf(local).getResultIntent().getSerializableExtra("chooseImgList"));
        giveBack(local, check, local.getIntent());
        assertEquals(8, cells(check, R.id.jiancha_recyclerView));
    }

    @Test
    @Config(qualifiers = "land")
    public void itemsOffTheScreenAreReadToo() throws Exception {
        DailycheckActivity list = list();
        assertTrue(row(list, "京A23456").findViewById(R.id.check_in).performClick());
        CheckregistrationActivity items = next(list, CheckregistrationActivity.class);
        final ListView lv = items.findViewById(R.id.listview);
        await(() -> lv.getChildCount() > 0);
        assertTrue(lv.getChildCount() < 5);
        // The last item, scrolled to, is marked 异常; scrolled back up, 下一步 reads every item.
        lv.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("车身外观", text(lv.getChildAt(lv.getChildCount() - 1), R.id.type));
        lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.radio_abnormal).performClick();
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        click(items, R.id.next);
        assertEquals(Arrays.asList("1", "2", "3", "4"), shadowOf(items).getNextStartedActivity().getStringArrayListExtra("PROJECT"));
    }

    /** Taps a date field of the records screen, turns its calendar by months and confirms. */
    private static void pick(CheckrecordActivity records, int field, int months) {
        // Only an up event is sent; the field opens its calendar popup from it.
        records.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        View popup = shadowOf(records.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        ((MonthPager) popup.findViewById(R.id.calendar_view)).setCurrentItem(MonthPager.CURRENT_DAY_INDEX + months);
        assertTrue(popup.findViewById(R.id.comfirmBtn).performClick());
    }

    @Test
    public void recordsInRangeAndOneRecordsDetails() throws Exception {
        DailycheckActivity list = list();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // The JPEG is uploaded as Base64; the answer's Message is the picture code used by Add.
        // Code 1 confirms a check for vehicle 2004 with items 1 to 4 normal, so item 5 is
        // abnormal.
        String code = new JSONObject(call("api/business/DailyCheck/UploadAtt",
                "CTF_PICTURESTREAM", Base64.getEncoder().encodeToString(jpg.toByteArray()))).getString("Message");
        assertEquals(1, new JSONObject(call("api/business/DailyCheck/Add", "V_ID", "2004", "DC_REMARKS", "后视镜松动",
                "DC_CHECKDATE", TODAY, "DC_CHECKPROJECT", "1,2,3,4", "DC_PICTUREPATH", code)).getInt("code"));

        assertTrue(row(list, "京A45678").findViewById(R.id.check_report).performClick());
        CheckrecordActivity records = next(list, CheckrecordActivity.class);
        final ListView checks = records.findViewById(R.id.listview);
        await(() -> checks.getAdapter() != null);
        // A start of today leaves just the record added above. Its DC_CHECKDATE holds a date only,
        // so it is shown at 00:00.
        pick(records, R.id.start_time, 0);
        assertTrue(text(records, R.id.start_time).startsWith(TODAY));
        click(records, R.id.bt_query);
        await(() -> checks.getAdapter().getCount() == 1);
        View check = checks.getAdapter().getView(0, null, checks);
        assertEquals("张三", text(check, R.id.name));
        assertEquals(TODAY + " 00:00", text(check, R.id.time));

        String end = text(records, R.id.end_time);
        // An end a month before the start is refused with a toast, and the end field keeps its old
        // text.
        pick(records, R.id.end_time, -1);
        assertEquals("请选择大于开始时间", toast());
        assertEquals(end, text(records, R.id.end_time));

        // The record: each item with its result, then the remarks and the photo.
        checks.performItemClick(check, 0, 0);
        CheckrecorddetailsActivity details = next(records, CheckrecorddetailsActivity.class);
        final ListView items = details.findViewById(R.id.listview);
        await(() -> items.getAdapter() != null);
        // Five item rows plus a footer holding the remarks and photos. Item index 4, left out of
        // DC_CHECKPROJECT, shows icon_cha; the others show icon_duigou.
        assertEquals(6, items.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View item = items.getAdapter().getView(i, null, items);
            assertEquals(i == 4 ? R.drawable.icon_cha : R.drawable.icon_duigou,
                    shadowOf(item.findViewById(R.id.image).getBackground()).getCreatedFromResId());
        }
        View foot = items.getAdapter().getView(5, null, items);
        assertEquals("备注： 后视镜松动", text(foot, R.id.footView_remark));
        assertEquals(1, ((RecyclerView) foot.findViewById(R.id.footView_recyclerView)).getAdapter().getItemCount());

        // A range that starts after the check finds nothing.
        pick(records, R.id.start_time, 1);
        click(records, R.id.bt_query);
        await(() -> checks.getAdapter().getCount() == 0);
    }
}
