package com.selbenix.sdk.util.ui;

import java.util.Locale;

public class SystenUtils {

	/**
	 * The language name the cloud expects: "china" for Chinese, otherwise "english".
	 */
	public static String getPhoneLanguage() {
		String language = Locale.getDefault().getLanguage();
		return language.startsWith("zh") ? "china" : "english";
	}
}
