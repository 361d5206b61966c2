/*
 * Extends RadioGroup so that RadioButtons nested in inner layouts still act as one group. After
 * inflation every button is found recursively and given a shared listener. Checking one calls
 * check, which walks the tree to leave only that id checked and records it in checkedId.
 */
package com.selbenix.sdk.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons may sit in nested rows: checking any of them unchecks the
 * others, and getCheckedRadioButtonId reports it.
 */
public class MyRadioGroup extends RadioGroup {

    /**
     * Holds the id that getCheckedRadioButtonId reports; NO_ID until a button is checked.
     */
    private int checkedId = View.NO_ID;
    /**
     * True while check walks the tree, so the setChecked calls it makes do not re-enter check
     * through the listener.
     */
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked && !updating) {
                check(button.getId());
            }
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only views present when inflation finishes get the listener; buttons added later are not
        // tracked.
        hook(this);
    }

    private void hook(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() == View.NO_ID) {
                    // check matches buttons by id, so a button without one gets a generated id to
                    // stay distinct.
                    child.setId(View.generateViewId());
                }
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
                if (((RadioButton) child).isChecked()) {
                    checkedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                hook((ViewGroup) child);
            }
        }
    }

    @Override
    public void check(int id) {
        updating = true;
        uncheckAllBut(this, id);
        updating = false;
        checkedId = id;
    }

    private void uncheckAllBut(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                uncheckAllBut((ViewGroup) child, id);
            }
        }
    }

    @Override
    public int getCheckedRadioButtonId() {
        return checkedId;
    }
}
