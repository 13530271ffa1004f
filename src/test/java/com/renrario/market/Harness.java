package com.renrario.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.activity.GuideActivity;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.http.Constants;
import com.renrario.market.http.HttpUtils;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in backend for the test JVM, and ways to drive screens the way the app joins them. */
public final class Harness {
    public static StandInServer server = StandInServer.start(0);
    private static final int PORT = server.port();
    private static int users;

    static {
        System.setProperty("market.server", server.baseUrl());
        System.setProperty("market.home_url", "http://127.0.0.1:" + PORT);
    }

    /** Runs the main looper until done holds; background requests finish meanwhile. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the manifest's launcher activity as the launcher does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(intent);
        try {
            return start(intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for from to start another screen, and starts that screen. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Activity next = follow(from);
        assertTrue(next.getClass().getName(), type.isInstance(next));
        return type.cast(next);
    }

    /** Waits for from to start another screen, whichever it is, and starts it. */
    public static Activity follow(Activity from) throws Exception {
        return start(nextIntent(from));
    }

    /** Waits for from to start an activity, and gives its intent. */
    public static Intent nextIntent(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The showing alert dialog with that message, or null. */
    public static AlertDialog dialog(int messageId) {
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Waits for the alert dialog with that message to show. */
    public static AlertDialog awaitDialog(final int messageId) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(messageId) != null;
            }
        });
        return dialog(messageId);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A row that showed a post's picture, bound again to a post with none, shows the placeholder. */
    public static void placeholderWhenRecycled(Adapter rows, ViewGroup list, int withPicture, int without) throws Exception {
        View recycled = rows.getView(withPicture, null, list);
        final ImageView image = (ImageView) recycled.findViewById(R.id.image);
        idleUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.server_img);
        rows.getView(without, recycled, list);
        assertEquals(R.drawable.server_img, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Turns the guide to its last page and taps its start button. */
    public static void tapStart(GuideActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.getSupportFragmentManager().getFragments().get(last).getView().findViewById(R.id.start).performClick();
    }

    /** Registers a new user on the stand-in and keeps it as the signed-in user, as the login screen does. */
    public static UserInfo signIn() {
        String mobile = String.format(Locale.ROOT, "139%08d", ++users);
        call(Constants.URL_GET_SMSCODE, "mobile", mobile);
        call(Constants.URL_VERIFY_SMSCODE, "mobile", mobile, "code", server.lastSmsCode(mobile));
        JsonResult<UserInfo> user = JsonResult.parse(call(Constants.URL_REGISTER, "mobile", mobile, "pwd", "123456"),
                new TypeToken<JsonResult<UserInfo>>() {
                }.getType());
        assertTrue(user.getMsg(), user.isSuccess());
        SharedHelper.getInstance().putString("userinfo", JsonUtils.toJson(user.getResult()));
        return user.getResult();
    }

    /** Posts the params to the stand-in in the app's wire format. */
    public static String call(String url, String... keysAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        params.put("token", ExcavatorApp.getInstance().getToken());
        return HttpUtils.doPost(url, ExcavatorApp.getInstance().encryptParams(params));
    }

    /** Runs body while nothing listens on the server's port. */
    public static void serverDown(Runnable body) {
        server.stop();
        try {
            body.run();
        } finally {
            server = StandInServer.start(PORT);
        }
    }
}
