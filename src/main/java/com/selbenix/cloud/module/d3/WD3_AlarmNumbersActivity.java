/*
 * Lists the current device's alarm phone numbers and lets the user edit or clear each slot.
 * onResume requests the list with getDoorSensorCall. A successful get or set callback posts
 * RECEIVED, and the handler reloads the device and redraws the list; the adapter reads the phone
 * list straight from that device. Tapping a row opens an edit dialog on a clone of that slot, and
 * confirming sends the edited clone with setDoorSensorCall. The dialog's error path and a
 * confirmed long press both clear the slot by sending a clone with an empty number.
 */
package com.selbenix.cloud.module.d3;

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

public class WD3_AlarmNumbersActivity extends BaseActivity {
    private APPDeviceInfoEntity appDevice;
    /**
     * Holds whichever dialog was opened last, either the edit dialog or the delete confirmation,
     * so onDestroy can dismiss it.
     */
    private Dialog confirmDialog;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is used as an ordinal of handler_key, so only values taken from that enum
            // are valid here.
            WD3_AlarmNumbersActivity.handler_key key = WD3_AlarmNumbersActivity.handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    // Re-reads the device so the adapter, which queries appDevice on every call,
                    // sees the list returned by the last get or set.
                    appDevice = getCurrentDevice();
                    if (appDevice == null) return;
                    mPhonenumadapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private PhoneNumAdapter mPhonenumadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_arm_w10c);
        appDevice = getCurrentDevice();
        // Without a device there is no phone list to show or request, so the screen closes before
        // any view is set up.
        if (appDevice == null) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.timing_bcf_lv);
        ImageView rightButton = (ImageView) findViewById(R.id.timing_bcf_bt);
        rightButton.setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(com.selbenix.cloud.R.id.tv_title);
        titleView.setText(getString(R.string.wd3_alarm_number));
        ImageView backButton = (ImageView) findViewById(R.id.timing_bcf_ivBack);
        mPhonenumadapter = new PhoneNumAdapter();
        listView.setAdapter(mPhonenumadapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Editing a clone leaves the shown list unchanged until a set callback triggers a
                // reload.
                final WD3CallPhone phone = ((WD3CallPhone) appDevice.getWd3_phoneList().get(position)).clone();
                confirmDialog = DialogManager.genAlarmNumDialog(WD3_AlarmNumbersActivity.this, getString(R.string.w10c_phone_num), phone, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String result) {
                        // The dialog returns the number and the call option joined by an
                        // underscore; for example "12345_3" gives number "12345" and option 3,
                        // which getOpt shows as both call and SMS.
                        String[] results = result.split("_");
                        phone.setPhone(results[0]);
                        phone.setIsCall(Integer.parseInt(results[1]));
                        setDoorSensorCall(appDevice, phone);
                    }

                    @Override
                    public void didError(String content) {
                        super.didError(content);
                        // The dialog's error path clears this slot instead of editing it.
                        deletePhone(position);
                    }
                });
                confirmDialog.show();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                confirmDialog = DialogUtils.getNormalDialog(WD3_AlarmNumbersActivity.this, null, getString(R.string.w10c_confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhone(position);
                        dialog.dismiss();
                    }
                });
                confirmDialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the edit dialog.
                return true;
            }
        });
    }

    /**
     * A slot is cleared, not removed: the copy sent has an empty number, which the adapter then
     * shows as unset.
     */
    private void deletePhone(int position) {
        WD3CallPhone phone = (WD3CallPhone) appDevice.getWd3_phoneList().get(position);
        WD3CallPhone clonePhone = phone.clone();
        clonePhone.setPhone("");
        setDoorSensorCall(appDevice, clonePhone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests fresh numbers each time the screen is shown; the result arrives in
        // didGetDoorSensorCall.
        getDoorSensorCall(appDevice);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still open so it does not outlive the activity's window.
        DialogUtils.dismissDialog(confirmDialog);
    }

    private enum handler_key {
        RECEIVED
    }


    private class ViewHolder {
        private TextView item_pos;
        private TextView item_num;
        private TextView item_opt;
        private RelativeLayout ll_set;
        private TextView ll_unset;
    }

    private class PhoneNumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view calls getView only when a list exists.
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
            ViewHolder viewHolder;
            WD3CallPhone phone = (WD3CallPhone) appDevice.getWd3_phoneList().get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(WD3_AlarmNumbersActivity.this, R.layout.item_phone_wd3, null);
                viewHolder.item_pos =  (TextView) convertView.findViewById(R.id.item_pos);
                viewHolder.item_num = (TextView) convertView.findViewById(R.id.item_num);
                viewHolder.item_opt = (TextView) convertView.findViewById(R.id.item_opt);
                viewHolder.ll_unset = (TextView) convertView.findViewById(R.id.ll_unset);
                viewHolder.ll_set = (RelativeLayout) convertView.findViewById(R.id.ll_set);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Positions are shown one-based, so row 0 reads "1.".
            viewHolder.item_pos.setText(String.format(Locale.CHINA,"%d.",position + 1));
            // An empty number marks an unused slot, which shows the unset placeholder instead of
            // the number and option.
            if (StringUtils.isEmpty(phone.getPhone())) {
                viewHolder.ll_unset.setVisibility(View.VISIBLE);
                viewHolder.ll_set.setVisibility(View.GONE);
            } else {
                viewHolder.ll_unset.setVisibility(View.GONE);
                viewHolder.ll_set.setVisibility(View.VISIBLE);
                viewHolder.item_num.setText(phone.getPhone());
                viewHolder.item_opt.setText(getOpt(phone.getIsCall()));
            }

            return convertView;
        }
    }

    /**
     * Maps the call option to labels: 1 gives call, 2 gives SMS, 3 gives both on separate lines,
     * and any other value gives the none label.
     */
    private String getOpt(int isCall) {
        StringBuilder stringBuilder = new StringBuilder();
        switch (isCall) {
            case 1:
                stringBuilder.append(getString(R.string.kr_wd3_opt_tel));
                break;
            case 2:
                stringBuilder.append(getString(R.string.kr_wd3_opt_sms));
                break;
            case 3:
                stringBuilder.append(getString(R.string.kr_wd3_opt_tel));
                stringBuilder.append("\n");
                stringBuilder.append(getString(R.string.kr_wd3_opt_sms));
                break;
            default:
                stringBuilder.append(getString(R.string.kr_wd3_opt_none));
                break;
        }
        return stringBuilder.toString();
    }

    @Override
    public void didGetDoorSensorCall(int success, String content, String phone, ArrayList<WD3CallPhone> phones) {
        // Only success triggers a refresh; on failure the list keeps its current contents.
        if (success == 0) {
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    @Override
    public void didSetDoorSensorCall(int success, String content, String phone, WD3CallPhone phones) {
        // A successful edit or clear shows up through a reload of the device, not by changing the
        // row locally.
        if (success == 0) {
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }


}
