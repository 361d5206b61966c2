/*
 * Checked exception built from a message alone, adding no state.
 */
package com.nordaren.core.exception;

public class InInitTimeException extends Exception {
    public InInitTimeException(String msg) {
        super(msg);
    }
}
