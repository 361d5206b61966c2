package com.selbenix.account;

import android.app.Dialog;
import android.content.Intent;

import com.selbenix.kriot.wxapi.WXEntryActivity;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selbenix.account.AccountRig.click;
import static com.selbenix.account.AccountRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* WeChat login as far as the code takes it: WeChat's answer reaches WXEntryActivity, the login screen trades
 * the code for a token at WeChat's sign-in stand-in and saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountRig.App.class)
public class WeChatLoginTest {

    private LoginActivity login;
    private SettingManager settings;

    @Before
    public void start() throws Exception {
        AccountRig.standIns(false);
        login = AccountRig.launcher().get();
        settings = SettingManager.getInstance(login);
    }

    @After
    public void stop() {
        AccountRig.stop();
    }

    /* The WeChat app's answer, as it opens <package>.wxapi.WXEntryActivity. */
    private WXEntryActivity wechatAnswers(String answer) {
        StandIns.event("wechat", answer, login);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(login.getPackageName() + ".wxapi.WXEntryActivity", i.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
        assertTrue(entry.isFinishing());
        AccountRig.idle();
        return entry;
    }

    @Test
    public void codeBecomesASavedToken() {
        click(login, R.id.btn_wx_login);
        // no WeChat app on this phone
        assertEquals(login.getString(R.string.selui_wx_unavailable), ShadowToast.getTextOfLatestToast());
        wechatAnswers("0a1B2c3D4e");
        waitFor(() -> !settings.getWXToken().isEmpty());
        assertTrue(settings.getWXOpenID().startsWith("o"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /* A cancel or a denial ends the sign-in: no token is asked for. */
    @Test
    public void cancelAndDenialAskNoToken() throws InterruptedException {
        wechatAnswers("cancel");
        wechatAnswers("denied");
        Thread.sleep(300);
        AccountRig.idle();
        assertEquals("", settings.getWXToken());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
    }
}
