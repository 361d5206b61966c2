/*
 * Shows the device's arming timers, at most four, one for each group numbered 1 to 4, in a list
 * backed by N65_TimingAdapter. The list is filled from the cache and afterwards changes only
 * through updateList, which the activity calls when the server confirms a change. Toggling and
 * deleting send a setn65autoarm_request through the hosting N65_TimingActivity and show its
 * loading dialog. Tapping a row or the add button opens N65_SetTimingBCFActivity.
 */
package com.selbenix.cloud.module.n65;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class N65_TimingBCFFragment extends Fragment implements View.OnClickListener {

    /**
     * The adapter holds this same list, so the field must keep pointing at this object rather than
     * a new one.
     */
    private List<N65_Timing> list = new ArrayList<>();
    private N65_TimingAdapter timingBCFAdapter;
    private ACache aCache;
    private APPDeviceInfoEntity appDevice;
    private FloatingActionButton fab;
    private Dialog confirmDialog;

    /**
     * The tag is the row position set by the adapter. isEnable is changed in place before sending,
     * so the row already shows the new state, and the server reply later replaces the entry
     * through updateList.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            N65_Timing timing = list.get(tag);
            timing.isEnable = ((ToggleButton) v).isChecked() ? 1 : 0;
            setArm(timing);
            ((N65_TimingActivity) getActivity()).showHint();
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            // Deletion sends the entry with isSet 0; the row is only removed when the reply
            // arrives through updateList, not here.
            confirmDialog = DialogUtils.getNormalDialog(getActivity(), null,
                    getString(R.string.w10c_confirm_delete),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            N65_Timing timing = list.get(position);
                            timing.isSet = 0;
                            setArm(timing);
                            ((N65_TimingActivity) getActivity()).showHint();
                        }
                    });
            confirmDialog.show();
            // Returning true consumes the long press, so the item click listener does not also
            // run.
            return true;
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(getContext(),
                    N65_SetTimingBCFActivity.class);
            intent.putExtra("APPDeviceInfoEntity", appDevice);
            intent.putExtra("N65_Timing", list.get(position));
            // IsAdd false opens the edit screen for the existing entry and its group.
            intent.putExtra("IsAdd", false);
            startActivity(intent);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.n65_fragment_timing, container, false);
        // Reads the bundle that N65_TimingPageAdapter sets when it creates this fragment.
        appDevice = (APPDeviceInfoEntity) getArguments().getParcelable("APPDeviceInfoEntity");
        aCache = ACache.get(getContext());
        // initData runs before initView so the add button check sees how many entries were cached.
        initData();
        initView(view);
        return view;
    }

    /**
     * Reads the cache keys armtiming1 to armtiming4, one per group, and keeps only entries whose
     * attr bit 0 is set. The time is rebuilt as hour:mm with the minutes padded but not the hours,
     * so hour 7 and minute 5 give "7:05". A missing key is skipped, and an entry that fails to
     * parse is logged and skipped.
     */
    private void initData() {
        for (int i = 1; i < 5; i++) {
            JSONObject obj = aCache.getAsJSONObject("armtiming" + i);
            if (obj != null) {
                try {
                    int attr = obj.getInt("attr");
                    if ((attr & 0x01) == 0x01) {
                        N65_Timing n65Timing = new N65_Timing();
                        n65Timing.groupNum = i;
                        n65Timing.isSet = 1;
                        n65Timing.isEnable = (attr >> 1) & 0x01;
                        // Same attr layout as the server reply handled in N65_TimingActivity.
                        n65Timing.armStatus = attr >> 2;
                        n65Timing.week = obj.getInt("week");
                        int hour = obj.getInt("hour");
                        int min = obj.getInt("min");
                        n65Timing.time = hour
                                + ":"
                                + (min < 10 ? ("0" + min) : min);
                        list.add(n65Timing);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies a confirmed change. With isSet 1, an entry for the same group is replaced at its
     * position, and a new group is appended. With isSet 0, entries for that group are removed. fab
     * and timingBCFAdapter come from initView, so this must only run after the view is created.
     */
    public void updateList(N65_Timing timing) {
        if (timing.isSet == 1) {
            int index = -1;
            for (int k = 0; k < list.size(); k++) {
                if (list.get(k).groupNum == timing.groupNum) {
                    index = k;
                    break;
                }
            }
            if (index == -1) {
                list.add(timing);
            } else {
                list.remove(index);
                // Removing and then inserting at the same index keeps the row order stable.
                list.add(index, timing);
            }
        } else {
            for (int g = 0; g < list.size(); g++) {
                if (list.get(g).groupNum == timing.groupNum) {
                    list.remove(g);
                }
            }
        }
        // Groups run from 1 to 4, so the add button is hidden once four entries exist and shown
        // again after a deletion.
        if (list.size() >= 4) {
            fab.hide();
        } else {
            fab.show();
        }
        timingBCFAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        ListView lv = (ListView) view.findViewById(R.id.lv);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        // The add button starts visible and is hidden only when four entries were cached.
        if (list.size() >= 4) {
            fab.hide();
        }
        timingBCFAdapter = new N65_TimingAdapter(getContext(), true, list,
                onClickListener);
        lv.setAdapter(timingBCFAdapter);
        lv.setOnItemClickListener(mOnItemClickListener);
        lv.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Packs the entry back into attr: bit 0 is isSet, bit 1 is isEnable, and bits 2 and up are
     * armStatus. When isSet and isEnable are 0 or 1 the shifted parts do not overlap, so XOR acts
     * as OR: 1, 1 and 2 give 1 ^ 2 ^ 8 = 11. The request also carries the manager id and the
     * device's database id.
     */
    private void setArm(N65_Timing timing) {
        N65_TimingActivity activity = (N65_TimingActivity) getActivity();
        HashMap<String, Object> params = new HashMap<>();
        params.put("managerid", activity.settingManager.getManagerId());
        params.put("id", appDevice.getDatebaseId());
        params.put("group", timing.groupNum);
        params.put("attr", timing.isSet ^ (timing.isEnable << 1)
                ^ (timing.armStatus << 2));
        params.put("time", timing.time);
        params.put("week", timing.week);
        activity.sendCustomCMD("setn65autoarm_request", params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a confirm dialog that was still open when the fragment is destroyed.
        DialogUtils.dismissDialog(confirmDialog);
    }

    /**
     * The add button picks the lowest group from 1 to 4 that is not in use: groups {1, 2, 4} give
     * 3, and an empty list gives 1. The button is hidden when all four are taken, so the default
     * of 1 is not reused then.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(),
                N65_SetTimingBCFActivity.class);
        intent.putExtra("APPDeviceInfoEntity", appDevice);
        int group = 1;
        if (list.size() > 0) {
            List<Integer> groups = new ArrayList<>();
            for (N65_Timing n65Timing : list) {
                groups.add(n65Timing.groupNum);
            }
            for (int k = 1; k < 5; k++) {
                if (!groups.contains(k)) {
                    group = k;
                    break;
                }
            }
        }
        intent.putExtra("group", group);
        intent.putExtra("IsAdd", true);
        startActivity(intent);
    }
}
