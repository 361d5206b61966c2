/*
 * Holds a camera's volume levels and prompt switches for reading and writing. Each constant in the
 * three nested enums has its own single-bit mask. Callers OR these masks into options to mark
 * which items a write changes, and values holds the on or off bits of the switches. The masks run
 * from 0x1 to 0x4000 without overlap, so one int can carry all of them.
 */
package com.nordaren.core.model;

import java.io.Serializable;

/**
 * A camera's volumes and prompt switches. options flags the items a write changes; values holds
 * the on/off bits of the switches.
 */
public class XmVolume implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Prompt switch masks run from 0x1 to 0x400; for example, Welcome and PswErr together make
     * 0x22.
     */
    public enum TipVolumeType {
        StreamType(0x1), Welcome(0x2), NetConnect(0x4), DingDong(0x8), SsidInput(0x10), PswErr(0x20),
        UpgradeStart(0x40), NetConnectErr(0x80), UpgradeSuc(0x100), DhcpErr(0x200), BreathLightState(0x400);

        public final int mType;

        TipVolumeType(int type) {
            mType = type;
        }
    }

    public enum ExtraType {
        FollowAlarm(0x800);

        public final int mType;

        ExtraType(int type) {
            mType = type;
        }
    }

    /**
     * These masks mark a change of volume level; the level itself goes in tipvolume,
     * intercomvolume or micvolume.
     */
    public enum VolumeValueType {
        TipVolume(0x1000), IntercomVolume(0x2000), MicVolume(0x4000);

        public final int mType;

        VolumeValueType(int type) {
            mType = type;
        }
    }

    private int control;
    private int intercomvolume;
    private int micvolume;
    private int tipvolume;
    private int options;
    private int values;

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getIntercomvolume() {
        return intercomvolume;
    }

    public void setIntercomvolume(int intercomvolume) {
        this.intercomvolume = intercomvolume;
    }

    public int getMicvolume() {
        return micvolume;
    }

    public void setMicvolume(int micvolume) {
        this.micvolume = micvolume;
    }

    public int getTipvolume() {
        return tipvolume;
    }

    public void setTipvolume(int tipvolume) {
        this.tipvolume = tipvolume;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getValues() {
        return values;
    }

    public void setValues(int values) {
        this.values = values;
    }

    @Override
    public String toString() {
        // control is left out of the printed form.
        return "XmVolume{options=" + options + ", values=" + values + ", tip=" + tipvolume + ", intercom=" + intercomvolume
                + ", mic=" + micvolume + "}";
    }
}
