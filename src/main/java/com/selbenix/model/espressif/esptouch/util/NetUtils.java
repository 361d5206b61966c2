/*
 * Android network helpers that turn the Wi-Fi connection's integer IPv4 address, raw address bytes
 * and colon-separated MAC text into InetAddress objects or byte arrays. When an address can't be
 * built, the exception is printed and the method returns null.
 */
package com.selbenix.model.espressif.esptouch.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtils {
    public static InetAddress getWifiInetAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // intToIp reads this integer lowest byte first, taking that byte as the first octet of the
        // address.
        int ip = wifiInfo.getIpAddress();
        String stringIp = intToIp(ip);
        InetAddress address = null;
        try {
            address = InetAddress.getByName(stringIp);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return address;
    }

    private static String intToIp(int ip) {
        String result = "";
        byte[] b = intToBytes(ip);
        //低8位在 b[3] 中，从后往前拼接
        for (int i = (b.length - 1); i >= 0; --i) {
            result += (b[i] & 0xFF);
            if (i > 0) {
                result += '.';
            }
        }
        return result;
    }

    private static byte[] intToBytes(int a) {
        byte[] result = new byte[4];
        for(int k = 0; k < result.length; ++k) {
            result[k] = (byte) (a >>> ((result.length - 1 - k) * 8) & 0xFF);
        }
        return result;
    }

    /**
     * Joins count unsigned bytes, starting at offset, with dots, so four bytes give an IPv4
     * literal such as 10.0.0.5. getByName parses a literal like this without a name lookup.
     */
    public static InetAddress bytesToInetAddress(byte[] data, int offset, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            sb.append(Integer.toString(data[offset + i] & 0xFF));
            if (i != count - 1) {
                sb.append('.');
            }
        }

        InetAddress address = null;
        try {
            address = InetAddress.getByName(sb.toString());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * 根据mac字符串 计算出mac字节
     *
     * @param macStr  以冒号分隔的十六进制mac字符串
     * @return        byte数组
     */
    public static byte[] macToBytes(String macStr) {
        // Each part is parsed as hex and cast to a byte, so "ff" becomes -1. The array has one
        // entry per part. A part that isn't valid hex throws NumberFormatException.
        String[] macSplit = macStr.split(":");
        byte[] macAddress = new byte[macSplit.length];
        for (int i = 0; i < macSplit.length; i++) {
            macAddress[i] = (byte) Integer.parseInt(macSplit[i], 16);
        }
        return macAddress;
    }
}
