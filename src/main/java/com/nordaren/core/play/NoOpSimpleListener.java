/*
 * Listener that ignores both success and error; changeToDefaultSecurity passes one so its
 * encryption request needs no reply handling.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class NoOpSimpleListener implements OnXmSimpleListener {
	final XmRealplayController controller;

	NoOpSimpleListener(XmRealplayController controller) {
		this.controller = controller;
	}

	public void onErr(XmErrInfo errOut) {
	}

	public void onSuc() {
	}
}
