/*
 * Stands in for the natives of com.velrevia.sdk.HiQos (library hisdkqos), the stream quality helper: a frame
 * passes unchanged and no quality value is known. Needs com.velrevia.sdk in instrumentedPackages.
 */
package com.velrevia.stub;

import com.velrevia.sdk.HiQos;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HiQos.class)
public class ShadowHiQos {

	@Implementation
	protected static int GetValue(int type, int level, int qosStat, int[] param) {
		return 0;
	}

	@Implementation
	protected static int Reduce(byte[] in, int size, int frameType, int bps, int qosFlag, byte[] out) {
		return copy(in, size, out);
	}

	@Implementation
	protected static int getParamWithQuality(int i, int bps, byte[] param) {
		return 0;
	}

	@Implementation
	protected static int improve(byte[] in, int size, int frameType, int bps, int qosFlag, byte[] out) {
		return copy(in, size, out);
	}

	private static int copy(byte[] in, int size, byte[] out) {
		int n = Math.min(size, Math.min(in.length, out.length));
		System.arraycopy(in, 0, out, 0, n);
		return n;
	}
}
