/*
 * Shows the signed-in user's account page with nickname, username and entries for password change,
 * push settings, the about screen and logout. The host activity must implement DeviceCMDListener.
 * Nickname changes and logout are handed to it, and the outcome of a nickname change comes back
 * through didSetUserNickname. Stored user details are read from SettingManager. A hidden tap
 * counter on the avatar turns on a global sharing flag.
 */
package com.elnodor.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.account.ChangePwdActivity;
import com.selbenix.cloud.push.PushSettingsActivity;
import com.selbenix.listener.DeviceCMDListener;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;

import de.hdodenhof.circleimageview.CircleImageView;

public class AboutFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up every widget from it, so initView must
     * run after inflation.
     */
    private View view;
    /**
     * This label and tv_nick show the same nickname, are always updated together, and either one
     * opens the nickname dialog.
     */
    private TextView tv_nickname;
    private TextView tv_nick;
    /**
     * Avatar taps counted since the last onPause, so the taps that enable sharing must all happen
     * while the page stays visible.
     */
    private int mClickNum;
    // 用于传递指令给所属Activity
    private DeviceCMDListener deviceCMDListener;
    private SettingManager sp;
    private Dialog nicknameDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_about, null);
        try {
            // Fails fast when the host lacks the interface, rethrown as a ClassCastException that
            // names the activity.
            deviceCMDListener = (DeviceCMDListener) getActivity();
        } catch (Exception e) {
            throw new ClassCastException(getActivity().toString() + "必须实现 DeviceCDMListener接口");
        }
        // Gives the stored nickname and username shown by initView, and the current nickname used
        // to prefill the dialog.
        sp = SettingManager.getInstance(getActivity());
        initView();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mClickNum = 0;
    }


    private void initView() {
        TitleView title = (TitleView) view.findViewById(R.id.title_top);
        title.setTitle(getResources().getString(R.string.title_about_fragment));

        CircleImageView iv_userlogo = (CircleImageView) view.findViewById(R.id.iv_userlogo);

        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_nick = (TextView) view.findViewById(R.id.tv_nick);

        tv_nickname.setText(sp.getUserNickName());

        tv_nick.setText(sp.getUserNickName());

        TextView tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_account.setText(sp.getUsername());

        TextView tv_pwd = (TextView) view.findViewById(R.id.tv_pwd);
        TextView tv_push_sound = (TextView) view.findViewById(R.id.tv_push_sound);
        TextView tv_about = (TextView) view.findViewById(R.id.tv_about);

        Button btn_logout = (Button) view.findViewById(R.id.btn_logout);

        iv_userlogo.setOnClickListener(this);
        tv_nickname.setOnClickListener(this);
        tv_nick.setOnClickListener(this);
        tv_pwd.setOnClickListener(this);
        tv_push_sound.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        btn_logout.setOnClickListener(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the host reference; onCreateView assigns it again when the view is recreated.
        deviceCMDListener = null;

        // Closes a nickname dialog left open so it does not outlive the view that created it.
        DialogUtils.dismissDialog(nicknameDialog);
    }

    /**
     * Code 0 means success and both labels take the new value; any other code leaves the labels
     * unchanged and shows msg as a toast.
     */
    public void didSetUserNickname(int code, String msg, String value) {
        if (code == 0) {
            tv_nick.setText(value);
            tv_nickname.setText(value);
        } else {
            ToastUtils.showShort(getActivity(), msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_userlogo:
                mClickNum++;
                // Taps ten through fifteen set the flag, so ten taps in one session enable sharing
                // on the tenth. Taps past fifteen only raise the count, and the flag is never
                // cleared here.
                if (mClickNum >= 10 && mClickNum <= 15) {
                    // 开启分享功能
                    HiDataValue.shareIsOpen = true;
                }
                return;
            case R.id.tv_pwd:
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                return;
            case R.id.tv_push_sound:
                startActivity(new Intent(getActivity(), PushSettingsActivity.class));
                return;
            case R.id.tv_about:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                return;
            case R.id.tv_nickname:
            case R.id.tv_nick:
                // The dialog is prefilled with the stored nickname. Confirming only forwards the
                // value to the host, and the labels change later through didSetUserNickname.
                nicknameDialog = DialogUtils.getStringDialog(getActivity(), getString(R.string.kr_w10c_input_user_nickname), getString(R.string.kr_user_nickname), sp.getUserNickName(), new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String value) {
                        deviceCMDListener.setUserNickName(value);
                    }
                }, 15);
                nicknameDialog.show();
                return;
            case R.id.btn_logout:
                // Logout is handled entirely by the host activity.
                deviceCMDListener.signout();
                return;
        }
    }
}
