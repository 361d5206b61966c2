package com.elnodor.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selbenix.BaseActivity;

/** Base of the N66 camera screens: BaseActivity with an alert and a loading-dialog hook. */
public class HiActivity extends BaseActivity {

	public interface MyDismiss {
		void OnDismiss();
	}

	public void showAlert(CharSequence message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/** Tells the listener when the loading dialog (pDialog) is dismissed. */
	public void setOnLoadingProgressDismissListener(final MyDismiss listener) {
		if (pDialog == null)
			return;
		pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null)
					listener.OnDismiss();
			}
		});
	}
}
