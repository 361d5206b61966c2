package com.calviza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nordaren.core.sys.XmRig;
import com.nordaren.core.sys.XmSystem;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.stub.xm.XmCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * PuweiSDK's jobs as the app calls them, over the camera SDK and the stand-in cloud and cameras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PuweiSDKTest {

    private final Heard heard = new Heard();
    private PuweiSDK sdk;

    /** A fresh SDK for the remembered user, started the way CrashApplication starts it. */
    private PuweiSDK start(String user) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        XmRig.fresh();
        ReflectionHelpers.setStaticField(PuweiSDK.class, "sPuweiSDK", null);
        ReflectionHelpers.setStaticField(SettingManager.class, "manager", null);
        SettingManager.getInstance(app).setUserName(user);
        sdk = PuweiSDK.getInstance(app);
        sdk.setCalviZaSDKListener(heard);
        sdk.initSDK("CN");
        return sdk;
    }

    @Before
    public void owner() throws InterruptedException {
        start("13800138000");
        assertEquals("init ok", heard.next("init"));
        assertEquals("login ok 13800138000_wsd05_p_calviza", heard.next("login"));
        assertEquals("mgr ok", heard.next("mgr"));
    }

    private int id(String uuid) {
        return sdk.getCameraIdFromMac(uuid);
    }

    /** Init, the login with the app's account name for the user, the manager sign-in fill the camera cache. */
    @Test
    public void initLoginFillsTheCameraCache() {
        assertTrue(sdk.isLogin);
        assertEquals(XmCloud.LIVING + "," + XmCloud.GARDEN + "," + XmCloud.PANEL, Heard.uuids(sdk.getN68DevicesCache()));
        assertEquals("Living room", sdk.getXmDeviceFromMac(XmCloud.LIVING.toLowerCase()).getmName());
    }

    /** The online-state watch reports a camera's state and its changes until it ends. */
    @Test
    public void onlineStateWatch() throws InterruptedException {
        sdk.getDevOnlineStateStart();
        sdk.getDevOnlineState(id(XmCloud.GARDEN));
        assertEquals("online ok", heard.next("online"));
        assertEquals("state ok " + id(XmCloud.GARDEN) + " false", heard.next("state"));

        XmCloud.setOnline(XmCloud.GARDEN, true);
        assertEquals("state ok " + id(XmCloud.GARDEN) + " true", heard.next("state"));

        sdk.getDevOnlineStateEnd();
        XmCloud.setOnline(XmCloud.GARDEN, false);
        XmCloud.drainEvents();
        sdk.getDevOnlineState(id(XmCloud.PANEL));
        assertEquals("online ok", heard.next("online"));
        XmCloud.drainEvents();
        assertEquals("[]", heard.rest());
    }

    /** A camera shared to another user shows in its shared users until the share is taken back. */
    @Test
    public void shareListAndTakeBack() throws InterruptedException {
        sdk.shareDevice(XmCloud.LIVING, "13900139000");
        assertEquals("share ok", heard.next("share"));
        sdk.getDeviceSharedUsers(id(XmCloud.LIVING));
        long friend = XmCloud.account(XmCloud.FRIEND).userId;
        assertEquals("shared ok [" + XmCloud.FRIEND + "#" + friend + "]", heard.next("shared"));

        sdk.deleteShareDevice(id(XmCloud.LIVING), (int) friend);
        assertEquals("unshare ok", heard.next("unshare"));
        sdk.getDeviceSharedUsers(id(XmCloud.LIVING));
        assertEquals("shared ok []", heard.next("shared"));
    }

    /** Sharing to an account the cloud doesn't know is refused with the cloud's error. */
    @Test
    public void shareToUnknownAccountFails() throws InterruptedException {
        sdk.shareDevice(XmCloud.LIVING, "nobody@example.org");
        assertEquals("share " + XmCloud.ERR_NO_ACCOUNT, heard.next("share"));
    }

    /** Deleting a camera unbinds it from the account; the SDK's list loses it. */
    @Test
    public void deleteUnbindsTheCamera() throws InterruptedException {
        int garden = id(XmCloud.GARDEN);
        sdk.deleteDevice(XmCloud.GARDEN);
        assertEquals("delete ok", heard.next("delete"));
        assertNull(XmCloud.camera(XmCloud.GARDEN).owner);
        XmCloud.drainEvents();
        assertNull(XmSystem.getInstance().xmFindDevice(garden));
    }

    /** Pairing a camera that another account owns reports it as added by another (code 1). */
    @Test
    public void smartConfigOfAnotherAccountsCamera() throws InterruptedException {
        XmCloud.bindTo(XmCloud.NEW_CAM, XmCloud.FRIEND);
        sdk.startSmartConfigBind("Home-2G", "12345678");
        String l = heard.next("bind", 30);
        assertTrue(l, l.startsWith("bind fail 1 " + XmCloud.NEW_CAM));
    }

    /** The LAN search reports the cameras on the phone's Wi-Fi when its ten seconds are over. */
    @Test
    public void lanSearch() throws InterruptedException {
        sdk.startLanSearch();
        assertEquals("lanstart ok", heard.next("lanstart"));
        XmCloud.drainEvents();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("lanresult ok " + XmCloud.LIVING + "," + XmCloud.PANEL, heard.next("lanresult"));
    }

    /** A wrong password for the cloud account is reported with the cloud's login error and nobody is logged in. */
    @Test
    public void loginWithWrongPasswordFails() throws InterruptedException {
        XmCloud.account(XmCloud.FRIEND).psw = "changed";
        sdk.logoutAccount();
        assertFalse(sdk.isLogin);
        sdk.loginAccount("13900139000");
        assertEquals("login " + XmCloud.ERR_LOGIN, heard.next("login"));
        assertNull(sdk.getAccountInfo());
    }
}
