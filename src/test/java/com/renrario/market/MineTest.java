/*
 * Drives the account flows and the Mine tab of the main screen under Robolectric: sign-in by
 * password and QQ, registration and password reset by SMS code, password change, profile edits,
 * feedback, settings, sharing, and the photo and city pickers. Tests reach the server through
 * Harness, which creates accounts (signIn), reports the SMS codes it sent and the feedback it
 * stored, and can be taken down. The user saved in SharedHelper is the shared state: loggedOut
 * clears it but keeps the account on the server, and many assertions read ExcavatorApp's user
 * afterwards. Each tap resets toasts, so toast() sees only what that tap caused.
 */
package com.renrario.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrario.market.activity.AboutActivity;
import com.renrario.market.activity.EditUserFromActivity;
import com.renrario.market.activity.EditUserInfoActivity;
import com.renrario.market.activity.FeedbackActivity;
import com.renrario.market.activity.LoginActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.MyDetailInfoActivity;
import com.renrario.market.activity.MyHistoryActivity;
import com.renrario.market.activity.ProtocolActivity;
import com.renrario.market.activity.RegisterActivity;
import com.renrario.market.activity.SetPasswordActivity;
import com.renrario.market.activity.SettingActivity;
import com.renrario.market.activity.UpdatePasswordActivity;
import com.renrario.market.entity.City;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.external.QQManager;
import com.renrario.market.http.Constants;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.widget.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and the Mine tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Gives each registration a fresh mobile number: the first ++mobiles yields 137 followed by
     * 00000001, so repeated registrations in one run never hit a registered number.
     */
    private static int mobiles;

    @Before
    public void setUp() {
        // Constants.SERVER reads the stand-in's address once: the stand-in must be up first.
        Harness.server.port();
        // Saves a current city as JSON under "city" so that screens reading it find one.
        SharedHelper.getInstance().putString("city", JsonUtils.toJson(new City(1, 1, "北京", "beijing")));
    }

    // login, QQ login, register, forgotten and changed password

    @Test
    public void loginFromTheMineTabShowsTheUser() throws Exception {
        // signIn creates an account, then loggedOut drops only the saved user, leaving a known
        // mobile and password for the form.
        UserInfo user = loggedOut(Harness.signIn());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.radio3);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, shown(main, R.id.layout_login));
        LoginActivity login = open(main, R.id.tv_login_account, LoginActivity.class);
        // The login button is disabled until both fields have text. A 7-digit mobile enables it
        // but is refused locally with please_input_phone.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        fill(login, "1390000", "123456");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        tap(login, R.id.btn_login);
        assertEquals(s(R.string.please_input_phone), toast());

        // A wrong password reaches the server and comes back as an error toast. Retyping 123456,
        // the password the account was made with, finishes the screen.
        login(login, user.getMobile(), "654321");
        awaitToast("手机号或密码错误");

        type(login, R.id.edit_pwd, "123456");
        tap(login, R.id.btn_login);
        awaitFinish(login);
        // The Mine tab behind the login screen refreshes without being recreated: the login panel
        // is gone and the mobile, referral code, zero points and an avatar drawable are shown.
        assertEquals(View.GONE, shown(main, R.id.layout_login));
        assertEquals(user.getMobile(), text(main, R.id.tv_phone));
        assertEquals("推荐码：" + user.getRcode(), text(main, R.id.tv_code));
        assertEquals("积分：0", text(main, R.id.tv_jifen));
        assertTrue(((android.widget.ImageView) main.findViewById(R.id.iv_head)).getDrawable() != null);
    }

    @Test
    public void qqLoginFromTheMineTabSignsTheUserIn() throws Exception {
        MainActivity main = mineTab();
        // Logs out of QQ first so the tap runs the full QQ login; success starts MainActivity
        // again.
        QQManager.getIntance(main).QQLogout();
        tap(main, R.id.tv_login_qq);
        MainActivity again = Harness.next(main, MainActivity.class);
        assertEquals("登录成功", toast());
        UserInfo user = ExcavatorApp.getInstance().getUserInfo();
        tap(again, R.id.radio3);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, shown(again, R.id.layout_login));
        assertEquals("推荐码：" + user.getRcode(), text(again, R.id.tv_code));

        loggedOut(user); // the QQ session is still valid: one tap signs in again
        // Started from the login screen, the QQ button also returns to MainActivity, signed in
        // with the same uid.
        LoginActivity login = open(mineTab(), R.id.tv_login_account, LoginActivity.class);
        tap(login, R.id.tv_login_qq);
        Harness.next(login, MainActivity.class);
        assertEquals(user.getUid(), ExcavatorApp.getInstance().getUserInfo().getUid());
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewUserIn() throws Exception {
        MainActivity main = mineTab();
        LoginActivity login = open(main, R.id.tv_login_account, LoginActivity.class);
        RegisterActivity register = open(login, R.id.tv_register, RegisterActivity.class);
        assertEquals(s(R.string.register), text(register, R.id.activity_title));
        ProtocolActivity protocol = open(register, R.id.tv_protocol, ProtocolActivity.class);
        assertEquals(s(R.string.protocol_content), text(protocol, R.id.tv_content));

        String mobile = String.format(Locale.ROOT, "137%08d", ++mobiles);
        type(register, R.id.edit_phone, mobile);
        tap(register, R.id.tv_code);
        awaitToast("验证码已发送，请注意查收");
        String code = Harness.server.lastSmsCode(mobile);
        // Types a code certain to differ from the one sent: 1111 when the real code is 0000,
        // otherwise 0000. The failed check closes its progress dialog without starting a screen.
        type(register, R.id.edit_code, code.equals("0000") ? "1111" : "0000");
        tap(register, R.id.btn_next);
        Harness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(register).getNextStartedActivity());

        // With the right code, the register screen finishes and hands off to set password, which
        // shows the referral-code field in this mode.
        type(register, R.id.edit_code, code);
        SetPasswordActivity set = open(register, R.id.btn_next, SetPasswordActivity.class);
        assertTrue(register.isFinishing());
        assertEquals(View.VISIBLE, shown(set, R.id.edit_recommend_code));
        // Mismatched passwords are refused locally; matching ones register the user and open
        // MainActivity.
        type(set, R.id.edit_pwd, "abc123");
        type(set, R.id.edit_pwd2, "abc124");
        tap(set, R.id.btn_done);
        assertEquals(s(R.string.pwd_not_same), toast());
        type(set, R.id.edit_pwd2, "abc123");
        MainActivity again = open(set, R.id.btn_done, MainActivity.class);
        assertEquals("注册成功", toast());
        // Both the new main screen and the one opened at the start show the new mobile.
        assertEquals(mobile, text(again, R.id.tv_phone));
        assertEquals(mobile, text(main, R.id.tv_phone));
    }

    @Test
    public void aForgottenPasswordIsResetBySmsCode() throws Exception {
        UserInfo user = loggedOut(Harness.signIn());
        LoginActivity login = open(mineTab(), R.id.tv_login_account, LoginActivity.class);
        // The forget link reuses RegisterActivity with a verify title, no terms box and a hint
        // line.
        RegisterActivity verify = open(login, R.id.tv_forget, RegisterActivity.class);
        assertEquals(s(R.string.verify_mobile), text(verify, R.id.activity_title));
        assertEquals(View.GONE, shown(verify, R.id.agree));
        assertEquals(View.VISIBLE, shown(verify, R.id.tv_forget_hint));

        type(verify, R.id.edit_phone, user.getMobile());
        tap(verify, R.id.tv_code);
        awaitToast("验证码已发送，请注意查收");
        // A two-digit code is refused locally before any request.
        type(verify, R.id.edit_code, "12");
        tap(verify, R.id.btn_next);
        assertEquals(s(R.string.please_input_smscode), toast());
        type(verify, R.id.edit_code, Harness.server.lastSmsCode(user.getMobile()));
        SetPasswordActivity set = open(verify, R.id.btn_next, SetPasswordActivity.class);
        // In reset mode, set password hides the referral field.
        assertEquals(View.GONE, shown(set, R.id.edit_recommend_code));
        type(set, R.id.edit_pwd, "newpass1");
        type(set, R.id.edit_pwd2, "newpass1");
        open(set, R.id.btn_done, MainActivity.class);
        assertEquals("密码已重置", toast());

        // After the reset, logging in with the new password yields the same uid.
        loggedOut(user);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(login, user.getMobile(), "newpass1");
        awaitFinish(login);
        assertEquals(user.getUid(), ExcavatorApp.getInstance().getUserInfo().getUid());
    }

    @Test
    public void changePasswordChecksTheThreeFields() throws Exception {
        UserInfo user = Harness.signIn();
        SettingActivity settings = open(mineTab(), R.id.tv_setting, SettingActivity.class);
        UpdatePasswordActivity update = open(settings, R.id.tv_update_pwd, UpdatePasswordActivity.class);
        // OK stays disabled until all three fields are filled. The checks run in order: new
        // password equal to the old, then the two new entries differing, then the old password
        // checked on the server.
        assertFalse(update.findViewById(R.id.btn_ok).isEnabled());

        type(update, R.id.edit_pwd1, "123456");
        type(update, R.id.edit_pwd2, "123456");
        type(update, R.id.edit_pwd3, "123456");
        tap(update, R.id.btn_ok);
        assertEquals("新密码和以前的密码相同，请重新设置", toast());
        type(update, R.id.edit_pwd2, "654321");
        tap(update, R.id.btn_ok);
        assertEquals("2次输入的新密码不一致", toast());
        type(update, R.id.edit_pwd1, "111111");
        type(update, R.id.edit_pwd3, "654321");
        tap(update, R.id.btn_ok);
        awaitToast("原密码错误");
        // A wrong old password leaves the screen open.
        assertFalse(update.isFinishing());

        type(update, R.id.edit_pwd1, "123456");
        tap(update, R.id.btn_ok);
        awaitFinish(update);
        assertEquals("密码修改成功", toast());
        // loginOnServer checks the server directly: the new password works and the old one no
        // longer does.
        assertTrue(loginOnServer(user.getMobile(), "654321"));
        assertFalse(loginOnServer(user.getMobile(), "123456"));
    }

    // profile, feedback, settings, share

    @Test
    public void profileEditsAreSavedAndShown() throws Exception {
        UserInfo user = Harness.signIn();
        MainActivity main = mineTab();
        MyDetailInfoActivity detail = open(main, R.id.user_info, MyDetailInfoActivity.class);
        // The origin shows the unknown string because no city has been chosen for this user yet.
        assertEquals(user.getName(), text(detail, R.id.tv_nickname));
        assertEquals(s(R.string.unknown), text(detail, R.id.tv_from));
        assertEquals(user.getMobile(), text(detail, R.id.tv_phone));
        assertEquals(user.getRcode(), text(detail, R.id.tv_tcode));
        assertEquals(user.getReg_time(), text(detail, R.id.tv_rtime));

        EditUserInfoActivity nickname = open(detail, R.id.tv_nickname, EditUserInfoActivity.class);
        assertEquals(user.getName(), text(nickname, R.id.edit));
        // A nickname of only spaces is refused like an empty one.
        type(nickname, R.id.edit, "  ");
        tap(nickname, R.id.tv_submit);
        assertEquals("请输入昵称！", toast());
        type(nickname, R.id.edit, "老王");
        tap(nickname, R.id.tv_submit);
        awaitFinish(nickname);
        assertEquals("老王", text(detail, R.id.tv_nickname));

        tap(detail, R.id.tv_sex);
        // Dialog item 1 sets the sex to 女. The update is asynchronous, so the test waits on the
        // label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Harness.idleUntil(() -> "女".equals(text(detail, R.id.tv_sex)));

        EditUserFromActivity from = open(detail, R.id.tv_from, EditUserFromActivity.class);
        ListView cities = (ListView) from.findViewById(R.id.listView);
        // positionOf skips row 0. The city picked is shown on the detail screen once the picker
        // finishes.
        cities.performItemClick(null, positionOf(cities, "上海"), 0);
        awaitFinish(from);
        assertEquals("上海", text(detail, R.id.tv_from));

        // One image in the media store plus the camera cell makes two grid cells; position 1 is
        // the image.
        String photo = addImage("avatar.jpg");
        tap(detail, R.id.iv_head);
        Intent pick = Harness.nextIntent(detail);
        // Tapping the head asks the picker for single selection with the camera cell.
        assertTrue(pick.getBooleanExtra("is_show_camera", false));
        assertEquals(PhotoPickerActivity.MODE_SINGLE, pick.getIntExtra("select_mode", -1));
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.photo_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(photo),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("picker_result"));
        // The picker's code and intent are delivered to the detail screen as the result of its
        // request.
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload has finished once the saved user gets an image URL. The served file starts
        // with 0xFF, the first byte of every JPEG, and the earlier name and sex edits survive the
        // upload.
        Harness.idleUntil(() -> ExcavatorApp.getInstance().getUserInfo().getImage_url() != null);
        InputStream avatar = new URL(ExcavatorApp.getInstance().getUserInfo().getImage_url()).openStream();
        assertEquals(0xFF, avatar.read());
        avatar.close();
        assertEquals("老王", ExcavatorApp.getInstance().getUserInfo().getName());
        assertEquals("女", ExcavatorApp.getInstance().getUserInfo().getSexString());
    }

    @Test
    public void feedbackIsSentAndStored() throws Exception {
        UserInfo user = Harness.signIn();
        SettingActivity settings = open(mineTab(), R.id.tv_setting, SettingActivity.class);
        FeedbackActivity feedback = open(settings, R.id.tv_feedback, FeedbackActivity.class);
        StringBuilder pasted = new StringBuilder();
        // 52 blocks of ten characters make 520. The input keeps only the first 500, and the
        // counter reads 500/500.
        for (int i = 0; i < 52; i++) {
            pasted.append("0123456789");
        }
        type(feedback, R.id.input, pasted.toString());
        assertEquals(pasted.substring(0, 500), text(feedback, R.id.input));
        assertEquals("500/500", text(feedback, R.id.tv_count));
        // Once emptied, send is disabled, yet performClick still runs its handler, which shows
        // please_input_content.
        type(feedback, R.id.input, "");
        assertFalse(feedback.findViewById(R.id.btn_send).isEnabled());
        tap(feedback, R.id.btn_send);
        assertEquals(s(R.string.please_input_content), toast());

        type(feedback, R.id.input, "希望增加更多装载机品牌");
        // The 11-character message gives 11/500. The server stores it as "uid: text".
        assertEquals("11/500", text(feedback, R.id.tv_count));
        assertTrue(feedback.findViewById(R.id.btn_send).isEnabled());
        tap(feedback, R.id.btn_send);
        awaitFinish(feedback);
        assertEquals("感谢您的反馈", toast());
        assertTrue(Harness.server.feedbacks().contains(user.getUid() + ": 希望增加更多装载机品牌"));
    }

    @Test
    public void settingsClearTheCacheShowAboutAndLogOut() throws Exception {
        Harness.signIn();
        MainActivity main = mineTab();
        SettingActivity settings = open(main, R.id.tv_setting, SettingActivity.class);
        tap(settings, R.id.tv_clear);
        // Clearing the cache shows a progress dialog. The looper is advanced 100 ms at a time
        // until the dialog closes, and at least 1000 ms of looper time must pass.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        long start = SystemClock.uptimeMillis();
        Harness.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return !progress.isShowing();
        });
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);

        AboutActivity about = open(settings, R.id.tv_about, AboutActivity.class);
        // The about screen shows the app name followed by " V" and a version.
        assertTrue(text(about, R.id.tv_version).startsWith(s(R.string.app_name) + " V"));

        // Cancelling the exit dialog keeps the user. Confirming finishes settings, clears the user
        // and switches the Mine tab back to the login panel.
        tap(settings, R.id.btn_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(ExcavatorApp.getInstance().getUserInfo() != null);
        tap(settings, R.id.btn_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertNull(ExcavatorApp.getInstance().getUserInfo());
        assertEquals(View.VISIBLE, shown(main, R.id.layout_login));
        assertEquals(View.GONE, shown(main, R.id.user_info));
    }

    @Test
    public void shareTheAppFromTheMineTab() throws Exception {
        MainActivity main = mineTab();
        // The share board lists four targets; items 2 and 1 are picked in turn, and each waits for
        // the success toast.
        for (int pick : new int[]{2, 1}) {
            tap(main, R.id.tv_share);
            AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(Arrays.<CharSequence>asList("微信", "微信朋友圈", "QQ", "QQ空间"),
                    Arrays.asList(shadowOf(board).getItems()));
            shadowOf(board).clickOnItem(pick);
            awaitToast("分享成功");
        }
    }

    // rules and error paths

    @Test
    public void aNewLoginReplacesTheUserHeldInMemory() throws Exception {
        // Two accounts: other is created and its saved login cleared, then first signs in and is
        // shown on the Mine tab.
        UserInfo other = loggedOut(Harness.signIn());
        UserInfo first = Harness.signIn();
        MainActivity main = mineTab();
        assertEquals(first.getMobile(), text(main, R.id.tv_phone));
        // Logging in as other with 123456 replaces the user in memory and refreshes the tab
        // already open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(login, other.getMobile(), "123456");
        awaitFinish(login);
        assertEquals(other.getMobile(), text(main, R.id.tv_phone));
        assertEquals(other.getUid(), ExcavatorApp.getInstance().getUserInfo().getUid());
    }

    @Test
    public void loggedOutTheMineTabSendsToLoginExceptHistory() throws Exception {
        MainActivity main = mineTab();
        // Signed out, publish, collect and settings each start LoginActivity with type 0, while
        // history opens without a login.
        for (int id : new int[]{R.id.tv_publish, R.id.tv_collect, R.id.tv_setting}) {
            main.findViewById(id).performClick();
            Intent next = Harness.nextIntent(main);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(0, next.getIntExtra("type", -1));
        }
        main.findViewById(R.id.tv_history).performClick();
        assertEquals(MyHistoryActivity.class.getName(), Harness.nextIntent(main).getComponent().getClassName());
    }

    @Test
    public void loginWithTheServerDownShowsTheNetworkError() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "13900000000", "123456");
        // The click runs inside serverDown so the request fails. awaitToast throws a checked
        // exception, which the lambda must wrap. The screen stays open afterwards.
        Harness.serverDown(() -> {
            tap(login, R.id.btn_login);
            try {
                awaitToast(s(R.string.error_network));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerChecksMobileCodeTermsAndKnownMobiles() throws Exception {
        // The already-registered check needs a known mobile, so an account is created and its
        // saved login cleared.
        UserInfo user = loggedOut(Harness.signIn());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertFalse(register.findViewById(R.id.btn_next).isEnabled());
        // A 7-digit mobile is refused locally before any SMS request, while the registered mobile
        // is refused by the server.
        type(register, R.id.edit_phone, "1390000");
        tap(register, R.id.tv_code);
        assertEquals(s(R.string.please_input_phone), toast());
        type(register, R.id.edit_phone, user.getMobile());
        tap(register, R.id.tv_code);
        awaitToast("该手机号已注册");
        // With the terms box unticked, next is refused even though a code is filled in.
        type(register, R.id.edit_code, "1234");
        ((android.widget.CheckBox) register.findViewById(R.id.box)).setChecked(false);
        tap(register, R.id.btn_next);
        assertEquals(s(R.string.please_agree_protocol), toast());

        // In TYPE_FORGET mode the check is reversed: a mobile with no account is refused.
        RegisterActivity forget = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", RegisterActivity.TYPE_FORGET)).setup().get();
        type(forget, R.id.edit_phone, "13600000000");
        tap(forget, R.id.tv_code);
        awaitToast("该手机号未注册");
    }

    @Test
    public void setPasswordChecksLengthAndNeedsAVerifiedMobile() throws Exception {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent().putExtra("type", RegisterActivity.TYPE_REGISTER).putExtra("phone", "13500000000")).setup().get();
        // Passwords of five characters, of 21 characters, and of six spaces are each refused with
        // please_input_pwd; six digits pass the local check.
        for (String pwd : new String[]{"12345", "123456789012345678901", "      "}) {
            type(set, R.id.edit_pwd, pwd);
            type(set, R.id.edit_pwd2, pwd);
            tap(set, R.id.btn_done);
            assertEquals(pwd, s(R.string.please_input_pwd), toast());
        }
        type(set, R.id.edit_pwd, "123456");
        type(set, R.id.edit_pwd2, "123456");
        // The phone passed in the intent was never verified by SMS, so the server refuses it. The
        // screen stays open and no user is saved.
        tap(set, R.id.btn_done);
        awaitToast("请先验证手机号");
        assertFalse(set.isFinishing());
        assertNull(ExcavatorApp.getInstance().getUserInfo());
    }

    @Test
    public void photoPickerHonoursCameraAndSelectMode() throws Exception {
        // Ten images in MULTI mode without the camera extra give ten cells and a commit button
        // that starts disabled.
        for (int i = 0; i < 10; i++) {
            addImage("p" + i + ".jpg");
        }
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                new Intent().putExtra("select_mode", PhotoPickerActivity.MODE_MULTI)).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.photo_gridview);
        Button commit = (Button) picker.findViewById(R.id.commit);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("共10张", text(picker, R.id.photo_num));
        assertEquals(View.VISIBLE, commit.getVisibility());
        assertFalse(commit.isEnabled());
        // With a limit of nine, clicking all ten raises the capacity toast on the tenth. Clicking
        // position 0 again deselects it, leaving 8 of 9.
        for (int i = 0; i < 10; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals(picker.getString(R.string.msg_maxi_capacity, 9), toast());
        grid.performItemClick(null, 0, 0);
        assertEquals("完成(8/9)", commit.getText().toString());
        commit.performClick();
        ArrayList<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("picker_result");
        // The result lists the paths at positions 1 to 8 in grid order, and the result code is
        // RESULT_OK.
        for (int i = 1; i < 9; i++) {
            assertEquals(grid.getItemAtPosition(i), result.get(i - 1));
        }
        assertEquals(8, result.size());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void cityPickerSearchesJumpsByLetterAndTakesTheLocatedCity() throws Exception {
        Harness.signIn();
        // A saved location city is listed as row 0 of the picker.
        SharedHelper.getInstance().putString("location_city", JsonUtils.toJson(new City(78, 10, "苏州", "suzhou")));
        final EditUserFromActivity from = Robolectric.buildActivity(EditUserFromActivity.class).setup().get();
        final ListView cities = (ListView) from.findViewById(R.id.listView);
        assertEquals("苏州", ((TextView) cities.getChildAt(0).findViewById(R.id.city)).getText().toString());

        View blade = from.findViewById(R.id.blade);
        // Touch y for the letter s: the blade is split into 26 equal bands, s has index 18, and
        // adding 0.5 aims at the middle of its band. After the jump, the first visible row opens
        // the s section, since the row before it has another letter.
        float y = blade.getHeight() * ('s' - 'a' + 0.5f) / 26;
        blade.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(getMainLooper()).idle();
        City top = (City) cities.getItemAtPosition(cities.getFirstVisiblePosition());
        assertEquals("s", top.getSortLetters());
        City before = (City) cities.getItemAtPosition(cities.getFirstVisiblePosition() - 1);
        assertFalse("s".equals(before.getSortLetters()));

        // A search keeps only names containing the text after row 0, and more than two rows must
        // remain.
        type(from, R.id.input, "州");
        from.findViewById(R.id.search).performClick();
        for (int i = 1; i < cities.getCount(); i++) {
            assertTrue(((City) cities.getItemAtPosition(i)).getName().contains("州"));
        }
        assertTrue(cities.getCount() > 2);

        // Tapping row 0 takes the located city and saves its id, 78, to the user.
        cities.performItemClick(null, 0, 0);
        awaitFinish(from);
        assertEquals(78, ExcavatorApp.getInstance().getUserInfo().getCity_id());
    }

    /** The main screen opened on its Mine tab, as SetPasswordActivity opens it. */
    private static MainActivity mineTab() {
        // type 2 opens the Mine tab on creation; idling lets its first loads finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static UserInfo loggedOut(UserInfo user) {
        // Clears only the saved user, so the account stays on the server for later logins.
        SharedHelper.getInstance().putString("userinfo", null);
        return user;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> type) throws Exception {
        tap(from, id);
        // Returns the activity that the tap started, as found by Harness.next.
        return Harness.next(from, type);
    }

    private static void tap(Activity activity, int id) {
        // Resets toasts before the click, so toast() returns only what this click showed, or null
        // if it showed nothing.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
    }

    private static void fill(Activity login, String mobile, String pwd) {
        type(login, R.id.edit_phone, mobile);
        type(login, R.id.edit_pwd, pwd);
    }

    private static void login(Activity login, String mobile, String pwd) {
        fill(login, mobile, pwd);
        tap(login, R.id.btn_login);
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitToast(final String text) throws Exception {
        // Unlike the MachineTest helper of the same name, this does not reset after matching.
        Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void awaitFinish(final Activity activity) throws Exception {
        Harness.idleUntil(() -> activity.isFinishing());
    }

    private static int positionOf(ListView list, String city) {
        // Starts at 1 because row 0 holds the located city.
        for (int i = 1; i < list.getCount(); i++) {
            if (city.equals(((City) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(city);
    }

    private static boolean loginOnServer(String mobile, String pwd) {
        // Sends a login request straight to the server and reads success from the JSON text,
        // leaving the app's saved user untouched.
        return Harness.call(Constants.URL_LOGIN, "name", mobile, "pwd", pwd).contains("\"success\":true");
    }

    /** Adds a picture to the device's media store, as a camera does: a row, and a small JPEG at its path. */
    private static String addImage(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting the row makes the media store assign a DATA path, which is read back; the
        // image file is then written at that path.
        Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        File file = new File(row.getString(0));
        row.close();
        // Creates the parent folder if needed, then writes a 16 × 16 solid bitmap as a JPEG at
        // quality 90.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2F7BD9);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }
}
