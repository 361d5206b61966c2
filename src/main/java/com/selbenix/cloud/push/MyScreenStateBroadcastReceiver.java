/*
 * Forwards each received broadcast to WSD05PushUtils.onScreenOpen when the last device type saved
 * by MyAliPushBroadcastReceiver is KR-WSD05 or KR-NSD05, and ignores it otherwise.
 */
package com.selbenix.cloud.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selbenix.sdk.util.ui.SettingManager;

/**
 * 屏幕状态广播接收器
 */
public class MyScreenStateBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String type = SettingManager.getInstance(context).getCustomStringKeyValue(MyAliPushBroadcastReceiver.NOTIFICATION_DEV_TYPE);
		// KR-NGD33, which the push receiver routes to WSD05PushUtils, is not forwarded here.
		switch (type) {
		case "KR-WSD05":
		case "KR-NSD05":
			WSD05PushUtils.onScreenOpen(context, intent);
			break;
		default:
			break;
		}
	}
}
