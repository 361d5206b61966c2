/* Stands in for the N66 camera SDK's listener of local file playback (see PlayLocal for the codes). */
package com.velrevia.callback;

public interface PlayLocalFileCallback {

	void callbackplaylocal(int width, int height, int fileTime, int curTime, int audioType, int code);
}
