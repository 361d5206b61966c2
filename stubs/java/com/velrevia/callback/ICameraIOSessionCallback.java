/* Stands in for the N66 camera SDK's session listener: session states and IO-control replies of a HiCamera. */
package com.velrevia.callback;

import com.velrevia.control.HiCamera;

public interface ICameraIOSessionCallback {

	/* state: 0 disconnected, 1 connecting, 2 connected, 3 wrong password, 4 logged in. */
	void receiveSessionState(HiCamera camera, int state);

	/* status 0 for a reply or event that carries data; otherwise the camera refused the command. */
	void receiveIOCtrlData(HiCamera camera, int cmd, byte[] data, int status);
}
