package com.elnodor.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.calviza.settings.SettingsActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.listener.DeviceCMDListener;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.KRDevice;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.elnodor.activity.EditCameraActivity;
import com.elnodor.activity.setting.AliveSettingActivity;
import com.elnodor.base.CrashApplication;
import com.elnodor.base.HiToast;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter for a RecyclerView device list that mixes fixed section-header rows with device rows. It
 * sorts rows by group so that each header sits right above its devices, and picks labels, icons
 * and colours from each device's group and type. Taps on a row's edit, settings, share and arm
 * controls are routed to DeviceCMDListener, to a settings screen, or to the SDK held by
 * CrashApplication.
 */
public class IOTListAdapter extends BaseListAdapter {
    /**
     * View-type codes returned by getItemViewType. Only DEVICE_TYPE_HEAD gets the header layout in
     * onCreateViewHolder; the other three all inflate the device-row layout.
     */
    public static final int DEVICE_TYPE_HEAD = 0;
    public static final int DEVICE_TYPE_CAN_SHARE = 1;
    public static final int DEVICE_TYPE_LAN = 2;
    public static final int DEVICE_TYPE_MONITOR_LAN = 3;
    /**
     * Both fields hold the most recently built dialog, replaced on each edit or share tap, so only
     * the latest instance is reachable from here.
     */
    private Dialog nameDialog, tipsDialog;
    /**
     * Target of rename, settings, share, unbind and arm commands. It may be unset until
     * setDeviceCMDListener is called; some click paths test it for null and others call it
     * directly.
     */
    private DeviceCMDListener deviceCMDListener;
    /**
     * Connection-state labels from R.array.connect_state, indexed by state value. The bind code
     * reads indexes 0 to 4, so the array must have at least five entries.
     */
    private String[] str_state;
    /**
     * Display list: three synthetic header entries plus every camera from HiDataValue.CameraList,
     * kept in the order set by sortDeviceList. Adapter positions index straight into this list.
     */
    private ArrayList<MyCamera> deviceList;
    private Activity context;

    /**
     * Loads the state labels before generateList fills the rows, so the list reflects
     * HiDataValue.CameraList as it stands at construction. Later changes to that list are shown
     * only after generateList runs again.
     */
    public IOTListAdapter(Activity context) {
        super();
        this.context = context;
        deviceList = new ArrayList<>();
        str_state = context.getResources().getStringArray(R.array.connect_state);
        generateList();
    }

