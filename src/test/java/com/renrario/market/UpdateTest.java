/*
 * Tests the update offer against the server held by Harness. A test that needs a newer version
 * raises it to 2, and tearDown sets it back to 1. Each test launches or builds a screen, waits
 * through Harness for the soft_update_info dialog, and presses one of its buttons.
 */
package com.renrario.market;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import com.renrario.market.activity.GuideActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Update: a version above the app's is offered, downloaded with progress and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @After
    public void tearDown() {
        // The server in Harness is shared by every test, so resetting the version keeps version 2
        // from reaching tests that expect no offer.
        Harness.server.setVersion(1);
    }

    @Test
    public void splashOffersANewerVersionDownloadsItAndAsksToInstall() throws Exception {
        Harness.server.setVersion(2);
        Activity splash = Harness.launch();
        Harness.awaitDialog(R.string.soft_update_info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer leads to the next intent started from the splash, which is read as
        // the install intent; the progress bar comes from the latest alert dialog.
        Intent install = Harness.nextIntent(splash);
        ProgressBar progress = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_progress);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file and a bar at 100 show the download ran to the end.
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void laterGoesOnWithTheLaunch() throws Exception {
        Harness.server.setVersion(2);
        Activity splash = Harness.launch();
        Harness.awaitDialog(R.string.soft_update_info).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the offer lets the splash go on to GuideActivity.
        Harness.next(splash, GuideActivity.class);
    }

    @Test
    public void mainAndSettingsOfferOnlyAVersionAboveTheApps() throws Exception {
        Harness.signIn();
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_check_version).performClick();
        // The check runs asynchronously, so the looper is idled until the is_newest_version toast
        // appears; only after that does the missing dialog prove no offer was made.
        Harness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.getString(R.string.is_newest_version).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(Harness.dialog(R.string.soft_update_info));

        Harness.server.setVersion(2);
        settings.findViewById(R.id.tv_check_version).performClick();
        Harness.awaitDialog(R.string.soft_update_info).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A freshly built MainActivity runs its own check and must offer version 2 again, even
        // though it was just declined in settings.
        Robolectric.buildActivity(MainActivity.class).setup();
        Harness.awaitDialog(R.string.soft_update_info);
    }
}
