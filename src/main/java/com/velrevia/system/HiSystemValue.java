/*
 * Holds global settings: a mutable debug flag, a test UID and a timeout constant.
 */
package com.velrevia.system;

public class HiSystemValue {

	public static boolean DEBUG_MODE = false;
	/**
	 * 在线测试所用UID
	 */
	public static final String testuid = "AAAA-000477-ZTLUH";
	public static final int TIME_OUT = 200;

}
