/*
 * Hosts the registration and password-reset flows as tabs. The MODE intent extra picks the flow.
 * CrashApplication.IS_GOOGLE_PLAY decides between a phone tab followed by an email tab, and an
 * email tab alone. SDK callbacks for both flows arrive here, and each is forwarded to a single
 * fragment, only when the mode matches and that fragment reports isVisible(). getCurrentMode and
 * getpDialog expose the mode and the shared progress dialog.
 */
package com.selbenix.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.fragment.Fragment_email;
import com.selbenix.fragment.Fragment_phone;
import com.elnodor.base.CrashApplication;

import java.util.ArrayList;

/** 注册/重置用户密码 */
public class RegistAndResetActivity extends BaseActivity {

    private ProgressDialog pDialog;

    /**
     * Byte values that match the MODE extra read by getByteExtra in onCreate.
     */
    public static final byte MODE_REGIST = 0;
    public static final byte MODE_RESET = 1;
    private byte currentMode;
    private String[] titles;
    private ArrayList<Fragment> frag_list;
    private Fragment_phone frag_phone;
    private Fragment_email frag_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_regist);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to MODE_REGIST. A null intent leaves the field at its
            // default of 0, which is also MODE_REGIST.
            currentMode = intent.getByteExtra("MODE", MODE_REGIST);
        }
        TextView tv_title = findViewById(R.id.tv_title);
        ImageView iv_back = findViewById(R.id.iv_back);
        TabLayout tab_regist = findViewById(R.id.tab_regist);
        ViewPager vp_tab = findViewById(R.id.vp_tab);
        frag_phone = new Fragment_phone();
        frag_email = new Fragment_email();
        // In register mode the title view keeps its layout text. Only reset mode replaces it.
        if (currentMode == MODE_REGIST) { // 注册
            if (CrashApplication.IS_GOOGLE_PLAY) {
                titles = new String[]{getString(R.string.kr_regist_email)};
            } else {
                titles = new String[]{getString(R.string.kr_regist_phone), getString(R.string.kr_regist_email)};
            }
        } else if (currentMode == MODE_RESET) { // 重置(忘记密码)
            tv_title.setText(getString(R.string.kr_reset_user));
            if (CrashApplication.IS_GOOGLE_PLAY) {
                titles = new String[]{getString(R.string.kr_reset_email)};
            } else {
                titles = new String[]{getString(R.string.kr_reset_phone), getString(R.string.kr_reset_email)};
            }
        }
        // The fragment order must match the titles order, because getPageTitle indexes titles by
        // the same position. Outside Google Play, position 0 is phone and position 1 is email. On
        // Google Play, position 0 is email.
        frag_list = new ArrayList<>(2);
        // 非Google Play版本:手机和邮箱
        if (!CrashApplication.IS_GOOGLE_PLAY) {
            frag_list.add(frag_phone);
            frag_list.add(frag_email);
        } else { // Google Play版本:仅邮箱
            frag_list.add(frag_email);
        }
        // The adapter hands back the fragment instances created above, so those same fields are
        // the ones the callbacks below forward to.
        vp_tab.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return frag_list.get(position);
            }

            @Override
            public int getCount() {
                return frag_list.size();
            }

            @Override
            public CharSequence getPageTitle(int position) { // TAB标题
                return titles[position];
            }
        });
        // setupWithViewPager builds one tab per adapter page, labelled with getPageTitle.
        tab_regist.setupWithViewPager(vp_tab);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.kr_loading_data));
    }

    public byte getCurrentMode() {
        return currentMode;
    }

    public ProgressDialog getpDialog() {
        return pDialog;
    }

    @Override
    public void didGetRegistVerifyCode(int status, String error) {
        // A callback is dropped when the mode differs or when the fragment's isVisible() is false.
        // For example, frag_phone is never added to the pager in the Google Play layout, so phone
        // results are dropped there.
        if (currentMode == MODE_REGIST && frag_phone.isVisible()) {
            frag_phone.didGetRegistVerifyCode(status, error);
        }
    }

    @Override
    public void didRegistByPhone(int status, String error) {
        if (currentMode == MODE_REGIST && frag_phone.isVisible()) {
            frag_phone.didRegistByPhone(status, error);
        }
    }

    @Override
    public void didRegistByEmail(int status, String error) {
        // The email registration result reaches frag_email only in register mode.
        if (currentMode == MODE_REGIST && frag_email.isVisible()) {
            frag_email.didRegistByEmail(status, error);
        }
    }

    @Override
    public void didGetResetVerifyCode(int status, String error) {
        // Reset callbacks mirror the register ones but require MODE_RESET.
        if (currentMode == MODE_RESET && frag_phone.isVisible()) {
            frag_phone.didGetResetVerifyCode(status, error);
        }
    }

    @Override
    public void didResetByPhone(int status, String error) {
        if (currentMode == MODE_RESET && frag_phone.isVisible()) {
            frag_phone.didResetByPhone(status, error);
        }
    }

    @Override
    public void didResetByEmail(int status, String error) {
        if (currentMode == MODE_RESET && frag_email.isVisible()) {
            frag_email.didResetByEmail(status, error);
        }
    }

}
