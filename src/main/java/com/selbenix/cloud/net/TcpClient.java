/*
 * Keeps one TCP connection to host:port. connect opens the socket on a background thread, which
 * then loops reading into a shared 4 KB buffer and passes each chunk to the listener. send and
 * sendHeartbeat write frames on the caller's thread through the same output stream. send also arms
 * a 20-second main-thread timeout, which the reader cancels whenever data arrives. disconnect
 * closes the streams, which makes the blocked read fail and ends the thread; the closing flag
 * decides whether that failure is reported. The listener must be set before connect, otherwise the
 * thread only logs and exits.
 */
package com.selbenix.cloud.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.selbenix.sdk.util.ui.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TcpClient {

    private String host;
    private int port;

    private Socket socket;
    private BufferedInputStream input;
    private BufferedOutputStream output;
    /**
     * running is cleared by closeStreams and set again after each successful connect. When closing
     * is true, failure callbacks from the reader thread are suppressed.
     */
    private volatile boolean running = true, closing;

    /**
     * Reused for every read and passed straight to onData, so a listener must copy the first len
     * bytes before returning; the next read overwrites them.
     */
    private byte[] buffer = new byte[1024 * 4];

    private TcpClientListener listener;

    //接收回包超时处理
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1 && listener != null) {
                LogUtils.w("TAG TCPClient mHandler", "超时回调");
                listener.onSendError(false);
            }
        }
    };

    public TcpClient(String host, int port) {
        this.host = host;
        this.port = port;
    }


    public synchronized void connect() {
        //接收数据线程
        new Thread("ReceiveDataThread") {
            @Override
            public void run() {
                if (listener != null) {
                    try {
                        // Closes any earlier connection first, so a repeated connect replaces the
                        // socket. This also clears running, which is set again below.
                        closeStreams();
                        socket = new Socket(host, port);
                        output = new BufferedOutputStream(socket.getOutputStream());
                        BufferedInputStream in = input = new BufferedInputStream(socket.getInputStream());
                        // onConnected is called on this background thread, not on the main thread.
                        listener.onConnected(true);
                        running = true;
                        while (running) {
                            // read blocks until data arrives. disconnect ends this by closing the
                            // stream, which surfaces as an IOException. A return of -1 is treated
                            // the same way.
                            int len = in.read(buffer);
                            if (len < 0) throw new IOException("end of stream");
                            if (len > 0) {
                                listener.onData(buffer, len);
                                // removeMessages clears every pending timeout, so one received
                                // chunk cancels the timeouts of all earlier sends.
                                timeoutHandler.removeMessages(-1);
                            }
                            try {
                                // The one-second pause after each read limits the loop to about
                                // one read per second. Data arriving in between waits in the
                                // socket and the buffered stream.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        closeStreams();
                        // An unresolvable host is reported through onConnectFailed. Other I/O
                        // errors, including a refused connection, end of stream and the failure
                        // caused by disconnect, go through onConnected(false).
                        if (!closing) listener.onConnectFailed(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        closeStreams();
                        LogUtils.e("TAG TCPClient", "接收数据线程  socket 连接失败： IP = " + host + ";" + " port = " + port);
                        if (!closing) listener.onConnected(false);
                    }
                } else {
                    LogUtils.e("TAG TCPClient", "接收数据线程  TCPClientListener = null");
                }
            }
        }.start();
    }


    /**
     * Sends a heartbeat_request frame carrying the time, OS type, manager id and user code. Unlike
     * send, it arms no reply timeout. Each outcome is both returned and reported through
     * onHeartbeatResult.
     */
    public synchronized boolean sendHeartbeat(String managerId, String phone) {
        if (output != null) {
            try {
                ArrayMap<String, Object> params = new ArrayMap<>(4);
                String time = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.US)
                        .format(new Date(System.currentTimeMillis()));

                params.put("time", time);
                params.put("ostype", "android");
                params.put("managerid", managerId);
                params.put("usercode", phone);

                //JsonRequest 做了打包压缩处理
                byte[] json = new JsonRequest("heartbeat_request", params).build();

                output.write(json, 0, json.length);
                output.flush();
                if (listener != null) listener.onHeartbeatResult(true);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onHeartbeatResult(false);
            }
        } else {
            if (listener != null) listener.onHeartbeatResult(false);
        }
        return false;
    }

    public synchronized boolean send(byte[] jsonData) {
        // The field is read once into a local, so a concurrent closeStreams setting output to null
        // cannot cause a NullPointerException between the check and the write.
        BufferedOutputStream out = output;
        if (out != null) {
            try {
                out.write(jsonData, 0, jsonData.length);
                out.flush();
                // Each successful send queues another timeout. If nothing is received within 20 s,
                // onSendError(false) runs on the main thread.
                timeoutHandler.sendEmptyMessageDelayed(-1, 20 * 1000);  //默认20秒接收不到回包时超时处理
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no connection or the write failed. The error is reported at once,
        // not after the timeout.
        if (listener != null) listener.onSendError(false);
        return false;
    }


    /**
     * 关闭接收数据的线程
     *
     * @param closing true->没有回调  false->正常回调
     */
    public void disconnect(boolean closing) {
        // closing is set before the streams close, so the reader sees it when its read fails.
        // connect never clears it; only another disconnect call changes it.
        this.closing = closing;
        closeStreams();
    }

    /**
     * 销毁 TCP 的一些资源
     */
    private void closeStreams() {
        // Clearing running alone does not stop a blocked read; closing the stream and socket below
        // is what makes the read throw.
        this.running = false;
        //关闭输入流
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each field is set to null in finally, so even a failed close leaves it cleared
                // and later sends see no connection.
                input = null;
            }
        }
        //关闭输出流
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                output = null;
            }
        }
        //关闭 socket
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    public boolean isClosing() {
        return closing;
    }

    public void setListener(TcpClientListener listener) {
        this.listener = listener;
    }

    public interface TcpClientListener {

        void onHeartbeatResult(boolean result);

        void onData(byte[] data, int len);

        void onConnectFailed(boolean result);

        void onConnected(boolean result);

        void onSendError(boolean result);

    }

}
