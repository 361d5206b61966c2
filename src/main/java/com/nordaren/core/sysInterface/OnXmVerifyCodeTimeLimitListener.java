/*
 * Callback that receives an account string and an int number of seconds.
 */
package com.nordaren.core.sysInterface;

public interface OnXmVerifyCodeTimeLimitListener {
    void onTimeChange(String account, int seconds);
}
