/*
 * Wraps DeviceInfo, a mutable record of one device filled through its setters; every field starts
 * as null, 0 or false until it is set.
 */
package com.selbenix.model.realteck.message;

/**
 * Devices found or configured over the Realtek simple-config channel.
 */
public class DeviceModel {

    /**
     * The record RealtekConfigListener hands back for config, discover and bind results.
     */
    public static class DeviceInfo {
        private String name;
        private String mac;
        private String ip;
        private String appId;
        private String extra;
        private int type;
        private int role;
        private boolean configured;

        public DeviceInfo() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public void setConfigured(boolean configured) {
            this.configured = configured;
        }

        @Override
        public String toString() {
            // Only name, MAC, IP and type appear; appId, extra, role and configured are left out.
            return "DeviceInfo{name=" + name + ", mac=" + mac + ", ip=" + ip + ", type=" + type + "}";
        }
    }
}
