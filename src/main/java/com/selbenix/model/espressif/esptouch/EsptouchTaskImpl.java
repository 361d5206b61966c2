/*
 * Adapts a TouchTask, built with a DefaultTouchGenerator, to the EsptouchTask contract. stop
 * interrupts the underlying task, and awaitResults forwards a normalised result count to it.
 */
package com.selbenix.model.espressif.esptouch;

import android.content.Context;

import com.selbenix.model.espressif.esptouch.task.DefaultTouchGenerator;
import com.selbenix.model.espressif.esptouch.task.TouchGenerator;
import com.selbenix.model.espressif.esptouch.task.TouchTask;
import com.selbenix.model.espressif.listener.IEsptouchResult;

import java.util.List;

public class EsptouchTaskImpl implements EsptouchTask {

	public TouchTask task;

	private TouchGenerator generator = new DefaultTouchGenerator();

	public EsptouchTaskImpl(String ssid, String bssid, String password, Context context) {
		task = new TouchTask(ssid, bssid, password, context, generator, true);
	}

	@Override
	public void stop() {
		task.interrupt();
	}

	@Override
	public List<IEsptouchResult> awaitResults(int taskResultCount) throws RuntimeException {
		// A count of 0 or less becomes Integer.MAX_VALUE, so 0 places no fixed limit, while 1 is
		// passed through unchanged.
		int expectTaskResultCount = taskResultCount <= 0 ? Integer.MAX_VALUE : taskResultCount;
		return task.executeForResults(expectTaskResultCount);
	}
}
