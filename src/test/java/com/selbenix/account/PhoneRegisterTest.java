package com.selbenix.account;

import android.view.View;
import android.widget.Button;

import com.elnodor.base.CrashApplication;
import com.selbenix.fragment.Fragment_phone;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static com.selbenix.account.AccountRig.click;
import static com.selbenix.account.AccountRig.waitFor;
import static com.selbenix.account.AccountRig.waitToast;
import static com.selbenix.account.RegisterTest.page;
import static com.selbenix.account.RegisterTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/* Register and reset by phone: the phone tab shows on a phone in China (the build checks the time zone once, when the app class
 * loads), so these tests run in a sandbox of their own with the China time zone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountRig.App.class, instrumentedPackages = {"com.velrevia.tools", "com.velrevia.sdk",
        "com.nordaren.core.sys", "com.nordaren.core.play", "com.selbenix.fragment"})
public class PhoneRegisterTest {

    private static TimeZone zone;
    private static SSLSocketFactory tls;
    private CloudStandIn cloud;
    private ActivityController<LoginActivity> login;

    @BeforeClass
    public static void china() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        tls = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /* The JVM's globals as the other sandboxes know them (this sandbox's camera config server sets its own TLS). */
    @AfterClass
    public static void home() {
        TimeZone.setDefault(zone);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls);
    }

    @Before
    public void start() throws Exception {
        assertFalse(CrashApplication.IS_GOOGLE_PLAY);
        cloud = AccountRig.standIns(true);
        login = AccountRig.launcher();
    }

    @After
    public void stop() {
        AccountRig.stop();
    }

    private String lastCode() {
        List<String[]> out = cloud.outbox();
        return out.get(out.size() - 1)[1].replaceAll(".*\\b(\\d{6})\\b.*", "$1");
    }

    private RegistAndResetActivity open(int link) {
        click(login.get(), link);
        return AccountRig.next(RegistAndResetActivity.class).get();
    }

    private static void tap(View page, int id) {
        assertTrue(page.findViewById(id).performClick());
        AccountRig.idle();
    }

    /* The texted code registers the number (a wrong one is refused), and the new account logs in. */
    @Test
    public void registerWithTheTextedCode() {
        RegistAndResetActivity a = open(R.id.tv_regist);
        View p = page(a, Fragment_phone.class);
        put(p, R.id.et_phone, "13700000000");
        tap(p, R.id.btn_get_code);
        waitToast(a, R.string.kr_regist_get_verify_code_success);
        assertFalse(p.findViewById(R.id.btn_get_code).isEnabled());
        put(p, R.id.et_phone_pwd, "abc123");
        put(p, R.id.et_verify_code, lastCode().equals("000000") ? "000001" : "000000");
        tap(p, R.id.btnSure);
        waitToast(a, R.string.error_verifycode1);
        put(p, R.id.et_verify_code, lastCode());
        tap(p, R.id.btnSure);
        waitToast(a, R.string.kr_regist_success);
        waitFor(a::isFinishing);
        login.pause().resume();
        click(login.get(), R.id.btnLogin);
        waitFor(login.get()::isFinishing);
    }

    /* A reset needs a known number, a code and a password of 6 to 15 characters; then the new password logs in. */
    @Test
    public void resetChecksThenNewPassword() {
        RegistAndResetActivity a = open(R.id.tv_reset);
        View p = page(a, Fragment_phone.class);
        put(p, R.id.et_phone, "13700000000");
        tap(p, R.id.btn_get_code);
        waitToast(a, R.string.error_account_not_exists);
        put(p, R.id.et_phone, "13800138000");
        tap(p, R.id.btn_get_code);
        waitToast(a, R.string.kr_regist_get_verify_code_success);
        tap(p, R.id.btnSure);
        assertEquals(a.getString(R.string.kr_regist_tip4), ShadowToast.getTextOfLatestToast());
        put(p, R.id.et_verify_code, lastCode());
        put(p, R.id.et_phone_pwd, "new45");
        tap(p, R.id.btnSure);
        assertEquals(a.getString(R.string.kr_regist_tip5), ShadowToast.getTextOfLatestToast());
        put(p, R.id.et_phone_pwd, "new456");
        tap(p, R.id.btnSure);
        waitToast(a, R.string.kr_reset_success);
        waitFor(a::isFinishing);
        login.pause().resume();
        click(login.get(), R.id.btnLogin);
        waitFor(login.get()::isFinishing);
    }
}
