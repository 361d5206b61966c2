/*
 * Builds the CRLF-terminated UTF-8 command lines and parses device answers into a static list of
 * maps keyed by MAC, guarded by the class lock. reset clears the list before a new run,
 * handleReply adds or merges answers as they arrive, and deviceCount and fillDevices read the
 * result.
 */
package com.selbenix.model.realteck.message;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Control messages of the Realtek simple-config channel, one text line each:
 * discovery "RTK:DISCOVER,PIN:p", command "RTK:CMD n,PIN:p,MAC:m[,NAME:x][,SSID:s,PWD:w]", and the
 * device's answer "RTK:ACK,MAC:m,IP:a[,NAME:x]". Holds the target network and the devices that
 * answered since the last reset.
 */
public class CommandPacket {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String ssid;
    public static String bssid;
    public static String password;
    public static String passphrase;
    public static boolean replyReceived;

    private static final List<HashMap<String, Object>> devices = new ArrayList<>();

    public static synchronized void reset() {
        devices.clear();
        replyReceived = false;
    }

    public static byte[] buildDiscoveryPacket(String pin) {
        return ("RTK:DISCOVER,PIN:" + pin + "\r\n").getBytes(UTF8);
    }

    public static byte[] buildCommandPacket(int command, String pin, String mac) {
        return line(command, pin, mac, "");
    }

    public static byte[] buildCommandPacket(int command, String pin, String mac, String name) {
        // A null name leaves the NAME field out, giving the same line as the three-argument form.
        return line(command, pin, mac, name == null ? "" : ",NAME:" + name);
    }

    public static byte[] buildCommandPacket(int command, String pin, String mac, String ssid, String pwd) {
        return line(command, pin, mac, ",SSID:" + ssid + ",PWD:" + pwd);
    }

    private static byte[] line(int command, String pin, String mac, String extra) {
        return ("RTK:CMD " + command + ",PIN:" + pin + ",MAC:" + mac + extra + "\r\n").getBytes(UTF8);
    }

    /**
     * Takes one device answer; anything else is ignored. A device answering twice is kept once.
     */
    public static synchronized void handleReply(byte[] reply) {
        if (reply == null) {
            return;
        }
        String text = new String(reply, UTF8).trim();
        if (!text.startsWith("RTK:ACK,")) {
            return;
        }
        HashMap<String, Object> device = new HashMap<>();
        // Skips the 8 characters of "RTK:ACK,". Only the first colon splits a field, so
        // "MAC:aa:bb" gives the value "aa:bb". Fields with nothing before a colon and unknown keys
        // are dropped, and NAME is stored under "Name".
        for (String field : text.substring(8).split(",")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                String key = field.substring(0, colon);
                String value = field.substring(colon + 1);
                if (key.equals("MAC")) {
                    device.put("MAC", value);
                } else if (key.equals("IP")) {
                    device.put("IP", value);
                } else if (key.equals("NAME")) {
                    device.put("Name", value);
                }
            }
        }
        // An answer without a MAC cannot be matched to a device and is ignored, leaving
        // replyReceived unchanged.
        if (device.get("MAC") == null) {
            return;
        }
        for (HashMap<String, Object> known : devices) {
            if (device.get("MAC").equals(known.get("MAC"))) {
                // A repeat answer overwrites the stored fields it carries and keeps the others, so
                // a later answer without NAME keeps the earlier name.
                known.putAll(device);
                replyReceived = true;
                return;
            }
        }
        devices.add(device);
        replyReceived = true;
    }

    public static synchronized void fillDevices(List<HashMap<String, Object>> out) {
        for (HashMap<String, Object> device : devices) {
            // Each map is copied, so callers can add or remove entries without touching the stored
            // list.
            out.add(new HashMap<>(device));
        }
    }

    public static synchronized int deviceCount() {
        return devices.size();
    }
}
