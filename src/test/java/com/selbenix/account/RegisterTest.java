/*
 * Walks the e-mail register and reset flows from the login screen to the last pager page of
 * RegistAndResetActivity, then finishes them as a user would: the link in the cloud's last mail is
 * fetched over HTTP, and the account logs in from the same launcher controller. Before each test
 * the local servers are started with the cloud's HTTP side on port 80, the port the app's portless
 * HTTP addresses reach; they are stopped after each test. The page and put helpers are static, so
 * the phone tests use them too.
 */
package com.selbenix.account;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selbenix.fragment.Fragment_email;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.selbenix.account.AccountRig.click;
import static com.selbenix.account.AccountRig.type;
import static com.selbenix.account.AccountRig.waitFor;
import static com.selbenix.account.AccountRig.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/* By e-mail (the tab every build has): register and reset through the screens, the mailed link, the login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountRig.App.class)
public class RegisterTest {

    /**
     * Gives access to the cloud's outbox of sent mail and to its account store.
     */
    private CloudStandIn cloud;
    /**
     * The controller is kept so logsIn can pause and resume the same launcher that opened the
     * register screen.
     */
    private ActivityController<LoginActivity> login;

    @Before
    public void start() throws Exception {
        // standIns(true) tries up to 121 starts, 500 ms apart, for port 80, and goes on after the
        // last try whatever port it got.
        cloud = AccountRig.standIns(true);
        login = AccountRig.launcher();
    }

    @After
    public void stop() {
        AccountRig.stop();
    }

    /**
     * Returns the view of the first fragment of the class; with no such fragment the test fails
     * with AssertionError naming it.
     */
    static <T extends Fragment> View page(RegistAndResetActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Works on any TextView subclass, EditText included.
     */
    static void put(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /* The link of the last mail, opened (with a new password for a reset's page). */
    static void openMailLink(CloudStandIn cloud, String pwd) throws IOException {
        List<String[]> out = cloud.outbox();
        Matcher m = Pattern.compile("(http://\\S+)").matcher(out.get(out.size() - 1)[1]);
        assertTrue(m.find());
        // With pwd "pw5678" the request goes to the link plus "&pwd=pw5678", so the link must
        // already carry a query. The stream is only opened and closed: the GET itself is the
        // click.
        new URL(m.group(1) + (pwd == null ? "" : "&pwd=" + pwd)).openStream().close();
    }

    /* Opens the register or reset screen from the login screen and shows its e-mail page. */
    private RegistAndResetActivity open(int link) {
        click(login.get(), link);
        RegistAndResetActivity a = AccountRig.next(RegistAndResetActivity.class).get();
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.vp_tab);
        // The e-mail page is the pager's last one (count minus 1); false skips the scroll
        // animation, and the idle lets the page's fragment be created.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AccountRig.idle();
        return a;
    }

    private void submit(RegistAndResetActivity a) {
        // Unlike click, no looper idle follows: the phone-side checks show their toast within the
        // click, and cloud answers are awaited by the caller.
        assertTrue(page(a, Fragment_email.class).findViewById(R.id.btnSure).performClick());
    }

    private void logsIn(String user, String pwd) {
        // The launcher was left behind the register screen, so it is paused and resumed as on
        // coming back before its fields are filled.
        login.pause().resume();
        type(login.get(), R.id.etName, user);
        type(login.get(), R.id.etPsw, pwd);
        click(login.get(), R.id.btnLogin);
        waitFor(login.get()::isFinishing);
    }

    @Test
    public void registerByEmailThenLogIn() throws Exception {
        RegistAndResetActivity a = open(R.id.tv_regist);
        View p = page(a, Fragment_email.class);
        put(p, R.id.et_mail, "ann@mail.example");
        put(p, R.id.et_mail_pwd, "pw1234");
        submit(a);
        waitToast(a, R.string.kr_regist_success_email);
        // The register screen finishes once the cloud accepts, and the account can log in only
        // after the mailed link is opened.
        waitFor(a::isFinishing);
        openMailLink(cloud, null);
        logsIn("ann@mail.example", "pw1234");
    }

    /* The phone checks the address and the password; the cloud refuses a known account. */
    @Test
    public void registerChecks() {
        RegistAndResetActivity a = open(R.id.tv_regist);
        View p = page(a, Fragment_email.class);
        // Empty address gives tip2, an address without @ gives tip3, and the 4-character pw12
        // gives tip5, all before the cloud is asked.
        submit(a);
        assertEquals(a.getString(R.string.kr_regist_tip2), ShadowToast.getTextOfLatestToast());
        put(p, R.id.et_mail, "ann.mail.example");
        submit(a);
        assertEquals(a.getString(R.string.kr_regist_tip3), ShadowToast.getTextOfLatestToast());
        put(p, R.id.et_mail, "ann@mail.example");
        put(p, R.id.et_mail_pwd, "pw12");
        submit(a);
        assertEquals(a.getString(R.string.kr_regist_tip5), ShadowToast.getTextOfLatestToast());
        // The account is added to the cloud's store directly, so the next valid submit is refused
        // by the cloud.
        cloud.store.addAccount("ann@mail.example", "x");
        put(p, R.id.et_mail_pwd, "pw1234");
        submit(a);
        waitToast(a, R.string.error_account_exists);
    }

    /* A reset mails a link whose page sets the new password; an unknown address fails. */
    @Test
    public void resetByEmail() throws Exception {
        // The stored password is encrypted the way the app sends it, so the account matches a real
        // registration.
        cloud.store.addAccount("ann@mail.example", com.selbenix.sdk.util.io.StringUtils.encryptPwd("pw1234"));
        RegistAndResetActivity a = open(R.id.tv_reset);
        View p = page(a, Fragment_email.class);
        put(p, R.id.et_mail, "bob@mail.example");
        submit(a);
        // bob has no account, so the cloud refuses the reset.
        waitToast(a, R.string.kr_reset_failed);
        put(p, R.id.et_mail, "ann@mail.example");
        submit(a);
        waitToast(a, R.string.kr_reset_success_email);
        // The reset page's link takes the new password as a query value.
        openMailLink(cloud, "pw5678");
        logsIn("ann@mail.example", "pw5678");
    }
}
