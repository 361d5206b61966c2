/* Stands in for the N66 camera SDK's FrameQueue: frames handed from a reader thread to a decoder thread. */
package com.velrevia.data;

import java.util.LinkedList;

public class FrameQueue {

	private final LinkedList<FrameData> frames = new LinkedList<FrameData>();

	public synchronized void addLast(FrameData frame) {
		frames.addLast(frame);
	}

	/* The oldest frame, or null when none is queued. */
	public synchronized FrameData removeHead() {
		return frames.pollFirst();
	}

	public synchronized int getCount() {
		return frames.size();
	}

	public synchronized void removeAll() {
		frames.clear();
	}
}
