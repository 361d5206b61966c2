package com.nordaren.core.sys;

/**
 * The binder's AP mode. Pairing through the camera's own access point is done by the app's
 * screens, so this worker has nothing to send: every step reports false.
 */
class ApBindWorker implements StatusChecker {

    ApBindWorker() {
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean isMgrConnected() {
        return false;
    }

    @Override
    public boolean isDeviceOnline() {
        return false;
    }

    @Override
    public boolean isCountryCodeReady() {
        return false;
    }
}
