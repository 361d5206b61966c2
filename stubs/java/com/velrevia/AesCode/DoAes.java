/*
 * Stands in for the N66 camera SDK's AES helper com.velrevia.AesCode.DoAes: AES-128 in ECB mode on the
 * whole 16-byte blocks of the buffer, in place, with this stand-in's own key. Answers the bytes done, or -1.
 */
package com.velrevia.AesCode;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DoAes {

	private static final byte[] KEY = "VelreViaN66Stand".getBytes();

	public static int Encrypt(byte[] data, int mode) {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public static int Decrypt(byte[] data, int mode) {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private static int run(int op, byte[] data) {
		if (data == null)
			return -1;
		int len = data.length / 16 * 16;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(op, new SecretKeySpec(KEY, "AES"));
			c.doFinal(data, 0, len, data, 0);
			return len;
		} catch (Exception e) {
			return -1;
		}
	}
}
