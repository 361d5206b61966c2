package com.selbenix.model.espressif.esptouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selbenix.model.espressif.esptouch.util.Crc16;
import com.selbenix.model.espressif.listener.IEsptouchResult;
import com.selbenix.sdk.constant.SDKInit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/*
 * ESP-Touch as WifiSmartLinkActivity runs it (EsptouchTaskImpl): a device on 127.0.0.1 reads the
 * guide code and decodes the datum code from the packet lengths, then answers with its MAC and IP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EsptouchPacketsTest {

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static int crc8(int data, int index) {
        Crc16 crc = new Crc16();
        crc.update(data);
        crc.update(index);
        return (int) crc.getValue();
    }

    @Test
    public void deviceDecodesTheCredentialsAndItsAnswerIsTheResult() throws Exception {
        final DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        device.setSoTimeout(20000);
        SDKInit.ESPTOUCH_HOST = "127.0.0.1";
        SDKInit.ESPTOUCH_PORT = device.getLocalPort();
        SDKInit.ESPTOUCH_LISTEN_PORT = freePort();

        final List<Integer> guide = new ArrayList<>();
        final TreeMap<Integer, Integer> datum = new TreeMap<>();
        final int[] crcErrors = {0};
        Thread fake = new Thread(() -> {
            try {
                byte[] buf = new byte[1024];
                int[] last = new int[3];
                int total = -1;
                while (total < 0 || datum.size() < total) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    device.receive(p);
                    int len = p.getLength();
                    if (len >= 512 && len <= 515) {
                        if (guide.size() < 4) guide.add(len);
                        continue;
                    }
                    last[0] = last[1];
                    last[1] = last[2];
                    last[2] = len - 40;
                    if ((last[1] & 0xFF00) == 0x0100 && last[0] < 0x100 && last[2] < 0x100) {
                        int index = last[1] & 0xFF;
                        int data = ((last[0] & 0x0F) << 4) | (last[2] & 0x0F);
                        int crc = (last[0] & 0xF0) | ((last[2] & 0xF0) >> 4);
                        if (crc != crc8(data, index)) {
                            crcErrors[0]++;
                            continue;
                        }
                        datum.put(index, data);
                        if (index == 0) total = data;
                    }
                }
                byte[] answer = {(byte) (4 + 6 + 9), (byte) 0xA0, (byte) 0xB1, (byte) 0xC2, (byte) 0xD3, (byte) 0xE4,
                        (byte) 0xF5, (byte) 192, (byte) 168, 1, 23};
                device.send(new DatagramPacket(answer, answer.length, InetAddress.getByName("127.0.0.1"),
                        SDKInit.ESPTOUCH_LISTEN_PORT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        fake.start();

        EsptouchTaskImpl task = new EsptouchTaskImpl("home", "aa:bb:cc:dd:ee:ff", "secret",
                RuntimeEnvironment.getApplication());
        List<IEsptouchResult> results = task.awaitResults(1);
        fake.join(1000);
        device.close();

        assertEquals(Arrays.asList(515, 514, 513, 512), guide);
        assertEquals(0, crcErrors[0]);
        // total length, password length, then (after the xor) the phone's IP, the password, the SSID
        assertEquals(5 + 4 + 6 + 4, (int) datum.get(0));
        assertEquals(6, (int) datum.get(1));
        assertEquals(crcOf("home".getBytes()), (int) datum.get(2));
        assertEquals(crcOf(new byte[]{(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff}),
                (int) datum.get(3));
        int xor = 0;
        for (int i = 0; i < datum.size(); i++) {
            if (i != 4) xor ^= datum.get(i);
        }
        assertEquals(xor, (int) datum.get(4));
        assertArrayEquals("secret".getBytes(), bytes(datum, 9, 6));
        assertArrayEquals("home".getBytes(), bytes(datum, 15, 4));

        assertEquals(1, results.size());
        IEsptouchResult result = results.get(0);
        assertTrue(result.isSuc());
        assertEquals("a0b1c2d3e4f5", result.getBssid());
        assertEquals("192.168.1.23", result.getInetAddress().getHostAddress());
    }

    @Test
    public void stoppedWithoutAnswerGivesACancelledFailure() throws Exception {
        SDKInit.ESPTOUCH_HOST = "127.0.0.1";
        SDKInit.ESPTOUCH_PORT = freePort();
        SDKInit.ESPTOUCH_LISTEN_PORT = freePort();
        final EsptouchTaskImpl task = new EsptouchTaskImpl("home", "aa:bb:cc:dd:ee:ff", "secret",
                RuntimeEnvironment.getApplication());
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            task.stop();
        }).start();
        List<IEsptouchResult> results = task.awaitResults(1);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isCancelled());
        assertEquals(null, results.get(0).getBssid());
    }

    private static int crcOf(byte[] b) {
        Crc16 crc = new Crc16();
        crc.updateBytes(b);
        return (int) crc.getValue();
    }

    private static byte[] bytes(TreeMap<Integer, Integer> datum, int from, int n) {
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) (int) datum.get(from + i);
        }
        return out;
    }
}
