/*
 * Prefixes debug log lines with the file, class, method and line of the code that called logDebug,
 * read from the current thread's stack trace.
 */
package com.nordaren.core.util.log;

import com.nordaren.common.StringUtil;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

public class CallerLogger {

	private static boolean enabled = false;
	private static Logger logger = null;

	public static void logDebug(String logString) {
        // Nothing is logged while logger is null.
        if (logger != null) {
        	String caller = getCallerTag();
			logger.debug(caller + logString);
        }
	}

	/**
	 * 在Logger.debug之前需要调用该方法，才能输出正确的caller信息。
	 */
	public static String getCallerTag() {
        // On Android the first frames belong to the stack-trace call itself, then getCallerTag and
        // logDebug, so index 4 points at the method that called logDebug.
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (traceElements != null) {
        	// A stack of five frames or fewer gives an empty tag instead of reading index 4.
        	if (traceElements.length <= 5) {
        		return "";
        	} else {
        		return formatCaller(traceElements[4]);
        	}
        }
        return "";
	}
	
	/**
	 * format the stack element
	 * 输出的格式为[FileName SimpleClassName::Method Line],
	 */
	private static String formatCaller(StackTraceElement stackTrackElement) {
		if (stackTrackElement == null) {
			return "";
		}
		// fullClassName : class.name
		List<String> fullClassName = StringUtil.split(stackTrackElement.getClassName(), '.');
		// className : simple class name
		String className = "";
		// A null or empty split leaves the class name empty.
		if (fullClassName != null) { // NOSONAR
			if (fullClassName.size() != 0) {
				className = fullClassName.get(fullClassName.size() - 1);
			}
		}
		String caller = String.format(Locale.CHINA, "[%s %s::%s %d],",
				stackTrackElement.getFileName(),
				className,
				stackTrackElement.getMethodName(),
				stackTrackElement.getLineNumber());
		return caller;
	}
}
