/*
 * Shows toasts from any thread. The public methods pick a duration and, for resource ids, load the
 * text. show then either makes the toast at once on the main thread or posts that work to the main
 * looper.
 */
package com.selbenix.sdk.util.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread; they are shown on the main thread.
 */
public class ToastUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void showShort(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, int resId) {
		show(context, context.getText(resId), Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, int resId) {
		show(context, context.getText(resId), Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final CharSequence text, final int duration) {
		if (context == null || text == null) {
			return;
		}
		// Toasts are made on the main looper; a call from another thread is posted to MAIN
		// instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
