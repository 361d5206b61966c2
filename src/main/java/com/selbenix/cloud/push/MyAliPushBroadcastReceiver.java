/*
 * Handles the push SDK's callbacks for arriving, opened, removed and clicked notifications. Each
 * arriving notification's "devtype" extra is saved in SettingManager, where the screen-state
 * receiver reads it later. KR-WSD05, KR-NSD05 and KR-NGD33 are handed to WSD05PushUtils on arrival
 * and on open. For other types, arrival plays a custom sound from "ekey", and opening clears all
 * push notifications, stops the sound and opens the main screen. Removal and clicks with no action
 * reset the WSD05 play-complete time and stop the sound.
 */
package com.selbenix.cloud.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.elnodor.base.CrashApplication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAliPushBroadcastReceiver extends MessageReceiver {
	private static final String TAG = "TAG_" + "AliPush_广播接收器";

	// 通知接收的扩展属性：设备类型
	public final static String NOTIFICATION_DEV_TYPE = "devtype";

	@Override
	public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
		// String.valueOf turns a missing devtype into "null", so the switch does not throw and the
		// default branch runs.
		String type = extraMap.get(NOTIFICATION_DEV_TYPE);
		SettingManager.getInstance(context).setCustomStringKeyValue(NOTIFICATION_DEV_TYPE, type);
		switch (String.valueOf(type)) {
		case "KR-WSD05":
		case "KR-NSD05":
		case "KR-NGD33":
			WSD05PushUtils.onNotification(context, title, summary, extraMap);
			break;
		default:
			receivingNotification(title, summary, extraMap);
			break;
		}
	}

	// 消息推送方式：推送到设备的消息
	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		// Messages sent to the device are only logged; nothing else happens for them.
		LogUtils.e(TAG, "onMessage, messageId: " + cPushMessage.getMessageId() + "\n title: " + cPushMessage.getTitle() + "\n content:" + cPushMessage.getContent());
	}

	@Override
	public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
		LogUtils.e(TAG, "onNotificationOpened, title: " + title + "\n summary: " + summary + "\n extraMap:" + extraMap);
		try {
			// Here extraMap arrives as JSON text; if it does not parse or lacks devtype, a
			// JSONException is thrown and the catch does the same as the default branch.
			String type = new JSONObject(extraMap).getString(NOTIFICATION_DEV_TYPE);
			switch (type) {
			case "KR-WSD05":
			case "KR-NSD05":
			case "KR-NGD33":
				WSD05PushUtils.openNotification(context, extraMap);
				break;
			default:
				// 将阿里推送通知清空
				PushServiceFactory.getCloudPushService().clearNotifications();
				// 停止播放通知声音
				CrashApplication.sSelbenixWifiSDK.pausePlayCustomSound();

				openNotification(context, extraMap);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 将阿里推送通知清空
			PushServiceFactory.getCloudPushService().clearNotifications();

			// 停止播放通知声音
			CrashApplication.sSelbenixWifiSDK.pausePlayCustomSound();

			openNotification(context, extraMap);
		}
	}

	/**
	 * 应用处于前台时通知到达回调
	 */
	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity,
			String openUrl) {
		LogUtils.e(TAG, "onNotificationReceivedInApp" + ", title: " + title + "\n summary: " + summary + "\n extraMap:" + extraMap + "\n openType:" + openType
				+ "\n openActivity:" + openActivity + "\n openUrl:" + openUrl);
	}

	/**
	 * 通知删除回调
	 */
	@Override
	protected void onNotificationRemoved(Context context, String messageId) {
		LogUtils.e(TAG, "onNotificationRemoved");

		// 重置播放完成时间
		WSD05SoundPoolUtlis.getInstance().restPlayCompleteTime();

		// 停止播放通知声音
		CrashApplication.sSelbenixWifiSDK.pausePlayCustomSound();
	}

	/**
	 * 无动作通知点击回调
	 * 
	 * @param context
	 * @param title
	 * @param summary
	 * @param extraMap
	 */
	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
		LogUtils.e(TAG, "onNotificationClickedWithNoAction, title: " + title + "\n summary: " + summary + "\n extraMap:" + extraMap);

		// 重置播放完成时间
		WSD05SoundPoolUtlis.getInstance().restPlayCompleteTime();

		// 停止播放通知声音
		CrashApplication.sSelbenixWifiSDK.pausePlayCustomSound();
	}

	/**
	 * 接收阿里推送并进行处理
	 * 
	 * @param title
	 * @param summary
	 * @param extraMap
	 */
	private void receivingNotification(String title, String summary, Map<String, String> extraMap) {
		try {
			LogUtils.i(TAG, " 服务器推送下来的通知 : \n" + title + "\n" + summary + "\n" + extraMap);

			String ekey = extraMap.get("ekey");
			// ekey has the form mode_id_repeat, for example "1_2_3" plays mode 1, id 2, repeat 3;
			// fewer than three parts or a non-number throws and is caught below.
			if (ekey != null && ekey.contains("_")) {
				String[] val = ekey.split("_");
				int mode = Integer.parseInt(val[0]);
				int id = Integer.parseInt(val[1]);
				int repeat = Integer.parseInt(val[2]);
				CrashApplication.sSelbenixWifiSDK.playCustomSound(mode, id, repeat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开主界面
	 * 
	 * @param context
	 * @param extraMap
	 */
	private void openNotification(Context context, String extraMap) {
		Intent intent = new Intent(context, MainActivity_GIZ.class);
		// NEW_TASK is needed because a receiver context has no activity task to start into.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Page index 1 here, where the popup's return path uses 0.
		intent.putExtra("pageIndex", 1);
		intent.putExtra("AutoLogin", true);
		context.startActivity(intent);
	}
}
