/*
 * Holds an Android Context given at construction; it defines no other behaviour.
 */
package com.selbenix.model.espressif;

import android.content.Context;

public class EspWifiAdminSimple {
	
	private final Context context;

	public EspWifiAdminSimple(Context context) {
		this.context = context;
	}

}
