/*
 * Implements SystemEventSource.Callback with no members beyond the XmSystem reference it is built
 * with.
 */
package com.nordaren.core.sys;

class XmSystemHolder implements SystemEventSource.Callback {
    final XmSystem system;

    XmSystemHolder(XmSystem system) {
        this.system = system;
    }
}
