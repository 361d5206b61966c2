/*
 * Lists and edits the alarm phone numbers of one device, each kept in a numbered slot. On start
 * and on pull-to-refresh it sends the get call-number command. Each add, edit or delete sends the
 * set command with a slot index, a number and an integer call flag. Replies come back through
 * didSuperCustom, which switches to the UI thread and either rebuilds the list from a get reply or
 * patches a single slot from a set reply. It then notifies the adapter, which shares the same
 * list. Each request is guarded by a 5-second timeout posted on a handler; it shows a timeout
 * toast if no reply has cleared the spinner or progress dialog.
 */
package com.selbenix.cloud.module.n65;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.selbenix.util.DialogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class N65_PhoneActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipeRl;
    private N65_PhoneAdapter n65PhoneAdapter;
    /**
     * Same list instance the adapter renders, so changes appear once notifyDataSetChanged is
     * called; entries added from replies always have a non-zero call flag.
     */
    private ArrayList<WD3CallPhone> phones = new ArrayList<>();
    private MyHandler myHandler;
    /**
     * Shared by the add and edit paths; each opening replaces the previous reference.
     */
    private Dialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n65_activity_phone);
        // Must be read before initViews, because the first getAlarmNumber call uses its database
        // id.
        appDevice = (APPDeviceInfoEntity) getIntent().getParcelableExtra("APPDeviceInfoEntity");
        // Created before initViews, since getAlarmNumber posts its timeout on it.
        myHandler = new MyHandler(this);
        initViews();
    }

    /**
     * Fires 5 seconds after showHint; every reply dismisses pDialog first, so this toast appears
     * only when no reply came in time.
     */
    private final Runnable hintTimeout = new Runnable() {
        @Override
        public void run() {
            if (pDialog.isShowing()) {
                DialogUtils.dismissDialog(pDialog);
                ToastUtils.showShort(N65_PhoneActivity.this, R.string.n65_timeout);
            }
        }
    };

    private void showHint() {
        DialogUtils.showDialog(this, pDialog);
        // Removing the pending timeout first restarts the 5-second window, so back-to-back calls
        // leave only one timeout queued.
        myHandler.removeCallbacks(hintTimeout);
        myHandler.postDelayed(hintTimeout, 5000);
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);

        swipeRl = findViewById(R.id.swipeRl);
        swipeRl.setColorSchemeColors(Color.BLUE, Color.RED, Color.BLACK);
        swipeRl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAlarmNumber();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        n65PhoneAdapter = new N65_PhoneAdapter(this, phones);
        n65PhoneAdapter.setItemClickListener(mItemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(n65PhoneAdapter);

        // Not cancelable by touch or back, so it stays up until a reply or hintTimeout dismisses
        // it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.n65_loading));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);

        // The first load shows the refresh spinner; both the timeout in getAlarmNumber and the
        // reply handler key off isRefreshing.
        swipeRl.setRefreshing(true);
        getAlarmNumber();
    }

    /**
     * Requests the full list for this manager and device; the reply is handled in didSuperCustom
     * under the get response name.
     */
    private void getAlarmNumber() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(N65_Constant.MANAGER_ID, settingManager.getManagerId());
        hashMap.put(N65_Constant.ID, appDevice.getDatebaseId());
        sendCustomCMD(N65_Constant.GET_N65_CALL_NUMBER_REQUEST, hashMap);
        // This timeout is not removed on success; it then does nothing, because the reply has
        // already turned refreshing off.
        myHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (swipeRl.isRefreshing()) {
                    swipeRl.setRefreshing(false);
                    ToastUtils.showShort(N65_PhoneActivity.this, R.string.n65_timeout);
                }
            }
        }, 5000);
    }

    /**
     * Sends one slot's new state; the callers shown clear a slot by passing an empty number with
     * flag 0.
     */
    private void setAlarmNumber(int idx, String phone, int isCall) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(N65_Constant.MANAGER_ID, settingManager.getManagerId());
        hashMap.put(N65_Constant.ID, appDevice.getDatebaseId());
        hashMap.put(N65_Constant.IDX, idx);
        hashMap.put(N65_Constant.IS_CALL, isCall);
        hashMap.put(N65_Constant.PHONE_NUMBER, phone);
        sendCustomCMD(N65_Constant.SET_N65_CALL_NUMBER_REQUEST, hashMap);
        showHint();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_add:
                // More than 9 entries means all 10 slots are in use.
                if (phones.size() > 9) {
                    ToastUtils.showShort(this, R.string.n65_phone_num);
                    return;
                }
                confirmDialog = DialogManager.genAlarmNumDialog(this, getString(R.string.w10c_phone_num), null, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String data) {
                        // The dialog result is split on underscores: the first part is the number
                        // and the second is parsed as the integer call flag. An empty number sends
                        // nothing.
                        String[] strings = data.split("_");
                        if (!StringUtils.isEmpty(strings[0])) {
                            // Picks the lowest slot from 1 to 10 not already used; for example,
                            // existing slots 1, 2 and 4 give 3, and an empty list keeps 1.
                            int idx = 1;
                            if (phones.size() > 0) {
                                List<Integer> integers = new ArrayList<>();
                                for (WD3CallPhone w10CAlarmPhone : phones) {
                                    integers.add(w10CAlarmPhone.getIdx());
                                }
                                for (int i = 1; i < 11; i++) {
                                    if (!integers.contains(i)) {
                                        idx = i;
                                        break;
                                    }
                                }
                            }
                            setAlarmNumber(idx, strings[0], Integer.parseInt(strings[1]));
                            showHint();
                        }
                    }
                });
                confirmDialog.show();
                break;

            default:
                break;
        }
    }

    private N65_PhoneAdapter.OnItemClickListener mItemClickListener = new N65_PhoneAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, N65_PhoneAdapter.ViewName viewName, int position) {
            // Captured as final so the dialog callbacks below use this entry's slot index.
            final WD3CallPhone phone = phones.get(position);
            if (viewName == N65_PhoneAdapter.ViewName.DELETE) {
                // Delete asks for no confirmation; the set reply with flag 0 is what removes the
                // row.
                setAlarmNumber(phone.getIdx(), "", 0);
            } else {
                confirmDialog = DialogManager.genAlarmNumDialog(N65_PhoneActivity.this, getString(R.string.w10c_phone_num), phone, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String data) {
                        String[] strings = data.split("_");
                        if (!StringUtils.isEmpty(strings[0])) {
                            // Edits keep the entry's own slot index rather than searching for a
                            // free one.
                            setAlarmNumber(phone.getIdx(), strings[0], Integer.parseInt(strings[1]));
                            showHint();
                        }
                    }

                    @Override
                    public void didError(String error) {
                        super.didError(error);
                        // A dialog error clears this slot on the device, using the same request as
                        // the delete button.
                        setAlarmNumber(phone.getIdx(), "", 0);
                    }
                });
                confirmDialog.show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops both 5-second timeouts from running after the activity is
        // gone.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        // Dismissed here so the progress dialog does not outlive the activity's window.
        DialogUtils.dismissDialog(pDialog);
    }

    @Override
    public void didSuperCustom(final ResponseEntity responseEntity) {
        // Handling runs on the UI thread because it changes views and the list the adapter reads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every reply closes the progress dialog, including replies to other commands.
                DialogUtils.dismissDialog(pDialog);
                JSONObject jsonObject = responseEntity.getData();
                String func = responseEntity.getFunc();
                try {
                    int code = jsonObject.getInt(N65_Constant.CODE);
                    // msg is read before the code check, so a reply without it throws, and the
                    // catch drops it even on success.
                    String msg = jsonObject.getString("msg");
                    if (code != 0) {
                        // Only a failed get reply stops the spinner; a failed set reply just shows
                        // msg.
                        if (N65_Constant.GET_N65_CALL_NUMBER_RESPONSE.equals(func))
                            swipeRl.setRefreshing(false);
                        ToastUtils.showShort(N65_PhoneActivity.this, msg);
                        return;
                    }
					/*GET ALARM HOST PHONE NUMBERS*/
                    if (N65_Constant.GET_N65_CALL_NUMBER_RESPONSE.equals(func)) {
                        swipeRl.setRefreshing(false);
                        phones.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray(N65_Constant.DLIST);
                        int length = jsonArray.length();
                        // An empty array still notifies the adapter, so the cleared list is shown.
                        if (length == 0) {
                            n65PhoneAdapter.notifyDataSetChanged();
                            return;
                        }
                        for (int i = 0; i < length; i++) {
                            WD3CallPhone w10CAlarmPhone = new WD3CallPhone();
                            JSONObject js = (JSONObject) jsonArray.get(i);
                            w10CAlarmPhone.setIdx(js.getInt(N65_Constant.IDX));
                            w10CAlarmPhone.setIsCall(js.getInt(N65_Constant.IS_CALL));
                            w10CAlarmPhone.setPhone(js.getString(N65_Constant.PHONE_NUMBER));
                            // Entries with flag 0 are empty slots and are not listed.
                            if (w10CAlarmPhone.getIsCall() != 0)
                                phones.add(w10CAlarmPhone);
                        }
                        n65PhoneAdapter.notifyDataSetChanged();
                    }
					/*SET ALARM HOST PHONE NUMBER*/
                    else if (N65_Constant.SET_N65_CALL_NUMBER_RESPONSE.equals(func)) {
                        WD3CallPhone w10CAlarmPhone = new WD3CallPhone();
                        // The set reply carries the slot's idx, flag and number at the top level,
                        // not inside dlist.
                        w10CAlarmPhone.setIdx(jsonObject.getInt(N65_Constant.IDX));
                        w10CAlarmPhone.setIsCall(jsonObject.getInt(N65_Constant.IS_CALL));
                        w10CAlarmPhone.setPhone(jsonObject.getString(N65_Constant.PHONE_NUMBER));
                        // Flag 0 means the slot was cleared, so its row is removed if it is
                        // listed.
                        if (w10CAlarmPhone.getIsCall() == 0) {
                            for (int i = 0; i < phones.size(); i++) {
                                if (phones.get(i).getIdx() == w10CAlarmPhone.getIdx()) {
                                    phones.remove(i);
                                    break;
                                }
                            }
                        } else {
                            // Replaces the entry in place or appends it. With slots 1, 3 and 5 and
                            // a reply for 3, the match at position 1 is removed and length becomes
                            // 1, so the loop ends and the new entry is inserted back at position
                            // 1. With no match, length stays at the size and the entry is
                            // appended.
                            int length = phones.size();
                            for (int i = 0; i < length; i++) {
                                if (phones.get(i).getIdx() == w10CAlarmPhone.getIdx()) {
                                    phones.remove(i);
                                    length = i;
                                }
                            }
                            phones.add(length, w10CAlarmPhone);
                        }
                        n65PhoneAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the activity only weakly, so queued runnables do not keep it alive; it is used only to
     * post the timeout runnables and handles no messages itself.
     */
    static class MyHandler extends Handler {
        private final WeakReference<N65_PhoneActivity> mActivty;

        private MyHandler(N65_PhoneActivity activty) {
            this.mActivty = new WeakReference<>(activty);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
