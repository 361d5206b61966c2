package com.selbenix.account;

import android.os.Looper;
import android.widget.EditText;

import com.elnodor.bean.HiDataValue;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static com.selbenix.account.AccountRig.click;
import static com.selbenix.account.AccountRig.type;
import static com.selbenix.account.AccountRig.waitFor;
import static com.selbenix.account.AccountRig.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The start and the login screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountRig.App.class)
public class LoginTest {

    private CloudStandIn cloud;
    private LoginActivity login;

    @Before
    public void start() throws Exception {
        cloud = AccountRig.standIns(false);
        login = AccountRig.launcher().get();
    }

    @After
    public void stop() {
        AccountRig.stop();
    }

    private void logIn(String user, String pwd) {
        type(login, R.id.etName, user);
        type(login, R.id.etPsw, pwd);
        click(login, R.id.btnLogin);
    }

    /* Every SDK started (push registered, cloud session, N66 SDK), the demo user logs in to the main
     * screen, and the login screen opened again shows the remembered user and password. */
    @Test
    public void logInThenTheLauncherRemembers() {
        SettingManager settings = SettingManager.getInstance(login);
        waitFor(() -> !settings.getRegistId().isEmpty() && HiDataValue.isSDKInitOK && cloud.connections() == 1);
        logIn("13800138000", "123456");
        waitFor(login::isFinishing);
        assertEquals(MainActivity_GIZ.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(settings.getRegistId(), cloud.demo().phoneid);

        LoginActivity again = AccountRig.launcher().get();
        assertEquals("13800138000", ((EditText) again.findViewById(R.id.etName)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.etPsw)).getText().toString());
    }

    /* Empty fields are refused on the phone; a wrong password and an unknown user are answered by the cloud. */
    @Test
    public void refusals() {
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.kr_user_info_can_not_be_null), ShadowToast.getTextOfLatestToast());
        logIn("13800138000", "111111");
        waitToast(login, R.string.kr_login_failed_pwd_error);
        logIn("13700000000", "123456");
        waitToast(login, R.string.kr_login_failed_user_not_exist);
        assertFalse(login.isFinishing());
    }

    /* A login that the silent cloud leaves unanswered times out after 20 s. */
    private void timesOut() {
        waitFor(() -> cloud.connections() == 1);
        cloud.silent(true);
        logIn("13800138000", "123456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(login.getString(R.string.kr_login_timeout), ShadowToast.getTextOfLatestToast());
    }

    /* After 20 s without an answer the login times out; the late answer is dropped, the next login goes through. */
    @Test
    public void timeoutDropsTheLateAnswer() {
        timesOut();
        cloud.silent(false);
        waitFor(SettingManager.getInstance(login)::getLoginState);
        AccountRig.idle();
        assertFalse(login.isFinishing());
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
    }

    /* An answer lost after the timeout does not cost the next login its answer. */
    @Test
    public void aLostAnswerDoesNotDropTheNextLogin() {
        timesOut();
        List<?> held = ReflectionHelpers.getField(ReflectionHelpers.getField(cloud, "funcs"), "held");
        held.clear();
        cloud.silent(false);
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
    }
}
