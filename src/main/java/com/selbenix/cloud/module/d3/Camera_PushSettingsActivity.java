/*
 * Shows four push-notification switches for the current device and writes changes back to it. The
 * device's push state is an integer, kept here as a 16-character binary string in sb_push. The
 * handler rebuilds that string and the row list whenever a RECEIVED message arrives; onResume and
 * a successful info callback both post one. Each toggle flips one character, parses the string
 * back to an integer and sends it on a cloned device through setDoorSensorInfo.
 */
package com.selbenix.cloud.module.d3;

import android.annotation.SuppressLint;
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

public class Camera_PushSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only by the handler, which clears it, adds the four rows and then calls
     * notifyDataSetChanged; the adapter reads it directly.
     */
    private ArrayList<PushEntity> dataList = new ArrayList<>(9);

    private PushAdapter pushAdapter;

    private APPDeviceInfoEntity appDevice;

    /**
     * Binary form of the push state, most significant bit first, so character 15 is bit 0 and
     * character 12 is bit 3; the handler replaces this all-zero start value on each RECEIVED
     * message.
     */
    private StringBuilder sb_push = new StringBuilder("0000000000000000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set_wd3);

        appDevice = getCurrentDevice();

        ImageView bt_back = (ImageView) findViewById(R.id.setting_ivBack);
        bt_back.setOnClickListener(this);

        ListView lv_mode = (ListView) findViewById(R.id.lv_push);
        pushAdapter = new PushAdapter();
        lv_mode.setAdapter(pushAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the rows from the current device each time the screen comes back to the
        // foreground.
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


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
            PushEntity pushEntity = dataList.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(Camera_PushSettingsActivity.this, R.layout.item_push_w10c, null);
                viewHolder.tv_push = (TextView) convertView.findViewById(R.id.tv_push);
                viewHolder.tv_push.setTextColor(Color.BLACK);
                viewHolder.tb_push = (ToggleButton) convertView.findViewById(R.id.tb_push);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_push.setText(pushEntity.getName());
            viewHolder.tb_push.setChecked(pushEntity.isChecked());
            // The listener is set on every bind because a recycled row would otherwise keep the
            // listener and captured position of the row it showed before.
            viewHolder.tb_push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0://arm
                            sb_push.replace(15, 16, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 1://disarm
                            sb_push.replace(14, 15, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 2://alarm
                            sb_push.replace(13, 14, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 3://reset
                            sb_push.replace(12, 13, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                    }
                    // Example: with state "0000000000000101" (arm and alarm on), turning disarm on
                    // gives "0000000000000111", which parses to 7.
                    int push = Integer.parseInt(sb_push.toString(), 2);
                    // A clone carries the new value, so appDevice keeps the last received state
                    // until didGetDoorSensorInfo replaces it.
                    APPDeviceInfoEntity deviceInfoEntity = (APPDeviceInfoEntity) appDevice.clone();
                    deviceInfoEntity.setWd3_pushstat(push);
                    setDoorSensorInfo(deviceInfoEntity);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tv_push;
            private ToggleButton tb_push;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_ivBack) {
            finish();
        }
    }

    @Override
    public void didGetDoorSensorInfo(int success, String content, JSONObject all, APPDeviceInfoEntity infoEntity) {
        if (success == 0) {
            // The handler then reloads the device from getCurrentDevice, so the rows follow that
            // value rather than this parameter directly.
            appDevice = infoEntity;
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is used as an ordinal of handler_key, so only values taken from that enum
            // are valid here.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    appDevice = getCurrentDevice();
                    if (appDevice == null) return;
                    sb_push.delete(0, sb_push.length());
                    // Example: a state of 5 gives "101", which the padding below turns into
                    // "0000000000000101", so arm and alarm show on and disarm and reset show off.
                    sb_push.append(Integer.toBinaryString(appDevice.getWd3_pushstat()));
                    // Each insert lengthens the string by one, so the loop adds 16 minus the
                    // starting length zeros; a string of 16 or more characters is left as it is.
                    if (sb_push.length() < 16) {
                        for (int i = sb_push.length(); i < 16; i++) {
                            sb_push.insert(0, "0");
                        }
                    }
                    dataList.clear();
                    // Row order must match the switch in getView: row 0 reads character 15 and row
                    // 3 reads character 12.
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_arm), sb_push.charAt(15) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_disarm), sb_push.charAt(14) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_alarm), sb_push.charAt(13) == '1'));
                    dataList.add(new PushEntity(getString(R.string.kr_wd3_push_reset), sb_push.charAt(12) == '1'));
                    pushAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private enum handler_key {
        RECEIVED
    }

}
