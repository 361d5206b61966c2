package com.alibaba.sdk.android.push;

import android.content.Intent;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.taobao.agoo.BaseNotifyClickActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class MiPushSystemNotificationActivity extends BaseNotifyClickActivity {
    static final String TAG = "MiPushSysNotice";

    static AmsLogger logger = AmsLogger.getLogger(TAG);

    /**
     * Reads the "body" extra as JSON. Type 1 takes extras from "ext", which is itself a JSON
     * string. Type 2 passes an empty map, and other types call nothing. JSON errors are
     * caught here, as is a missing or non-numeric type.
     */
    @Override
    public void onMessage(Intent intent) {
        String body = intent.getStringExtra("body");
        logger.i("[AMS]Receive notification, body: " + body);
        JSONObject bodyObj = null;
        try {
            Map<String, String> messageMap = null;
            bodyObj = new JSONObject(body);
            messageMap = JSONUtils.toMap(bodyObj);
            String title = messageMap.get("title");
            String content = messageMap.get("content");
            int msgType = new Integer(messageMap.get("type")).intValue();
            if (1 == msgType) {
                String ext = messageMap.get("ext");
                JSONObject extJson = ext == null ? new JSONObject() : new JSONObject(ext);
                Map<String, String> map = JSONUtils.toMap(extJson);
                onMiPushSysNoticeOpened(title, content, map);
            } else if (2 == msgType) {
                onMiPushSysNoticeOpened(title, content, new HashMap<String, String>());
            }
        } catch (JSONException e) {
            logger.e("Parse json error, " + e);
        } catch (NumberFormatException e) {
            logger.e("Parse type error, " + e);
        }
    }

    /**
     * 小米推送，用户点击通知会回调该方法，其中参数ext是用户创建该条记录时传过来的extra
     */
    protected abstract void onMiPushSysNoticeOpened(String title, String content, Map<String, String> ext);
}
