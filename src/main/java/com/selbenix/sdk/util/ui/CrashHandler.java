/*
 * Records each uncaught exception in a timestamped text file under the app's files/crash
 * directory, then passes it on to the default handler that was in place before. init must run
 * first: it stores the application context used for the file path, installs the singleton as the
 * default handler and remembers the previous one.
 */
package com.selbenix.sdk.util.ui;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to files/crash/ and then hands the exception to
 * the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		// The check stops a repeated init from saving this handler as its own previous handler,
		// which would make the handler call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(context.getFilesDir(), "crash");
			if (dir.isDirectory() || dir.mkdirs()) {
				String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
				PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
				pw.println(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
				pw.println("thread " + thread.getName());
				ex.printStackTrace(pw);
				pw.close();
			}
		} catch (Exception e) {
			// A failure while writing the file is only logged, so the previous handler still runs.
			Log.e("CrashHandler", "crash log not written", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
