/*
 * Exposes a single accessor that returns an IXmLogger.
 */
package com.nordaren.core.sys;

import com.nordaren.core.log.IXmLogger;

public interface LoggerProvider {
    IXmLogger getLogger();
}
