package com.selbenix.sdk.listener;

/**
 * 账号帮助监听
 *
 */
public interface AccountListener {
	/**
	 * 注册的时候获取验证码
	 * @param code
	 * @param data
	 */
	void didGetRegistVerifyCode(int code,String data);
	
	/***
	 * 重置密码的时候获取验证码回调
	 * @param code
	 * @param data
	 */
	void didGetResetVerifyCode(int code, String data);
	
	/**
	 * 通过邮箱注册返回结果
	 * @param code
	 * @param data
	 */
	void didRegistByEmail(int code,String data);
	
	/**
	 * 通过手机号注册返回结果
	 * @param code
	 * @param data
	 */
	void didRegistByPhone(int code, String data);
	
	/**
	 * 通过邮箱重置密码
	 * @param code
	 * @param data
	 */
	void didResetByEmail(int code, String data);
	
	/**
	 * 通过手机号重置密码
	 * @param code
	 * @param data
	 */
	void didResetByPhone(int code,String data);
}
