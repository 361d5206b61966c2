package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;

/**
 * Callback that receives either a string result or an error message with error info.
 */
public interface StorageResultListener {
    public void onResult(String result);
    public void onError(String msg, XmErrInfo err);
}
