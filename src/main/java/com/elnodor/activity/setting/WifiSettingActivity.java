/*
 * Shows the network the camera is on and the networks it sees, both requested when the screen
 * opens. Tapping a row selects that network and enables the password field only for an encrypted
 * one. Save checks the choice and password, then sends SET_WIFI with the chosen network's mode,
 * encryption and SSID. mList and the adapter are filled together, so a row's position is also its
 * index in mList.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi the camera is on, the networks it sees, and moving it to another one: the camera
 * restarts its Wi-Fi, which ends the session and closes the screen.
 */
public class WifiSettingActivity extends CameraBaseActivity {
	static final int SET_WIFI = 16644, GET_WIFI_LIST = 16645, GET_WIFI = 16646;
	private TextView tv_current, tv_selected;
	private EditText et_wifi_pwd;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept in step with the adapter rows; cleared and refilled on each list reply.
	 */
	private final List<VelreViaDefines.SWifiAp> mList = new ArrayList<VelreViaDefines.SWifiAp>();
	/**
	 * Null until a row is tapped; save refuses to send without it.
	 */
	private VelreViaDefines.SWifiAp mSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_wifi_setting);
		initTitle(getString(R.string.n66_wifi_title));
		tv_current = (TextView) findViewById(R.id.tv_current);
		tv_selected = (TextView) findViewById(R.id.tv_selected);
		et_wifi_pwd = (EditText) findViewById(R.id.et_wifi_pwd);
		ListView lv_wifi = (ListView) findViewById(R.id.lv_wifi);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_wifi.setAdapter(adapter);
		lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected = mList.get(position);
				tv_selected.setText(text(mSelected.strSSID));
				et_wifi_pwd.setEnabled(mSelected.EncType != 0);
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		send(GET_WIFI, new byte[0]);
		send(GET_WIFI_LIST, new byte[0]);
	}

	private void save() {
		String pwd = et_wifi_pwd.getText().toString();
		if (mSelected == null) {
			HiToast.showToast(this, getString(R.string.n66_wifi_pick));
		} else if (mSelected.EncType != 0 && pwd.length() == 0) {
			HiToast.showToast(this, getString(R.string.n66_password_empty));
		} else if (HiTools.isMaxLength(pwd, 31)) {
			HiToast.showToast(this, getString(R.string.n66_too_long));
		} else {
			// An open network is sent with an empty password even if the field has text.
			send(SET_WIFI, VelreViaDefines.HI_P2P_S_WIFI_PARAM.parseContent(0, 1, mSelected.Mode, mSelected.EncType,
					mSelected.strSSID, bytes(mSelected.EncType == 0 ? "" : pwd)));
		}
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd == GET_WIFI && status == 0) {
			VelreViaDefines.HI_P2P_S_WIFI_PARAM p = new VelreViaDefines.HI_P2P_S_WIFI_PARAM(data);
			tv_current.setText(p.u32Enable == 1 ? text(p.strSSID) : getString(R.string.n66_wifi_none));
		} else if (cmd == GET_WIFI_LIST && status == 0) {
			int size = VelreViaDefines.SWifiAp.getTotalSize();
			mList.clear();
			adapter.clear();
			for (int i = 0; i < VelreViaDefines.count(data, size); i++) {
				// Entries follow a 4-byte head and lie size bytes apart: with size S, entry 2
				// starts at 4 + 2S.
				int at = 4 + i * size;
				byte[] ssid = new byte[32];
				System.arraycopy(data, at, ssid, 0, 32);
				// The SSID is cut at 32 bytes and trimmed; the four bytes after it go to the
				// SWifiAp constructor in order.
				VelreViaDefines.SWifiAp ap = new VelreViaDefines.SWifiAp(bytes(text(ssid).trim()), data[at + 32],
						data[at + 33], data[at + 34], data[at + 35]);
				mList.add(ap);
				adapter.add(getString(R.string.n66_wifi_row, text(ap.strSSID), ap.Signal));
			}
		} else if (cmd == SET_WIFI) {
			saved(status);
		}
	}
}
