/*
 * Builds and shows a RecyclerView list of cameras grouped under header rows, and wires each row's
 * share, rename, settings and arm controls to activities, dialogs and a DeviceCMDListener.
 * generateList rebuilds deviceList from HiDataValue.CameraList plus two synthetic header entries
 * and sorts it by device group, then protocol, then type or id. getItemViewType and
 * onCreateViewHolder choose a header or a content layout from the protocol, and onBindViewHolder
 * styles each row from its device group. The notify methods change entries and tell RecyclerView
 * which rows moved or changed. For shares made through sPuweiSDK, the share dialog stores the
 * device and target account in fields, and didSharePWDevice reads them back when the SDK answers.
 */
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
import com.selbenix.cloud.module.d3.WD3_MainActivity;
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
 * Its positions are indexes into deviceList, which holds header entries as well as cameras.
 */
public class WD3ListAdapter extends BaseListAdapter {
    /**
     * Used to inflate rows, resolve strings and colors, and start the settings and edit
     * activities.
     */
    private Activity context;
    /**
     * Holds the sorted rows shown on screen, header entries included. Adapter positions index
     * straight into it, so it must be rebuilt through generateList and never reordered without a
     * matching notify call.
     */
    private ArrayList<MyCamera> deviceList;
    /**
     * Stays null until setDeviceCMDListener is called. Some click paths check it for null and
     * others call it directly.
     */
    private DeviceCMDListener deviceCMDListener;
    /**
     * Keep the most recent share and rename dialogs. Each new dialog replaces the one held before.
     */
    private Dialog tipsDialog, nameDialog;
    /**
     * Target account typed into the share dialog, kept until didSharePWDevice hands it to the
     * listener.
     */
    private String currentSharedAccount;
    /**
     * Device chosen in the share dialog, read later by didSharePWDevice and didDeletePWDevice.
     */
    private APPDeviceInfoEntity currentCameraKRdevice;
    /**
     * View type values returned by getItemViewType. Only HEAD gets its own layout, and all the
     * other types share the content layout.
     */
    public static final int DEVICE_TYPE_HEAD = 0;
    public static final int DEVICE_TYPE_CAN_SHARE = 1;
    public static final int DEVICE_TYPE_LAN = 2;
    public static final int DEVICE_TYPE_MONITOR_LAN = 3;


