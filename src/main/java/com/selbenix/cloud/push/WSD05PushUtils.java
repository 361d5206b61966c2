/*
 * Static helpers that route alarm push events to screens. Each event's flag and sno are matched:
 * "e" with 111 or 151 starts an alarm, and "r" with the same codes clears it. The helpers build
 * intents for the alarm popup or the main page, and wake the screen with sound when the device is
 * locked. onNotification stores an alarming did under DID. onScreenOpen later opens the popup for
 * that stored did and empties it, and the popup's clearState empties it too.
 */
package com.selbenix.cloud.push;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.elnodor.base.CrashApplication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WSD05PushUtils {
    private static final String TAG = "TAG_AliPush_广播接收器";

    public static final String DID = "wsd05_did";

    public static void onScreenOpen(Context context, Intent intent) {
        SettingManager settingManager = SettingManager.getInstance(context);
        // A non-empty value means an alarm popup is still owed. It is emptied after launching, so
        // each stored alarm reopens the popup once.
        String wudiDid = settingManager.getCustomStringKeyValue(DID);
        if (!StringUtils.isEmpty(wudiDid)) {
            Intent clearArmIntent = getClearArmIntent(context, wudiDid, settingManager.getCustomStringKeyValue(MyAliPushBroadcastReceiver.NOTIFICATION_DEV_TYPE));
            context.startActivity(clearArmIntent);
            settingManager.setCustomStringKeyValue(DID, "");
        }
    }

    public static void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        String did = extraMap.get("did");
        String sno = extraMap.get("sno");
        String flag = extraMap.get("flag");
        // An alarm start stores the did, opens the popup and wakes the screen. Flag "e" with sno
        // "601" only plays the alarm sound and wakes the screen. Anything else plays the plain
        // push sound.
        if (isArmState(flag, sno)) {
            SettingManager.getInstance(context).setCustomStringKeyValue(DID, did);
            context.startActivity(getClearArmIntent(context, did, extraMap.get(MyAliPushBroadcastReceiver.NOTIFICATION_DEV_TYPE)));
            lightScreenAndPlay(context);
        } else if ("e".equals(flag) && "601".equals(sno)) {
            WSD05SoundPoolUtlis.getInstance().play();
            lightScreenAndPlay(context);
        } else {
            WSD05SoundPoolUtlis.getInstance().playPushSound();
        }
    }

    public static void lightScreenAndPlay(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = false;
        // Above API 22 isDeviceLocked is used; older levels fall back to
        // inKeyguardRestrictedInputMode.
        if (Build.VERSION.SDK_INT > 22) {
            isLocked = keyguardManager.isDeviceLocked();
        } else {
            isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        }
        if (isLocked) {
            // 若设备已锁定,则创建wakelock强行唤醒屏幕
            @SuppressWarnings("deprecation")
            PowerManager.WakeLock wakelock =
                    pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "bright");
            // Nothing happens unless the device is locked and the SDK instance exists. The wake
            // lock timeout equals the sound's play time.
            if (CrashApplication.sSelbenixWifiSDK != null) {
                wakelock.acquire(WSD05SoundPoolUtlis.getInstance().getPlayTime());
                wakelock.release();
                WSD05SoundPoolUtlis.getInstance().play();
            }
        }
    }

    /**
     * Missing keys or bad JSON throw JSONException, leaving intent null. Example: flag "e" with
     * sno "111" opens the popup; flag "r" or a parse failure opens the main page and pauses the
     * sound.
     */
    public static void openNotification(Context context, String extraMap) {
        Intent intent = null;

        if (extraMap != null) {
            try {
                JSONObject jsonObject = new JSONObject(extraMap);
                String sno = jsonObject.getString("sno");
                String did = jsonObject.getString("did");
                String flag = jsonObject.getString("flag");
                LogUtils.e(TAG, "onNotificationOpened, sno: " + sno + "\n did: " + did + "\n flag:" + flag);

                if (isArmState(flag, sno)) {
                    intent = WSD05PushUtils.getClearArmIntent(context, did, jsonObject.optString(MyAliPushBroadcastReceiver.NOTIFICATION_DEV_TYPE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (intent == null) {
            intent = WSD05PushUtils.getOtherIntent(context);
            WSD05SoundPoolUtlis.getInstance().pausePlay();
        }
        context.startActivity(intent);
    }

    /**
     * True only for flag "e" with sno "111" or "151". Calling equals on the literals makes null
     * arguments return false; "e" with "601" also gives false.
     */
    public static boolean isArmState(String flag, String sno) {
        if ("e".equals(flag) && "111".equals(sno)) {
            return true;
        }

        if ("e".equals(flag) && "151".equals(sno)) {
            return true;
        }
        return false;
    }

    /**
     * Same codes as isArmState, but with flag "r" marking the clear.
     */
    public static boolean isArmClear(String flag, String sno) {
        if ("r".equals(flag) && "111".equals(sno)) {
            return true;
        }

        if ("r".equals(flag) && "151".equals(sno)) {
            return true;
        }
        return false;
    }

    public static Intent getClearArmIntent(Context context, String did, String devType) {
        Intent intent = new Intent(context, WSD05AliPushPopupActivity.class);
        // NEW_TASK allows starting from a non-activity context. CLEAR_TASK replaces any popup
        // already open.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("did", did);
        intent.putExtra("devtype", devType);
        return intent;
    }

    public static Intent getOtherIntent(Context context) {
        Intent intent = new Intent(context, MainActivity_GIZ.class);
        // Only NEW_TASK is set here, so existing activities in the task are kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pageIndex", 1);
        intent.putExtra("AutoLogin", true);
        return intent;
    }

    /**
     * Returns null for anything that is not an alarm start, so callers must check before starting
     * it.
     */
    public static Intent getIntentForState(Context context, ReportInfoEntity reportInfoEntity) {
        String sno = reportInfoEntity.getSno();
        String flag = reportInfoEntity.getFlag();
        if (isArmState(flag, sno)) {
            return getClearArmIntent(context, reportInfoEntity.getDatebaseId(), reportInfoEntity.getDeviceType());
        }
        return null;
    }
}
