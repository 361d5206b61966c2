/*
 * Sends a series of byte arrays as UDP datagrams from one socket to a named host and port, pausing
 * a set number of milliseconds after each one. The stopped and closed flags are shared between the
 * sending thread and callers of stop and close. Calling stop ends the send loop at its next check,
 * and a loop that ends stopped closes the socket itself. Nothing clears stopped once it is set, so
 * later send calls on the same instance send nothing and just call close.
 */
package com.selbenix.model.espressif.esptouch.transmit;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 发送数据管理类
 * Model class to manage the sending of data
 */
public class PacketSender {
    private DatagramSocket socket;
    //停止发送
    private volatile boolean stopped;
    //关闭套接字
    private volatile boolean closed;

    /**
     * If the socket can't be created, the exception is only printed and socket stays null.
     */
    public PacketSender() {
        try {
            socket = new DatagramSocket();
            stopped = false;
            closed = false;
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Synchronized and guarded by closed, so calls from finalize, a send loop or a caller close
     * the socket only once.
     */
    public synchronized void close() {
        if (!closed) {
            socket.close();
            closed = true;
        }
    }

    /**
     * 发送全部数据包
     */
    public void sendPackets(byte[][] packets, String targetHostname,int targetPort, long packetInterval) {
        sendPacketRange(packets, 0, packets.length, targetHostname, targetPort, packetInterval);
    }

    /**
     * 发送指定范围内的数据包，每包之间间隔 packetInterval 毫秒
     */
    public void sendPacketRange(byte[][] packets, int packetOffset, int packetLength, String targetHostname, int targetPort, long packetInterval) {
        if (packets == null || packets.length <= 0) {
            return;
        }

        // Sends indexes packetOffset through packetOffset + packetLength - 1. For example, offset
        // 2 and length 3 send indexes 2, 3 and 4. The caller must keep this range inside the
        // array.
        for (int i = packetOffset; !stopped && i < packetOffset + packetLength; ++i) {
            if (packets[i].length == 0) {
                continue;
            }

            // The host name is resolved again for each packet. An IOException on send drops only
            // that packet, and the pause still follows.
            try {
                //初始化数据包
                DatagramPacket packet = new DatagramPacket(packets[i], packets[i].length, InetAddress.getByName(targetHostname), targetPort);
                //发送数据包
                socket.send(packet);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                stopped = true;
                break;
            } catch (IOException e) {
                //ignore
            }

            try {
                Thread.sleep(packetInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
                stopped = true;
                break;
            }
        }
        if (stopped) {
            close();
        }
    }
}
