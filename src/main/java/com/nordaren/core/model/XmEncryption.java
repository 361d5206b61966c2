/*
 * Serializable set of three int codes for stream encryption: level, type and securityVersion, all
 * zero until set.
 */
package com.nordaren.core.model;

/**
 * A camera's stream encryption: level 1 uses the default password.
 */
public class XmEncryption implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A fresh object reads level 0, not 1, so it does not stand for the default-password level
     * until it is set.
     */
    private int level;
    private int type;
    private int securityVersion;

    public XmEncryption() {
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSecurityVersion() {
        return securityVersion;
    }

    public void setSecurityVersion(int securityVersion) {
        this.securityVersion = securityVersion;
    }

    @Override
    public String toString() {
        return "XmEncryption{" + "level=" + level + ", " + "type=" + type + ", " + "securityVersion=" + securityVersion + "}";
    }
}
