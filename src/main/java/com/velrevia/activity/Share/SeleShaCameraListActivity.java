/*
 * Lists the KR-N66 cameras from the shared camera list, and the user ticks some and enters an
 * account. share sends one request per ticked camera and sets mWaiting to the number sent. Each
 * didShareDevice reply counts down mWaiting and counts failures. When every reply is in, or the 10
 * s timeout fires first, done reports the outcome and closes the screen only if nothing failed.
 */
package com.velrevia.activity.Share;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.velrevia.R;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.elnodor.base.HiToast;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.elnodor.main.HiActivity;

import java.util.ArrayList;
import java.util.List;

/** Shares the N66 cameras the user ticks with another account of the cloud. */
public class SeleShaCameraListActivity extends HiActivity {
	/**
	 * How long a share round may wait for all replies, in milliseconds.
	 */
	static final int SHARE_TIMEOUT_MS = 10000;
	private final List<MyCamera> mCameras = new ArrayList<MyCamera>();
	private ListView lv_camera;
	private EditText et_account;
	/**
	 * mWaiting counts unanswered requests of the current round; mFailed counts its failures.
	 */
	private int mWaiting, mFailed;
	private final Handler handler = new Handler();
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// Unanswered requests count as failed, e.g. 3 sent and 1 answered adds 2.
			mFailed += mWaiting;
			mWaiting = 0;
			done();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n66_share_camera);
		TitleView title = (TitleView) findViewById(R.id.title_top);
		title.setTitle(getString(R.string.n66_share_title));
		title.setButton(0);
		title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				finish();
			}
		});
		et_account = (EditText) findViewById(R.id.et_account);
		lv_camera = (ListView) findViewById(R.id.lv_camera);
		lv_camera.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_camera.setEmptyView(findViewById(R.id.tv_empty));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice);
		// The shared camera list is iterated inside a lock on it.
		synchronized (HiDataValue.CameraList) {
			for (MyCamera camera : HiDataValue.CameraList) {
				if (camera.getKrdevice() != null && "KR-N66".equals(camera.getKrdevice().getDeviceType())) {
					mCameras.add(camera);
					adapter.add(getString(R.string.n66_share_row, camera.getNikeName(), camera.getUid()));
				}
			}
		}
		lv_camera.setAdapter(adapter);
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private void share() {
		String account = et_account.getText().toString().trim();
		List<MyCamera> picked = new ArrayList<MyCamera>();
		SparseBooleanArray checked = lv_camera.getCheckedItemPositions();
		// Checked positions match mCameras indexes because the rows were added in the same order.
		for (int i = 0; i < mCameras.size(); i++)
			if (checked.get(i))
				picked.add(mCameras.get(i));
		if (picked.isEmpty()) {
			HiToast.showToast(this, getString(R.string.n66_share_pick));
			return;
		}
		if (account.length() == 0) {
			HiToast.showToast(this, getString(R.string.n66_share_account));
			return;
		}
		// While a round is waiting, further taps are ignored.
		if (mWaiting > 0)
			return;
		mWaiting = picked.size();
		mFailed = 0;
		for (MyCamera camera : picked) {
			APPDeviceInfoEntity device = camera.getKrdevice();
			shareSuperDevice(device.getDeviceType(), device.getDatebaseId(), account);
		}
		handler.postDelayed(timeout, SHARE_TIMEOUT_MS);
	}

	@Override
	public void didShareDevice(int code, String status, APPDeviceInfoEntity deviceInfo) {
		// Replies after a timeout, or with no round running, are ignored.
		if (mWaiting == 0)
			return;
		mWaiting--;
		if (code != 0)
			mFailed++;
		if (mWaiting == 0)
			done();
	}

	private void done() {
		// Cancels the pending timeout when done was reached by the last reply.
		handler.removeCallbacks(timeout);
		HiToast.showToast(this, mFailed == 0 ? getString(R.string.n66_share_success)
				: getString(R.string.n66_share_failed, mFailed));
		// On failure the screen stays open so the user can try again.
		if (mFailed == 0)
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timeout is removed so done never runs after the screen is gone.
		handler.removeCallbacks(timeout);
	}
}
