/* Stands in for Agoo's BaseNotifyClickActivity (bundled with the Aliyun push SDK), the screen a
 * vendor-channel notification tap opens: an intent carrying the extra "body" goes to onMessage. */
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        if (intent != null && intent.getStringExtra("body") != null) {
            onMessage(intent);
        }
    }

    public abstract void onMessage(Intent intent);
}
