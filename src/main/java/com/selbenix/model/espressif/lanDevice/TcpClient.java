/*
 * Keeps one TCP connection to a fixed host and port and reports its events through a
 * TcpClientListener. Calling connect starts a thread that drops any earlier connection and opens
 * the socket and streams. That thread then reads in a loop and hands each chunk to the listener
 * until the peer closes or an error occurs. send writes on the caller's thread through the shared
 * output stream. disconnect closes the streams and socket, which also ends a blocked read, and its
 * closedNormally flag decides whether that read failure is reported.
 */
package com.selbenix.model.espressif.lanDevice;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * TCP 连接工具类
 */
public class TcpClient {
    private String host;
    private int port;
    private BufferedInputStream input;
    private BufferedOutputStream output;
    private Socket socket;

    private volatile boolean running;
    private volatile boolean closedNormally;
    private TcpClientListener listener;
    /**
     * One read buffer is shared by all onReceive calls and overwritten by the next read, so a
     * listener must copy any data it keeps.
     */
    private byte[] buffer = new byte[4096];

    public TcpClient(String host, int port) {
        this.host = host;
        this.port = port;
        running = true;
    }

    /**
     * Set the listener before calling this. The lock covers only starting the thread, not the
     * connection work the thread does.
     */
    public synchronized void connect() {
        new Thread("ReceiveDataThread") {
            @Override
            public void run() {

                if (listener != null) {
                    try {
                        // Passing false also resets closedNormally, so a failure on this new
                        // connection is reported.
                        disconnect(false);
                        socket = new Socket(host, port);

                        output = new BufferedOutputStream(socket.getOutputStream());
                        // The local variable in keeps the stream for the loop after disconnect
                        // sets input to null. Reading the closed stream then throws IOException.
                        BufferedInputStream in = input = new BufferedInputStream(socket.getInputStream());
                        /** 链接成功 */
                        listener.onConnected(true);
                        running = true;
                        while (running) {
                            int len = in.read(buffer);
                            // A negative length means the peer closed its side, and this is
                            // reported as an abnormal disconnect.
                            if (len < 0) {
                                disconnect(false);
                                listener.onDisconnected(false);
                                break;
                            }
                            if (len > 0) {
                                listener.onReceive(buffer, len);
                            }
                            try {
                                // Data that arrives during this 100 ms pause is delivered together
                                // in the next chunk, up to 4096 bytes.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        // A failed host lookup is reported as onDisconnected(false). Connect or
                        // read errors below are reported as onConnected(false) unless the client
                        // was closed normally.
                        disconnect(false);
                        listener.onDisconnected(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // After disconnect(true) closes the socket under a blocked read, the
                        // resulting exception is not reported.
                        if (!closedNormally) {
                            disconnect(false);
                            listener.onConnected(false);
                        }
                    }
                } else {
                    Log.e("TAG TCPUtil", "接收数据线程  TCPClientListener = null");
                }
            }
        }.start();
    }

    //连接断开时 send()返回false
    public synchronized boolean send(byte[] data) {
        // Returns false when there is no open output stream, as before connecting or after
        // disconnect, or when the write fails.
        if (output != null) {
            try {
                //往输出缓冲区内写入data
                output.write(data, 0, data.length);
                //将数据刷新到Socket套接字通道中
                output.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void disconnect(boolean closedNormally) {
        this.closedNormally = closedNormally;
        running = false;
        if (input != null) {
            try {
                //关闭输入流，并将对应的套接字输入通道的可访问性disable
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                input = null;
            }
        }

        if (output != null) {
            try {
                //输出流，并将对应的套接字输出通道的可访问性disable
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                output = null;
            }
        }

        if (socket != null) {
            try {
                //关闭当前socket套接字，并将通道的可访问性disable(输入通道和输出通道均disable)
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }

        Log.e("TAG TCPUtil", ("socket " + ((closedNormally) ? "正常" : "异常") + " 断开连接： IP = " + host + "; port = " + port));
    }

    public boolean isClosedNormally() {
        return closedNormally;
    }

    public void setListener(TcpClientListener listener) {
        this.listener = listener;
    }

    public interface TcpClientListener {
        void onConnected(boolean isNormal);

        void onDisconnected(boolean isNormal);

        void onReceive(byte[] data, int len);
    }
}
