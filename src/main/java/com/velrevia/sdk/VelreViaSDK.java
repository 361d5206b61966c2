/*
 * Starts two native P2P instances in parallel, index 0 with server and index 1 with server_xq, and
 * reports each outcome to one shared callback. Each init thread stores its handle in a volatile
 * static before calling back, so the callback fires once per thread, on that background thread,
 * with both handles as known at that moment; a handle still pending reads as -1. uninit tears down
 * both instances, and small wrappers expose the AES helpers and the version string.
 */
package com.velrevia.sdk;

import com.velrevia.AesCode.DoAes;
import com.velrevia.base.HiLog;

public class VelreViaSDK {
	private static final int needInit = 1;
	private static volatile int initCount = 0;
	/**
	 * Stays -1 until ThreadInitSY stores the HIP2PInit result; zero or more counts as success.
	 */
	private static volatile int p2p_handle = -1;
	private static volatile int p2p_xq_handle = -1;

	/**
	 * Shared by both init threads and replaced by every init call, so a second init redirects
	 * reports from threads still running.
	 */
	private static VelreViaInitCallback initCallback = null;

	/**
	 * Returns at once; results arrive later through the callback from two separate threads, in
	 * either order.
	 */
	public static void init(VelreViaInitCallback callback) {
		initCallback = callback;
		new ThreadInitSY().start();
		new ThreadInitXQ().start();
	}

	/**
	 * Deinitializes index 0, then index 1, and returns only the status from index 1.
	 */
	public static int uninit() {
		VelreViaP2P.HIP2PDeInit(0);
		return VelreViaP2P.HIP2PDeInit(1);
	}

	public static final String server = "EFGNFJBOKAIEGHJOEKHAFPEDGLNMHMNHHHFKBADPAGJDLLKPDMANCCPKGFLBIBLCAMMLKHDOOKNKBPCIJEMA";

	public static final String server_xq = "LPLXSXSULKPELOEHHUARENEESTPHEPIHPDHYHZAOLRICSQLNEKEJPAHXIBEMERELEILKIEHUHWEEEHEOEG-$$";
	public static final String server_xqnew = "EJLXEKLTLKIFAUHULRICEESWLNIHPGIDAOEPHXSQEHEMIBPALQIAEREKENLKIEEOHUHWEEELEG-$$";
	public static final String server_xqnewIJK = "EKPNAUENAOIFSWSQLPAXPALNAYPGLXHXSUEGLKSZICHUPETAEEEHELHZIHLQPJAOPKEPSQIALUPALOHYLTEREKIDLKIEEOHUEIEJEEEMEN-$$";

	private static final String sdk_version = "3.2.5";

	private static class ThreadInitSY extends Thread {

		@Override
		public void run() {
			final int i = VelreViaP2P.HIP2PInit(0, server.getBytes());
			HiLog.e("" + i);
			p2p_handle = i;
			initCount++;
			HiLog.e(i + "");
			if (p2p_handle >= 0) {
				if (initCallback != null)
					initCallback.onSuccess(p2p_handle, p2p_xq_handle);
			} else {
				if (initCallback != null)
					initCallback.onFali(p2p_handle, p2p_xq_handle);
			}
			initCount = 0;
		}

	}

	private static class ThreadInitXQ extends Thread {

		@Override
		public void run() {
			final int i = VelreViaP2P.HIP2PInit(1, server_xq.getBytes());
			HiLog.e("" + i);
			p2p_xq_handle = i;
			initCount++;
			HiLog.e(i + "::1:" + p2p_xq_handle);
			if (p2p_xq_handle >= 0) {
				HiLog.e(i + "::2:" + p2p_xq_handle);
				if (initCallback != null){
					HiLog.e(i + "::3:" + p2p_xq_handle);
					// Both handles are passed, so p2p_handle may still be -1 here if ThreadInitSY
					// has not finished yet.
					initCallback.onSuccess(p2p_handle, p2p_xq_handle);
				}
			} else {
				if (initCallback != null)
					initCallback.onFali(p2p_handle, p2p_xq_handle);
			}
			initCount = 0;
		}

	}

	public static int Aes_Encrypt(byte[] encrypt, int mode) {
		return DoAes.Encrypt(encrypt, mode);
	}

	public static int Aes_Decrypt(byte[] decrypt, int mode) {
		return DoAes.Decrypt(decrypt, mode);
	}

	/**
	 * 返回底层SDK版本
	 */
	public static String getSDKVersion() {
		return sdk_version;
	}

	public interface VelreViaInitCallback {
		public void onSuccess(int p2p_handle, int p2p_xq_handle);

		public void onFali(int p2p_handle, int p2p_xq_handle);
	}

}
