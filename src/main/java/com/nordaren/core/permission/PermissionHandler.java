/*
 * Chain of responsibility for permission checks: each handler runs its own isAllowed, and the
 * request is granted only if every handler in the chain allows it. The first refusal ends the walk
 * and later handlers are not asked.
 */
package com.nordaren.core.permission;

/**
 * 权限处理链
 */
public abstract class PermissionHandler {
    private PermissionHandler next = null;

    /**
     * Returns the handler just attached, not this, so a.setNext(b).setNext(c) builds the chain a,
     * b, c.
     */
    public PermissionHandler setNext(PermissionHandler nextHandler) {
        this.next = nextHandler;
        return next;
    }

    public boolean handle(PermissionRequest request) {
        boolean isAllowed = isAllowed(request);
        if (!isAllowed) {
            return false;
        } else {
            // The last handler in the chain has next null, so reaching it with no refusal grants
            // the request.
            if (next != null) {
                return next.handle(request);
            } else {
                return true;
            }
        }
    }

    protected abstract boolean isAllowed(PermissionRequest request);
}
