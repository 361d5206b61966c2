/*
 * Builds two AlertDialogs for the alarm device screens from the selui_dialog_input layout, which
 * holds a text field and an options row with call and SMS checkboxes. genAlarmNumDialog uses both
 * and reports through a DialogUtils.Did: OK gives the number and mode joined by an underscore,
 * Delete goes to didError and Cancel to didCancel. getEditNumDialog hides the options row and
 * gives a DidDialog the typed text together with the dialog.
 */
package com.selbenix.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velrevia.R;
import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.util.ui.DialogUtils;

/**
 * Input dialogs of the alarm device screens.
 */
public class DialogManager {

    /** Bits of an alarm number's isCall value. */
    private static final int CALL = 1;
    /**
     * Combined with CALL this gives 3, meaning both.
     */
    private static final int SMS = 2;

    /**
     * Edits an alarm number. OK gives "phone_isCall" (1 call, 2 SMS, 3 both, 0 neither); Delete,
     * shown only for a number that is set, calls didError. A null phone starts a new number.
     */
    public static Dialog genAlarmNumDialog(Context context, String title, WD3CallPhone phone,
                                           final DialogUtils.Did did) {
        View view = View.inflate(context, R.layout.selui_dialog_input, null);
        final EditText etInput = (EditText) view.findViewById(R.id.et_input);
        final CheckBox cbCall = (CheckBox) view.findViewById(R.id.cb_call);
        final CheckBox cbSms = (CheckBox) view.findViewById(R.id.cb_sms);
        cbCall.setText(R.string.kr_wd3_opt_tel);
        cbSms.setText(R.string.kr_wd3_opt_sms);
        etInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Phone numbers are capped at 20 characters; this replaces any filters the layout set.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // A number counts as set only when phone is non-null and its text is non-empty. Only then
        // is the text filled in, isCall read and the Delete button added.
        boolean isSet = phone != null && !TextUtils.isEmpty(phone.getPhone());
        // A new number starts with both boxes checked (1 | 2 = 3).
        int isCall = CALL | SMS;
        if (isSet) {
            etInput.setText(phone.getPhone());
            etInput.setSelection(etInput.length());
            isCall = phone.getIsCall();
        }
        // Each box shows one bit: for isCall 2, call is unchecked and SMS is checked.
        cbCall.setChecked((isCall & CALL) != 0);
        cbSms.setChecked((isCall & SMS) != 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        did.didCancel();
                    }
                })
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the bits from the boxes: call only gives 1, so typing 123
                        // yields "123_1"; with neither box checked it yields "123_0".
                        int mode = (cbCall.isChecked() ? CALL : 0) | (cbSms.isChecked() ? SMS : 0);
                        did.didConfirm(etInput.getText().toString().trim() + "_" + mode);
                    }
                });
        if (isSet) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Delete is reported as didError with the literal "delete", so a Did tells it
                    // apart from other errors by that text.
                    did.didError("delete");
                }
            });
        }
        return builder.create();
    }

    /**
     * Asks for a number of at most maxLen characters: mode 1 takes an IP address (digits and
     * dots), any other mode digits only. OK hands the text and the dialog to did.
     */
    public static Dialog getEditNumDialog(Context context, String title, int mode,
                                          final DidDialog did, int maxLen) {
        View view = View.inflate(context, R.layout.selui_dialog_input, null);
        // This dialog takes only text, so the alarm options row is hidden.
        view.findViewById(R.id.ll_alarm_opt).setVisibility(View.GONE);
        final EditText etInput = (EditText) view.findViewById(R.id.et_input);
        if (mode == 1) {
            // The key listener limits mode 1 to digits and dots for IP addresses; other modes get
            // the number keyboard.
            etInput.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        } else {
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Replaces the layout's filters with a cap of maxLen characters.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller gets the trimmed text together with the dialog it came from.
                        did.didConfirm(etInput.getText().toString().trim(), dialog);
                    }
                })
                .create();
    }
}
