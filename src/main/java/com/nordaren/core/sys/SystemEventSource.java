package com.nordaren.core.sys;

/**
 * A source of system events; Callback marks an object that receives them.
 */
public interface SystemEventSource {
    interface Callback {
    }
}
