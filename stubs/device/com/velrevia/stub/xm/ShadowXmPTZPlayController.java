/*
 * Stands in for the natives of com.nordaren.core.play.XmPTZPlayController that the SDK calls on every logout
 * (its stream keys). The stand-in cameras have no 360° union feature, so nothing else of it is reached.
 */
package com.velrevia.stub.xm;

import com.nordaren.core.play.XmPTZPlayController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XmPTZPlayController.class)
public class ShadowXmPTZPlayController extends ShadowXmBasePlayController {

	@Implementation
	protected boolean native_set_security(String psw, boolean isDefault) {
		return player().setKey(psw, isDefault);
	}

	@Implementation
	protected void native_setLocalConn(boolean local) {
	}
}
