/*
 * Wraps one DatagramSocket that sends string messages in broadcast or unicast mode and can receive
 * on a background thread. The constructor opens a broadcast socket before any listener can be set,
 * so that first result is never reported. useBroadcast and useUnicast close the current socket,
 * which also stops and joins the receiver, and then open a new one. Messages go to port, which
 * defaults to 48899; setPort changes it for later sends without reopening. Send results are both
 * returned and passed to the listener.
 */
package com.selbenix.cloud.net;

import android.util.Log;

import com.selbenix.sdk.constant.SDKInit;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

public class UDPSocket {
    /**
     * UDP包有四种类型
     */
    private enum SocketType {
        /**
         * NONE is only the initial value. A failed open leaves socketType unchanged.
         */
        NONE, UNICAST, MULTICAST, BROADCAST, ANYCAST
        // NONE:无效的SOCKET; UNICAST:单播包; MULTICAST:多播包;
        // BROADCAST:广播包;ANYCAST:任播包;
    }

    private final String TAG = "jdoe_UDPSocket";

    private DatagramSocket socket;
    private SocketType socketType;

    private String targetAddress;
    private String multicastGroup;
    private int port = 48899;

    /**
     * listening both prevents a second receiver from starting and tells the running one to stop.
     */
    private boolean listening;
    private Thread receiveThread;

    private UdpSocketListener listener;

    public interface UdpSocketListener {
        /**
         * 回调函数，接收到数据，以字符串的形式回调给用户
         *
         * @param data 收到的数据
         */
        void onReceive(String data);

        /**
         * socket初始化回调，初始化成功则为true，否则为false
         *
         * @param result 成功为true，其他为false
         */
        void onInitSocket(boolean result);

        /**
         * 发送结果回调，成功为true，失败为false
         *
         * @param result 成功为true，其他为false
         */
        void onSendResult(boolean result);
    }

    public UDPSocket() {
        socket = null;
        targetAddress = "";
        multicastGroup = "";
        socketType = SocketType.NONE;
        // listener is still null at this point, so success or failure of this open is visible only
        // through later return values.
        openSocket(null, null, 0, SocketType.BROADCAST);
    }

