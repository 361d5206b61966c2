/*
 * Rate-limits alarm playback through one shared instance, which the holder class creates on first
 * use. init must run before play or getPlayTime, because both read the SettingManager it stores.
 * play starts a custom sound only after the previous play window has ended, and then opens a new
 * window. pausePlay and restPlayCompleteTime close the window at once. playPushSound plays the
 * default sound only while no window is open, and it leaves the window unchanged.
 */
package com.selbenix.cloud.push;

import android.content.Context;

import com.selbenix.sdk.util.ui.SettingManager;
import com.elnodor.base.CrashApplication;

public class WSD05SoundPoolUtlis {
    /**
     * Epoch millis until which play and playPushSound stay silent; 0 means no window is open.
     */
    private long playCompleteTime;
    private SettingManager settingManager;

    private WSD05SoundPoolUtlis() {
    }

    private static class SoundPoolHold {
        public static final WSD05SoundPoolUtlis INSTANCE = new WSD05SoundPoolUtlis();
    }

    public static WSD05SoundPoolUtlis getInstance() {
        return SoundPoolHold.INSTANCE;
    }

    public void init(Context context) {
        settingManager = SettingManager.getInstance(context);
    }

    public void play() {
        long currentTime = System.currentTimeMillis();
        if (currentTime > playCompleteTime) {
            playCompleteTime = currentTime + getPlayTime();
            CrashApplication.sSelbenixWifiSDK.playCustomSound(0, settingManager.getAlarmSoundType(), settingManager.getAlarmSoundTimes());
        }
    }

    public int getPlayTime() {
        // Zero alarm repeats gives a 5000 ms window and any other count gives 30000 ms, so a play
        // at time t with 3 repeats blocks further plays until t + 30000.
        return settingManager.getAlarmSoundTimes() == 0 ? 5000 : 30000;
    }

    public void pausePlay() {
        playCompleteTime = 0L;
        CrashApplication.sSelbenixWifiSDK.pausePlayCustomSound();
    }

    public void restPlayCompleteTime() {
        playCompleteTime = 0;
    }

    public void playPushSound() {
        long currentTime = System.currentTimeMillis();
        if (currentTime > playCompleteTime) {
            CrashApplication.sSelbenixWifiSDK.playDefaultSound();
        }
    }

}
