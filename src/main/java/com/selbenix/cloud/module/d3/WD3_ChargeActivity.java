/*
 * Lets the user pick a top-up amount for the current device and starts a WeChat payment for it.
 * onCreate builds the views, then loads the current device and closes the screen when there is
 * none. Tapping the custom option opens a number dialog; an accepted value is kept in the other
 * field and shown on the button. The confirm button turns the checked option into an amount in fen
 * and builds an order URL from the device's database id, the manager id, that amount and the phone
 * language. It then hands the URL to WXBiz.
 */
package com.selbenix.cloud.module.d3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.biz.wechatbiz.WXBiz;
import com.selbenix.sdk.customView.MyRadioGroup;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.SystenUtils;
import com.selbenix.util.DialogManager;
import com.selbenix.util.DidDialog;
import com.elnodor.base.HiToast;

/**
 * 充值界面
 */

public class WD3_ChargeActivity extends BaseActivity {

    /**
     * Custom amount in whole yuan as typed in the dialog. It stays null until a value of 5 or more
     * is accepted, and it keeps the last accepted value if a later entry is rejected.
     */
    private String other;
    private Dialog amountDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
        // initView runs first, so the views and listeners exist even when the activity then closes
        // for lack of a device. The confirm handler reads appDevice only when it is clicked.
        appDevice = getCurrentDevice();
        if (appDevice == null) {
            finish();
        }
    }

    private void initView() {
        MyRadioGroup rb_charge = (MyRadioGroup) findViewById(R.id.rb_charge);
        final RadioButton rb_other = (RadioButton) findViewById(R.id.rb_other);
        RadioButton rbZero = (RadioButton) findViewById(R.id.rb_0);
        TextView payTips = (TextView) findViewById(R.id.pay_tips);
        // Html.fromHtml renders markup in the tip string, and tapping the tip opens the agreement
        // screen.
        payTips.setText(Html.fromHtml(getString(R.string.kr_wd3_order_pay_tips)));
        payTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WD3_ChargeActivity.this, AgreementActivity.class));
            }
        });
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog is built once and reused for every tap on the custom option. Its confirm
        // callback dismisses the dialog first, then rejects empty input or amounts below 5 with a
        // toast, leaving other and the button label unchanged. For example, "12" labels the button
        // 12 plus the unit and stores "12".
        amountDialog = DialogManager.getEditNumDialog(this,
                getString(R.string.kr_wd3_call_balance_recharge_amount), 0,
                new DidDialog() {
                    @Override
                    public void didConfirm(String s, DialogInterface dialog) {
                        dialog.dismiss();
                        if (StringUtils.isEmpty(s) || Integer.parseInt(s) < 5) {
                            HiToast.showToast(WD3_ChargeActivity.this, "充值金额不得低于5元");
                        } else {
                            rb_other.setText(String.format("%s%s", s, getString(R.string.kr_wd3_call_balance_unit)));
                            other = s;
                        }
                    }
                }, 2);
        rb_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountDialog.show();
            }
        });
        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 金额的单位是分 */
                String money = "500";
                // money starts at 500 fen. So when no option is checked, or the custom option is
                // checked before any amount was accepted, the order is for 5 yuan.
                switch (rb_charge.getCheckedRadioButtonId()) {
                    /** 0.01元 */
                    case R.id.rb_0:
                        money = "1";
                        break;
                    /** 5元 */
                    case R.id.rb_5:
                        money = "500";
                        break;
                    /** 10元 */
                    case R.id.rb_10:
                        money = "1000";
                        break;
                    /** 20元 */
                    case R.id.rb_20:
                        money = "2000";
                        break;
                    /** 50元 */
                    case R.id.rb_50:
                        money = "5000";
                        break;
                    /** 其它金额 */
                    case R.id.rb_other:
                        if (!StringUtils.isEmpty(other)) {
                            // Appending two zeros converts whole yuan to fen, e.g. other "12"
                            // gives "1200".
                            money = other + "00";
                        }
                        break;
                }
                // server path for the product type this app is built for
                String appName;
                // The switch runs on a fixed string, so it always takes the KR-WSD05 branch and
                // appName is always "wsd05". The other cases only apply if the literal is changed.
                switch ("KR-WSD05") {
                    case "KR-WD3":
                        appName = "wd3";
                        break;
                    case "KR-IOT":
                        appName = "kriot";
                        break;
                    case "KR-N66":
                        appName = "krsee";
                        break;
                    case "KR-WSD05":
                        appName = "wsd05";
                        break;
                    case "KR-NSD05":
                        appName = "nsd05";
                        break;
                    case "KR-N65":
                        appName = "n65";
                        break;
                    case "KR-NGD33":
                        appName = "ngd33";
                        break;
                    case "KR-N660":
                        appName = "n66";
                        break;
                    default:
                        appName = "n660";
                        break;
                }
                // Parameters are appended in the order func, did, mngid, money, language, and each
                // value is inserted exactly as returned, with no encoding.
                StringBuilder builder = new StringBuilder();
                builder.append("https://cloud.example/IWechatObj");
                builder.append("/");
                builder.append(appName);
                builder.append("?func=order");
                builder.append("&did=");
                builder.append(appDevice.getDatebaseId());
                builder.append("&mngid=");
                builder.append(settingManager.getManagerId());
                builder.append("&money=");
                builder.append(money);
                builder.append("&language=");
                builder.append(SystenUtils.getPhoneLanguage());
                WXBiz.getInstance(WD3_ChargeActivity.this).appPayFromWX(
                        WD3_ChargeActivity.this, builder.toString());
            }
        });
    }

}
