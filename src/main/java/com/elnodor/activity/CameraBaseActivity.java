package com.elnodor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.velrevia.R;
import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.control.HiCamera;
import com.elnodor.base.HiToast;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.elnodor.main.HiActivity;

import java.nio.charset.StandardCharsets;

/**
 * Base of the screens of one N66 camera, named by the "uid" extra: finds it in
 * HiDataValue.CameraList, listens to its session while the screen exists, and hands session
 * states and IO-control replies to the main thread.
 */
public abstract class CameraBaseActivity extends HiActivity implements ICameraIOSessionCallback {
	private static final int SESSION = 1, IO = 2;
	protected MyCamera mCamera;

	private Handler mIOHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			if (msg.what == SESSION)
				onSessionState(msg.arg1);
			else
				onIOCtrl(msg.arg1, (byte[]) msg.obj, msg.arg2);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String uid = getIntent().getStringExtra("uid");
		if (uid != null) {
			synchronized (HiDataValue.CameraList) {
				for (MyCamera camera : HiDataValue.CameraList) {
					if (uid.equalsIgnoreCase(camera.getUid())) {
						mCamera = camera;
						break;
					}
				}
			}
		}
		if (mCamera == null) {
			HiToast.showToast(this, getString(R.string.n66_no_camera));
			finish();
			return;
		}
		mCamera.registerIOSessionListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIOHandler.removeCallbacksAndMessages(null);
		if (mCamera != null)
			mCamera.unregisterIOSessionListener(this);
	}

	/** The title bar title_top with its back button. */
	protected void initTitle(String title) {
		TitleView titleView = (TitleView) findViewById(R.id.title_top);
		titleView.setTitle(title);
		titleView.setButton(0);
		titleView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0)
					finish();
			}
		});
	}

	/** Sends cmd when the camera is logged in; otherwise says it is offline. */
	protected boolean send(int cmd, byte[] data) {
		if (mCamera.getConnectState() != HiCamera.CAMERA_CONNECTION_STATE_LOGIN) {
			HiToast.showToast(this, getString(R.string.n66_camera_offline));
			return false;
		}
		mCamera.sendIOCtrl(cmd, data);
		return true;
	}

	/** The screen closes when the camera's session ends. */
	protected void onSessionState(int state) {
		if (state == HiCamera.CAMERA_CONNECTION_STATE_DISCONNECTED
				|| state == HiCamera.CAMERA_CONNECTION_STATE_WRONG_PASSWORD) {
			HiToast.showToast(this, getString(R.string.n66_camera_offline));
			finish();
		}
	}

	/** A reply of the camera, on the main thread; status 0 when it did what was asked. */
	protected abstract void onIOCtrl(int cmd, byte[] data, int status);

	/** Says how a set went and closes the screen when it went through. */
	protected void saved(int status) {
		if (status == 0) {
			HiToast.showToast(this, getString(R.string.n66_set_success));
			finish();
		} else {
			HiToast.showToast(this, getString(R.string.n66_set_failed));
		}
	}

	@Override
	public void receiveSessionState(HiCamera camera, int state) {
		if (camera == mCamera)
			mIOHandler.obtainMessage(SESSION, state, 0).sendToTarget();
	}

	@Override
	public void receiveIOCtrlData(HiCamera camera, int cmd, byte[] data, int status) {
		if (camera == mCamera)
			mIOHandler.obtainMessage(IO, cmd, status, data).sendToTarget();
	}

	protected static String text(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	protected static String text(EditText et) {
		return et.getText().toString().trim();
	}

	protected static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The number typed in et, or def when it holds none. */
	protected static int number(EditText et, int def) {
		try {
			return Integer.parseInt(text(et));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
