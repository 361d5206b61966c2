/*
 * Callback that receives a single IEsptouchResult on each call.
 */
package com.selbenix.model.espressif.esptouch;

import com.selbenix.model.espressif.listener.IEsptouchResult;

public interface ResultCallback {
	void onResult(IEsptouchResult result);
}