    /**
     * @param targetAddress  单播目标地址，当type = UDPSocket.SocketType.UNICAST时生效
     * @param multicastGroup 多播组，当type = UDPSocket.SocketType.MULTICAST时生效
     * @param port           端口号，UNICAST或BROADCAST时非0才绑定；MULTICAST时用于创建socket
     * @param type           socket类型，UNICAST：单播类型，需要设置targetAddress；MULTICAST：多播类型，
     *                       需要设置multicastGroup以及port；                   BROADCAST：广播类型，无需设置；
     *                       ANYCAST：不做处理
     */
    private void openSocket(String targetAddress, String multicastGroup, int port, SocketType type) {
        try {
            switch (type) {
                case UNICAST:
                case BROADCAST:
                    // Created unbound. With port 0 no bind happens here, and the first send binds
                    // it to an ephemeral local port.
                    socket = new DatagramSocket(null);
                    if (port != 0) {
                        socket.bind(new InetSocketAddress(port));
                    }
                    break;
                case MULTICAST:
                    socket = new MulticastSocket(port);
                    ((MulticastSocket) socket).joinGroup(InetAddress.getByName(multicastGroup));
                    break;
                case ANYCAST:
                    // ANYCAST returns before any field is set, so the socket, the type and the
                    // addresses keep their previous values and no callback fires.
                    return;
                default:
                    break;
            }
            // Only a successful open records the type and addresses. On failure socket becomes
            // null and socketType keeps its old value.
            socketType = type;
            this.targetAddress = targetAddress;
            this.multicastGroup = multicastGroup;
            if (listener != null) {
                listener.onInitSocket(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            socket = null;
            if (listener != null) {
                listener.onInitSocket(false);
            }
        }
    }

    /**
     * 改为广播类型
     */
    public void useBroadcast() {
        // The check is on socketType alone. After close() the type is still BROADCAST, so this
        // call does nothing and socket stays null.
        if (socketType != SocketType.BROADCAST) {
            close();
            openSocket(null, null, 0, SocketType.BROADCAST);
        }
    }

    /**
     * 改为单播类型
     */
    public void useUnicast(String targetAddress) {
        // While already in unicast mode, a call with a different address keeps the old
        // targetAddress.
        if (socketType != SocketType.UNICAST) {
            close();
            openSocket(targetAddress, null, 0, SocketType.UNICAST);
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 开启一个线程，监听UDP广播的数据
     *
     * @return 返回线程启动的结果，成功为true,失败为false
     */
    public boolean startListening() {
        // Returns false when there is no socket, e.g. after close() or a failed open.
        if (socket == null) {
            Log.e(TAG, Thread.currentThread().toString() + " open(), socket = null");
            return false;
        }
        // A second call while the receiver runs returns true without starting another thread.
        if (listening) {
            return true;
        }
        listening = true;

        receiveThread = new Thread(new Runnable() {
            DatagramPacket packet = null;

            @Override
            public void run() {
                while (listening) {
                    try {
                        // A fresh 1024-byte packet is used each round; a longer datagram is
                        // truncated to 1024 bytes.
                        packet = new DatagramPacket(new byte[1024], 1024);
                        // The 2-second timeout lets the loop recheck listening. A timeout just
                        // continues, so stopListening can wait up to about 2 s.
                        socket.setSoTimeout(2000);
                        socket.receive(packet);
                        // Decoded with the platform default charset, using only the received
                        // length.
                        String receiveData = new String(packet.getData(), packet.getOffset(), packet.getLength());
                        if (listener != null) {
                            listener.onReceive(receiveData);
                        }
                        // In unicast mode the thread ends after the first datagram, and
                        // startListening must be called again to receive the next one.
                        if (socketType == SocketType.UNICAST) {
                            break;
                        }
                    } catch (SocketTimeoutException e) {
                        continue;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // Cleared on every exit path, so a later startListening can start a new thread.
                listening = false;
            }
        });
        receiveThread.start();
        return true;
    }

    /**
     * 发送一个消息
     *
     * @param remoteAddress 远程地址      InetAddress
     * @param message       发送的消息
     * @param number        发送次数
     * @return 返回发送结果，成功为true，失败为false
     */
    private boolean sendPackets(InetAddress remoteAddress, String message, int number) {
        if (socket == null) {
            Log.e(TAG, Thread.currentThread().toString() + " send(" + message + ", " + number + "), socket = null");
            if (listener != null) {
                listener.onSendResult(false);
            }
            return false;
        }
        try {
            int i = 0;
            // Sends number copies, sleeping 200 ms after each one, the last included. number 3
            // blocks the caller about 600 ms; number 0 or less sends nothing and still reports
            // success.
            while (i < number) {
                byte[] data = message.getBytes();
                DatagramPacket pack = new DatagramPacket(data, data.length, remoteAddress, port);
                socket.send(pack);
                i++;
                Thread.sleep(200);
            }
            if (listener != null) {
                listener.onSendResult(true);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onSendResult(false);
            }
            return false;
        }
    }

    /**
     * 发送一个广播类型的消息
     *
     * @param message 内容
     * @param number  发送次数
     * @return 返回发送结果，成功为true，失败为false
     */
    public boolean sendBroadcast(String message, int number) {
        InetAddress broadcastAddress = null;
        try {
            // A lookup failure is only logged, and sendPackets is still called with a null
            // address.
            broadcastAddress = InetAddress.getByName(SDKInit.BROADCAST_HOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendPackets(broadcastAddress, message, number);
    }

    /**
     * 发送一个单播类型的消息
     *
     * @param message 内容
     * @param number  发送次数
     * @return 返回发送结果，成功为true，失败为false
     */
    public boolean sendUnicast(String message, int number) {
        InetAddress unicastAddress = null;
        try {
            // targetAddress is set only by useUnicast. In broadcast mode it is null, and
            // getByName(null) resolves to the loopback address.
            unicastAddress = InetAddress.getByName(targetAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendPackets(unicastAddress, message, number);
    }

    /**
     * 关闭接收线程
     */
    public void stopListening() {
        // Only signals the thread. The join returns once the current receive completes or times
        // out, up to about 2 s later.
        listening = false;
        if (receiveThread != null) {
            try {
                receiveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 停止监听并且关闭socket
     */
    public void close() {
        // The receiver is stopped and joined before the socket closes, so no receive is in
        // progress when it closes. socketType is left unchanged.
        stopListening();
        try {
            if (socket != null) {
                if (!socket.isClosed()) {
                    socket.close();
                }
                // With socket null, startListening and sendPackets fail at once instead of using a
                // closed socket.
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onReceive runs on the receive thread. onInitSocket and onSendResult run on the thread that
     * called open or send.
     */
    public void setListener(UdpSocketListener listener) {
        this.listener = listener;
    }
}
