package com.selbenix.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.velrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();
    private final DialogUtils.Did did = new DialogUtils.Did() {
        @Override
        public void didConfirm(String result) {
            answers.add(result);
        }

        @Override
        public void didError(String error) {
            answers.add("error");
        }
    };

    /* The alarm number screens split the answer into phone and isCall (bit 1 call, bit 2 SMS). */
    @Test
    public void alarmNumberAnswersPhoneAndCallBits() {
        AlertDialog dialog = show(DialogManager.genAlarmNumDialog(activity, "t", new WD3CallPhone(1, "123", 1), did));
        assertEquals("123", ((EditText) dialog.findViewById(R.id.et_input)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("456");
        ((CheckBox) dialog.findViewById(R.id.cb_call)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.cb_sms)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        dialog = show(DialogManager.genAlarmNumDialog(activity, "t", new WD3CallPhone(2, "789", 3), did));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        // A new number offers no delete and starts with call and SMS.
        dialog = show(DialogManager.genAlarmNumDialog(activity, "t", null, did));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("5550100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("[456_2, error, 5550100_3]", answers.toString());
    }

    /* The recharge screen's own amount: digits only, at most maxLen of them. */
    @Test
    public void editNumKeepsMaxLenDigits() {
        final List<String> typed = new ArrayList<>();
        AlertDialog dialog = show(DialogManager.getEditNumDialog(activity, "t", 0, new DidDialog() {
            @Override
            public void didConfirm(String text, DialogInterface d) {
                typed.add(text);
            }
        }, 2));
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_alarm_opt).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[12]", typed.toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog show(android.app.Dialog dialog) {
        dialog.show();
        return (AlertDialog) dialog;
    }
}
