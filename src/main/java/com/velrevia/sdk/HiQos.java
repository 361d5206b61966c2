/*
 * Loads the native "hisdkqos" library once, when the class is first used, and exposes public
 * static wrappers that forward to its private native methods. A failed load is only logged, so the
 * class still initializes and the first wrapper call then fails with UnsatisfiedLinkError.
 */
package com.velrevia.sdk;

import com.velrevia.base.HiLog;

public class HiQos {
	static {
		try {
			System.loadLibrary("hisdkqos");

			HiLog.v("hisdkqos");

		} catch (UnsatisfiedLinkError e) {
			HiLog.v(e.getMessage() + "");
			System.out.println("loadLibrary qos lib," + e.getMessage());

		}
	}

	/**
	 * Passes the native GetValue result straight back to the caller.
	 */
	public static int HiGetValue(int type, int level, int qos_stat, int[] param_pel){
		return GetValue(type, level, qos_stat, param_pel);
	}

	/**
	 * Returns 1 whatever Reduce returns, so the native status never reaches callers.
	 */
	public static int HiReduce(byte[] frameBuff, int frameSize, int nFrameType, int bps, int qos_flag, byte[] reducedData){
		Reduce(frameBuff, frameSize, nFrameType, bps, qos_flag, reducedData);
		return 1;
	}
	
	/**
	 * Like HiReduce, returns 1 whatever the native improve call returns.
	 */
	public static int HiImprove(byte[] ipFrameBuff, int ipFrameSize, int nFrameType, int bps, int qos_flag, byte[] opImproveData){
		improve(ipFrameBuff, ipFrameSize, nFrameType, bps, qos_flag, opImproveData);
		return 1;
	}

	private static native int GetValue(int type, int level, int qos_stat, int[] param_pel);

	private static native int Reduce(byte[] ipFrameBuff, int ipFrameSize, int nFrameType, int bps, int qos_flag,
			byte[] opReducedData);

	private static native int getParamWithQuality(int i, int bps, byte[] param);

	private static native int improve(byte[] ipFrameBuff, int ipFrameSize, int nFrameType, int bps, int qos_flag,
			byte[] opImproveData);

}
