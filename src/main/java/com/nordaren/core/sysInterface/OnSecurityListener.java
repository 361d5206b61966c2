/*
 * Callback that receives an XmSecurityEvent; both play controllers accept it.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmSecurityEvent;

public interface OnSecurityListener {
    void onSecurityNotify(XmSecurityEvent event);
}
