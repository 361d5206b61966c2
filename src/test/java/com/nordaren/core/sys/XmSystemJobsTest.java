/*
 * Runs the camera SDK's system object through a first init, a login and a device listing, in that
 * order, against the local config server and cloud. Each call reports into an XmRig callback, and
 * the test blocks on its await before making the next call.
 */
package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmSystem;
import com.velrevia.stub.xm.XmCloud;
import com.velrevia.stub.xm.XmConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmSystemJobsTest {

    /**
     * A first init downloads the server config (HTTPS, the stand-in on this machine) and waits for it; the login
     * then brings the account's cameras, a shared one named after its owner.
     */
    @Test
    public void initDownloadsConfigThenLoginLoadsCameras() throws Exception {
        IXmSystem sys = XmRig.fresh();
        // The count is read before init, so the later check proves that this init itself reached
        // the config server.
        int before = XmConfigServer.requests;
        XmRig.Simple init = new XmRig.Simple();
        sys.xmInit(RuntimeEnvironment.getApplication(), "CN", init);
        // await blocks until the init callback fires; code 0 is success.
        assertEquals(0, init.await().code());
        assertTrue(XmConfigServer.requests > before);
        assertEquals(XmConfigServer.SERVER_CODE, sys.xmGetServerCode());
        assertEquals("127.0.0.1", sys.xmGetMgrIp());

        XmRig.Result<XmAccount> login = new XmRig.Result<>();
        sys.xmLogin(XmCloud.OWNER, XmCloud.APP_PSW, login);
        assertEquals(XmCloud.OWNER, login.await().value.getmUsername());

        XmRig.Result<List<XmDevice>> list = new XmRig.Result<>();
        sys.xmGetDeviceList(list);
        // Each camera becomes name, colon, type and a trailing space, in list order, so the
        // expected text ends in a space.
        StringBuilder names = new StringBuilder();
        for (XmDevice d : list.await().value) {
            names.append(d.getmName()).append(':').append(d.getmDevType()).append(' ');
        }
        assertEquals("Living room:1 Garden:1 Hall panel:1 ", names.toString());
    }
}
