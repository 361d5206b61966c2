/*
 * Checked exception that carries only a caller-supplied message, with no cause.
 */
package com.nordaren.core.exception;

public class AlreadyLoginException extends Exception {
    public AlreadyLoginException(String msg) {
        super(msg);
    }
}
