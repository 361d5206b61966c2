/*
 * Esptouch2 is a lazily created singleton whose constructor starts the handler thread and the TCP
 * client once, so later sessions reuse them. TCP callbacks only post messages, and the SEND_WIFI,
 * RECEIVE and RECONNECT work all runs on the handler thread. After a failed connect or an abnormal
 * disconnect, a reconnect is scheduled 500 ms later while retryCount is at most 3. Because each
 * reconnect raises the count and a successful connect resets it, at most four reconnects follow
 * one failed attempt.
 */
package com.selbenix.model.espressif.esptouch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selbenix.model.espressif.lanDevice.TcpClient;
import com.selbenix.model.espressif.listener.ESPAPListener;
import com.selbenix.sdk.constant.SDKInit;

/**
 * AP-mode provisioning. Connects over TCP to the device's address (SDKInit.AP_HOST:AP_PORT), sends an AT+WIFI command
 * carrying the target credentials, and reports replies to ESPAPListener. Socket events are handled
 * on one HandlerThread.
 */
public class Esptouch2 {

    private static Esptouch2 instance;

    private TcpClient tcpClient;
    private Esptouch2.MessageHandler handler;

    private ESPAPListener listener;
    private String ssid, password;
    private int interval;

    /**
     * Message.what carries a constant's ordinal, and handleMessage maps it back with values().
     */
    private enum Handler_key {
        SEND_WIFI, RECEIVE, RECONNECT
    }

    /**
     * Counts reconnect attempts since the last successful connect and limits further retries.
     */
    private int retryCount;

    private Esptouch2() {

        HandlerThread handlerThread = new HandlerThread("APTHread");
        handlerThread.start();
        handler = new Esptouch2.MessageHandler(handlerThread.getLooper());
        tcpClient = new TcpClient(SDKInit.AP_HOST, SDKInit.AP_PORT);
        tcpClient.setListener(new TcpClient.TcpClientListener() {
            @Override
            public void onDisconnected(boolean closeNormal) {
                // A reconnect is scheduled only when the callback flag and the client both report
                // an abnormal close.
                if (!closeNormal && null != handler && !tcpClient.isClosedNormally()) {
                    if (retryCount <= 3) {
                        handler.sendEmptyMessageDelayed(
                                Esptouch2.Handler_key.RECONNECT.ordinal(), 500);

                    }
                }
            }

            @Override
            public void onConnected(boolean is) {
                if (is) {
                    // A successful connect resets the retry budget and sends the credentials at
                    // once.
                    retryCount = 0;
                    if (null != handler) {
                        handler.sendEmptyMessage(Esptouch2.Handler_key.SEND_WIFI.ordinal());
                    }
                } else {
                    if (null != handler && !tcpClient.isClosedNormally()) {
                        if (retryCount <= 3) {
                            handler.sendEmptyMessageDelayed(
                                    Esptouch2.Handler_key.RECONNECT.ordinal(), 500);
                        }
                    }
                }
            }

            @Override
            public void onReceive(byte[] buffer, int len) {
                if (null != handler) {
                    // The received buffer is handed over as the message object and decoded on the
                    // handler thread.
                    Message.obtain(handler, Esptouch2.Handler_key.RECEIVE.ordinal(), buffer)
                            .sendToTarget();
                } else {
                    Log.e("huyu_ESP", "ESP-TCP- onReceive, mHandler = null");
                }
            }
        });
    }

    public static Esptouch2 getInstance() {
        if (instance == null) {
            instance = new Esptouch2();
        }
        return instance;
    }

    /**
     * The credentials are stored before connecting because SEND_WIFI reads them once the
     * connection succeeds.
     */
    public void startConfig(String ssid, String password, int interval) {
        this.ssid = ssid;
        this.password = password;
        this.interval = interval;
        tcpClient.connect();
    }

    public void stop() {
        // Removing pending reconnects stops a queued retry from reopening the socket after stop().
        handler.removeMessages(Esptouch2.Handler_key.RECONNECT.ordinal());
        tcpClient.disconnect(true);
    }

    public void setListener(ESPAPListener listener) {
        this.listener = listener;
    }

    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Esptouch2.Handler_key key = Esptouch2.Handler_key.values()[msg.what];
            switch (key) {
                case SEND_WIFI:
                    if (null != tcpClient) {
                        // a negative interval sends the command without the interval argument
                        if (interval < 0) {
                            tcpClient.send(("AT+WIFI=\"" + ssid + "\",\"" + password + "\"\r\n")
                                    .getBytes());
                        } else {
                            // With ssid "home", password "pw" and interval 5, this sends
                            // AT+WIFI="home","pw",5 followed by CRLF.
                            tcpClient.send(("AT+WIFI=\"" + ssid + "\",\"" + password + "\","
                                    + interval + "\r\n").getBytes());
                        }
                    }
                    break;
                case RECEIVE: {
                    // Only the first 40 bytes are decoded, and the prefix checks below run on that
                    // text.
                    String responseString = new String((byte[]) msg.obj, 0, 40);
                    Log.w("huyu_esp_ap", "receive = " + responseString);
                    if (responseString.startsWith("+WIFI:OK")) {
                        if (listener != null) listener.sendWifiOk(responseString);
                    } else if (responseString.startsWith("+WIFILINK:")) {
                        // A +WIFILINK reply ends the session, so the socket is closed normally
                        // before the listener is told.
                        if (tcpClient != null) tcpClient.disconnect(true);
                        if (listener != null)
                            listener.linkWifiOk(responseString);
                    }
                    break;
                }
                case RECONNECT: {
                    Log.e("huyu", "socket closed exception, reconnect");
                    // The count rises before connecting, so the callbacks' limit check includes
                    // this attempt.
                    retryCount++;
                    tcpClient.connect();
                    break;
                }
            }
        }
    }
}
