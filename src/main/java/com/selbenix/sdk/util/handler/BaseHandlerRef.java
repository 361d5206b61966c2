/*
 * Declares a single check, isRefUseful, that implementers answer to report whether their held
 * reference is still usable.
 */
package com.selbenix.sdk.util.handler;

public interface BaseHandlerRef {
    boolean isRefUseful();
}
