/*
 * Single callback with no arguments, so it carries no details.
 */
package com.nordaren.core.sysInterface;

public interface OnXmRecordEventListener {
    void onRecordFormatChange();
}
