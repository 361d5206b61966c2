/* Stands in for Xiaomi push's PushMessageReceiver. A broadcast with the extra "command" (and the
 * string array "commandArguments") is a command result; one with "content" is a passthrough message. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            String[] args = intent.getStringArrayExtra("commandArguments");
            onCommandResult(context, new MiPushCommandMessage(command,
                    args == null ? new ArrayList<String>() : Arrays.asList(args)));
        } else if (intent.hasExtra("content")) {
            onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content")));
        }
    }

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveMessage(Context context, MiPushMessage message);
}
