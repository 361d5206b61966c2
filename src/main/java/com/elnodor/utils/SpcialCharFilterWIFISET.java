package com.elnodor.utils;

import android.content.Context;

/**
 * For cameras without full character support in their Wi-Fi setting: printable ASCII without
 * the quote, apostrophe, ampersand and backslash their settings can't carry.
 */
public class SpcialCharFilterWIFISET extends FullCharFilter {

	public SpcialCharFilterWIFISET(Context context) {
		super(context);
	}

	@Override
	protected boolean reject(char c) {
		return super.reject(c) || "\"'&\\".indexOf(c) >= 0;
	}
}
