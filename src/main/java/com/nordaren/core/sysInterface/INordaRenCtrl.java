package com.nordaren.core.sysInterface;

/**
 * Passwords of the stream of a playing camera.
 */
public interface INordaRenCtrl {
    boolean setSecurityPsw(String psw);

    boolean setOwnerAccount(int cameraId, String account);

    void clearSecurityPsw();
}
