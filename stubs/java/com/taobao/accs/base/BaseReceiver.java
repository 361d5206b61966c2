/* Stands in for the ACCS channel's BaseReceiver (bundled with the Aliyun push SDK): on the system
 * events it is registered for, it makes sure the push service of this process is set up. */
package com.taobao.accs.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class BaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushServiceFactory.init(context);
    }
}
