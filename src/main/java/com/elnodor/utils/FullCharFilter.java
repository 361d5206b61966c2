package com.elnodor.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.elnodor.base.HiToast;
import com.velrevia.R;

/**
 * Keeps Wi-Fi passwords to the characters a network takes: printable ASCII. Full-width and other
 * characters are dropped, with a toast.
 */
public class FullCharFilter implements InputFilter {
	private final Context context;

	public FullCharFilter(Context context) {
		this.context = context;
	}

	protected boolean reject(char c) {
		return c < 0x20 || c > 0x7E;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (!reject(c))
				kept.append(c);
		}
		if (kept.length() == end - start)
			return null;
		HiToast.showToast(context, context.getString(R.string.elnodor_filter_char));
		return kept.toString();
	}
}
