/*
 * Maps an event code to the string resource used to describe it. Several codes share one text, and
 * anything unlisted, or null, gets the unknown-event text.
 */
package com.selbenix.cloud.config;

import com.velrevia.R;

/**
 * Texts of the Contact ID event codes (sno) the alarm devices report. Each is a template whose
 * one argument is the suffix of a restore event ("" for the event itself).
 */
public class Event {

    /**
     * A null code gives sdk_ev_unknown without reaching the switch.
     */
    public static int findEventDescBySno(String sno) {
        if (sno == null) {
            return R.string.sdk_ev_unknown;
        }
        // The code is uppercased before matching, so letter case makes no difference, while
        // all-digit codes are unchanged. Surrounding spaces are not trimmed, so " 130" falls to
        // the default.
        switch (sno.toUpperCase()) {
            case "100":
            case "101":
                return R.string.sdk_ev_medical;
            case "110":
            case "111":
                return R.string.sdk_ev_fire;
            case "120":
            case "121":
            case "122":
            case "123":
                return R.string.sdk_ev_panic;
            case "130":
            case "131":
            case "132":
            case "134":
                return R.string.sdk_ev_burglary;
            // "133" gives sdk_ev_24hour rather than the burglary text of its neighbours 130 to
            // 134.
            case "133":
            case "150":
                return R.string.sdk_ev_24hour;
            // "137" and "383" share the tamper text even though they fall in different ranges.
            case "137":
            case "383":
                return R.string.sdk_ev_tamper;
            case "140":
                return R.string.sdk_ev_alarm;
            case "151":
                return R.string.sdk_ev_gas;
            case "154":
                return R.string.sdk_ev_water;
            case "158":
                return R.string.sdk_ev_temperature;
            case "301":
                return R.string.sdk_ev_ac_loss;
            case "302":
            // "302", "311" and "384" all give the low-battery text.
            case "311":
            case "384":
                return R.string.sdk_ev_low_battery;
            case "305":
                return R.string.sdk_ev_reset;
            case "344":
                return R.string.sdk_ev_jamming;
            case "400":
            case "401":
            case "403":
            case "407":
                return R.string.sdk_ev_arm_disarm;
            case "441":
                return R.string.sdk_ev_stay;
            case "570":
                return R.string.sdk_ev_bypass;
            case "602":
                return R.string.sdk_ev_test;
            // Any code not listed, such as "136", gives sdk_ev_unknown.
            default:
                return R.string.sdk_ev_unknown;
        }
    }
}
