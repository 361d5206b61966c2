package com.elnodor.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiTools {
	/** Permissions the app asks for at start. */
	private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION };

	/** A camera UID: letters, six digits, five check letters, dashes optional. */
	private static final Pattern UID = Pattern.compile("^([A-Z]{3,6})-?(\\d{6})-?([A-Z]{5})$");

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean checkPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Asks, in one request, for each start permission not yet granted. */
	public static void checkPermissionAll(Activity activity) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String p : PERMISSIONS) {
			if (!checkPermission(activity, p))
				missing.add(p);
		}
		if (!missing.isEmpty())
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 0);
	}

	/** True when the text takes more than max bytes in UTF-8. */
	public static boolean isMaxLength(String text, int max) {
		return text != null && text.getBytes(Charset.forName("UTF-8")).length > max;
	}

	/** The UID in its dashed upper-case form, or "" when it is no UID. */
	public static String handUid(String uid) {
		if (uid == null)
			return "";
		Matcher m = UID.matcher(uid.trim().toUpperCase(Locale.US));
		if (!m.matches())
			return "";
		return m.group(1) + "-" + m.group(2) + "-" + m.group(3);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String formetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		if (size < 1024L * 1024 * 1024)
			return df.format(size / (1024.0 * 1024)) + "MB";
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
