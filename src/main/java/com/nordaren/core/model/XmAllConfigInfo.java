/*
 * Serializable bundle of one camera's settings: wifi, version string, record storage location,
 * alarm switches, encryption, firmware parameters, volume, a list of TF cards, motion parameters,
 * and three Integer codes for install state, language and time zone. Each part is a separate model
 * object, set and read on its own. Every field starts null and stays null until its setter runs.
 * toString chains the toString output of the parts into one line.
 */
package com.nordaren.core.model;

/**
 * Every setting of a camera read in one call.
 */
public class XmAllConfigInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private XmWifi wifi;
    private String version;
    private XmRecordStorageLocation location;
    private XmAlarmInfo alarmSwitch;
    private XmEncryption encryption;
    private XmFwParams fwParams;
    private XmVolume volume;
    /**
     * Holds the caller's list itself, not a copy, so changes to that list show through getTfCard.
     */
    private java.util.List<XmTFCard> tfCard;
    /**
     * Boxed Integer rather than int, so a value never set stays null instead of reading as 0.
     * Unboxing it into an int while it is null throws NullPointerException.
     */
    private Integer installState;
    private Integer languageType;
    private Integer zoneType;
    private XmMotionParam motionParam;

    public XmAllConfigInfo() {
    }

    public XmWifi getWifi() {
        return wifi;
    }

    public void setWifi(XmWifi wifi) {
        this.wifi = wifi;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public XmRecordStorageLocation getLocation() {
        return location;
    }

    public void setLocation(XmRecordStorageLocation location) {
        this.location = location;
    }

    public XmAlarmInfo getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(XmAlarmInfo alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public XmEncryption getEncryption() {
        return encryption;
    }

    public void setEncryption(XmEncryption encryption) {
        this.encryption = encryption;
    }

    public XmFwParams getFwParams() {
        return fwParams;
    }

    public void setFwParams(XmFwParams fwParams) {
        this.fwParams = fwParams;
    }

    public XmVolume getVolume() {
        return volume;
    }

    public void setVolume(XmVolume volume) {
        this.volume = volume;
    }

    public java.util.List<XmTFCard> getTfCard() {
        return tfCard;
    }

    public void setTfCard(java.util.List<XmTFCard> tfCard) {
        this.tfCard = tfCard;
    }

    public Integer getInstallState() {
        return installState;
    }

    public void setInstallState(Integer installState) {
        this.installState = installState;
    }

    public Integer getLanguageType() {
        return languageType;
    }

    public void setLanguageType(Integer languageType) {
        this.languageType = languageType;
    }

    public Integer getZoneType() {
        return zoneType;
    }

    public void setZoneType(Integer zoneType) {
        this.zoneType = zoneType;
    }

    public XmMotionParam getMotionParam() {
        return motionParam;
    }

    public void setMotionParam(XmMotionParam motionParam) {
        this.motionParam = motionParam;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, so one line shows every sub-setting; a
        // null part prints as "null".
        return "XmAllConfigInfo{" + "wifi=" + wifi + ", " + "version=" + version + ", " + "location=" + location + ", " + "alarmSwitch=" + alarmSwitch + ", " + "encryption=" + encryption + ", " + "fwParams=" + fwParams + ", " + "volume=" + volume + ", " + "tfCard=" + tfCard + ", " + "installState=" + installState + ", " + "languageType=" + languageType + ", " + "zoneType=" + zoneType + ", " + "motionParam=" + motionParam + "}";
    }
}
