/*
 * Shows ten push-notification switches for the current device and writes changes back to it. On
 * each resume, or after a successful status reply, RECEIVED rebuilds the list from the device's
 * pushstat value, held in sb_push as a zero-padded 16-character binary string. Each toggle
 * rewrites one character of sb_push, parses the whole string back to an int and sends it on a
 * clone of the device. The list itself is rebuilt only when the next successful reply arrives.
 */
package com.selbenix.cloud.module.d3;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.PushEntity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 手机推送设定
 */

public class WD3_PushSettingsActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<PushEntity> dataList = new ArrayList<PushEntity>(9);
    private PushAdapter pushAdapter;
    /**
     * Working copy of pushstat with character 15 as bit 0. It is kept across clicks, so several
     * toggles made before a reply each build on the previous one.
     */
    private StringBuilder sb_push = new StringBuilder("0000000000000000");
    private APPDeviceInfoEntity appDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set_wd3);
        appDevice = getCurrentDevice();
        if (appDevice == null) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.setting_ivBack)).setOnClickListener(this);
        ListView lv_push = (ListView) findViewById(R.id.lv_push);
        pushAdapter = new PushAdapter();
        lv_push.setAdapter(pushAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds on every resume from getCurrentDevice.
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_ivBack:
                finish();
                break;
            default:
                break;
        }
    }

    private enum handler_key {
        RECEIVED
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    appDevice = getCurrentDevice();
                    if (appDevice == null) {
                        return;
                    }
                    // Refilled from the stored value, discarding any toggle edits that have not
                    // been confirmed.
                    sb_push.delete(0, sb_push.length());
                    String pushStat = Integer.toBinaryString(appDevice.getWd3_pushstat());
                    sb_push.append(pushStat);
                    // Left-pads to 16 characters. For pushstat 5, "101" gets thirteen zeros
                    // inserted to give "0000000000000101", so the first and third switches show
                    // on.
                    if (sb_push.length() < 16) {
                        for (int i = sb_push.length(); i < 16; i++) {
                            sb_push.insert(0, "0");
                        }
                    }
                    // Row p reads character 15 - p, that is, bit p of pushstat. Bits 10 to 15 have
                    // no row but stay in sb_push and are written back unchanged.
                    dataList.clear();
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_open_arm), sb_push.charAt(15) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_open_disarm), sb_push.charAt(14) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_close), sb_push.charAt(13) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_pwd), sb_push.charAt(12) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_arm), sb_push.charAt(11) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_disarm), sb_push.charAt(10) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_mode), sb_push.charAt(9) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_system_on), sb_push.charAt(8) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_low_battery), sb_push.charAt(7) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_offline), sb_push.charAt(6) == '1'));
                    pushAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private class PushAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final PushEntity pushEntity = dataList.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(WD3_PushSettingsActivity.this, R.layout.item_push_w10c, null);
                viewHolder.tv_push = (TextView) convertView.findViewById(R.id.tv_push);
                viewHolder.tv_push.setTextColor(Color.BLACK);
                viewHolder.tb_push = (ToggleButton) convertView.findViewById(R.id.tb_push);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_push.setText(pushEntity.getName());
            viewHolder.tb_push.setChecked(pushEntity.isChecked());
            // The listener is set on every bind because a recycled row can move to a new position.
            viewHolder.tb_push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same 15 - position mapping as RECEIVED: row 0 edits character 15
                    // and row 9 edits character 6.
                    switch (position) {
                        case 0:
                            sb_push.replace(15, 16, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 1:
                            sb_push.replace(14, 15, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 2:
                            sb_push.replace(13, 14, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 3:
                            sb_push.replace(12, 13, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 4:
                            sb_push.replace(11, 12, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 5:
                            sb_push.replace(10, 11, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 6:
                            sb_push.replace(9, 10, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 7:
                            sb_push.replace(8, 9, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 8:
                            sb_push.replace(7, 8, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 9:
                            sb_push.replace(6, 7, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        default:
                            break;
                    }
                    // Sixteen characters give at most 65535, which fits an int. For example,
                    // turning on row 1 over "0000000000000101" gives "0000000000000111" = 7.
                    int pushstat = Integer.parseInt(sb_push.toString(), 2);
                    // Only the clone carries the new value; appDevice and dataList change when
                    // didGetDoorSensorInfo reports success.
                    APPDeviceInfoEntity ade = (APPDeviceInfoEntity) appDevice.clone();
                    ade.setWd3_pushstat(pushstat);
                    setDoorSensorInfo(ade);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's views in the convertView tag so rebinding skips findViewById.
     */
    private class ViewHolder {
        private TextView tv_push;
        private ToggleButton tb_push;
    }

    @Override
    public void didGetDoorSensorInfo(int result, String msg, JSONObject data, APPDeviceInfoEntity appDevice) {
        // Failed replies are ignored, leaving sb_push holding the attempted value and the toggle
        // showing its new state.
        if (result == 0){
            this.appDevice = appDevice;
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }
}
