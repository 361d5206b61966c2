package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.velrevia.stub.xm.XmCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the camera SDK's jobs rest on: the init lock and its errors, the share refusal for a shared
 * camera, the network type from the downloaded config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmSystemRulesTest {

    /** Without the app-type meta-data init stops with 500005 before taking the lock. */
    @Test
    public void initNeedsTheAppTypeMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("XM_OS_TYPE_ID_KEY");
        IXmSystem sys = XmRig.fresh();
        XmRig.Simple init = new XmRig.Simple();
        assertFalse(sys.xmInit(app, "CN", init));
        assertEquals(500005, init.await().code());
        assertTrue(((XmSystem) sys).initLock.availablePermits() > 0);
    }

    /** A second init while the first runs is refused with 500001; the first still succeeds. */
    @Test
    public void secondInitWhileRunningIsRefused() throws Exception {
        IXmSystem sys = XmRig.fresh();
        XmRig.Simple first = new XmRig.Simple();
        XmRig.Simple second = new XmRig.Simple();
        assertTrue(sys.xmInit(RuntimeEnvironment.getApplication(), "CN", first));
        assertFalse(sys.xmInit(RuntimeEnvironment.getApplication(), "CN", second));
        assertEquals(500001, second.await().code());
        assertEquals(0, first.await().code());
        assertTrue(sys.isInited());
    }

    /** A login before init throws NotInitException and reaches no server. */
    @Test
    public void loginBeforeInitThrows() throws Exception {
        IXmSystem sys = XmRig.fresh();
        try {
            sys.xmLogin(XmCloud.OWNER, XmCloud.APP_PSW, new XmRig.Result<XmAccount>());
            fail("no exception");
        } catch (NotInitException expected) {
        }
        assertEquals(null, XmCloud.session());
    }

    /** A camera shared to the user can't be shared on (40002); the screens' tests reach its other refusals. */
    @Test
    public void sharedCameraIsRestricted() throws Exception {
        XmRig.fresh();
        XmCloud.camera(XmCloud.LIVING).sharedTo.add(XmCloud.FRIEND);
        IXmSystem sys = XmRig.loggedIn(XmCloud.FRIEND);
        XmRig.Result<Integer> share = new XmRig.Result<>();
        sys.xmShareDevice(XmCloud.camera(XmCloud.LIVING).id, XmCloud.LIVING, "someone", share);
        assertEquals(40002, share.await().code());
    }

    /** The local network type is the downloaded config's name for the test host's address. */
    @Test
    public void localNetTypeFromTheConfig() throws Exception {
        IXmSystem sys = XmRig.loggedIn();
        XmRig.Result<XmNetTypeInfo> type = new XmRig.Result<>();
        sys.xmGetLocalNetType(type);
        assertEquals(1, type.await().value.getNetType());
    }
}
