/*
 * Maps each lower-case letter to the capital at the same array index; as a transformation method
 * it changes only what a text field shows, not its text.
 */
package com.elnodor.base;

import android.text.method.ReplacementTransformationMethod;

/** Shows lower-case letters as capitals. */
public class A2bigA extends ReplacementTransformationMethod {
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
