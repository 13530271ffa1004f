package com.renrario.market;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.activity.GuideActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.fragment.ServiceFragment;
import com.renrario.market.adapter.UploadImageAdapter;
import com.renrario.market.entity.ServerImage;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.widget.photopicker.PhotoPickerActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the service-post tests (J23-J26): the service tab, filter popups, forms, pictures. */
final class ServicePosts {

    private ServicePosts() {
    }

    /** From the launcher to the main screen's Service tab. */
    static MainActivity serviceTab() throws Exception {
        GuideActivity guide = Harness.next(Harness.launch(), GuideActivity.class);
        Harness.tapStart(guide);
        MainActivity main = Harness.next(guide, MainActivity.class);
        main.findViewById(R.id.radio2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The Service tab's view. */
    static View tab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no service tab");
    }

    /** Taps the entry of the service menu at that position and starts the screen it opens. */
    static <T extends Activity> T menu(MainActivity main, int position, Class<T> type) throws Exception {
        GridView grid = (GridView) tab(main).findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
        return Harness.next(main, type);
    }

    /** Publishes a post straight to the stand-in, as another phone would; keys and values alternate. */
    static void post(String url, UserInfo user, String... fields) {
        String[] all = new String[fields.length + 2];
        all[0] = "uid";
        all[1] = user.getUid();
        System.arraycopy(fields, 0, all, 2, fields.length);
        assertTrue(Harness.call(url, all).contains("\"success\":true"));
    }

    /** Opens the filter (or form) popup from its label and taps the rows named, left list first. */
    static void pick(View label, String... rows) {
        label.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        boolean two = content.findViewById(R.id.listView1) != null;
        for (int i = 0; i < rows.length; i++) {
            tap((ListView) content.findViewById(!two ? R.id.listView : i == 0 ? R.id.listView1 : R.id.listView2), rows[i]);
        }
    }

    /** Taps the row whose text (R.id.tv) is that name. */
    static void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Picks the item of the list dialog that label opens. */
    static void choose(View label, int item) {
        label.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Sets the date in the date dialog that label opens. */
    static void date(View label, int year, int month, int day) {
        label.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the picture cell; checks the picker opens in that mode; hands back new small JPEG files. */
    static void pickPictures(Activity editor, int cell, int mode, int count) throws Exception {
        GridView grid = (GridView) editor.findViewById(R.id.gridView);
        grid.performItemClick(null, cell, cell);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(mode, picker.getIntExtra("select_mode", -1));
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            File jpeg = File.createTempFile("pick", ".jpg");
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            paths.add(jpeg.getPath());
        }
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("picker_result", paths));
    }

    /** Pictures in the editor's grid (the add cell left out). */
    static List<ServerImage> pictures(Activity editor) {
        GridView grid = (GridView) editor.findViewById(R.id.gridView);
        return ((UploadImageAdapter) grid.getAdapter()).getData();
    }

    /** Waits until the editor's grid holds count pictures. */
    static void awaitPictures(final Activity editor, final int count) throws Exception {
        Harness.idleUntil(() -> pictures(editor).size() == count);
    }

    /** Waits for a toast with that text. */
    static void toast(final String text) throws Exception {
        try {
            Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The list screen's posts, once the first one has that title. */
    static ListView rows(Activity list, final String firstTitle) throws Exception {
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_rent)).getRefreshableView();
        Harness.idleUntil(() -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount()
                && firstTitle.equals(row(lv, 0).getTitle()));
        return lv;
    }

    /** The posts in a list (the pull-to-refresh list's own header and footer left out). */
    static int posts(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The row view of the post at index, as the list draws it. */
    static View rowView(ListView lv, int index) {
        return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
    }

    static ServerImpl row(ListView lv, int index) {
        return (ServerImpl) lv.getItemAtPosition(index + lv.getHeaderViewsCount());
    }

    /** Taps the post at index and starts the screen it opens. */
    static <T extends Activity> T open(Activity list, ListView lv, int index, Class<T> type) throws Exception {
        int position = index + lv.getHeaderViewsCount();
        lv.performItemClick(null, position, position);
        return Harness.next(list, type);
    }

    /** Scrolls to the end of the list or scroll view and pulls up past it, as a finger does. */
    static void pullUp(PullToRefreshBase<?> ptr) {
        View inner = ptr.getRefreshableView();
        if (inner instanceof ScrollView) {
            inner.scrollTo(0, ((ScrollView) inner).getChildAt(0).getHeight());
        } else {
            ListView list = (ListView) inner;
            list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the list out
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        int y = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 20; dy <= 600; dy += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 600, 0));
    }
}
