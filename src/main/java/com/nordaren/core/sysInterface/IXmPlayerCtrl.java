/*
 * Audio on/off switches shared by the realplay and playback controllers.
 */
package com.nordaren.core.sysInterface;

public interface IXmPlayerCtrl {
    boolean openPlayAudio();

    boolean closePlayAudio();

    boolean isPlayAudioOpen();
}
