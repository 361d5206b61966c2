/*
 * Callback interface that is handed one XmDevice per call.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;

public interface IXmOnLanSearchDevListener {
    void onSearchedLanDev(XmDevice device);
}
