/*
 * Runs one ESP-Touch configuration: it encodes the credentials through the TouchGenerator and
 * opens a UDP listener. It then sends guide and datum packets on the calling thread while a second
 * thread collects device answers into a shared list. Both threads stop on the shared interrupted
 * flag, and closing the receiver socket wakes the listener out of receive. The sender and receiver
 * fields are created inside executeForResults, and finish closes the socket, so one instance
 * serves one run.
 */
package com.selbenix.model.espressif.esptouch.task;

import android.content.Context;
import android.util.Log;

import com.selbenix.model.espressif.esptouch.EsptouchResult;
import com.selbenix.model.espressif.esptouch.transmit.PacketSender;
import com.selbenix.model.espressif.esptouch.util.ByteUtils2;
import com.selbenix.model.espressif.esptouch.util.NetUtils;
import com.selbenix.model.espressif.listener.IEsptouchResult;
import com.selbenix.sdk.constant.SDKInit;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One ESP-Touch run: sends the guide code for 2 s and the datum code for 4 s, in turn, to
 * SDKInit.ESPTOUCH_HOST:ESPTOUCH_PORT, while a listener on ESPTOUCH_LISTEN_PORT waits for the
 * 11-byte answers [ssid+password length+9][MAC 6][IP 4] of the devices that joined.
 */
public class TouchTask {

    private static final String TAG = "TouchTask";
    private static final long INTERVAL_MS = 8;
    private static final long GUIDE_MS = 2000;
    private static final long ROUND_MS = 6000;
    private static final long SENDING_MS = 45000;
    private static final long RECEIVING_MS = 15000;
    private static final int ONE_DATA_LEN = 3;
    private static final int RESULT_LEN = 11;

    private final String ssid;
    private final String bssid;
    private final String password;
    private final Context context;
    private final TouchGenerator generator;
    private final boolean ssidHidden;

    /**
     * Filled by the listen thread and copied by finish on the caller's thread, so every access
     * locks on the list itself.
     */
    private final List<IEsptouchResult> results = new ArrayList<>();
    /**
     * Set by interrupt(), by the listen thread once enough devices answered, or by an interrupted
     * join; volatile because the send loop, the listen loop and finish read it from different
     * threads.
     */
    private volatile boolean interrupted;
    private volatile int expectCount;
    private PacketSender sender;
    private DatagramSocket receiver;

