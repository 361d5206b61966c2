/*
 * Shows a title and hint passed as the "title" and "hint" extras, falling back to string resources
 * when either is empty; every registered click closes the screen.
 */
package com.elnodor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.io.StringUtils;

public class WSD05_LightsNoFlickerActivity extends com.selbenix.BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__lights_no_flicker_wsd05);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_know).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        setText(tv_title, getIntent().getStringExtra("title"));
        setText(tv_hint, getIntent().getStringExtra("hint"));
        // The default resources are applied after setText, so an empty extra still ends up showing
        // the default text.
        if (StringUtils.isEmpty(getIntent().getStringExtra("title"))) {
            tv_title.setText(R.string.lights_no_flicker);
        }
        if (StringUtils.isEmpty(getIntent().getStringExtra("hint"))) {
            tv_hint.setText(R.string.lights_no_flicker_hint);
        }
    }

    /**
     * An empty value clears the view instead of being written; onCreate then puts the default
     * resource in its place.
     */
    private void setText(TextView tv_hint, String hint) {
        if (StringUtils.isEmpty(hint)) {
            tv_hint.setText("");
        } else {
            tv_hint.setText(hint);
        }
    }

    /**
     * The back icon and the confirm button are the only views given this listener, and both simply
     * finish.
     */
    @Override
    public void onClick(View view) {
        finish();
    }
}
