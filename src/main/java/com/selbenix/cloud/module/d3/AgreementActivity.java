package com.selbenix.cloud.module.d3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velrevia.R;

/**
 * 充值协议: the terms of the call and SMS balance, opened from the recharge screen.
 */
public class AgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selui_activity_agreement);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
