/*
 * Runnable that refreshes the cached config for one country, trying the host picked with ntp false
 * and, only if that fails, the other.
 */
package com.nordaren.core.httpServer;

class ConfigUpdateTask implements Runnable {

    final NetConfigManagerImpl impl;
    final String country;

    ConfigUpdateTask(NetConfigManagerImpl impl, String country) {
        this.impl = impl;
        this.country = country;
    }

    @Override
    public void run() {
        if (!impl.updateConfig(false, country)) {
            impl.updateConfig(true, country);
        }
    }

}
