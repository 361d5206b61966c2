/*
 * Plays one camera's live stream in the monitor, with snapshots, recording and a switch between
 * stream 0 (main) and 1 (sub). The stream starts on each resume and stops on each pause. Snapshots
 * go to the folder LocalPictureActivity.pictureDir gives for the camera, and recordings to
 * LOCAL_VIDEO_PATH plus its uid.
 */
package com.elnodor.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.control.HiGLMonitor;
import com.elnodor.base.HiToast;
import com.elnodor.bean.HiDataValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera's live picture, main or sub stream; takes snapshots (LocalPictureActivity lists
 * them) and records (VideoLocalActivity lists them).
 */
public class LiveViewActivity extends CameraBaseActivity implements View.OnClickListener {
	protected HiGLMonitor monitor;
	private Button btn_record, btn_quality;
	private TextView tv_live_state;
	/**
	 * 0 for the main stream, 1 for the sub stream; it survives a pause, so a resume restarts the
	 * same stream.
	 */
	private int mQuality = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base class has already finished the screen when no camera matched the uid; onResume
		// and onPause check mCamera for the same reason.
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_live_view);
		initTitle(mCamera.getNikeName());
		monitor = (HiGLMonitor) findViewById(R.id.monitor);
		tv_live_state = (TextView) findViewById(R.id.tv_live_state);
		btn_record = (Button) findViewById(R.id.btn_record);
		btn_quality = (Button) findViewById(R.id.btn_quality);
		findViewById(R.id.btn_snapshot).setOnClickListener(this);
		btn_record.setOnClickListener(this);
		btn_quality.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCamera != null)
			startLive();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopLiveShow();
			btn_record.setText(R.string.n66_record);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HiDataValue.isOnLiveView = false;
	}

	private void startLive() {
		// startLiveShow returns 0 when the stream started; otherwise the state line shows the
		// camera as offline.
		boolean on = mCamera.startLiveShow(mQuality, monitor) == 0;
		tv_live_state.setText(on ? (mQuality == 0 ? R.string.n66_live_main : R.string.n66_live_sub)
				: R.string.n66_camera_offline);
		btn_quality.setText(mQuality == 0 ? R.string.n66_live_to_sub : R.string.n66_live_to_main);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_snapshot) {
			snapshot();
		} else if (id == R.id.btn_record) {
			record();
		} else if (id == R.id.btn_quality) {
			// Flips between 0 and 1 and restarts the live view on the other stream, with the
			// record label back at its start text.
			mQuality = 1 - mQuality;
			btn_record.setText(R.string.n66_record);
			startLive();
		}
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	private void snapshot() {
		// A monitor not yet laid out has no size, and createBitmap refuses a zero width or height.
		if (monitor.getWidth() == 0 || monitor.getHeight() == 0)
			return;
		Bitmap bmp = Bitmap.createBitmap(monitor.getWidth(), monitor.getHeight(), Bitmap.Config.ARGB_8888);
		monitor.draw(new Canvas(bmp));
		File dir = LocalPictureActivity.pictureDir(this, mCamera.getUid());
		// Named to the second, so two snapshots in the same second write the same file and the
		// later replaces the earlier.
		File file = new File(dir, stamp() + ".jpg");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			HiToast.showToast(this, getString(R.string.n66_snapshot_saved, file.getPath()));
		} catch (IOException e) {
			HiToast.showToast(this, getString(R.string.n66_save_failed));
		}
	}

	private void record() {
		// The camera's own recording state, not the button label, decides whether a click starts
		// or stops.
		if (mCamera.isRecording()) {
			mCamera.stopRecording();
			btn_record.setText(R.string.n66_record);
			HiToast.showToast(this, getString(R.string.n66_record_saved));
			return;
		}
		File dir = new File(HiDataValue.LOCAL_VIDEO_PATH + mCamera.getUid());
		dir.mkdirs();
		// startRecording returns 0 when it began; only then does the button offer to stop.
		if (mCamera.startRecording(new File(dir, stamp() + ".mp4").getPath()) == 0)
			btn_record.setText(R.string.n66_record_stop);
		else
			HiToast.showToast(this, getString(R.string.n66_save_failed));
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
	}
}
