/*
 * The capture goes to dirPath and fileName; its String result reaches the listener.
 */
package com.nordaren.core.sysInterface;

public interface INordaRenCaptureCtrl {
    boolean xmCapture(String dirPath, String fileName, OnXmListener<String> listener);
}
