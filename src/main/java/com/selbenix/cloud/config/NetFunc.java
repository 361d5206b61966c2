package com.selbenix.cloud.config;

/**
 * Cloud commands sent with sendCustomCMD whose answers come back through didSuperCustom. The wire
 * name is the func followed by "_request" or "_response".
 */
public enum NetFunc {

    /** {managerid, usercode, deviceid} gives {pwd, mac, armstate: "", "arming" or "fault"}. */
    GET_ARM_STATE("getarmstate"),
    /** {managerid, id, iscleararming: 1} clears a sounding alarm. */
    CLEAR_ARMING("cleararming");

    private final String func;

    NetFunc(String func) {
        this.func = func;
    }

    public String getRequestFunc() {
        return func + "_request";
    }

    public String getResponseFunc() {
        return func + "_response";
    }
}
