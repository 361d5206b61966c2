/*
 * Callback that receives each file read event as one XmFileReadEvent.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmFileReadEvent;

public interface OnXmFileReadListener {
    void onFileReadEvent(XmFileReadEvent event);
}
