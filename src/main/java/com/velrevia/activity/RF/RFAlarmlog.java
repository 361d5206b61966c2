/*
 * Asks for the sensor list and the alarm log together, and their replies may arrive in either
 * order. Sensor names are collected into mNames by index, and the log bytes are kept in mLog.
 * After every successful reply the list is redrawn once a log is present, so names that arrive
 * after the log show up on that redraw.
 */
package com.velrevia.activity.RF;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The alarms the camera logged, newest first, with the RF sensor that raised each, if any. */
public class RFAlarmlog extends CameraBaseActivity {
	static final int GET_RF = 12860, GET_ALARM_LOG = 12870;
	private final Map<Integer, String> mNames = new HashMap<Integer, String>();
	private ArrayAdapter<String> adapter;
	private byte[] mLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_rf_alarmlog);
		initTitle(getString(R.string.n66_log_title));
		ListView lv_log = (ListView) findViewById(R.id.lv_log);
		lv_log.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_log.setAdapter(adapter);
		send(GET_RF, new byte[0]);
		send(GET_ALARM_LOG, new byte[0]);
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		// Failed replies are ignored; if the sensor list fails, rows just show without sensor
		// names.
		if (status != 0)
			return;
		if (cmd == GET_RF) {
			int size = VelreViaDefines.HI_P2P_S_RF.SIZE;
			for (int i = 0; i < VelreViaDefines.count(data, size); i++) {
				VelreViaDefines.HI_P2P_S_RF rf = new VelreViaDefines.HI_P2P_S_RF(data, 4 + i * size);
				mNames.put(rf.u32Index, text(rf.strName));
			}
		} else if (cmd == GET_ALARM_LOG) {
			mLog = data;
		}
		// Nothing is shown until a log reply has arrived.
		if (mLog != null)
			show();
	}

	private void show() {
		String[] events = getResources().getStringArray(R.array.n66_alarm_events);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		adapter.clear();
		int size = VelreViaDefines.HI_P2P_S_ALARM_LOG.SIZE;
		for (int i = 0; i < VelreViaDefines.count(mLog, size); i++) {
			VelreViaDefines.HI_P2P_S_ALARM_LOG e = new VelreViaDefines.HI_P2P_S_ALARM_LOG(mLog, 4 + i * size);
			// An event number outside the names array is shown through the fallback string with
			// its number.
			String what = e.u32Event >= 0 && e.u32Event < events.length ? events[e.u32Event]
					: getString(R.string.n66_alarm_other, e.u32Event);
			String sensor = mNames.get(e.u32Index);
			// u32Time is in seconds and is multiplied by the long 1000L to get milliseconds
			// without int overflow; the date is formatted in the device's time zone, and rows with
			// no known sensor index get no sensor part.
			adapter.add(format.format(new Date(e.u32Time * 1000L)) + "  " + what + (sensor == null ? "" : " · " + sensor));
		}
	}
}
