/*
 * Implements every AccountListener callback with an empty body, so a subclass overrides only the
 * verification-code, registration or reset results it needs.
 */
package com.selbenix.sdk.listener;

public class AccountAdapterListener implements AccountListener {

	@Override
	public void didGetRegistVerifyCode(int code, String data) {

	}

	@Override
	public void didGetResetVerifyCode(int code, String data) {

	}

	@Override
	public void didRegistByEmail(int code, String data) {

	}

	@Override
	public void didRegistByPhone(int code, String data) {

	}

	@Override
	public void didResetByEmail(int code, String data) {

	}

	@Override
	public void didResetByPhone(int code, String data) {

	}

}
