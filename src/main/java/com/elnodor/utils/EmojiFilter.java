package com.elnodor.utils;

import android.text.InputFilter;
import android.text.Spanned;

/** Drops emoji from what is typed. */
public class EmojiFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		boolean dropped = false;
		for (int i = start; i < end;) {
			int cp = Character.codePointAt(source, i);
			if (isEmoji(cp))
				dropped = true;
			else
				kept.appendCodePoint(cp);
			i += Character.charCount(cp);
		}
		return dropped ? kept.toString() : null;
	}

	static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D
				|| (cp >= 0x2B00 && cp <= 0x2BFF);
	}
}