    /**
     * generateList runs here so the list is filled before the first getItemCount or bind.
     */
    public WD3ListAdapter(Activity context) {
        this.context = context;
        deviceList = new ArrayList<>();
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
     * The type comes from the protocol alone. For example, protocol -1 in group 5 gives
     * MONITOR_LAN, protocol -1 in group 2 gives CAN_SHARE, and protocol 0 gives HEAD. Any protocol
     * not listed falls back to CAN_SHARE.
     */
    @Override
    public int getItemViewType(int position) {
        KRDevice device = deviceList.get(position).getKrdevice();
        switch (device.getDeviceProtocol()) {
            case -2:
                return DEVICE_TYPE_CAN_SHARE;
            case -1:
                if (device.getDeviceGroup() == 5) {
                    return DEVICE_TYPE_MONITOR_LAN;
                }
                return DEVICE_TYPE_CAN_SHARE;
            case -3:
                return DEVICE_TYPE_LAN;
            case 0:
                return DEVICE_TYPE_HEAD;

        }
        return DEVICE_TYPE_CAN_SHARE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every non-head type is inflated with the same item_device_list layout and
        // MyContentHolder.
        if (i == DEVICE_TYPE_HEAD) {
            View view = View.inflate(context, R.layout.item_device_list_head, null);
            return new MyHeadHolder(view);
        } else {
            View view = View.inflate(context, R.layout.item_device_list, null);
            return new MyContentHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        // Header rows are told apart from camera rows by device group, not by view type. The casts
        // below therefore need groups 1, 4 and 6 to be exactly the rows that got the head view
        // type (protocol 0).
        MyCamera myCamera = deviceList.get(i);
        if (myCamera == null) {
            LogUtils.e("WD3ListAdapter_onBindViewHolder", "myCamera = null");
            return;
        }

        APPDeviceInfoEntity device = myCamera.getKrdevice();
        if (device == null) {
            LogUtils.e("WD3ListAdapter_onBindViewHolder", "device = null");
            return;
        }
        // Groups 1, 4 and 6 are header rows. Groups 2 and 3 are online rows, 7 is offline, and any
        // other group is styled as unbound.
        int deviceGroup = device.getDeviceGroup();
        if (deviceGroup == 1) {
            MyHeadHolder holder = (MyHeadHolder) vh;
            holder.tv_head.setTextColor(context.getResources().getColor(R.color.title_bar));
            holder.tv_head.setText(context.getString(R.string.w10c_device_online));
        } else if (deviceGroup == 4) {
            MyHeadHolder holder = (MyHeadHolder) vh;
            holder.tv_head.setTextColor(context.getResources().getColor(R.color.title_bar));
            holder.tv_head.setText(context.getString(R.string.w10c_device_unbind));
        } else if (deviceGroup == 6) {
            MyHeadHolder holder = (MyHeadHolder) vh;
            holder.tv_head.setTextColor(Color.GRAY);
            holder.tv_head.setText(context.getString(R.string.w10c_device_offline));
        } else {
            final MyContentHolder holder = (MyContentHolder) vh;
            // Online rows show the control strip. The checkbox is set from ustate, and only the
            // exact string "alarming" counts as armed.
            if (deviceGroup == 2) {
                holder.tv_name.setTextColor(Color.BLACK);
                holder.tv_status.setTextColor(Color.BLACK);
                holder.ll_control.setVisibility(View.VISIBLE);
                holder.arm_status.setChecked(device.getUstate().equals("alarming"));
                holder.iv_share.setImageResource(R.drawable.item_share);
                holder.iv_edit.setImageResource(R.drawable.item_edit);
                holder.iv_set.setImageResource(R.drawable.item_set);
                // Device types -600 to -200 show the live snapshot when there is one and a monitor
                // icon otherwise. Types 100 and 200 have fixed icons, and type 200 always shows
                // the online text instead of the WAN text.
                switch (device.getKRDeviceType()) {
                    case -600:
                    case -500:
                    case -400:
                    case -300:
                    case -200:
                        holder.tv_status.setText(context.getString(R.string.kr_online));
                        if (myCamera.snapshot == null) {
                            holder.iv_device.setImageResource(R.drawable.device_monitor_on);
                        } else {
                            holder.iv_device.setImageBitmap(myCamera.snapshot);
                        }
                        break;
                    case 100:
                        holder.iv_device.setImageResource(R.drawable.device_w1_on);
                        holder.tv_status.setText(context.getString(R.string.w10c_state_wan));
                        break;
                    case 200:
                        holder.iv_device.setImageResource(R.drawable.device_wd3_on);
                        holder.tv_status.setText(context.getString(R.string.kr_online));
                        break;
                    default:
                        holder.iv_device.setImageResource(R.drawable.device_online);
                        holder.tv_status.setText(context.getString(R.string.w10c_state_wan));
                        break;
                }
            } else if (deviceGroup == 3) {
                holder.tv_name.setTextColor(Color.BLACK);
                holder.tv_status.setTextColor(Color.BLACK);
                holder.ll_control.setVisibility(View.VISIBLE);
                holder.arm_status.setChecked(device.getUstate().equals("alarming"));
                holder.iv_share.setImageResource(R.drawable.item_share);
                holder.iv_edit.setImageResource(R.drawable.item_edit);
                holder.iv_set.setImageResource(R.drawable.item_set);
                switch (device.getKRDeviceType()) {
                    case -600:
                    case -500:
                    case -400:
                    case -300:
                    case -200:
                        holder.tv_status.setText(context.getString(R.string.kr_online));
                        if (myCamera.snapshot == null) {
                            holder.iv_device.setImageResource(R.drawable.device_monitor_on);
                        } else {
                            holder.iv_device.setImageBitmap(myCamera.snapshot);
                        }
                        break;
                    case 100:
                        holder.iv_device.setImageResource(R.drawable.device_w1_on);
                        holder.tv_status.setText(context.getString(R.string.w10c_state_lan));
                        break;
                    case 200:
                        holder.iv_device.setImageResource(R.drawable.device_wd3_on);
                        holder.tv_status.setText(context.getString(R.string.kr_online));
                        break;
                    default:
                        holder.iv_device.setImageResource(R.drawable.device_online);
                        holder.tv_status.setText(context.getString(R.string.w10c_state_lan));
                        break;
                }
            } else if (deviceGroup == 7) {
                holder.tv_name.setTextColor(Color.GRAY);
                holder.tv_status.setTextColor(Color.GRAY);
                holder.tv_status.setText(context.getString(R.string.kr_offline));
                holder.ll_control.setVisibility(View.GONE);
                holder.arm_status.setChecked(device.getUstate().equals("alarming"));
                holder.iv_share.setImageResource(R.drawable.item_share_off);
                holder.iv_edit.setImageResource(R.drawable.item_edit_off);
                holder.iv_set.setImageResource(R.drawable.item_set_off);
                switch (device.getKRDeviceType()) {
                    case -600:
                    case -500:
                    case -400:
                    case -300:
                    case -200:
                        if (myCamera.snapshot == null) {
                            holder.iv_device.setImageResource(R.drawable.device_monitor_off);
                        } else {
                            holder.iv_device.setImageBitmap(myCamera.snapshot);
                        }
                        break;
                    case 100:
                        holder.iv_device.setImageResource(R.drawable.device_w1_off);
                        break;
                    case 200:
                        holder.iv_device.setImageResource(R.drawable.device_wd3_off);
                        break;
                    default:
                        holder.iv_device.setImageResource(R.drawable.device_offline);
                        break;
                }
            } else {
                holder.tv_name.setTextColor(Color.BLACK);
                holder.tv_status.setTextColor(Color.BLACK);
                holder.ll_control.setVisibility(View.GONE);
                switch (device.getKRDeviceType()) {
                    case -600:
                    case -500:
                    case -400:
                    case -300:
                    case -200:
                        holder.tv_status.setText(context.getString(R.string.w10c_state_unbind));
                        holder.iv_device.setImageResource(R.drawable.device_monitor_on);
                        break;
                    case 100:
                        holder.iv_device.setImageResource(R.drawable.device_w1_on);
                        holder.tv_status.setText(context.getString(R.string.w10c_state_unbind));
                        break;
                    case 200:
                        holder.iv_device.setImageResource(R.drawable.device_wd3_on);
                        holder.tv_status.setText("");
                        break;
                    default:
                        holder.iv_device.setImageResource(R.drawable.device_online);
                        holder.tv_status.setText(context.getString(R.string.w10c_state_unbind));
                        break;
                }
            }


            // The name falls back to the device type when empty, and the unique id goes on a
            // second line.
            String mac = device.getUniqueDeviceId();
            String name = device.getName();
            if (StringUtils.isEmpty(name)) {
                name = device.getDeviceType();
            }
            holder.tv_name.setText(String.format("%s\n%s", name, mac));
            // Holders are recycled, so every listener is cleared first. Otherwise a row that ends
            // up with no controls would keep the previous device's handlers.
            holder.iv_edit.setOnClickListener(null);
            holder.iv_set.setOnClickListener(null);
            holder.iv_share.setOnClickListener(null);
            holder.arm_status.setOnCheckedChangeListener(null);
            // Handlers are attached only for protocols -2 and -1 in online groups 2 and 3. For
            // every other row the icons do nothing when tapped.
            if (device.getDeviceProtocol() == -2 || device.getDeviceProtocol() == -1) {
                if (device.getDeviceGroup() == 3 || device.getDeviceGroup() == 2) {
                    // KR-N66 devices are renamed in EditCameraActivity, found by uid. All other
                    // devices get an inline name dialog whose result goes to setDevName together
                    // with the device address.
                    if (device.getDeviceType().equals("KR-N66")) {
                        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("uid", myCamera.getUid());
                                intent.setClass(context, EditCameraActivity.class);
                                context.startActivity(intent);
                            }
                        });

                    } else {
                        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For N68-solution cameras only the owner may rename. isAdmin
                                // compares the logged-in account with the device owner.
                                if (myCamera.isN68Solution()) {
                                    if (isAdmin(device)) {
                                        nameDialog = DialogUtils.getStringDialog(context,
                                                context.getString(R.string.kr_w10c_input_dev_name),
                                                "",
                                                "", new DialogUtils.Did() {
                                                    @Override
                                                    public void didConfirm(String str) {
                                                        if (deviceCMDListener != null) {
                                                            deviceCMDListener.setDevName(device, str, device.getAddress());
                                                        }
                                                    }
                                                }, 15);
                                        nameDialog.show();
                                    } else {
                                        HiToast.showToast(context, context.getString(R.string.pw_tips_no_permission));
                                    }
                                } else {
                                    nameDialog = DialogUtils.getStringDialog(context,
                                            context.getString(R.string.kr_w10c_input_dev_name),
                                            "",
                                            "", new DialogUtils.Did() {
                                                @Override
                                                public void didConfirm(String str) {
                                                    if (deviceCMDListener != null) {
                                                        deviceCMDListener.setDevName(device, str, device.getAddress());
                                                    }
                                                }
                                            }, 15);
                                    nameDialog.show();
                                }
                            }
                        });
                    }
                    holder.iv_set.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Settings are opened one of three ways: N68 cameras open
                            // SettingsActivity, which needs owner rights and the camera to be
                            // online. KR-N66 devices open AliveSettingActivity according to their
                            // connect state. Other devices open WD3_MainActivity when online.
                            if (myCamera.isN68Solution()) {
                                if (isAdmin(device)) {
                                    if (myCamera.getXmDeviceOnlineState()) {
                                        // The device goes to the listener through setDevice
                                        // instead of into the intent. The intent carries only uid,
                                        // camera id and owner.
                                        deviceCMDListener.setDevice(device);
                                        Intent intent = new Intent();
                                        intent.putExtra("uid", myCamera.getUid());
                                        intent.putExtra("CameraId", myCamera.getXmDevice().getmCameraId());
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
                                if (device.getDeviceType().equals("KR-N66")) {
                                    // 4: connected, 3: wrong password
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
                                    // The WD3 screen gets no extras, so the setDevice call just
                                    // below is the only way the device reaches it.
                                    if (device.isOnline()) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, WD3_MainActivity.class);
                                        deviceCMDListener.setDevice(device);
                                        context.startActivity(intent);
                                    } else {
                                        HiToast.showToast(context, context.getString(R.string.wd3_device_offline));
                                    }
                                }

                            }
                        }
                    });
                    // Sharing always opens the target-account dialog. showSharedDeviceDialog
                    // decides whether to share through the SDK or through the listener.
                    holder.iv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSharedDeviceDialog(myCamera);
                        }
                    });
                    holder.arm_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // setChecked during binding fires this listener as well. The isPressed
                            // check lets only a real tap send a status command.
                            if (!buttonView.isPressed()) {
                                return;
                            }
                            if (deviceCMDListener != null) {
                                deviceCMDListener.setDeviceStatus(device.getDatebaseId(), isChecked);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void notifyState(MyCamera myCamera) {
        // If the camera is not in the list, the method returns early and the list is not rebuilt.
        int index = findAdapterCameraPos(myCamera);
        if (index < 0) {
            return;
        }

        // State changes can move a camera to another group, so the list is rebuilt and sorted
        // again before the new position is read. Example: a camera going offline moves from group
        // 2, just under the online header, to group 7, after the offline header.
        generateList();
        int destination = findAdapterCameraPos(myCamera);
        // The move is announced first so the row animates to its new place. The change is then
        // announced at the new index, with the camera as payload.
        notifyItemMoved(index, destination);
        notifyItemChanged(destination, myCamera);
    }

    @Override
    public void notifyAlarm(MyCamera myCamera) {
    }

    @Override
    public void notifyName(MyCamera camera, String name) {
        int index = findAdapterCameraPos(camera);
        if (index >= 0) {
            // The entry found in deviceList is changed in place. Because addAll copies references,
            // this is the object added from HiDataValue.CameraList, and no rebuild or re-sort
            // happens.
            deviceList.get(index).getKrdevice().setName(name);
            notifyItemChanged(index, camera);
        }
    }

    @Override
    public void notifyArm(MyCamera camera, boolean isAlarming) {
        int index = findAdapterCameraPos(camera);
        if (index >= 0) {
            // Stored as "alarming" or "disalarming". onBindViewHolder checks the box only for
            // "alarming".
            deviceList.get(index).getKrdevice().setUstate(isAlarming ? "alarming" : "disalarming");
            notifyItemChanged(index, camera);
        }
    }

    @Override
    public void notifyArm(MyCamera camera, int alarm) {
    }

    @Override
    public void notifySnapshot(MyCamera camera) {
        int index = findAdapterCameraPos(camera);
        if (index >= 0) {
            // The snapshot is copied from the given camera to the list entry, which may be a
            // different object that only compares equal to it.
            deviceList.get(index).snapshot = camera.snapshot;
            notifyItemChanged(index, camera);
        }
    }

    @Override
    public void notifyRemoved(MyCamera myCamera) {
        // The position is read from the old list before the rebuild, so notifyItemRemoved names
        // the row where it sat on screen.
        int index = findAdapterCameraPos(myCamera);
        if (index >= 0) {
            generateList();
            notifyItemRemoved(index);
        }
    }

    @Override
    public void notifyRefresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Called with the result of a password-side delete. On success the stored device is unbound
     * through the listener by type and unique id. On failure a toast is shown.
     */
    @Override
    public void didDeletePWDevice(boolean success) {
        if (success) {
            if (currentCameraKRdevice != null) {
                // currentCameraKRdevice is set in this file only by the share dialog, so this
                // unbinds whichever device was last chosen there.
                deviceCMDListener.unbindDevice(currentCameraKRdevice.getDeviceType(), currentCameraKRdevice.getUniqueDeviceId());
            }
        } else {
            HiToast.showToast(context, context.getString(R.string.w10c_delete_device_failed) + ": PW Error");
        }
    }

    /**
     * Second step of an N68 share. After sPuweiSDK.shareDevice reports success, the listener
     * shares with the account and database id saved when the dialog was confirmed.
     */
    @Override
    public void didSharePWDevice(boolean success) {
        if (success) {
            if (currentCameraKRdevice != null) {
                deviceCMDListener.shareDevice(currentCameraKRdevice.getDeviceType(), currentSharedAccount, currentCameraKRdevice.getDatebaseId());
            }
        } else {
            HiToast.showToast(context, context.getString(R.string.w10c_share_device_failed) + ": PW Error");
        }
    }

    @Override
    public MyCamera findCameraByPos(int position) {
        return deviceList.get(position);
    }

    @Override
    public MyCamera findAdapterCamera(String uid) {
        // Returns the first camera whose uid matches, ignoring case, or null if none matches.
        for (MyCamera camera : deviceList) {
            if (camera.getUid().equalsIgnoreCase(uid)) {
                return camera;
            }
        }
        return null;
    }

    /**
     * Holds the single label of a group header row.
     */
    private class MyHeadHolder extends RecyclerView.ViewHolder {
        private TextView tv_head;

        MyHeadHolder(View view) {
            super(view);
            tv_head = view.findViewById(R.id.label);
        }
    }

    /**
     * Holds the views of a camera row. ll_control is the strip that is shown only for online rows.
     */
    private class MyContentHolder extends RecyclerView.ViewHolder {
        private ImageView iv_device;
        private TextView tv_name;
        private TextView tv_status;
        private CheckBox arm_status;
        private ImageView iv_share;
        private ImageView iv_edit;
        private ImageView iv_set;
        private LinearLayout ll_control;

        MyContentHolder(View view) {
            super(view);
            iv_device = view.findViewById(R.id.icon);
            tv_name = view.findViewById(R.id.name);
            tv_status = view.findViewById(R.id.statue);
            arm_status = view.findViewById(R.id.arm_camera);
            iv_share = view.findViewById(R.id.share_camera_item);
            iv_edit = view.findViewById(R.id.edit_camera_item);
            iv_set = view.findViewById(R.id.setting_camera_item);
            ll_control = view.findViewById(R.id.ll_control);
        }
    }


    /**
     * The device counts as administered only when the logged-in account's username equals the
     * device's owner.
     */
    private boolean isAdmin(APPDeviceInfoEntity deviceInfoEntity) {
        return CrashApplication.sPuweiSDK.getAccountInfo().getmUsername().equals(deviceInfoEntity.getCalvizaOwner());
    }

    @Override
    public void generateList() {
        deviceList.clear();
        APPDeviceInfoEntity headOnlineDevice = new APPDeviceInfoEntity();
        headOnlineDevice.setDeviceProtocol(0);
        headOnlineDevice.setDeviceGroup(1);
        deviceList.add(new MyCamera(context, "", "", "", "", headOnlineDevice));
        APPDeviceInfoEntity headOfflineDevice = new APPDeviceInfoEntity();
        headOfflineDevice.setDeviceProtocol(0);
        headOfflineDevice.setDeviceGroup(6);
        deviceList.add(new MyCamera(context, "", "", "", "", headOfflineDevice));
        // The cameras are added after the headers. The order they are added in does not matter,
        // because the sort places every entry.
        deviceList.addAll(HiDataValue.CameraList);
        sortDeviceList();
    }

    /**
     * 重新排序设备列表
     */
    private void sortDeviceList() {
        // Entries are ordered by group, then by protocol, then by ctype (protocol -2 only) and
        // unique id, ignoring case. Example: groups 7, 1, 2, 6, 3 come out as 1, 2, 3, 6, 7. Same
        // group and protocol with another protocol, such as -3, returns 0, and because
        // Collections.sort is stable those entries keep their HiDataValue.CameraList order.
        Collections.sort(deviceList, new Comparator<MyCamera>() {
            @Override
            public int compare(MyCamera o1, MyCamera o2) {
                KRDevice dev1 = o1.getKrdevice();
                KRDevice dev2 = o2.getKrdevice();
                if (dev1.getDeviceGroup() == dev2.getDeviceGroup()) {
                    if (dev1.getDeviceProtocol() == dev2.getDeviceProtocol()) {
                        if (dev1.getDeviceProtocol() == -2) {
                            APPDeviceInfoEntity de1 = (APPDeviceInfoEntity) dev1;
                            String type1 = de1.getCtype();
                            String type2 = ((APPDeviceInfoEntity) dev2).getCtype();
                            if (type1.equals(type2)) {
                                return dev1.getUniqueDeviceId().compareToIgnoreCase(dev2.getUniqueDeviceId());
                            } else {
                                return type1.compareToIgnoreCase(type2);
                            }
                        } else if (dev1.getDeviceProtocol() == -1) {
                            return dev1.getUniqueDeviceId().compareToIgnoreCase(dev2.getUniqueDeviceId());
                        }
                    } else {
                        // Inside one group lower protocols come first, so -2 rows come before -1
                        // rows.
                        return dev1.getDeviceProtocol() - dev2.getDeviceProtocol();
                    }
                } else {
                    return dev1.getDeviceGroup() - dev2.getDeviceGroup();
                }
                return 0;
            }
        });
    }

    public int findAdapterCameraPos(MyCamera myCamera) {
        // Matches by equals, so the entry found may be a different object from the argument.
        // Returns -1 when nothing matches.
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).equals(myCamera)) {
                return i;
            }
        }
        return -1;
    }

    private int findMemoryCameraPos(MyCamera myCamera) {
        for (int i = 0; i < HiDataValue.CameraList.size(); i++) {
            if (HiDataValue.CameraList.get(i).equals(myCamera)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks for the target account. Non-N68 cameras are shared at once through the listener. N68
     * cameras go through sPuweiSDK, and the result comes back in didSharePWDevice.
     */
    private void showSharedDeviceDialog(final MyCamera myCamera) {
        tipsDialog = DialogUtils.getStringDialog(context,
                context.getString(R.string.w10c_share_device),
                context.getString(R.string.w10c_share_target),
                null, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(final String result) {
                        if (myCamera.isN68Solution()) {
                            // The device and account are stored before the owner check. A refused
                            // attempt therefore still replaces what the SDK callbacks will read.
                            currentCameraKRdevice = myCamera.getKrdevice();
                            currentSharedAccount = result;
                            if (isAdmin(myCamera.getKrdevice())) {
                                CrashApplication.sPuweiSDK.shareDevice(myCamera.getKrdevice().getUniqueDeviceId(), result);
                            } else {
                                HiToast.showToast(context, context.getString(R.string.pw_tips_no_permission));
                            }

                        } else {
                            deviceCMDListener.shareDevice(myCamera.getKrdevice().getDeviceType(), result, myCamera.getKrdevice().getDatebaseId());
                        }
                    }
                }, 50);
        tipsDialog.show();
    }
}
