/*
 * Callback that takes one boolean, registered through IXmSystem.
 */
package com.nordaren.core.sysInterface;

public interface OnXmMgrConnectStateChangeListener {
    void onChange(boolean connected);
}
