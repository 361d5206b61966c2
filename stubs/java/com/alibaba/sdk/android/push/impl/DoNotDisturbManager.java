/* Stands in for the Aliyun push SDK's DoNotDisturbManager. The app sets no do-not-disturb window
 * (it never calls the SDK's setter), so none is ever in force. */
package com.alibaba.sdk.android.push.impl;

public class DoNotDisturbManager {
    private static final DoNotDisturbManager instance = new DoNotDisturbManager();

    public static DoNotDisturbManager getInstance() {
        return instance;
    }

    public boolean isInDoNotDisturbTime() {
        return false;
    }
}
