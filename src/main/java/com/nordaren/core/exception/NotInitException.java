/*
 * Checked exception whose only content is the message passed in.
 */
package com.nordaren.core.exception;

public class NotInitException extends Exception {
    public NotInitException(String msg) {
        super(msg);
    }
}
