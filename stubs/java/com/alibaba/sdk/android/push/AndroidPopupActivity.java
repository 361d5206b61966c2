/* Stands in for the Aliyun push SDK's AndroidPopupActivity, the screen a vendor-channel notification
 * opens. The intent carries the extra "body" (JSON: "title", "content", "ext" with the extras), which
 * goes to onSysNoticeOpened during onCreate and again for each new intent. */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.common.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AndroidPopupActivity extends Activity {
    private static final AmsLogger logger = AmsLogger.getLogger("MPS:PopupActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notice(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notice(intent);
    }

    private void notice(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        if (StringUtil.isEmpty(body)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            String ext = json.optString("ext", null);
            Map<String, String> extras = StringUtil.isEmpty(ext) ? new HashMap<String, String>() : JSONUtils.toMap(new JSONObject(ext));
            onSysNoticeOpened(json.optString("title", null), json.optString("content", null), extras);
        } catch (JSONException e) {
            logger.e("bad notice body: " + body, e);
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
