/*
 * Boolean checks for init, login, manager connection, device online and country-code readiness.
 */
package com.nordaren.core.sys;

public interface StatusChecker {
    boolean isInitialized();
    boolean isLoggedIn();
    boolean isMgrConnected();
    boolean isDeviceOnline();
    boolean isCountryCodeReady();
}
