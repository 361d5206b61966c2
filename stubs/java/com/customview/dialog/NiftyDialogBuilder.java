/* Stands in for NiftyDialogBuilder (the NiftyDialogEffects dialog): a message and up to two buttons,
 * laid out in code. getInstance gives one dialog per context; each button shows once its text is set. */
package com.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This stub has no title bar and no effect when shown, unlike NiftyDialogBuilder, which has a
 * title and plays an animation effect as the dialog appears.
 */
public class NiftyDialogBuilder extends Dialog {
    private static NiftyDialogBuilder instance;

    private final Context owner;
    private final TextView mMessage;
    private final Button mButton1;
    private final Button mButton2;

    private NiftyDialogBuilder(Context context) {
        super(context);
        owner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * dp);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);

        mMessage = new TextView(context);
        mMessage.setTextColor(Color.DKGRAY);
        mMessage.setTextSize(16);
        mMessage.setPadding(0, 0, 0, pad);
        mMessage.setVisibility(View.GONE);
        root.addView(mMessage);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mButton1 = button(context, buttons);
        mButton2 = button(context, buttons);
        root.addView(buttons);

        setContentView(root, new ViewGroup.LayoutParams(Math.round(280 * dp), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static Button button(Context context, LinearLayout row) {
        Button b = new Button(context);
        b.setVisibility(View.GONE);
        row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    public static NiftyDialogBuilder getInstance(Context context) {
        if (instance == null || instance.owner != context) {
            instance = new NiftyDialogBuilder(context);
        }
        return instance;
    }

    public NiftyDialogBuilder withMessage(CharSequence msg) {
        mMessage.setText(msg);
        mMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        mButton1.setText(text);
        mButton1.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        mButton2.setText(text);
        mButton2.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }
}