    @Override
    public void setDeviceCMDListener(DeviceCMDListener deviceCMDListener) {
        this.deviceCMDListener = deviceCMDListener;
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * The view type is decided by protocol, not group. Protocol 0 marks the synthetic headers from
     * generateList; -3 maps to LAN; -1 maps to MONITOR_LAN only in group 10. Any other protocol
     * falls to CAN_SHARE, e.g. protocol -1 in group 2 gives DEVICE_TYPE_CAN_SHARE.
     */
    @Override
    public int getItemViewType(int position) {
        KRDevice krDevice = deviceList.get(position).getKrdevice();
        switch (krDevice.getDeviceProtocol()) {
            case 0:
                return DEVICE_TYPE_HEAD;
            case -2:
                return DEVICE_TYPE_CAN_SHARE;
            case -1:
                if (krDevice.getDeviceGroup() == 10) {
                    return DEVICE_TYPE_MONITOR_LAN;
                }
                return DEVICE_TYPE_CAN_SHARE;
            case -3:
                return DEVICE_TYPE_LAN;
            default:
                return DEVICE_TYPE_CAN_SHARE;
        }
    }

    /**
     * Returns a header holder only for DEVICE_TYPE_HEAD; every other type shares the device-row
     * layout and holder. The inflated view has no parent passed in.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == DEVICE_TYPE_HEAD ? new MyHeadHolder(View.inflate(context, R.layout.item_device_list_head, null)) :
                new MyContentHolder(View.inflate(context, R.layout.item_device_list, null));
    }

    /**
     * Binding branches on the device group, not on the view type. Groups 1, 4, 6 and 8 are treated
     * as headers and their holder is cast to MyHeadHolder; any other group casts to
     * MyContentHolder. The group must therefore agree with the protocol that chose the holder in
     * getItemViewType.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MyCamera myCamera = deviceList.get(position);
        // A null entry or a null device leaves the holder exactly as its last bind set it, and
        // only logs the problem.
        if (myCamera == null) {
            LogUtils.e("WD3ListAdapter_onBindViewHolder", "myCamera = null");
            return;
        }
        final APPDeviceInfoEntity device = myCamera.getKrdevice();
        if (device == null) {
            LogUtils.e("WD3ListAdapter_onBindViewHolder", "device = null");
            return;
        }
        switch (device.getDeviceGroup()) {
            case 1:
                // Online section header, drawn in the title-bar colour.
                MyHeadHolder headHolder = (MyHeadHolder) holder;
                headHolder.tv_head.setTextColor(context.getResources().getColor(R.color.title_bar));
                headHolder.tv_head.setText(context.getString(R.string.w10c_device_online));
                break;
            case 4:
                MyHeadHolder offlineHead = (MyHeadHolder) holder;
                offlineHead.tv_head.setTextColor(context.getResources().getColor(R.color.title_bar));
                offlineHead.tv_head.setText(context.getString(R.string.w10c_device_unbind));
                break;
            case 6:
                // Group 6 is the header that generateList adds for the offline section. It is the
                // only header drawn in gray.
                MyHeadHolder unbindHead = (MyHeadHolder) holder;
                unbindHead.tv_head.setTextColor(Color.GRAY);
                unbindHead.tv_head.setText(context.getString(R.string.w10c_device_offline));
                break;
            case 8:
                MyHeadHolder monitorHead = (MyHeadHolder) holder;
                monitorHead.tv_head.setTextColor(context.getResources().getColor(R.color.title_bar));
                // When the test-account flag is set, a fixed literal replaces the localized
                // camera-section label.
                if (MainActivity_GIZ.IS_TEST_ACCOUNT) {
                    monitorHead.tv_head.setText("其他设备");
                } else {
                    monitorHead.tv_head.setText(context.getString(R.string.w10c_device_camera));
                }
                break;
            default:
                MyContentHolder contentHolder = (MyContentHolder) holder;
                // Holders are recycled, so these three views are reset to defaults first; a
                // door-sensor or arm-sound icon shown for an earlier device would otherwise stay
                // on a row that has neither.
                contentHolder.iv_door_state.setVisibility(View.INVISIBLE);// 默认门磁不显示。

                contentHolder.arm_status.setVisibility(View.VISIBLE);// 默认布撤防开关显示
                contentHolder.iv_state.setVisibility(View.INVISIBLE);// 默认一个图标不显示
                switch (device.getDeviceGroup()) {
                    // Group 2 rows are online devices with controls visible. The checkbox is
                    // ticked only when ustate equals "alarming", e.g. "disalarming" leaves it
                    // unticked. Note that getUstate must not be null here, since equals is called
                    // on it.
                    case 2:
                        contentHolder.tv_name.setTextColor(Color.BLACK);
                        contentHolder.tv_status.setTextColor(Color.BLACK);
                        contentHolder.ll_control.setVisibility(View.VISIBLE);
                        contentHolder.arm_status.setChecked(device.getUstate().equals("alarming"));
                        contentHolder.iv_share.setImageResource(R.drawable.item_share);
                        contentHolder.iv_edit.setImageResource(R.drawable.item_edit);
                        contentHolder.iv_set.setImageResource(R.drawable.item_set);
                        // The device-type code picks the icon and status text. Types 200, 300/600
                        // and 700 have their own icons, the negative codes -200 to -700 are camera
                        // types, and anything else uses the generic online icon.
                        switch (device.getKRDeviceType()) {
                            case 200:
                                // Type 200 is the only type that shows the door icon, open or
                                // closed according to getWd3DoorOpenState.
                                contentHolder.iv_device.setImageResource(R.drawable.device_wd3_on);
                                contentHolder.tv_status.setText(context.getString(R.string.kr_online));
                                // 这里门磁默认显示
                                contentHolder.iv_door_state.setVisibility(View.VISIBLE);
                                // 然后判断门开还是关
                                boolean isDoorOpen = device.getWd3DoorOpenState();
                                if (isDoorOpen) {
                                    contentHolder.iv_door_state.setImageResource(R.drawable.door_open);
                                } else {
                                    contentHolder.iv_door_state.setImageResource(R.drawable.door_close);
                                }

                                break;
                            case 100:
                                contentHolder.iv_device.setImageResource(R.drawable.device_w1_on);
                                contentHolder.tv_status.setText(context.getString(R.string.w10c_state_wan));
                                break;

                            case 300:
                            case 600:
                                // For types 300, 600 and 700 the arm checkbox is hidden. The extra
                                // state icon appears only when the arm state string is exactly
                                // "arming" and arm sound equals 1, e.g. "arming" with sound 0
                                // keeps it hidden.
                                contentHolder.arm_status.setVisibility(View.INVISIBLE);
                                contentHolder.iv_device.setImageResource(R.drawable.device_wsd05_on);
                                contentHolder.tv_status.setText(context.getString(R.string.kr_online));
                                if (device instanceof APPDeviceInfoEntity) {
                                    String armStatu = device.getWsd05_armstate();
                                    if ("arming".equals(armStatu)
                                            && 1 == device.getWsd05_armsound()) {
                                        contentHolder.iv_state.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                            case 700:
                                contentHolder.arm_status.setVisibility(View.INVISIBLE);
                                contentHolder.iv_device.setImageResource(R.drawable.device_ngd33_on);
                                contentHolder.tv_status.setText(context.getString(R.string.kr_online));
                                if (device instanceof APPDeviceInfoEntity) {
                                    String armStatu = device.getWsd05_armstate();
                                    if ("arming".equals(armStatu)
                                            && 1 == device.getWsd05_armsound()) {
                                        contentHolder.iv_state.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                            case -700:
                            case -600:
                            case -500:
                            case -400:
                            case -300:
                            case -200:
                                contentHolder.tv_status.setText(context.getString(R.string.kr_online));
                                // Camera rows prefer the last snapshot bitmap cached on MyCamera
                                // and fall back to the stock monitor icon when none has arrived
                                // yet.
                                if (myCamera.snapshot == null) {
                                    contentHolder.iv_device.setImageResource(R.drawable.device_monitor_on);
                                } else {
                                    contentHolder.iv_device.setImageBitmap(myCamera.snapshot);
                                }
                                break;
                            // Group 2 shows the WAN status string for type 100 and for unknown
                            // types; group 3 below uses the LAN string for the same cases. The
                            // rest of the two blocks is identical.
                            default:
                                contentHolder.iv_device.setImageResource(R.drawable.device_online);
                                contentHolder.tv_status.setText(context.getString(R.string.w10c_state_wan));
                                break;
                        }
                        break;
                    case 3:
                        contentHolder.tv_name.setTextColor(Color.BLACK);
                        contentHolder.tv_status.setTextColor(Color.BLACK);
                        // 在线显示设置按钮
                        contentHolder.ll_control.setVisibility(View.VISIBLE);
                        contentHolder.arm_status.setChecked(device.getUstate().equals("alarming"));
                        contentHolder.iv_share.setImageResource(R.drawable.item_share);
                        contentHolder.iv_edit.setImageResource(R.drawable.item_edit);
                        contentHolder.iv_set.setImageResource(R.drawable.item_set);
                        switch (device.getKRDeviceType()) {
                            case 200:
                                contentHolder.iv_device.setImageResource(R.drawable.device_wd3_on);
                                contentHolder.tv_status.setText(context.getString(R.string.kr_online));
                                contentHolder.iv_door_state.setVisibility(View.VISIBLE);
                                // 然后判断门开还是关
                                boolean isDoorOpen;
                                isDoorOpen = device.getWd3DoorOpenState();
                                if (isDoorOpen) {
                                    contentHolder.iv_door_state.setImageResource(R.drawable.door_open);
                                } else {
                                    contentHolder.iv_door_state.setImageResource(R.drawable.door_close);
                                }
                                break;
                            case 100:
                                contentHolder.iv_device.setImageResource(R.drawable.device_w1_on);
                                contentHolder.tv_status.setText(context.getString(R.string.w10c_state_lan));
                                break;
                            case 300:
                            case 600:
                                contentHolder.arm_status.setVisibility(View.INVISIBLE);
                                contentHolder.iv_device.setImageResource(R.drawable.device_wsd05_on);
                                contentHolder.tv_status.setText(context.getString(R.string.kr_online));
                                if (device instanceof APPDeviceInfoEntity) {
                                    String armStatu = device.getWsd05_armstate();
                                    if ("arming".equals(armStatu) && 1 == device.getWsd05_armsound()) {
                                        contentHolder.iv_state.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                            case 700:
                                contentHolder.arm_status.setVisibility(View.INVISIBLE);
                                contentHolder.iv_device.setImageResource(R.drawable.device_ngd33_on);
                                contentHolder.tv_status.setText(context.getString(R.string.kr_online));
                                if (device instanceof APPDeviceInfoEntity) {
                                    String armStatu = device.getWsd05_armstate();
                                    if ("arming".equals(armStatu)
                                            && 1 == device.getWsd05_armsound()) {
                                        contentHolder.iv_state.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                            case -700:
                            case -600:
                            case -500:
                            case -400:
                            case -300:
                            case -200:
                                contentHolder.tv_status.setText(context.getString(R.string.kr_online));

                                if (myCamera.snapshot == null) {
                                    contentHolder.iv_device.setImageResource(R.drawable.device_monitor_on);
                                } else {
                                    contentHolder.iv_device.setImageBitmap(myCamera.snapshot);
                                }
                                break;
                            default:
                                contentHolder.iv_device.setImageResource(R.drawable.device_online);
                                contentHolder.tv_status.setText(context.getString(R.string.w10c_state_lan));
                                break;
                        }
                        break;
                    // Group 7 rows are offline devices: gray text, controls GONE so they take no
                    // space, and the dimmed "_off" variants of the action icons and device icons.
                    // A cached snapshot still wins over the offline camera icon.
                    case 7:
                        contentHolder.tv_name.setTextColor(Color.GRAY);
                        contentHolder.tv_status.setTextColor(Color.GRAY);
                        contentHolder.tv_status.setText(context.getString(R.string.kr_offline));
                        contentHolder.ll_control.setVisibility(View.GONE);
                        contentHolder.arm_status.setChecked(device.getUstate().equals("alarming"));
                        contentHolder.iv_share.setImageResource(R.drawable.item_share_off);
                        contentHolder.iv_edit.setImageResource(R.drawable.item_edit_off);
                        contentHolder.iv_set.setImageResource(R.drawable.item_set_off);
                        switch (device.getKRDeviceType()) {
                            case 200:
                                contentHolder.iv_device.setImageResource(R.drawable.device_wd3_off);
                                break;
                            case 100:
                                contentHolder.iv_device.setImageResource(R.drawable.device_w1_off);
                                break;
                            case 300:
                            case 600:
                                contentHolder.iv_device.setImageResource(R.drawable.device_wsd05_off);
                                break;
                            case 700:
                                contentHolder.iv_device.setImageResource(R.drawable.device_ngd33_off);
                                break;
                            case -700:
                            case -600:
                            case -500:
                            case -400:
                            case -300:
                            case -200:
                                if (myCamera.snapshot == null) {
                                    contentHolder.iv_device.setImageResource(R.drawable.device_monitor_off);
                                } else {
                                    contentHolder.iv_device.setImageBitmap(myCamera.snapshot);
                                }
                                break;
                            default:
                                contentHolder.iv_device.setImageResource(R.drawable.device_offline);
                                break;
                        }
                        break;
                    // Group 9 holds camera devices. The action icons and snapshot are set the same
                    // way for every type, and the online/offline look is then chosen per type
                    // below.
                    case 9:
                        contentHolder.iv_share.setImageResource(R.drawable.item_share);
                        contentHolder.iv_edit.setImageResource(R.drawable.item_edit);
                        contentHolder.iv_set.setImageResource(R.drawable.item_set);
                        contentHolder.arm_status.setChecked(device.getUstate().equals("alarming"));
                        // 设置摄像机图片
                        if (myCamera.snapshot == null) {
                            contentHolder.iv_device.setImageResource(R.drawable.device_monitor_on);
                        } else {
                            contentHolder.iv_device.setImageBitmap(myCamera.snapshot);
                        }
                        switch (device.getKRDeviceType()) {
                            case -700:
                            case -600:
                            case -500:
                            case -400:
                            case -200:
                                // These camera types take online state from getXmDeviceOnlineState
                                // and use str_state[4] for online and str_state[0] for offline;
                                // controls are made INVISIBLE rather than GONE when offline.
                                if (myCamera.getXmDeviceOnlineState()) {
                                    contentHolder.tv_name.setTextColor(Color.BLACK);
                                    contentHolder.tv_status.setTextColor(Color.BLACK);
                                    contentHolder.ll_control.setVisibility(View.VISIBLE);
                                    contentHolder.tv_status.setText(str_state[4]);
                                } else {
                                    contentHolder.tv_name.setTextColor(Color.GRAY);
                                    contentHolder.tv_status.setTextColor(Color.GRAY);
                                    contentHolder.ll_control.setVisibility(View.INVISIBLE);
                                    contentHolder.tv_status.setText(str_state[0]);
                                }
                                break;
                            // Type -300 uses the numeric connect state. Values 0 to 3 are shown
                            // gray with their own label, e.g. state 2 shows str_state[2]. State 4
                            // is online, and state -8 reuses label 2. Any other value changes none
                            // of these views.
                            case -300:
                                int state = myCamera.getConnectState();
                                if (state >= 0 && state <= 3) {// 灰色
                                    contentHolder.tv_name.setTextColor(Color.GRAY);
                                    contentHolder.tv_status.setTextColor(Color.GRAY);
                                    contentHolder.ll_control.setVisibility(View.INVISIBLE);
                                    contentHolder.tv_status.setText(str_state[state]);
                                } else if (state == 4) {// 在线
                                    contentHolder.tv_name.setTextColor(Color.BLACK);
                                    contentHolder.tv_status.setTextColor(Color.BLACK);
                                    // While online, a non-zero isSystemState of 1, 2 or 3 replaces
                                    // the status with the restart, recovery or update tip and
                                    // hides the controls; any other value shows the normal online
                                    // label with controls.
                                    if (myCamera.isSystemState == 1) {
                                        contentHolder.tv_status.setText(context.getString(R.string.tips_restart));
                                        contentHolder.ll_control.setVisibility(View.INVISIBLE);
                                    } else if (myCamera.isSystemState == 2) {
                                        contentHolder.tv_status.setText(context.getString(R.string.tips_recovery));
                                        contentHolder.ll_control.setVisibility(View.INVISIBLE);
                                    } else if (myCamera.isSystemState == 3) {
                                        contentHolder.tv_status.setText(context.getString(R.string.tips_update));
                                        contentHolder.ll_control.setVisibility(View.INVISIBLE);
                                    } else {
                                        contentHolder.tv_status.setText(str_state[state]);
                                        contentHolder.ll_control.setVisibility(View.VISIBLE);
                                    }
                                } else if (state == -8) {
                                    contentHolder.tv_status.setText(str_state[2]);
                                    contentHolder.tv_name.setTextColor(Color.GRAY);
                                    contentHolder.tv_status.setTextColor(Color.GRAY);
                                    contentHolder.ll_control.setVisibility(View.INVISIBLE);
                                }
                                break;
                            default:
                                contentHolder.tv_status.setText(context.getString(R.string.w10c_state_offline));
                                contentHolder.tv_name.setTextColor(Color.GRAY);
                                contentHolder.tv_status.setTextColor(Color.GRAY);
                                contentHolder.ll_control.setVisibility(View.INVISIBLE);
                                break;
                        }
                        break;
                    // Any other group is treated as unbound: black text, controls GONE, and either
                    // an empty status or the unbind string depending on type. Camera types here
                    // always get the stock icon, never the snapshot.
                    default:
                        contentHolder.tv_name.setTextColor(Color.BLACK);
                        contentHolder.tv_status.setTextColor(Color.BLACK);
                        contentHolder.ll_control.setVisibility(View.GONE);
                        switch (device.getKRDeviceType()) {
                            case 200:
                                contentHolder.iv_device.setImageResource(R.drawable.device_wd3_on);
                                contentHolder.tv_status.setText("");
                                contentHolder.iv_door_state.setVisibility(View.VISIBLE);
                                // 然后判断门开还是关
                                boolean isDoorOpen;

                                isDoorOpen = device.getWd3DoorOpenState();
                                if (isDoorOpen) {
                                    contentHolder.iv_door_state.setImageResource(R.drawable.door_open);
                                } else {
                                    contentHolder.iv_door_state.setImageResource(R.drawable.door_close);
                                }
                                break;
                            case 100:
                                contentHolder.iv_device.setImageResource(R.drawable.device_w1_on);
                                contentHolder.tv_status.setText(context.getString(R.string.w10c_state_unbind));
                                break;
                            case 300:
                            case 600:
                                contentHolder.arm_status.setVisibility(View.INVISIBLE);
                                contentHolder.iv_device.setImageResource(R.drawable.device_wsd05_on);
                                contentHolder.tv_status.setText("");
                                if (device instanceof APPDeviceInfoEntity) {
                                    String armStatu = device.getWsd05_armstate();
                                    if ("arming".equals(armStatu) && 1 == device.getWsd05_armsound()) {
                                        contentHolder.iv_state.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                            case 700:
                                contentHolder.arm_status.setVisibility(View.INVISIBLE);
                                contentHolder.iv_device.setImageResource(R.drawable.device_ngd33_on);
                                contentHolder.tv_status.setText("");
                                if (device instanceof APPDeviceInfoEntity) {
                                    String armStatu = device.getWsd05_armstate();
                                    if ("arming".equals(armStatu) && 1 == device.getWsd05_armsound()) {
                                        contentHolder.iv_state.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                            case -700:
                            case -600:
                            case -500:
                            case -400:
                            case -300:
                            case -200:
                                contentHolder.tv_status.setText(context.getString(R.string.w10c_state_unbind));
                                contentHolder.iv_device.setImageResource(R.drawable.device_monitor_on);
                                break;
                            default:
                                contentHolder.iv_device.setImageResource(R.drawable.device_online);
                                contentHolder.tv_status.setText(context.getString(R.string.w10c_state_unbind));
                                break;
                        }
                        break;
                }
                // 设置设备名称和设备唯一ID
                String deviceId = device.getUniqueDeviceId();
                // An empty name falls back to the device type string. The row shows name and
                // unique id on two lines, e.g. name "" with type "KR-N66" and id "AB12" gives
                // "KR-N66\nAB12".
                String deviceName = device.getName();
                if (StringUtils.isEmpty(deviceName)) {
                    deviceName = device.getDeviceType();
                }
                contentHolder.tv_name.setText(String.format("%s\n%s", deviceName, deviceId));
                // Click and check listeners are attached only for protocols -2 or -1 in groups 2,
                // 3 or 9. Each listener captures this row's myCamera and device, so every bind
                // that reaches here replaces the handlers left by the previous bind of the holder.
                if ((device.getDeviceProtocol() == -2
                        || device.getDeviceProtocol() == -1)
                        && (device.getDeviceGroup() == 3
                        || device.getDeviceGroup() == 2 || device
                        .getDeviceGroup() == 9)) {
                    // Devices typed "KR-N66" open EditCameraActivity with the camera uid as the
                    // "uid" extra instead of the rename dialog.
                    if (device.getDeviceType().equals("KR-N66")) {
                        contentHolder.iv_edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("uid", myCamera.getUid());
                                intent.setClass(context, EditCameraActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        contentHolder.iv_edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For N68-solution devices, renaming is allowed only when the
                                // logged-in user owns the device; others get a no-permission
                                // toast. Confirmed names go to setDevName together with the device
                                // address, and only if a listener is set.
                                if (myCamera.isN68Solution()) {// 如果是puwei的设备。
                                    if (isAdmin(device)) {
                                        nameDialog = DialogUtils.getStringDialog(context, context.getString(R.string.kr_w10c_input_dev_name), "", "", new DialogUtils.Did() {
                                            @Override
                                            public void didConfirm(String data) {
                                                if (deviceCMDListener != null) {
                                                    deviceCMDListener.setDevName(device, data, device.getAddress());
                                                }
                                            }
                                        }, 10);
                                        nameDialog.show();
                                    } else {
                                        HiToast.showToast(context, context.getString(R.string.pw_tips_no_permission));
                                    }
                                } else {
                                    nameDialog = DialogUtils.getStringDialog(context, context.getString(R.string.kr_w10c_input_dev_name), "", "", new DialogUtils.Did() {
                                        @Override
                                        public void didConfirm(String data) {
                                            if (deviceCMDListener != null) {
                                                deviceCMDListener.setDevName(device, data, device.getAddress());
                                            }
                                        }
                                    }, 10);
                                    nameDialog.show();
                                }
                            }
                        });
                    }
                    contentHolder.iv_set.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Settings for N68-solution devices need owner rights and
                            // getXmDeviceOnlineState true. It then registers the device with the
                            // listener before opening SettingsActivity with the uid, camera id and
                            // owner extras.
                            if (myCamera.isN68Solution()) {
                                if (isAdmin(device)) {
                                    if (myCamera.getXmDeviceOnlineState()) {
                                        deviceCMDListener.setDevice(device);
                                        // 跳转到设置页面。
                                        Intent intent = new Intent();
                                        // 这是uid。
                                        intent.putExtra("uid", myCamera.getUid());
                                        intent.putExtra("CameraId", myCamera.getXmDevice().getmCameraId());
                                        // 创建这个设备的那个人的名称
                                        intent.putExtra("owner", device.getCalvizaOwner());
                                        intent.setClass(context, SettingsActivity.class);
                                        context.startActivity(intent);
                                    } else {
                                        HiToast.showToast(context, context.getString(R.string.click_offline_setting));
                                    }
                                } else {
                                    HiToast.showToast(context, context.getString(R.string.pw_tips_no_permission));
                                }
                            } else {
                                // For "KR-N66", connect state 4 opens AliveSettingActivity and
                                // state 3 shows a wrong-password toast. Every other state shows
                                // the offline toast. The check uses the same numbers as the -300
                                // status display above.
                                if (device.getDeviceType().equals("KR-N66")) {
                                    if (myCamera.getConnectState() == 4) {
                                        deviceCMDListener.setDevice(device);
                                        Intent intent = new Intent();
                                        intent.putExtra("uid", myCamera.getUid());
                                        intent.setClass(context, AliveSettingActivity.class);
                                        context.startActivity(intent);
                                    } else if (myCamera.getConnectState() == 3) {
                                        HiToast.showToast(context, context.getString(R.string.kr_login_failed_pwd_error));
                                    } else {
                                        HiToast.showToast(context, context.getString(R.string.click_offline_setting));

                                    }
                                } else {
                                    // Any other device type opens its detail screen through
                                    // CameraFragment_selbenix.goDeviceDetail keyed by the device
                                    // type string, and only when the device reports online.
                                    if (device.isOnline()) {
                                        deviceCMDListener.setDevice(device);
                                        CameraFragment_selbenix.goDeviceDetail(device.getDeviceType(), context);
                                    } else {
                                        HiToast.showToast(context, context.getString(R.string.wd3_device_offline));
                                    }
                                }
                            }
                        }
                    });
                    contentHolder.iv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSharedDeviceDialog(myCamera);
                        }
                    });

                    contentHolder.arm_status.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // setChecked during binding also fires whatever listener a recycled
                            // holder still carries. Only a change the user made by pressing the
                            // box is forwarded, so rebinding never sends an arm or disarm command.
                            if (!buttonView.isPressed()) {
                                return;
                            }
                            if (deviceCMDListener != null) {
                                // Arming uses the database id, not the unique id, and sends the
                                // new checked state directly.
                                deviceCMDListener.setDeviceStatus(device.getDatebaseId(), isChecked);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Looks up the row by equals and redraws only that row. The MyCamera is passed as a payload,
     * but since only the two-argument onBindViewHolder is overridden, RecyclerView performs a full
     * bind. A camera not in the list (-1) is ignored.
     */
    @Override
    public void notifyState(MyCamera myCamera) {
        int pos;
        pos = findAdapterCameraPos(myCamera);
        if (pos >= 0) {
            notifyItemChanged(pos, myCamera);
        }
    }

    @Override
    public void notifyAlarm(MyCamera myCamera) {

    }

    @Override
    public void notifyArm(MyCamera myCamera, int arm) {

    }

    @Override
    public void notifyName(MyCamera myCamera, String name) {
        int pos;
        pos = findAdapterCameraPos(myCamera);
        if (pos >= 0) {
            // The new name is written into the list entry's device before the redraw, because the
            // bind reads the name from there.
            deviceList.get(pos).getKrdevice().setName(name);
            notifyItemChanged(pos, myCamera);
        }
    }

    @Override
    public void notifyArm(MyCamera myCamera, boolean isArmed) {
        int pos;
        pos = findAdapterCameraPos(myCamera);
        if (pos >= 0) {
            // Stores the arm flag as the "alarming"/"disalarming" string that the bind compares
            // against to tick the arm checkbox.
            deviceList.get(pos).getKrdevice().setUstate(isArmed ? "alarming" : "disalarming");
            notifyItemChanged(pos, myCamera);
        }
    }

    @Override
    public void notifySnapshot(MyCamera myCamera) {
        int pos;
        pos = findAdapterCameraPos(myCamera);
        if (pos >= 0) {
            // Copies the incoming snapshot reference onto the list entry so the bind's snapshot
            // branch picks it up.
            deviceList.get(pos).snapshot = myCamera.snapshot;
            notifyItemChanged(pos, myCamera);
        }
    }

    @Override
    public void notifyRemoved(MyCamera myCamera) {
        int pos;
        pos = findAdapterCameraPos(myCamera);
        // The position is taken before generateList rebuilds the list from HiDataValue.CameraList;
        // the removal animation then targets that old index. The camera must already be gone from
        // CameraList for the rebuilt list to be one row shorter.
        if (pos >= 0) {
            generateList();
            notifyItemRemoved(pos);
        }
    }

    @Override
    public void notifyRefresh() {

        // Redraws every row from the current deviceList without rebuilding it; generateList must
        // be called first if HiDataValue.CameraList changed.
        notifyDataSetChanged();
    }

    /**
     * Account and device recorded when an N68-solution share is confirmed. The SDK result
     * callbacks below read them, so they must be set before the SDK call returns.
     */
    private String currentSharedAccount;
    private APPDeviceInfoEntity currentCameraKRdevice;

    /**
     * SDK callback after a delete attempt. On success it asks the listener to unbind the device
     * last stored in currentCameraKRdevice, by type and unique id; if none is stored, nothing
     * happens. On failure it shows a delete-failed toast.
     */
    @Override
    public void didDeletePWDevice(boolean result) {
        if (result) {
            if (currentCameraKRdevice != null)
                deviceCMDListener.unbindDevice(currentCameraKRdevice.getDeviceType(), currentCameraKRdevice.getUniqueDeviceId());
        } else {
            HiToast.showToast(context, context.getString(R.string.w10c_delete_device_failed) + ": PW Error");
        }
    }

    /**
     * SDK callback after a share attempt started from showSharedDeviceDialog. On success it
     * repeats the share through the listener with the stored account and the device's database id;
     * on failure it shows a share-failed toast.
     */
    @Override
    public void didSharePWDevice(boolean result) {
        if (result) {
            if (currentCameraKRdevice != null)
                deviceCMDListener.shareDevice(currentCameraKRdevice.getDeviceType(), currentSharedAccount, currentCameraKRdevice.getDatebaseId());
        } else {
            HiToast.showToast(context, context.getString(R.string.w10c_share_device_failed) + ": PW Error");
        }
    }

    @Override
    public MyCamera findCameraByPos(int listPosition) {
        return deviceList.get(listPosition);
    }

    // 根据uid查找列表中的设备
    @Override
    public MyCamera findAdapterCamera(String uuid) {
        // Linear scan comparing uids without regard to case, returning the first match or null.
        // Every entry must have a non-null uid for getUid().equalsIgnoreCase to succeed.
        for (MyCamera camera : deviceList) {
            if (camera.getUid().equalsIgnoreCase(uuid)) {
                return camera;
            }
        }
        return null;
    }

    // 是否是管理员
    private boolean isAdmin(APPDeviceInfoEntity device) {
        // Admin means the logged-in SDK account's username equals the device's owner string
        // exactly, including case.
        return CrashApplication.sPuweiSDK.getAccountInfo().getmUsername().equals(device.getCalvizaOwner());
    }

    @Override
    public void generateList() {
        // Rebuilds from scratch: three headers with protocol 0 and groups 1, 6 and 8, followed by
        // every camera in HiDataValue.CameraList. The header groups are chosen so that sorting
        // places each header right before the devices of the next group numbers, e.g. group 6
        // before offline group 7.
        deviceList.clear();
        APPDeviceInfoEntity head = new APPDeviceInfoEntity();
        head.setDeviceProtocol(0);
        head.setDeviceGroup(1);
        deviceList.add(new MyCamera(context, "", "", "", "", head));
        APPDeviceInfoEntity offlineHead = new APPDeviceInfoEntity();
        offlineHead.setDeviceProtocol(0);
        offlineHead.setDeviceGroup(6);
        deviceList.add(new MyCamera(context, "", "", "", "", offlineHead));
        APPDeviceInfoEntity monitorHead = new APPDeviceInfoEntity();
        monitorHead.setDeviceProtocol(0);
        monitorHead.setDeviceGroup(8);
        deviceList.add(new MyCamera(context, "", "", "", "", monitorHead));
        // The entries added here are the same MyCamera objects held in HiDataValue.CameraList, so
        // the notify methods change them in place for both lists.
        deviceList.addAll(HiDataValue.CameraList);

        sortDeviceList();
    }

    /**
     * Sorts in place by group, then protocol, then, for protocols -2 and -1, by type and id. The
     * result is that group 1 header sits before groups 2 and 3, group 6 header before 7, and group
     * 8 header before 9.
     */
    private void sortDeviceList() {
        Collections.sort(deviceList, new Comparator<MyCamera>() {
            @Override
            public int compare(MyCamera device1, MyCamera device2) {
                KRDevice device = device1.getKrdevice();
                KRDevice device0 = device2.getKrdevice();
                // Groups compare by subtraction, e.g. group 2 against group 6 gives -4, so the
                // device precedes the offline header. Within a group, protocols also compare by
                // subtraction, so -3 comes before -2, which comes before -1 and 0.
                if (device.getDeviceGroup() == device0.getDeviceGroup()) {
                    if (device.getDeviceProtocol() == device0.getDeviceProtocol()) {
                        if (device.getDeviceProtocol() == -2) {
                            // Protocol -2 entries are cast to APPDeviceInfoEntity to read ctype,
                            // so they must be of that class or the cast throws.
                            APPDeviceInfoEntity type1 = (APPDeviceInfoEntity) device;
                            APPDeviceInfoEntity type2 = (APPDeviceInfoEntity) device0;
                            String t1 = type1.getCtype();
                            String t2 = type2.getCtype();
                            // A null ctype sorts first. When both ctypes are null or equal ignoring
                            // case, the order falls back to the unique id, ignoring case.
                            int byType = t1 == null ? (t2 == null ? 0 : -1)
                                    : (t2 == null ? 1 : t1.compareToIgnoreCase(t2));
                            if (byType == 0) {
                                return device.getUniqueDeviceId().compareToIgnoreCase(device0.getUniqueDeviceId());
                            }
                            return byType;
                        } else if (device.getDeviceProtocol() == -1) {
                            // Protocol -1 devices in the same group sort by unique id alone,
                            // ignoring case, e.g. "ab01" before "AB02".
                            return device.getUniqueDeviceId().compareToIgnoreCase(device0.getUniqueDeviceId());
                        }
                        // Entries with the same group and any other protocol compare equal;
                        // Collections.sort is stable, so they keep their CameraList order.
                        return 0;
                    } else {
                        return device.getDeviceProtocol() - device0.getDeviceProtocol();
                    }
                } else {
                    return device.getDeviceGroup() - device0.getDeviceGroup();
                }
            }
        });
    }

    /**
     * Finds a row by equals, not by uid, and returns -1 when absent; every notify method relies on
     * that -1 to skip unknown cameras.
     */
    public int findAdapterCameraPos(MyCamera myCamera) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).equals(myCamera)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search as findAdapterCameraPos but over HiDataValue.CameraList, so the index ignores
     * the header rows.
     */
    private int findMemoryCameraPos(MyCamera myCamera) {
        for (int i = 0; i < HiDataValue.CameraList.size(); i++) {
            if (HiDataValue.CameraList.get(i).equals(myCamera)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks for the target account using the name_pwd_digits character set, with 50 as the final
     * dialog argument. On confirm, N68-solution devices go through the SDK, whose result arrives
     * in didSharePWDevice; other devices are shared at once through the listener by type, account
     * and database id.
     */
    private void showSharedDeviceDialog(final MyCamera myCamera) {
        tipsDialog = DialogUtils.getStringDialog(context, context
                        .getString(R.string.w10c_share_device),
                context.getString(R.string.w10c_share_target),
                null, context.getResources().getString(R.string.name_pwd_digits), new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String data) {
                        if (myCamera.isN68Solution()) {
                            // Stored before the owner check and the SDK call, so didSharePWDevice
                            // can find the device and account when the SDK reports back.
                            currentCameraKRdevice = myCamera.getKrdevice();
                            currentSharedAccount = data;
                            // 这是admin
                            if (isAdmin(myCamera.getKrdevice())) {
                                CrashApplication.sPuweiSDK.shareDevice(myCamera.getKrdevice().getUniqueDeviceId(), data);
                            } else {
                                HiToast.showToast(context, context.getString(R.string.pw_tips_no_permission));
                            }
                        } else {
                            deviceCMDListener.shareDevice(myCamera.getKrdevice().getDeviceType(), data, myCamera.getKrdevice().getDatebaseId());
                        }
                    }
                }, 50);
        tipsDialog.show();
    }

    /**
     * Holds the single label view of a section-header row.
     */
    private class MyHeadHolder extends RecyclerView.ViewHolder {
        private TextView tv_head;

        MyHeadHolder(View itemView) {
            super(itemView);
            tv_head = (TextView) itemView.findViewById(R.id.label);
        }
    }

    /**
     * Caches the views of a device row once, so each bind sets them without repeated lookups.
     * ll_control wraps the action controls that the bind shows, hides or collapses.
     */
    private class MyContentHolder extends RecyclerView.ViewHolder {
        private ImageView iv_device, iv_share, iv_edit, iv_set, iv_state, iv_door_state;
        private TextView tv_name, tv_status;
        private CheckBox arm_status;
        private LinearLayout ll_control;

        MyContentHolder(View itemView) {
            super(itemView);
            iv_device = (ImageView) itemView.findViewById(R.id.icon);
            tv_name = (TextView) itemView.findViewById(R.id.name);
            tv_status = (TextView) itemView.findViewById(R.id.statue);
            arm_status = (CheckBox) itemView.findViewById(R.id.arm_camera);
            iv_share = (ImageView) itemView.findViewById(R.id.share_camera_item);
            iv_edit = (ImageView) itemView.findViewById(R.id.edit_camera_item);
            iv_set = (ImageView) itemView.findViewById(R.id.setting_camera_item);
            ll_control = (LinearLayout) itemView.findViewById(R.id.ll_control);
            iv_state = (ImageView) itemView.findViewById(R.id.iv_state);
            iv_door_state = (ImageView) itemView.findViewById(R.id.iv_door_state);
        }
    }
}