    public TouchTask(String ssid, String bssid, String password, Context context, TouchGenerator generator,
                     boolean ssidHidden) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password == null ? "" : password;
        this.context = context;
        this.generator = generator;
        this.ssidHidden = ssidHidden;
    }

    /**
     * Blocks until expectCount devices answered, the time is up or interrupt() is called. Gives the
     * devices found; none gives an empty list, an interrupted run one cancelled failure.
     */
    public List<IEsptouchResult> executeForResults(int expectCount) {
        this.expectCount = expectCount;
        Charset utf8 = Charset.forName("UTF-8");
        byte[] ssidBytes = ssid.getBytes(utf8);
        byte[] pwdBytes = password.getBytes(utf8);
        InetAddress phone = NetUtils.getWifiInetAddress(context);
        if (phone == null) {
            try {
                // Without a Wi-Fi address, four zero bytes go to the generator; getByAddress only
                // throws for an array length other than 4 or 16, so the catch is not reached.
                phone = InetAddress.getByAddress(new byte[4]);
            } catch (UnknownHostException e) {
                throw new IllegalStateException(e);
            }
        }
        generator.generate(ssidBytes, NetUtils.macToBytes(bssid), pwdBytes, phone, ssidHidden);

        try {
            // Created unbound so that address reuse is set before bind; the 60 000 ms timeout (45
            // 000 + 15 000) spans the sending and waiting time, after which receive throws and the
            // listen thread ends.
            receiver = new DatagramSocket(null);
            receiver.setReuseAddress(true);
            receiver.bind(new InetSocketAddress(SDKInit.ESPTOUCH_LISTEN_PORT));
            receiver.setSoTimeout((int) (SENDING_MS + RECEIVING_MS));
        } catch (SocketException e) {
            Log.e(TAG, "listen port " + SDKInit.ESPTOUCH_LISTEN_PORT, e);
            return finish();
        }
        // The first byte of a valid answer: a 4-byte SSID and an 8-byte password give 21.
        final int expectFirst = ssidBytes.length + pwdBytes.length + 9;
        Thread listen = new Thread("EsptouchListen") {
            @Override
            public void run() {
                listen(expectFirst);
            }
        };
        listen.start();

        sender = new PacketSender();
        send();
        if (!interrupted) {
            // Answers may still come after the sending time is over.
            try {
                listen.join(RECEIVING_MS);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        return finish();
    }

    private void send() {
        byte[][] guide = generator.getGuideCodes();
        byte[][] datum = generator.getDatumCodes();
        long start = System.currentTimeMillis();
        long now = start;
        // Starting one round back makes the first pass send the guide code at once: guide from 0
        // to 2000 ms, datum until now is 6000 ms past the previous guide start, then guide again.
        long lastRound = now - ROUND_MS;
        int index = 0;
        while (!interrupted) {
            if (now - lastRound >= ROUND_MS) {
                // The guide burst ends after 2 s or when the overall 45 s sending time is used up,
                // whichever comes first.
                while (!interrupted && System.currentTimeMillis() - now < GUIDE_MS
                        && System.currentTimeMillis() - start <= SENDING_MS) {
                    sender.sendPackets(guide, SDKInit.ESPTOUCH_HOST, SDKInit.ESPTOUCH_PORT, INTERVAL_MS);
                }
                lastRound = now;
            } else {
                sender.sendPacketRange(datum, index, ONE_DATA_LEN, SDKInit.ESPTOUCH_HOST, SDKInit.ESPTOUCH_PORT,
                        INTERVAL_MS);
                // Walks the datum packets three at a time and wraps; with 12 packets the start
                // index goes 0, 3, 6, 9, 0.
                index = (index + ONE_DATA_LEN) % datum.length;
            }
            now = System.currentTimeMillis();
            if (now - start > SENDING_MS) {
                break;
            }
        }
        sender.stop();
        sender.close();
    }

    private void listen(int expectFirst) {
        byte[] buf = new byte[64];
        while (!interrupted) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                receiver.receive(packet);
            } catch (SocketTimeoutException e) {
                break;
            } catch (IOException e) {
                // closed by interrupt() or finish()
                break;
            }
            // Packets shorter than 11 bytes, and answers whose first byte read unsigned differs
            // from expectFirst, are logged and skipped.
            if (packet.getLength() < RESULT_LEN || (buf[0] & 0xFF) != expectFirst) {
                Log.w(TAG, "ignored answer of " + packet.getLength() + " bytes");
                continue;
            }
            // Bytes 1 to 6 hold the device's MAC and bytes 7 to 10 its IPv4 address.
            String mac = ByteUtils2.bytesRangeToHex(buf, 1, 6);
            InetAddress ip = NetUtils.bytesToInetAddress(buf, 7, 4);
            synchronized (results) {
                boolean known = false;
                // A device answering more than once is kept once, compared by MAC.
                for (IEsptouchResult r : results) {
                    known |= r.getBssid().equals(mac);
                }
                if (!known) {
                    results.add(new EsptouchResult(true, mac, ip));
                }
                // Reaching the expected count stops the whole run; the list is then not empty, so
                // finish returns the devices with no cancelled entry.
                if (results.size() >= expectCount) {
                    interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Stops sending and listening; executeForResults then returns.
     */
    public void interrupt() {
        interrupted = true;
        // Sender and receiver are null until executeForResults creates them, so an early call only
        // sets the flag.
        if (sender != null) {
            sender.stop();
        }
        if (receiver != null) {
            receiver.close();
        }
    }

    private List<IEsptouchResult> finish() {
        // Read before the socket is closed; an interrupted run with no answers gets one failed,
        // cancelled entry, while a run that timed out returns an empty list.
        boolean cancelled = interrupted;
        if (receiver != null) {
            receiver.close();
        }
        synchronized (results) {
            List<IEsptouchResult> list = new ArrayList<>(results);
            if (list.isEmpty() && cancelled) {
                EsptouchResult result = new EsptouchResult(false, null, null);
                result.setCancelled(true);
                list.add(result);
            }
            return list;
        }
    }
}
