/*
 * Finds devices on the local network by UDP broadcast and waits for a link confirmation, reporting
 * both through an EspLanDeviceListener. The constructor binds one socket, with address reuse, to a
 * fixed port. That socket and one shared packet are used by the sender and by two worker classes.
 * Each worker runs a receive loop on its own thread and calls the listener once, unless it is
 * stopped first. discoverESPDevices sends the probe and starts DeviceScanner, which collects
 * replies for about two seconds. receiveLinkOK starts LinkOkWaiter, which waits up to 55 seconds.
 * destroy stops both workers and closes the socket.
 */
package com.selbenix.model.espressif.lanDevice;

import android.util.Log;

import com.selbenix.model.espressif.listener.EspLanDeviceListener;
import com.selbenix.sdk.constant.SDKInit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * UDP 广播工具类
 */
public class UdpBroadcastUtil {
    private final String probeMessage = "Acme smart calling wifi device?\r\n";
    private final int devicePort = 48899;
    private final int linkOkPort = 48898;
    private final int alternatePort = 8899;

    private DatagramSocket socket;
    private DatagramPacket packet;
    private InetAddress broadcastAddress;

    private EspLanDeviceListener listener;
    private DeviceScanner deviceScanner;
    private LinkOkWaiter linkOkWaiter;

    private List<String> responses = new ArrayList<>();
    private List<String> devices = new ArrayList<>();

    public UdpBroadcastUtil() {
        // The socket is created unbound so that address reuse can be set before bind, because the
        // setting must come before binding. Failures are only printed, which can leave socket or
        // broadcastAddress null.
        try {
            this.broadcastAddress = InetAddress.getByName(SDKInit.BROADCAST_HOST);
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(devicePort));
            socket.setBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as the default constructor, but bound to linkOkPort. The value of flag is never
     * read; it only selects this constructor.
     */
    public UdpBroadcastUtil(int flag) {
        try {
            this.broadcastAddress = InetAddress.getByName(SDKInit.BROADCAST_HOST);
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(linkOkPort));
            socket.setBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(EspLanDeviceListener listener) {
        this.listener = listener;
    }


    //发现ESP设备
    public void discoverESPDevices() {
        try {
            // The length uses the character count, which equals the byte count while the probe
            // text is ASCII. Both workers later reuse this packet object for receiving.
            packet = new DatagramPacket(
                    probeMessage.getBytes(), probeMessage.length(), broadcastAddress, devicePort);

            // If a receive waits 2 seconds with no data, it throws SocketTimeoutException, and
            // that ends the scan.
            socket.setSoTimeout(2000);
            socket.send(packet);

            Log.e("lanscan_ESP 1 Send[" + Thread.currentThread().getId() + "]", probeMessage);

            deviceScanner = new DeviceScanner();
            deviceScanner.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            // stop() only sets a flag. A thread blocked in receive ends because the socket closed
            // below makes receive throw. Since stopped is already set, the listener is not called.
            if (deviceScanner != null && !deviceScanner.isStopped()) {
                deviceScanner.stop();
                deviceScanner = null;
            }
            if (linkOkWaiter != null && !linkOkWaiter.isStopped()) {
                linkOkWaiter.stop();
                linkOkWaiter = null;
            }
            if (socket != null) {
                if (!socket.isConnected()) {
                    socket.disconnect();
                }
                if (!socket.isClosed()) {
                    socket.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void receiveLinkOK() {
        try {
            // This timeout matches the waiter's 55-second overall limit, so a single silent wait
            // can end the loop.
            socket.setSoTimeout(55000);
            linkOkWaiter = new LinkOkWaiter();
            linkOkWaiter.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听连接wifi
     */
    private class LinkOkWaiter implements Runnable {
        private Thread thread = new Thread(this);
        private volatile boolean stopped;
        private String linkOkResponse = "";

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            // The elapsed-time check runs only between receives, so a receive that starts near the
            // limit can block for up to one more socket timeout.
            while (System.currentTimeMillis() - startTime <= 55000 && !stopped) {
                try {
                    // A new 50-byte buffer is set for each receive, so any datagram longer than 50
                    // bytes is cut to its first 50 bytes.
                    packet.setData(new byte[50]);
                    socket.receive(packet);

                    // linkOkResponse keeps the last text received. On timeout or error the
                    // listener gets that last non-matching text, or an empty string if nothing
                    // arrived.
                    linkOkResponse = new String(packet.getData(), packet.getOffset(), packet.getLength());
                    if (linkOkResponse.startsWith("+WIFILINK:OK")) {
                        break;
                    }
                    Thread.sleep(100);
                } catch (SocketTimeoutException e) {
                    //timeout
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Setting stopped here makes the callback run at most once and makes isStopped return
            // true, so destroy skips a worker that has finished.
            if (!stopped) {
                stopped = true;
                if (listener != null) {
                    listener.onReceiveESPLinkOK(linkOkResponse);
                }
            }
        }

        void start() {
            thread.start();
        }

        void stop() {
            stopped = true;
        }

        boolean isStopped() {
            return stopped;
        }
    }

    /**
     * 清除设备列表，接收广播响应 寻找新设备
     */
    private class DeviceScanner implements Runnable {
        private Thread thread = new Thread(this);
        private volatile boolean stopped;

        {
            // This runs when each scanner is constructed, so every discoverESPDevices call starts
            // with empty lists. devices is the same list object passed to the listener, so a later
            // scan clears the list the listener holds.
            responses.clear();
            devices.clear();
        }


        @Override
        public void run() {
            //System.currentTimeMillis()返回以毫秒为单位的当前时间, 当前时间 - 开始时间
            long startTime = System.currentTimeMillis();

            while (System.currentTimeMillis() - startTime <= 2000 && !stopped) {
                try {
                    packet.setData(new byte[50]);
                    socket.receive(packet);

                    responses.add(new String(packet.getData(), packet.getOffset(), packet.getLength()));

                    Thread.sleep(100);
                } catch (SocketTimeoutException e) {
                    // timeout
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            if (!stopped) {
                stopped = true;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < responses.size(); i++) {
                    String response = responses.get(i);
                    if (EspResponseParser.isValidResponse(response)) {
                        String ip = EspResponseParser.extractIpAddress(response);
                        if (!ip.equals("0.0.0.0")) {
                            sb.delete(0, sb.length());
                            sb.append(EspResponseParser.extractDeviceName(response));
                            sb.append(",");
                            sb.append(EspResponseParser.extractFlag(response));
                            sb.append(",");
                            sb.append(ip);
                            sb.append(",");
                            sb.append(EspResponseParser.extractMac(response));
                            if (!devices.contains(sb.toString())) {
                                devices.add(sb.toString());
                            }
                        }
                    }
                }
                if (listener != null) {
                    listener.onReceiveESPLanDevices(devices);
                }
            }
        }

        void start() {
            thread.start();
        }

        void stop() {
            stopped = true;
        }

        boolean isStopped() {
            return stopped;
        }
    }

}
