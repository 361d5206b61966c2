/*
 * Shows a device's alarm phone entries as a list and lets the user edit or clear each one; new
 * entries cannot be added, since the add button is hidden. The list reads from appDevice. onResume
 * requests the numbers with getDoorSensorCall, and a successful get or set callback posts RECEIVED
 * to the handler, which reloads the device and redraws the adapter. Edits and deletions both go
 * through setDoorSensorCall with a cloned entry, and a deletion is a save with an empty number.
 * confirmDialog holds whichever dialog was opened last, so onDestroy can dismiss it.
 */
package com.selbenix.cloud.module.wsd05;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.util.DialogManager;

import java.util.ArrayList;
import java.util.Locale;

public class WSD05_AlarmNumbersActivity extends BaseActivity {

    /**
     * Backs every adapter call. The handler replaces it on each RECEIVED message, so a redraw
     * shows the entity most recently returned by getCurrentDevice.
     */
    private APPDeviceInfoEntity appDevice;
    /**
     * Only the most recently opened dialog is kept, because each click or long click overwrites
     * this field.
     */
    private Dialog confirmDialog;
    private PhoneNumAdapter mPhonenumadapter;

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be a handler_key ordinal. The callbacks below only send
            // RECEIVED.ordinal(), and any larger value would index past values().
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    appDevice = getCurrentDevice();
                    // If no device comes back, the adapter is not notified and the list keeps
                    // showing the previous entity's numbers.
                    if (appDevice == null) {
                        return;
                    }
                    mPhonenumadapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_arm_w10c);
        //需要的部分参数，将被赋值在appDevice里面
        appDevice = getCurrentDevice();
        // Without a device there is no list to show, so the screen closes before any view or
        // adapter is created.
        if (appDevice == null) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        ListView lv = (ListView) findViewById(R.id.timing_bcf_lv);
        ImageView addPhoneNumView = (ImageView) findViewById(R.id.timing_bcf_bt);
        addPhoneNumView.setVisibility(View.GONE);//隐藏添加电话号码的按钮
        TextView title = (TextView) findViewById(com.selbenix.cloud.R.id.tv_title);
        title.setText(getString(R.string.wd3_alarm_number));
        ImageView back = (ImageView) findViewById(R.id.timing_bcf_ivBack);
        mPhonenumadapter = new PhoneNumAdapter();//设置Adapter
        lv.setAdapter(mPhonenumadapter);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WSD05_AlarmNumbersActivity.this.finish();
            }
        });


        /**
         * ListView条目的点击事件
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    final int position, long arg3) {
                // The dialog works on the clone() result, not on the list entry. The list only
                // changes after a successful set callback reloads the device.
                final WD3CallPhone phone = appDevice.getWd3_phoneList().get(position).clone();//得到已有电话号码
                confirmDialog = DialogManager.genAlarmNumDialog(WSD05_AlarmNumbersActivity.this,
                        getString(R.string.w10c_phone_num), phone, new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String value) {
                                // value is expected as number, underscore, mode. For example
                                // "12345_3" gives phone "12345" and isCall 3, which getOpt shows
                                // as both call and SMS.
                                String[] strArr = value.split("_");
                                phone.setPhone(strArr[0]);
                                phone.setIsCall(Integer.parseInt(strArr[1]));
                                setDoorSensorCall(appDevice, phone);//将原有电话号码重新赋值并保存。
                            }

                            // The dialog's error path serves as its delete action and clears this
                            // row's number.
                            @Override
                            public void didError(String msg) {
                                super.didError(msg);
                                deletePhone(position);//设置为空以完成删除功能。
                            }

                        });
                confirmDialog.show();
            }
        });

        /**
         * ListView条目的长按点击事件
         */
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long id) {
                confirmDialog = DialogUtils.getNormalDialog(WSD05_AlarmNumbersActivity.this, null,
                        getString(R.string.w10c_confirm_delete), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePhone(position);
                                dialog.dismiss();
                            }
                        });
                confirmDialog.show();
                // Returning true consumes the long press, so onItemClick does not also fire for
                // the same touch.
                return true;
            }
        });
    }

    //完成删除功能。指定第position行的电话号码为空。
    private void deletePhone(final int position) {
        // Rows are fixed slots. A deleted entry stays in the list with an empty number, and
        // getView then shows it as unset.
        WD3CallPhone phoneEdit = appDevice.getWd3_phoneList().get(position).clone();
        phoneEdit.setPhone("");
        setDoorSensorCall(appDevice, phoneEdit);//将原有电话号码重新赋值并保存。
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the numbers every time the screen comes back. The answer arrives in
        // didGetDoorSensorCall.
        getDoorSensorCall(appDevice);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the last dialog so it does not outlive the activity.
        DialogUtils.dismissDialog(confirmDialog);
    }

    private class PhoneNumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView is never called for a row while the list
            // is null.
            if (appDevice.getWd3_phoneList() != null) {
                return appDevice.getWd3_phoneList().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (appDevice.getWd3_phoneList() != null) {
                return appDevice.getWd3_phoneList().get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            WD3CallPhone phone = appDevice.getWd3_phoneList().get(position);
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(WSD05_AlarmNumbersActivity.this, R.layout.item_phone_wd3, null);
                vh.item_pos = (TextView) convertView.findViewById(R.id.item_pos);
                vh.item_num = (TextView) convertView.findViewById(R.id.item_num);
                vh.item_opt = (TextView) convertView.findViewById(R.id.item_opt);
                vh.ll_unset = (TextView) convertView.findViewById(R.id.ll_unset);
                vh.ll_set = (RelativeLayout) convertView.findViewById(R.id.ll_set);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Row numbers shown on screen start at 1, so position 0 shows "1.".
            vh.item_pos.setText(String.format(Locale.CHINA, "%d.", position + 1));
            // An empty number marks a free slot: the unset label is shown and the number and mode
            // block is hidden.
            if (StringUtils.isEmpty(phone.getPhone())) {
                vh.ll_unset.setVisibility(View.VISIBLE);
                vh.ll_set.setVisibility(View.GONE);
            } else {
                vh.ll_unset.setVisibility(View.GONE);
                vh.ll_set.setVisibility(View.VISIBLE);
                vh.item_num.setText(phone.getPhone());
                vh.item_opt.setText(getOpt(phone.getIsCall()));
            }
            return convertView;
        }

    }

    private enum handler_key {
        RECEIVED
    }

    private class ViewHolder {
        private TextView item_pos, item_num, item_opt, ll_unset;
        private RelativeLayout ll_set;
    }

    /**
     * isCall works like two flags. 1 means call, 2 means SMS, and 3 shows both labels on separate
     * lines. Any other value, including 0, shows the none label.
     */
    private String getOpt(int isCall) {
        StringBuilder opt = new StringBuilder();
        switch (isCall) {
            case 1:
                opt.append(getString(R.string.kr_wd3_opt_tel));
                break;
            case 2:
                opt.append(getString(R.string.kr_wd3_opt_sms));
                break;
            case 3:
                opt.append(getString(R.string.kr_wd3_opt_tel));
                opt.append("\n");
                opt.append(getString(R.string.kr_wd3_opt_sms));
                break;
            default:
                opt.append(getString(R.string.kr_wd3_opt_none));
                break;
        }
        return opt.toString();
    }

    @Override
    public void didGetDoorSensorCall(int code, String uniqueDeviceID, String msg, ArrayList<WD3CallPhone> phoneList) {
        if (code == 0) {
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    @Override
    public void didSetDoorSensorCall(int code, String uniqueDeviceID, String msg, WD3CallPhone phone) {
        // A successful save only triggers the same reload and redraw. A failed save leaves the
        // list as it was, so the edit is not shown.
        if (code == 0) {
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }
}
