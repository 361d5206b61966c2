package com.nordaren.core.model;

import android.content.Context;

/**
 * Data and callback types passed between the Java side and the native library.
 */
public class XmSysDataDef {

    public static class XmInitInfo {
        public String[] DevModels;
        public String MgrIp;
        public Context mAppContext;
        public int ppi;
        public boolean isPieces;
        public boolean useIpv6;
    }

    public static class XmLoginInfo {
        public String username;
        public String psw;
        public int localeLang;
        public int platformType;
        public int usertype;
        public int mTokenType;
        public String token;
    }

    /**
     * What the phone sends to a camera during Wi-Fi pairing: the network the camera should join
     * (ssid, psw) and the network the phone is on (curSsid, curPsw, originSsid as the system
     * reports it), with the account's manager server.
     */
    public static class XmBroadcastInfo {
        public String ssid;
        public String originSsid;
        public String psw;
        public String curSsid;
        public String keytype;
        public String curPsw;
        public long mgrIp;
        public String serverAddr;
        public String language;
        public long userid;
        public byte[] macAddr;
        public String data;
        public String phoneIp;
        public int lengthOffset = 0;

        public XmBroadcastInfo(String ssid, String originSsid, String psw, String curSsid, String keytype, String curPsw,
                               long mgrIp, String serverAddr, String language, long userid, String mac) {
            this.ssid = ssid;
            this.originSsid = originSsid;
            this.psw = psw;
            this.curSsid = curSsid;
            this.keytype = keytype;
            this.curPsw = curPsw;
            this.mgrIp = mgrIp;
            this.serverAddr = serverAddr;
            this.language = language;
            this.userid = userid;
            this.macAddr = (mac == null ? "" : mac).getBytes();
        }
    }

    /**
     * status 0 the camera joined the Wi-Fi, 1 it reached the manager server (mac names it), 2 it
     * did not.
     */
    public static class XmIPCStatus {
        public int status;
        public String mac;
    }

    public interface XmIPCStatusCallback {
        void onGetIPCStatus(XmIPCStatus status);
    }

    /**
     * Receives the raw stream of the playing camera.
     */
    public interface XmPlayStreamCallback {
        void onStreamData(int type, byte[] data, int length);
    }

    public interface XmPlaybackPosCallback {
        void onPlaybackPos(int pos);
    }

    public interface OnXmPTZUnionStateListener {
        void onPTZNoNextPoint();

        void onPTZPicInputOver();

        void onPTZPicUnionOver();
    }

    public interface OnXmPTZImageDownloadListener {
        void onPTZImageDownloadPos(int pos);

        void onPTZImageSecurityErr(XmSecurityEvent err);

        void onPTZImageDownloadFai();

        void onPTZImageDownloadSuc(byte[] data, byte[] alternativeData);
    }

    /**
     * playNetType 0 is a relayed link, others a direct one.
     */
    public static class XmDeviceStartedInfo {
        public int playNetType;
        public int playCameraId;
    }

    public static class XmTestInfo {
        public int value;
        public String text;
    }
}
