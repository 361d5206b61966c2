package com.selbenix.sdk.util.ui;

import android.os.Build;

import java.util.UUID;

/**
 * A phone id that needs no permission: built from the build properties of the device, so it
 * stays the same across installs of the same phone model and build.
 */
public class AndroidIdMaker {

	public static String getSerialNo() {
		String build = "35" + Build.BOARD + Build.BRAND + Build.DEVICE + Build.DISPLAY + Build.HOST
				+ Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE
				+ Build.USER;
		String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
		return new UUID(build.hashCode(), fingerprint.hashCode()).toString().replace("-", "");
	}
}
