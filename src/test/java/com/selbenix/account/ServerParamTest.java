package com.selbenix.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.selbenix.cloud.config.NetFunc;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static com.selbenix.account.AccountRig.click;
import static com.selbenix.account.AccountRig.waitFor;
import static com.selbenix.account.AccountRig.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/* The server screen picks a preset or a custom address; the SDK reconnects there and the choice is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountRig.App.class)
public class ServerParamTest {

    private CloudStandIn cloud;
    private ServerParamActivity screen;

    @Before
    public void start() throws Exception {
        cloud = AccountRig.standIns(false);
        waitFor(() -> cloud.connections() == 1);
        LoginActivity login = AccountRig.launcher().get();
        // The login screen's server button starts the server screen, and next opens that started
        // screen.
        click(login, R.id.btn_set_server);
        screen = AccountRig.next(ServerParamActivity.class).get();
    }

    @After
    public void stop() {
        AccountRig.stop();
    }

    /**
     * The cast needs the latest dialog to be an AlertDialog; any other kind fails with a
     * ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the following dialog, if any, is already
        // showing when the next dialog() call looks for it.
        AccountRig.idle();
    }

    /* The server row's list, then the address and port dialogs, as a user answers them. */
    private void choose(int server, String ip, String port) {
        click(screen, R.id.ll_server_ip);
        // Position 3 is the item the tests pair with an address, so an address dialog follows it;
        // position 0 is the preset whose name fills tv_ip.
        shadowOf(dialog()).clickOnItem(server);
        ok(dialog());
        // A null ip or port skips that dialog entirely, while an empty string still opens it and
        // submits empty text.
        if (ip != null) {
            ((EditText) dialog().findViewById(R.id.sdk_et_input)).setText(ip);
            ok(dialog());
        }
        if (port != null) {
            // The port has its own row, so its dialog is opened separately from the server list.
            click(screen, R.id.ll_server_port);
            ((EditText) dialog().findViewById(R.id.sdk_et_input)).setText(port);
            ok(dialog());
        }
    }

    private String message(AlertDialog d) {
        // Reads the body text of an AlertDialog through the platform's message view id.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void customAddressReconnectsThereAndIsSaved() throws Exception {
        // Port 0 lets the system pick free ports; tcpPort reports the one actually bound, which is
        // then typed into the port dialog.
        CloudStandIn other = new CloudStandIn(0, 0, StringUtils::encryptPwd, NetFunc.CLEAR_ARMING.getRequestFunc(),
                NetFunc.GET_ARM_STATE.getRequestFunc());
        try {
            choose(3, "127.0.0.1", String.valueOf(other.tcpPort()));
            click(screen, R.id.btn_confirm);
            waitToast(screen, R.string.kr_set_server_param_success);
            assertEquals(1, other.connections());
            // The old connection closes asynchronously, so it is polled rather than asserted.
            waitFor(() -> cloud.connections() == 0);
            SettingManager settings = SettingManager.getInstance(screen);
            assertEquals("127.0.0.1", settings.getServerIP());
            assertEquals(other.tcpPort(), settings.getServerPort());
        } finally {
            // Stopped even when an assertion fails, so its ports and threads do not outlive the
            // test.
            other.stop();
        }
    }

    /* A preset's name that does not resolve, a port where nothing listens, an empty port. */
    @Test
    public void unreachableServersAreAnswered() throws Exception {
        choose(0, null, null);
        assertEquals("app.cloudservice.example", ((TextView) screen.findViewById(R.id.tv_ip)).getText().toString());
        click(screen, R.id.btn_confirm);
        waitToast(screen, R.string.kr_set_server_param_error);
        // The reason dialog explains the error toast; ok dismisses it before the next case starts.
        assertEquals(screen.getString(R.string.kr_server_ip_error), message(dialog()));
        ok(dialog());

        int closed;
        // The socket binds a free port and is closed at once, leaving a port number where nothing
        // listens, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Clears the toasts shown so far, so the error toast awaited next must come from this
        // case.
        ShadowToast.reset();
        choose(3, "127.0.0.1", String.valueOf(closed));
        click(screen, R.id.btn_confirm);
        waitToast(screen, R.string.kr_set_server_param_error);
        assertEquals(screen.getString(R.string.kr_socket_error), message(dialog()));
        ok(dialog());
        assertEquals(cloud.tcpPort(), SettingManager.getInstance(screen).getServerPort());

        choose(3, "127.0.0.1", "");
        click(screen, R.id.btn_confirm);
        // No wait is needed here, because the empty port is refused by the click itself before any
        // connection is tried.
        assertEquals(screen.getString(R.string.kr_port_can_not_be_null), ShadowToast.getTextOfLatestToast());
    }
}
