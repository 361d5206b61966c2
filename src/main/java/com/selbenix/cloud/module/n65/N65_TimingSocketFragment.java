/*
 * Shows a device's up-to-four timed on/off socket groups in a list and lets the user add, edit,
 * enable or delete them. Groups are loaded once from the cache keys "onofftiming1" to
 * "onofftiming4". Each key holds a bit-packed attr value that initData unpacks into N65_Timing
 * objects. The list instance is shared with the adapter and the click listeners, so updateList
 * must mutate it in place and then notify the adapter. Toggle and delete actions go through
 * setSocket, which repacks attr and sends the command through the hosting N65_TimingActivity. Add
 * and edit open N65_SetTimingSocketActivity.
 */
package com.selbenix.cloud.module.n65;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.ui.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class N65_TimingSocketFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds only groups whose set bit is 1, at most one entry per group number 1 to 4. Cached
     * entries come first in group order, and new groups are appended.
     */
    private List<N65_Timing> list = new ArrayList<>();
    private N65_TimingAdapter timingSocketAdapter;
    private ACache aCache;
    private Dialog confirmDialog;
    private FloatingActionButton fab;
    private APPDeviceInfoEntity appDevice;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.n65_fragment_timing, container, false);
        // The arguments must carry the device under this key, because appDevice is passed to the
        // edit screen and used in every command.
        appDevice = getArguments().getParcelable("APPDeviceInfoEntity");
        aCache = ACache.get(getContext());
        // initData must run before initView, because initView hides the button based on the list
        // size and hands this same list to the adapter.
        initData();
        initView(view);
        return view;
    }

    @SuppressLint("RestrictedApi")
    public void initData() {
        for (int i = 1; i < 5; i++) {
            JSONObject jsonObject = aCache.getAsJSONObject("onofftiming" + i);
            if (jsonObject != null) {
                try {
                    int attr = jsonObject.getInt("attr");
                    // Bit 0 marks a configured group, so cached entries with bit 0 clear are not
                    // shown.
                    if ((attr & 0x01) == 0x01) {
                        N65_Timing n65_timing = new N65_Timing();
                        n65_timing.groupNum = i;
                        n65_timing.isSet = 1;
                        // For example, attr 19 (binary 10011) gives isSet 1, isEnable 1,
                        // onOffStatus 0 and socketNum 19 >> 3 = 2.
                        n65_timing.isEnable = attr >> 1 & 0x01;
                        n65_timing.onOffStatus = attr >> 2 & 0x01;
                        n65_timing.socketNum = attr >> 3;
                        n65_timing.week = jsonObject.getInt("week");
                        String time = jsonObject.getInt("hour") + ":";
                        int min = jsonObject.getInt("min");
                        // Only the minutes are zero-padded: hour 7 and min 5 give "7:05", and hour
                        // 17 and min 30 give "17:30".
                        time = min < 10 ? time + "0" + min : time + min;
                        n65_timing.time = time;
                        list.add(n65_timing);
                    }
                } catch (JSONException e) {
                    // A malformed cache entry is skipped and the loop goes on to the next group.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges one changed group into the list by groupNum. A set group replaces the existing entry
     * in place or is appended. An unset group removes the matching entry. The add button is then
     * shown or hidden by the new size.
     */
    public void updateList(N65_Timing timing) {
        int position = -1;
        if (timing.isSet == 1) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).groupNum == timing.groupNum) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                list.add(timing);
            } else {
                list.remove(position);
                list.add(position, timing);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).groupNum == timing.groupNum) {
                    list.remove(i);
                }
            }
        }
        // Four is the number of available groups, so the add button is hidden once every group is
        // used.
        if (list.size() >= 4) {
            fab.hide();
        } else {
            fab.show();
        }
        timingSocketAdapter.notifyDataSetChanged();
    }

    protected void initView(View view) {
        ListView lv = view.findViewById(R.id.lv);
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        if (list.size() >= 4) {
            fab.hide();
        }
        timingSocketAdapter = new N65_TimingAdapter(getContext(), false, list, onClickListener);
        lv.setAdapter(timingSocketAdapter);
        lv.setOnItemClickListener(mOnItemClickListener);
        lv.setOnItemLongClickListener(onItemLongClickListener);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view tag is read as the list index. The toggle's checked state becomes isEnable,
            // which changes the shared list entry before the command is sent.
            N65_Timing timing = list.get((int) v.getTag());
            timing.isEnable = ((ToggleButton) v).isChecked() ? 1 : 0;
            setSocket(timing);
            ((N65_TimingActivity) getActivity()).showHint();
        }
    };

    private final AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            confirmDialog = DialogUtils.getNormalDialog(getActivity(), null, getString(R.string.w10c_confirm_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clearing isSet makes setSocket send attr with bit 0 off, which deletes the
                    // group. updateList removes entries that arrive with isSet 0.
                    N65_Timing timing = list.get(position);
                    timing.isSet = 0;
                    setSocket(timing);
                    ((N65_TimingActivity) getActivity()).showHint();
                }
            });
            confirmDialog.show();
            // Returning true consumes the long press, so the item click that opens the edit screen
            // does not also fire.
            return true;
        }
    };

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent it = new Intent(getContext(), N65_SetTimingSocketActivity.class);
            it.putExtra("APPDeviceInfoEntity", appDevice);
            //通知页面该组为修改
            it.putExtra("N65_Timing", (Parcelable) list.get(position));
            it.putExtra("IsAdd", false);
            startActivity(it);
        }
    };

    private void setSocket(N65_Timing timing) {
        // The host activity must be N65_TimingActivity, otherwise this cast throws.
        N65_TimingActivity activity = (N65_TimingActivity) getActivity();
        HashMap<String, Object> params = new HashMap<>();
        params.put("managerid", activity.settingManager.getManagerId());
        params.put("id", appDevice.getDatebaseId());
        params.put("group", timing.groupNum);
        // XOR equals OR here because the fields occupy separate bits while isSet, isEnable and
        // onOffStatus are 0 or 1. For example, 1, 1, 0 and socket 2 give 1 ^ 2 ^ 0 ^ 16 = 19, the
        // same layout initData decodes.
        int attr = (timing.isSet) ^ (timing.isEnable << 1) ^ (timing.onOffStatus << 2) ^ (timing.socketNum << 3);
        params.put("attr", attr);
        params.put("time", timing.time);
        params.put("week", timing.week);
        activity.sendCustomCMD("setn65autoswitch_request", params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(confirmDialog);
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent(getContext(), N65_SetTimingSocketActivity.class);
        it.putExtra("APPDeviceInfoEntity", appDevice);
        // Picks the lowest group number from 1 to 4 that is not yet used. For example, groups {1,
        // 2, 4} give 3, and an empty list keeps 1.
        int newGroup = 1;
        if (list.size() > 0) {
            List<Integer> groupContainer = new ArrayList<>();
            for (N65_Timing timing : list) {
                groupContainer.add(timing.groupNum);
            }
            //通知页面组
            for (int i = 1; i < 5; i++) {
                if (!groupContainer.contains(i)) {
                    newGroup = i;
                    break;
                }
            }
        }
        it.putExtra("group", newGroup);
        //通知页面该组为新增
        it.putExtra("IsAdd", true);
        startActivity(it);
    }
}
