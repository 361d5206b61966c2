/*
 * Every call takes the username and reports through the listener passed in. xmGetVerifycode and
 * xmCheckVerifyCode deal with the code that xmResetPswByVerifycode and xmRegisterAccount take;
 * xmResetPswByOldPsw needs the old password instead.
 */
package com.nordaren.core.sysInterface;

/**
 * Account registration and password reset of the camera SDK.
 */
public interface IXmAccountManager {
    boolean xmResetPswByOldPsw(String username, String oldPassword, String newPassword, OnXmSimpleListener listener);

    boolean xmResetPswByVerifycode(String username, String verifycode, String newPassword, OnXmSimpleListener listener);

    void setOnVerifyCodeTimeLimitListener(OnXmVerifyCodeTimeLimitListener listener);

    boolean xmGetVerifycode(String username, OnXmSimpleListener listener);

    boolean xmCheckVerifyCode(String username, String verifyCode, OnCheckVerifyCodeListener listener);

    boolean xmCheckAccountExist(String username, OnXmListener<Boolean> listener);

    boolean xmRegisterAccount(String username, String password, String verifyCode, OnXmSimpleListener listener);
}
