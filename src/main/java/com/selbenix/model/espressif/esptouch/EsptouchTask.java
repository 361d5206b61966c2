/*
 * Defines a provisioning task that can be stopped or awaited for a number of results.
 */
package com.selbenix.model.espressif.esptouch;

import com.selbenix.model.espressif.listener.IEsptouchResult;

import java.util.List;

public interface EsptouchTask {
	
	public void stop();

	public List<IEsptouchResult> awaitResults(int taskResultCount) throws RuntimeException;
}
