/* Stands in for Agoo's AgooFactory (bundled with the Aliyun push SDK): a message that came through a
 * vendor channel (JSON with "id" and "body") is handed to the app's push receiver as the push
 * broadcast AgooMessageReceiver takes. */
package org.android.agoo.control;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.AgooMessageReceiver;
import com.taobao.accs.base.TaoBaseService;

import java.nio.charset.StandardCharsets;

import org.android.agoo.message.MessageService;
import org.json.JSONException;
import org.json.JSONObject;

public class AgooFactory {
    private Context context;

    public void init(Context context, NotifManager notifManager, MessageService messageService) {
        this.context = context;
    }

    public void msgRecevie(byte[] data, String source, TaoBaseService.ExtraInfo extraInfo) throws JSONException {
        JSONObject message = new JSONObject(new String(data, StandardCharsets.UTF_8));
        Intent intent = new Intent(AgooMessageReceiver.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra("id", message.getString("id"))
                .putExtra("body", message.get("body").toString())
                .putExtra("source", source);
        context.sendBroadcast(intent);
    }
}
