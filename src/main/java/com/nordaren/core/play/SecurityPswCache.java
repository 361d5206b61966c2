/*
 * Process-wide store of per-camera passwords in three SparseArrays keyed by camera id. The getters
 * return null for a camera that was never set, and clearAll empties every table.
 */
package com.nordaren.core.play;

import android.util.SparseArray;

public class SecurityPswCache {
	static SparseArray<String> pswByCamera = new SparseArray();
	static SparseArray<String> altPswByCamera = new SparseArray();
	static SparseArray<String> thirdPswByCamera = new SparseArray();

	public static String getPsw(int cameraId) {
		return pswByCamera.get(cameraId);
	}

	/**
	 * setSecurity writes here only for non-default passwords; a type 4 security event writes an
	 * empty string.
	 */
	public static void setPsw(int cameraId, String psw) {
		pswByCamera.put(cameraId, psw);
	}

	public static String getAltPsw(int cameraId) {
		return altPswByCamera.get(cameraId);
	}

	public static void setAltPsw(int cameraId, String psw) {
		altPswByCamera.put(cameraId, psw);
	}

	public static void setThirdPsw(int cameraId, String psw) {
		thirdPswByCamera.put(cameraId, psw);
	}

	public static void clearAll() {
		pswByCamera.clear();
		altPswByCamera.clear();
		thirdPswByCamera.clear();
	}
}
