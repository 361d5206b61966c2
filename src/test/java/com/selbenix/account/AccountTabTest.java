/*
 * Logs the demo user in through the launcher before each test, switches the main screen to the
 * account tab and keeps that tab's view, then drives its entries and the screens they open. The
 * tests check toasts, labels and the account the cloud stores. Every tap or click idles the main
 * looper so posted work runs, and cloud answers are polled for with waitFor and waitToast. After
 * each test AccountRig.stop uninits the SDK if it is set and stops the local servers.
 */
package com.selbenix.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnodor.main.AboutFragment;
import com.elnodor.main.AboutUsActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.cloud.push.PushSettingsActivity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.selbenix.account.AccountRig.click;
import static com.selbenix.account.AccountRig.type;
import static com.selbenix.account.AccountRig.waitFor;
import static com.selbenix.account.AccountRig.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The account tab of the main screen, logged in as the demo user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountRig.App.class)
public class AccountTabTest {

    /**
     * Kept so tests can read the demo account's stored fields and make the cloud go silent.
     */
    private CloudStandIn cloud;
    /**
     * The controller is kept, not just the activity, so tests can pause and resume the main
     * screen.
     */
    private ActivityController<MainActivity_GIZ> mainScreen;
    private MainActivity_GIZ main;
    /**
     * The AboutFragment's root view; tap looks ids up only inside it.
     */
    private View tab;

