package com.selbenix.sdk.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velrevia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's small dialogs: confirmations, tips, text and number entry, a password check and a
 * list picker. Results go to a Did; a caller overrides the callbacks it needs.
 */
public class DialogUtils {

	/**
	 * Callbacks of the entry dialogs. didConfirm(String, int) is the picker's, with the index of
	 * the picked item; the picker calls both didConfirm forms.
	 */
	public static class Did {
		public void didConfirm(String result) {
		}

		public void didConfirm(String result, int index) {
		}

		public void didCancel() {
		}

		public void didScrolling(String value) {
		}

		public void didError(String error) {
		}
	}

	public static void dismissDialog(Dialog... dialogs) {
		if (dialogs == null) {
			return;
		}
		for (Dialog dialog : dialogs) {
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the dialog unless it is showing already or its activity is finishing.
	 */
	public static void showDialog(Context context, Dialog dialog) {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();
	}

	public static void hideSoftKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Asks for the device password: a match calls didConfirm with it and closes the dialog, a
	 * mismatch calls didError and keeps the dialog open. Cancel calls didCancel.
	 */
	public static Dialog getCheckPwdDialog(final Context context, String title, String hint,
			final String devicePwd, final Did did, int len) {
		final EditText et = inflateEdit(context, hint, null, len);
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(frame(et))
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						did.didCancel();
					}
				}).create();
		dialog.setCancelable(false);
		keepOpenOnOk(dialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = et.getText().toString().trim();
				if (input.equals(devicePwd)) {
					dialog.dismiss();
					did.didConfirm(input);
				} else {
					et.setText("");
					did.didError(context.getString(R.string.sdk_pwd_wrong));
				}
			}
		});
		return dialog;
	}

	/**
	 * A digits-only entry, for device passwords.
	 */
	public static Dialog getEditDialog(Context context, String title, String hint, Did did, int maxLen) {
		EditText et = inflateEdit(context, hint, null, maxLen);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		return editDialog(context, title, et, did);
	}

	/**
	 * mode 1: an IP address, 0: a port number, anything else: a password shown as typed.
	 * maxLen 0 or less means no limit.
	 */
	public static Dialog getEditNumDialog(Context context, String title, String hint, int mode, Did did,
			int maxLen) {
		EditText et = inflateEdit(context, hint, null, maxLen);
		if (mode == 1) {
			et.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		} else if (mode == 0) {
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		return editDialog(context, title, et, did);
	}

	public static Dialog getEditNumberDialog(Context context, String title, String hint, String value,
			Did did, int maxLen) {
		EditText et = inflateEdit(context, hint, value, maxLen);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		return editDialog(context, title, et, did);
	}

	public static Dialog getIPAndPortStringDialog(Context context, String ip, String port, final Did did) {
		final View view = LayoutInflater.from(context).inflate(R.layout.sdk_dialog_ip_port, null);
		final EditText etIp = (EditText) view.findViewById(R.id.sdk_et_ip);
		final EditText etPort = (EditText) view.findViewById(R.id.sdk_et_port);
		etIp.setText(ip);
		etPort.setText(port);
		return new AlertDialog.Builder(context).setTitle(R.string.sdk_ip).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideSoftKeyboard(etIp);
						did.didConfirm(etIp.getText().toString().trim() + ":" + etPort.getText().toString().trim());
					}
				}).setNegativeButton(android.R.string.cancel, cancel(did)).create();
	}

	/**
	 * A question with OK (the listener) and Cancel.
	 */
	public static Dialog getNormalDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, ok)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	public static Dialog getStringDialog(Context context, String title, String hint, String value, Did did,
			int maxLen) {
		return editDialog(context, title, inflateEdit(context, hint, value, maxLen), did);
	}

	/**
	 * As above, accepting only the characters in digits.
	 */
	public static Dialog getStringDialog(Context context, String title, String hint, String value,
			final String digits, Did did, int maxLen) {
		EditText et = inflateEdit(context, hint, value, maxLen);
		List<InputFilter> filters = new ArrayList<InputFilter>();
		for (InputFilter f : et.getFilters()) {
			filters.add(f);
		}
		filters.add(new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
					int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (digits.indexOf(source.charAt(i)) >= 0) {
						kept.append(source.charAt(i));
					}
				}
				return kept.length() == end - start ? null : kept;
			}
		});
		et.setFilters(filters.toArray(new InputFilter[filters.size()]));
		return editDialog(context, title, et, did);
	}

	/**
	 * A list with one item marked (selIndex, kept inside the list); OK reports the marked item.
	 */
	public static Dialog getStringPickerDialog(Context context, String title, final String[] items,
			int selIndex, final Did did) {
		final int[] picked = {Math.max(0, Math.min(selIndex, items.length - 1))};
		return new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, picked[0], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picked[0] = which;
						did.didScrolling(items[which]);
					}
				}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (items.length > 0) {
							did.didConfirm(items[picked[0]]);
							did.didConfirm(items[picked[0]], picked[0]);
						}
					}
				}).setNegativeButton(android.R.string.cancel, cancel(did)).create();
	}

	/**
	 * A message with OK only.
	 */
	public static Dialog getTipsDialog(Context context, String title, String msg) {
		return getTipsDialog(context, title, msg, null);
	}

	public static Dialog getTipsDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, ok).create();
	}

	/**
	 * A message with OK (the listener) and Cancel.
	 */
	public static Dialog getTipsDialog2(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		return getNormalDialog(context, title, msg, ok);
	}

	/**
	 * A message that must be answered with OK: no Cancel, and back does not close it.
	 */
	public static Dialog getTipsDialog3(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		Dialog dialog = getTipsDialog(context, title, msg, ok);
		dialog.setCancelable(false);
		return dialog;
	}

	private static EditText inflateEdit(Context context, String hint, String value, int maxLen) {
		View view = LayoutInflater.from(context).inflate(R.layout.sdk_dialog_edit, null);
		EditText et = (EditText) view.findViewById(R.id.sdk_et_input);
		et.setHint(hint);
		if (maxLen > 0) {
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
		}
		if (value != null) {
			et.setText(value);
			et.setSelection(et.getText().length());
		}
		return et;
	}

	private static View frame(EditText et) {
		return (View) et.getParent();
	}

	private static Dialog editDialog(Context context, String title, final EditText et, final Did did) {
		return new AlertDialog.Builder(context).setTitle(title).setView(frame(et))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideSoftKeyboard(et);
						did.didConfirm(et.getText().toString().trim());
					}
				}).setNegativeButton(android.R.string.cancel, cancel(did)).create();
	}

	private static DialogInterface.OnClickListener cancel(final Did did) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				did.didCancel();
			}
		};
	}

	// AlertDialog closes on any button; this keeps it open until the listener dismisses it.
	private static void keepOpenOnOk(final AlertDialog dialog, final View.OnClickListener ok) {
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ok);
			}
		});
	}
}
