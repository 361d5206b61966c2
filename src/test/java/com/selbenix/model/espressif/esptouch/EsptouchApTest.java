/*
 * A loopback server socket plays the device. Its thread records the first line the app sends,
 * writes an acknowledgement, pauses, writes a link reply, then holds the socket open. Esptouch is
 * pointed at it through SDKInit.AP_HOST and AP_PORT. Its listener adds each callback to the same
 * queue the device thread fills, so the test reads the command first, then the ok reply, then the
 * link reply. stop and closing the server run in finally, even when an assertion fails.
 */
package com.selbenix.model.espressif.esptouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selbenix.model.espressif.listener.ESPAPListener;
import com.selbenix.sdk.constant.SDKInit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/* AP mode as WD3_APPrepareActivity runs it: AT+WIFI to the device's address (a setting, here 127.0.0.1), then its two replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EsptouchApTest {

    @Test
    public void commandGoesToTheDeviceAndBothRepliesAreReported() throws Exception {
        // Port 0 lets the system pick a free port, and the backlog of 1 suits the single
        // connection. The port is read back into AP_PORT, so both settings must be set before
        // startAp runs.
        final ServerSocket ap = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        SDKInit.AP_HOST = "127.0.0.1";
        SDKInit.AP_PORT = ap.getLocalPort();
        final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
        Thread device = new Thread(() -> {
            try (Socket s = ap.accept()) {
                // readLine returns only once the command ends with a line terminator. Because the
                // device writes its replies after this, the command always reaches the queue ahead
                // of both callbacks.
                seen.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                OutputStream out = s.getOutputStream();
                out.write("+WIFI:OK\r\n".getBytes());
                out.flush();
                // The pause keeps the link reply apart from the first reply, which has already
                // been flushed.
                Thread.sleep(400);
                out.write("+WIFILINK:OK,A0B1C2D3E4F5\r\n".getBytes());
                out.flush();
                // Holding the connection open lets the app read the second reply before
                // try-with-resources closes the socket.
                Thread.sleep(1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        device.start();

        // The command the device must receive is built from the first three arguments: "home",
        // "pw" and 4 appear as AT+WIFI="home","pw",4.
        Esptouch.getInstance().startAp("home", "pw", 4, 30, new ESPAPListener() {
            @Override
            public void sendWifiOk(String result) {
                seen.add("ok " + result);
            }

            @Override
            public void linkWifiOk(String result) {
                seen.add("link " + result);
            }

            @Override
            public void sendWifiTimeOut() {
                seen.add("timeout");
            }
        });
        try {
            // poll returns null after 10 s with nothing queued, so a missing command or reply
            // fails here instead of hanging.
            assertEquals("AT+WIFI=\"home\",\"pw\",4", seen.poll(10, TimeUnit.SECONDS));
            assertTrue(seen.poll(10, TimeUnit.SECONDS).startsWith("ok +WIFI:OK"));
            assertTrue(seen.poll(10, TimeUnit.SECONDS).startsWith("link +WIFILINK:OK,A0B1C2D3E4F5"));
        } finally {
            Esptouch.getInstance().stop();
            ap.close();
        }
    }
}