    @Before
    public void start() throws Exception {
        // false: the start does not wait for the cloud's HTTP side to have port 80.
        cloud = AccountRig.standIns(false);
        LoginActivity login = AccountRig.launcher().get();
        type(login, R.id.etName, "13800138000");
        type(login, R.id.etPsw, "123456");
        click(login, R.id.btnLogin);
        // The login screen finishes only after a successful login, so this waits for the cloud's
        // answer.
        waitFor(login::isFinishing);
        // next skips any other started screens until it finds a MainActivity_GIZ intent.
        mainScreen = AccountRig.next(MainActivity_GIZ.class);
        main = mainScreen.get();
        ((TabHost) main.findViewById(R.id.main_fragment_tabhost)).setCurrentTab(3);
        AccountRig.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof AboutFragment ? f.getView() : tab;
        }
    }

    @After
    public void stop() {
        AccountRig.stop();
    }

    /**
     * performClick returns true only when a click listener ran, so a missing handler fails the
     * test here.
     */
    private void tap(int id) {
        assertTrue(tab.findViewById(id).performClick());
        AccountRig.idle();
    }

    /**
     * Casts the latest dialog, so a dialog of another kind throws ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the positive button lets the work its handler posts run before the next check.
     */
    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountRig.idle();
    }

    /* The old password is checked, the new one saved; the login screen then holds the new one, which logs in. */
    @Test
    public void changePassword() {
        tap(R.id.tv_pwd);
        ChangePwdActivity change = AccountRig.next(ChangePwdActivity.class).get();
        // With every field empty, the first refusal is the null-password toast.
        click(change, R.id.btn_confirm);
        assertEquals(change.getString(R.string.kr_pwd_can_not_be_null), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_old_pwd, "111111");
        type(change, R.id.et_new_pwd, "654321");
        type(change, R.id.et_confirm_pwd, "654321");
        click(change, R.id.btn_confirm);
        // The old password is 123456 from the login. This refusal, like the mismatch below, is
        // asserted straight after the click with no wait for the cloud.
        assertEquals(change.getString(R.string.kr_old_pwd_error), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_old_pwd, "123456");
        type(change, R.id.et_confirm_pwd, "654320");
        click(change, R.id.btn_confirm);
        // Old password now right but confirm 654320 differs from new 654321, so the mismatch toast
        // shows.
        assertEquals(change.getString(R.string.kr_pwd_not_same), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_confirm_pwd, "654321");
        click(change, R.id.btn_confirm);
        // Only this attempt reaches the cloud, so its toast is awaited.
        waitToast(change, R.string.kr_pwd_set_success);
        assertTrue(change.isFinishing());
        // The cloud keeps the encrypted form, so the expected value goes through the same
        // StringUtils.encryptPwd.
        assertEquals(StringUtils.encryptPwd("654321"), cloud.demo().pwd);

        // A new launcher reads the saved credentials; its password field already holds 654321, and
        // that login must succeed.
        LoginActivity login = AccountRig.launcher().get();
        assertEquals("654321", ((EditText) login.findViewById(R.id.etPsw)).getText().toString());
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
    }

    /* Nickname, alarm push sound, About with the ids after six logo taps, log out. */
    @Test
    public void nicknameSoundAboutLogout() {
        tap(R.id.tv_nick);
        ((EditText) dialog().findViewById(R.id.sdk_et_input)).setText("Grandpa");
        ok();
        // The label updates only after the cloud accepts the nickname, so it is polled; the
        // cloud's own copy is then checked.
        waitFor(() -> "Grandpa".equals(((TextView) tab.findViewById(R.id.tv_nick)).getText().toString()));
        assertEquals("Grandpa", cloud.demo().nickname);

        tap(R.id.tv_push_sound);
        PushSettingsActivity sound = AccountRig.next(PushSettingsActivity.class).get();
        click(sound, R.id.rl_soundType);
        // Item 2 in the sound list; the cloud then stores "0_2_0" as the first evfile entry and
        // the screen shows "Sound 2".
        shadowOf(dialog()).clickOnItem(2);
        ok();
        waitFor(() -> "0_2_0".equals(cloud.demo().evfile.get(0)));
        waitFor(() -> "Sound 2".equals(((TextView) sound.findViewById(R.id.tv_push_sound)).getText().toString()));

        tap(R.id.tv_about);
        AboutUsActivity about = AccountRig.next(AboutUsActivity.class).get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // Five logo taps leave the ids hidden; the sixth reveals them. assertNotEquals accepts
        // either INVISIBLE or GONE.
        for (int i = 0; i < 5; i++) {
            click(about, R.id.iv_logo);
        }
        assertNotEquals(View.VISIBLE, about.findViewById(R.id.tv_android_id).getVisibility());
        click(about, R.id.iv_logo);
        String ids = ((TextView) about.findViewById(R.id.tv_android_id)).getText().toString();
        // The text is the assertion message, so a failure shows what the ids line held.
        assertTrue(ids, ids.endsWith("Push ID:" + SettingManager.getInstance(about).getRegistId()));

        // The main screen is paused and resumed, as on coming back from About, before the logout
        // tap.
        mainScreen.pause().resume();
        tap(R.id.btn_logout);
        ok();
        waitFor(main::isFinishing);
        // Logging out finishes the main screen and starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /* A silent cloud: the sound setting times out after 5 s; the logout goes to the login screen after 5 s. */
    @Test
    public void silentCloud() {
        // From here the cloud receives requests but answers none.
        cloud.silent(true);
        tap(R.id.tv_push_sound);
        PushSettingsActivity sound = AccountRig.next(PushSettingsActivity.class).get();
        click(sound, R.id.rl_soundTime);
        shadowOf(dialog()).clickOnItem(1);
        ok();
        // Advancing the looper clock 5 s fires the sound setting's timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(sound.getString(R.string.n65_timeout), ShadowToast.getTextOfLatestToast());
        // Item 1 of the push-time list; after the timeout the label still reads "5S".
        assertEquals("5S", ((TextView) sound.findViewById(R.id.tv_pushTimes)).getText().toString());

        mainScreen.pause().resume();
        tap(R.id.btn_logout);
        ok();
        // With no answer to the logout, the main screen still finishes after 5 s and the logout
        // state is saved as set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(main.isFinishing());
        assertTrue(SettingManager.getInstance(main).getLogoutState());
    }
}
