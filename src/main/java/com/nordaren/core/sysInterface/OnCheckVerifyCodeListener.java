/*
 * Adds two no-argument callbacks to the onSuc/onErr pair it extends.
 */
package com.nordaren.core.sysInterface;

public interface OnCheckVerifyCodeListener extends OnXmSimpleListener {
    void onCodeNotExist();

    void onCodeNotCorrect();
}
