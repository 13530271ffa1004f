package com.renrario.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.renrario.market.activity.GuideActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in backend for the test JVM, and ways to drive screens the way the app joins them. */
public final class Harness {
    public static StandInServer server = StandInServer.start(0);
    private static final int PORT = server.port();

    static {
        System.setProperty("market.server", server.baseUrl());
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

    /** Turns the guide to its last page and taps its start button. */
    public static void tapStart(GuideActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.getSupportFragmentManager().getFragments().get(last).getView().findViewById(R.id.start).performClick();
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
