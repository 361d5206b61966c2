/*
 * Lists the RF sensors paired with the camera and edits them with three commands: GET_RF when the
 * screen opens, ADD_RF from the add form and DEL_RF after a long tap. Replies arrive in onIOCtrl.
 * An add or delete reply shows a toast and requests the list again, so the list is only ever
 * rebuilt from the camera's answer. mList and the adapter are filled together, so a row's position
 * is also its record's index in mList.
 */
package com.velrevia.activity.RF;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The RF sensors paired with the camera: adds one by its type, code and name, removes one after
 * asking (long tap).
 */
public class RFActivity extends CameraBaseActivity {
	/**
	 * Command codes sent to the camera and matched against the cmd of each reply.
	 */
	static final int GET_RF = 12860, ADD_RF = 12861, DEL_RF = 12862;
	private final List<VelreViaDefines.HI_P2P_S_RF> mList = new ArrayList<VelreViaDefines.HI_P2P_S_RF>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_rf);
		initTitle(getString(R.string.n66_rf_title));
		ListView lv_rf = (ListView) findViewById(R.id.lv_rf);
		lv_rf.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_rf.setAdapter(adapter);
		lv_rf.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mList directly because rows and records are added in the
				// same order.
				remove(mList.get(position));
				return true;
			}
		});
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askAdd();
			}
		});
		send(GET_RF, new byte[0]);
	}

	private void askAdd() {
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		int pad = HiTools.dip2px(this, 16);
		form.setPadding(pad, pad, pad, 0);
		final Spinner sp_type = new Spinner(this);
		ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.n66_rf_types));
		types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_type.setAdapter(types);
		final EditText et_code = new EditText(this);
		et_code.setHint(R.string.n66_rf_code);
		et_code.setInputType(InputType.TYPE_CLASS_NUMBER);
		final EditText et_name = new EditText(this);
		et_name.setHint(R.string.n66_rf_name);
		form.addView(sp_type);
		form.addView(et_code);
		form.addView(et_name);
		new AlertDialog.Builder(this).setTitle(R.string.n66_rf_add).setView(form)
				.setPositiveButton(R.string.n66_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The code must be positive and the name non-empty and pass the 31 length
						// check; otherwise a toast is shown and nothing is sent.
						int code = number(et_code, -1);
						String name = text(et_name);
						if (code <= 0 || name.length() == 0 || HiTools.isMaxLength(name, 31)) {
							HiToast.showToast(RFActivity.this, getString(R.string.n66_rf_wrong));
							return;
						}
						// A new sensor goes out with index 0 and the spinner position as its type,
						// the same position used to name types when listing.
						send(ADD_RF, VelreViaDefines.HI_P2P_S_RF.parseContent(0, sp_type.getSelectedItemPosition(),
								code, bytes(name)));
					}
				}).setNegativeButton(R.string.n66_cancel, null).show();
	}

	private void remove(final VelreViaDefines.HI_P2P_S_RF rf) {
		new AlertDialog.Builder(this).setMessage(getString(R.string.n66_delete_ask, text(rf.strName)))
				.setPositiveButton(R.string.n66_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion names the sensor only by u32Index; the other fields are zero.
						send(DEL_RF, VelreViaDefines.HI_P2P_S_RF.parseContent(rf.u32Index, 0, 0, null));
					}
				}).setNegativeButton(R.string.n66_cancel, null).show();
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		// A failed GET_RF reply leaves the current list as it is.
		if (cmd == GET_RF && status == 0) {
			String[] types = getResources().getStringArray(R.array.n66_rf_types);
			mList.clear();
			adapter.clear();
			int size = VelreViaDefines.HI_P2P_S_RF.SIZE;
			// Records follow a 4-byte header, so record i starts at 4 + i*SIZE, e.g. record 2 at 4
			// + 2*SIZE.
			for (int i = 0; i < VelreViaDefines.count(data, size); i++) {
				VelreViaDefines.HI_P2P_S_RF rf = new VelreViaDefines.HI_P2P_S_RF(data, 4 + i * size);
				mList.add(rf);
				// A type outside the names array is shown as "?".
				adapter.add(getString(R.string.n66_rf_row, text(rf.strName),
						rf.u32Type >= 0 && rf.u32Type < types.length ? types[rf.u32Type] : "?", rf.u32Code));
			}
		} else if (cmd == ADD_RF || cmd == DEL_RF) {
			HiToast.showToast(this, getString(status == 0 ? R.string.n66_set_success : R.string.n66_set_failed));
			// The list is fetched again whether the change succeeded or failed.
			send(GET_RF, new byte[0]);
		}
	}
}
