/* Stands in for the N66 camera SDK's log helper com.velrevia.base.HiLog; it logs only in HiSystemValue.DEBUG_MODE. */
package com.velrevia.base;

import android.util.Log;

import com.velrevia.system.HiSystemValue;

public class HiLog {

	private static final String TAG = "HiLog";

	public static void e(String msg) {
		if (HiSystemValue.DEBUG_MODE)
			Log.e(TAG, msg);
	}

	public static void v(String msg) {
		if (HiSystemValue.DEBUG_MODE)
			Log.v(TAG, msg);
	}
}
