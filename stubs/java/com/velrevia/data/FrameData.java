/* Stands in for the N66 camera SDK's FrameData: one audio or video frame, read from an HI_P2P_S_AVFrame head and its bytes. */
package com.velrevia.data;

import com.velrevia.content.VelreViaDefines.HI_P2P_S_AVFrame;

public class FrameData {

	public byte[] frmData;
	private final HI_P2P_S_AVFrame head;

	/* data holds the head and then the frame; it is copied, so the caller may reuse it. */
	public FrameData(byte[] data, int len) {
		head = new HI_P2P_S_AVFrame(data);
		int size = Math.max(0, Math.min(head.u32AVFrameLen, len - HI_P2P_S_AVFrame.HEAD));
		frmData = new byte[size];
		System.arraycopy(data, HI_P2P_S_AVFrame.HEAD, frmData, 0, size);
	}

	public int getFrmSize() {
		return frmData.length;
	}

	public int getFrameFlag() {
		return head.u32AVFrameFlag;
	}

	public int getTimeStamp() {
		return head.u32AVFramePTS;
	}

	public boolean isIFrame() {
		return head.u32VFrameType == 1;
	}
}
