/*
 * Stands in for the native of com.nordaren.core.play.XmBasePlayController (the sound of a play) and holds the
 * stand-in player (XmPlayer) that the controller shadows below share with it.
 */
package com.velrevia.stub.xm;

import com.nordaren.core.play.XmBasePlayController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(XmBasePlayController.class)
public class ShadowXmBasePlayController {

	@RealObject
	XmBasePlayController real;
	private XmPlayer player;

	synchronized XmPlayer player() {
		if (player == null)
			player = new XmPlayer(real);
		return player;
	}

	/* The sound can be opened while a picture plays. */
	@Implementation
	protected boolean native_setPlayAudio(boolean open) {
		return !open || player().playing();
	}
}
