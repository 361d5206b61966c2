/*
 * Callback with an int volume, passed to xmBeginTalk next to the begin listener.
 */
package com.nordaren.core.sysInterface;

public interface OnXmTalkVolumListener {
    void onVolumeChange(int volume);
}
