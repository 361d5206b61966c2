/*
 * Fits a single LAN-key lookup into the StatusChecker steps. isInitialized starts the search
 * through LinkManager.getUuidByLanKey with tag "boyun" and returns whether it started.
 * isCountryCodeReady cancels and releases the link manager, and the other checks pass at once.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.sysInterface.IXmSystem;

/**
 * The binder's BoYun mode: the camera is found by its key (given as the ssid) and handed to the
 * binder like a searched uuid.
 */
class UuidSearchController implements StatusChecker {

    interface UuidListener {
        void onUuidFound(String uuid);
    }

    final String key;
    final LinkManager linkManager;
    final IXmLogger logger;
    final UuidListener listener;

    UuidSearchController(String ssid, String pwd, final BinderManager binder, Context context, LinkManager linkManager,
                         IXmSystem system, IXmLogger logger) {
        this.key = ssid;
        this.linkManager = linkManager;
        this.logger = logger;
        // A found uuid goes straight to binder.onResult.
        this.listener = uuid -> binder.onResult(uuid);
    }

    @Override
    public boolean isInitialized() {
        // Results come back through a SearchUuidListener that is given this controller.
        return linkManager.getUuidByLanKey("boyun", key, new SearchUuidListener(this));
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public boolean isMgrConnected() {
        return true;
    }

    @Override
    public boolean isDeviceOnline() {
        return true;
    }

    @Override
    public boolean isCountryCodeReady() {
        linkManager.cancelLinking();
        linkManager.release();
        return true;
    }
}
