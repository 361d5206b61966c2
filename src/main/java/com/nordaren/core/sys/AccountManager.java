/*
 * Runs account operations (password reset by old password or by verify code, verify code request
 * and check, account existence check, registration) as Runnable tasks submitted to TaskScheduler.
 * Each operation has its own future field, so a second call while one is running is refused
 * through the listener with code 500001. Each task reports through its listener and nulls its own
 * future field when it finishes. Verify code requests are also rate limited per username.
 * verifyCodeCountdowns holds a 90 second entry per account, and a shared CountdownTask decrements
 * the sent entries on each tick, reports them to the time limit listener and cancels itself once
 * the map is empty.
 */
package com.nordaren.core.sys;

import android.support.annotation.NonNull;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVerifyCodeTimeLimitListener;
import com.nordaren.common.task.TaskScheduler;
import com.nordaren.log.timer.CountdownTimer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountManager extends SysBase implements IXmAccountManager {
	/**
	 * Handle of the running old-password reset. It is checked with isDone to refuse overlapping
	 * calls, and ResetPswByOldPswTask sets it back to null when it finishes; the other future
	 * fields below follow the same pattern.
	 */
	TaskScheduler.AsyncTask resetOldPswFuture = null;
	TaskScheduler.AsyncTask resetVerifyCodeFuture = null;

	@Override
	public boolean xmResetPswByOldPsw(@NonNull String username, @NonNull String oldPassword, @NonNull String newPassword, @NonNull OnXmSimpleListener listener) {
		// A null handle or a finished task both let the new request through. Otherwise the caller
		// gets error 115/500001 and false, and nothing is queued.
		if (resetOldPswFuture != null && !resetOldPswFuture.isDone()) {
			listener.onErr(new XmErrInfo(115, 500001L, "task already running"));
			return false;
		} else {
			resetOldPswFuture = TaskScheduler.submit(new ResetPswByOldPswTask(this, username, oldPassword, newPassword, listener));
			return true;
		}
	}

	@Override
	public boolean xmResetPswByVerifycode(@NonNull String username, @NonNull String verifycode, @NonNull String newPassword, @NonNull OnXmSimpleListener listener) {
		if (resetVerifyCodeFuture != null && !resetVerifyCodeFuture.isDone()) {
			listener.onErr(new XmErrInfo(116, 500001L, "task already running"));
			return false;
		} else {
			resetVerifyCodeFuture = TaskScheduler.submit(new ResetPswByVerifyCodeTask(this, username, verifycode, newPassword, listener));
			return true;
		}
	}

	/**
	 * Per-username countdown for the verify code rate limit, keyed by the raw username rather than
	 * the prefixed one sent to the server. Writers and onTick lock on the map itself.
	 */
	HashMap<String, CountdownEntry> verifyCodeCountdowns = new HashMap<>();
	/**
	 * Optional; onTick skips reporting while this is null.
	 */
	private OnXmVerifyCodeTimeLimitListener timeLimitListener;

	@Override
	public void setOnVerifyCodeTimeLimitListener(@NonNull OnXmVerifyCodeTimeLimitListener listener) {
		timeLimitListener = listener;
	}

	/**
	 * Created on the first verify code request and reused after that; GetVerifyCodeTask starts and
	 * cancels it.
	 */
	CountdownTask countdownTask = null;

	/**
	 * remainingSeconds counts down only after sent becomes true, so an entry stays at its starting
	 * value while the request is still in flight.
	 */
	class CountdownEntry {
		public Integer remainingSeconds;
		public boolean sent;

		CountdownEntry(int i, boolean s) {
			remainingSeconds = i;
			sent = s;
		}

		synchronized void setSent(boolean send) {
			sent = send;
		}

	}

	class CountdownTask extends CountdownTimer {

		private CountdownTask() {
			super(false);
		}

		@Override
		public void onTick() {
			// Holding the map lock stops xmGetVerifycode and GetVerifyCodeTask from adding or
			// removing entries during the iteration, and removal goes through the iterator for the
			// same reason.
			synchronized (verifyCodeCountdowns) {
				Iterator<HashMap.Entry<String, CountdownEntry>> iterator = verifyCodeCountdowns.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, CountdownEntry> entry = iterator.next();
					String key = entry.getKey();
					CountdownEntry countdownEntry = verifyCodeCountdowns.get(key);
					// Entries whose request has not succeeded yet are left untouched.
					if (!countdownEntry.sent) {
						continue;
					}

					countdownEntry.remainingSeconds -= 1;
					// Example: an entry starting at 90 is removed on the tick that brings it to 0,
					// and the listener below is still called with that 0.
					if (countdownEntry.remainingSeconds <= 0) {
						iterator.remove();
					}
					if (timeLimitListener != null) {
						timeLimitListener.onTimeChange(key, countdownEntry.remainingSeconds);
					}
				}
			}
			// stop ticking once no account is left in the countdown map
			if (verifyCodeCountdowns.size() == 0) {
				cancel();
			}

		}
	}

	TaskScheduler.AsyncTask getVerifyCodeFuture = null;

	@Override
	public boolean xmGetVerifycode(@NonNull String username, @NonNull OnXmSimpleListener listener) {
		if (getVerifyCodeFuture != null && !getVerifyCodeFuture.isDone()) {
			listener.onErr(new XmErrInfo(117, 500001L, "task already running"));
			return false;
		} else {
			// A request is rejected while the account's previous code is still within its limit;
			// an entry that has not been sent yet still holds 90 and also blocks here.
			CountdownEntry countdownEntry = verifyCodeCountdowns.get(username);
			if (countdownEntry != null && countdownEntry.remainingSeconds > 0) {
				listener.onErr(new XmErrInfo(117, 500006L, "get verifycode limit in 90 sec every account"));
				return false;
			}
			if (countdownTask == null) {
				countdownTask = new CountdownTask();
			}
			// The entry is put before the task is submitted, so GetVerifyCodeTask finds it when
			// marking it sent; it replaces any expired entry for the same username.
			synchronized (verifyCodeCountdowns) {
				verifyCodeCountdowns.put(username, new CountdownEntry(90, false));
			}

			getVerifyCodeFuture = TaskScheduler.submit(new GetVerifyCodeTask(this, username, listener));
			return true;
		}
	}

	TaskScheduler.AsyncTask checkVerifyCodeFuture = null;

	@Override
	public boolean xmCheckVerifyCode(@NonNull String username, @NonNull String verifyCode, @NonNull OnCheckVerifyCodeListener listener) {
		if (checkVerifyCodeFuture != null && !checkVerifyCodeFuture.isDone()) {
			listener.onErr(new XmErrInfo(118, 500001L, "task already running"));
			return false;
		} else {
			checkVerifyCodeFuture = TaskScheduler.submit(new CheckVerifyCodeTask(this, username, verifyCode, listener));

			return true;
		}
	}

	TaskScheduler.AsyncTask checkAccountFuture = null;

	@Override
	public boolean xmCheckAccountExist(@NonNull String username, @NonNull OnXmListener<Boolean> listener) {
		if (checkAccountFuture != null && !checkAccountFuture.isDone()) {
			listener.onErr(new XmErrInfo(119, 500001L, "task already running"));
			return false;
		} else {
			checkAccountFuture = TaskScheduler.submit(new CheckAccountExistTask(this, username, listener));
			return true;
		}
	}

	TaskScheduler.AsyncTask registerFuture = null;

	@Override
	public boolean xmRegisterAccount(@NonNull String username, @NonNull String password, @NonNull String verifyCode, @NonNull OnXmSimpleListener listener) {
		if (registerFuture != null && !registerFuture.isDone()) {
			listener.onErr(new XmErrInfo(120, 500001L, "task already running"));
			return false;
		} else {
			registerFuture = TaskScheduler.submit(new RegisterAccountTask(this, username, password, verifyCode, listener));
			return true;
		}
	}

	/**
	 * Package-private, so instances can only be created from within this package.
	 */
	AccountManager() {

	}


}
