package com.selbenix.sdk.util.ui;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * Lets the content draw under a translucent status bar.
	 */
	public static void initTranslucentState(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
