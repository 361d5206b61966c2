/*
 * Stands in for the N66 camera SDK's HiAudioPlay: decodes a camera's audio frames to 16-bit PCM at 8 kHz and
 * plays them. Status 0 frames are G.711 A-law (one byte a sample); status 3 frames are already PCM.
 */
package com.velrevia.data;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class HiAudioPlay {

	private AudioTrack track;
	private int status;

	public boolean init(int status) {
		uninit();
		this.status = status;
		try {
			int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
			track.play();
			return true;
		} catch (RuntimeException e) {
			track = null;
			return false;
		}
	}

	public void uninit() {
		if (track != null) {
			try {
				track.stop();
			} catch (IllegalStateException e) {
			}
			track.release();
			track = null;
		}
	}

	/* The PCM of the frame's first len bytes; played too when play is true. */
	public byte[] audioPlay(byte[] data, int len, boolean play) {
		byte[] pcm;
		if (status == 3) {
			pcm = new byte[len];
			System.arraycopy(data, 0, pcm, 0, len);
		} else {
			pcm = new byte[len * 2];
			for (int i = 0; i < len; i++) {
				int s = alaw(data[i]);
				pcm[2 * i] = (byte) s;
				pcm[2 * i + 1] = (byte) (s >> 8);
			}
		}
		if (play && track != null)
			track.write(pcm, 0, pcm.length);
		return pcm;
	}

	private static int alaw(byte b) {
		int a = (b ^ 0x55) & 0xff;
		int t = (a & 0x0f) << 4;
		int seg = (a & 0x70) >> 4;
		if (seg == 0)
			t += 8;
		else
			t = (t + 0x108) << (seg - 1);
		return (a & 0x80) != 0 ? t : -t;
	}
}
