/*
 * Receives either a remote file to play at a position, or a real-play request.
 */
package com.calviza.listener;

import com.nordaren.core.model.XmRemoteFile;

public interface TimeLinePlaybackListener {

	public void onPlayback(XmRemoteFile xmRemoteFile, int position );
	
	public void onRealplay();

}
