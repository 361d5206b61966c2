/*
 * Lists five switchable outlets of a device and lets the user toggle or rename them. Rows start
 * from switch states cached in ACache, names are then filled by a zone-info request, and later
 * push events update the on/off states. Toggle and rename requests are queued in pendingSwitches
 * and pendingRenames, so each reply can be matched to the row that sent it, oldest first. socket
 * holds the last tapped row as a fallback. Every change to the sockets list is shown by calling
 * notifyDataSetChanged on the shared adapter.
 */
package com.selbenix.cloud.module.n65;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.OutletEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class N65_SocketActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same list instance is handed to the adapter, so edits to its entries show on the next
     * refresh.
     */
    private List<N65_Socket> sockets = new ArrayList<N65_Socket>();
    private N65_Socket socket;
    private final List<N65_Socket> pendingSwitches = new ArrayList<N65_Socket>();
    private final List<N65_Socket> pendingRenames = new ArrayList<N65_Socket>();
    private N65_SocketAdapter n65_socketAdapter;
    private Dialog nameDialog;
    private ACache ac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n65_activity_socket);
        appDevice = (APPDeviceInfoEntity) getIntent().getParcelableExtra("APPDeviceInfoEntity");
        ac = ACache.get(this);
        // initData must run before initViews so that the adapter starts with all five rows.
        initData();
        initViews();
        getN65Zone();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.socket_lv);
        n65_socketAdapter = new N65_SocketAdapter(this, sockets, listener);
        listView.setAdapter(n65_socketAdapter);
    }

    private void initData() {
        String asString = ac.getAsString("switchstatus");
        String asString2 = ac.getAsString("linkswitchonoff");
        // Missing cache values count as 0, which leaves every row off.
        int switchStatus = asString == null ? 0 : Integer.parseInt(asString);
        int linkswitchonoff = asString2 == null ? 0 : Integer.parseInt(asString2);
        // Rows 1 to 4 take bits 0 to 3 of switchstatus, and row 5, the linked switch, takes
        // linkswitchonoff. A switchstatus of 5 (binary 101) turns rows 1 and 3 on.
        for (int i = 0; i < 5; i++) {
            N65_Socket socket = new N65_Socket();
            socket.num = i + 1;
            boolean b;
            if (i == 4) {
                b = linkswitchonoff == 1;
            } else {
                b = (switchStatus >> i & 1) == 1;
            }
            socket.isOn = b;
            socket.name = i == 4 ? getString(R.string.n65_link_socket) : getString(R.string.n65_outlet) + socket.num;
            sockets.add(socket);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click here closes the screen.
        finish();
    }

    private N65_SocketAdapter.OnClickListener listener = new N65_SocketAdapter.OnClickListener() {
        @Override
        public void click(View v, N65_SocketAdapter.ViewName view, final int position) {
            // The last tapped row is remembered. Status and name replies are applied to the rows
            // that sent the requests, in the order they were sent.
            socket = sockets.get(position);
            // Tapping the icon opens the rename dialog; any other view is treated as the row's
            // toggle button.
            if (view == N65_SocketAdapter.ViewName.IMG) {
                nameDialog = DialogUtils.getStringDialog(N65_SocketActivity.this,
                        getString(R.string.n65_input_outlet),
                        getString(R.string.n65_outlet_name),
                        socket.name, new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String content) {
                                setN65SocketName(content);
                            }
                        }, 10);
                nameDialog.show();
            } else {
                // The toggle has already flipped, so its new state is copied into the row before
                // the request goes out. Outlets are numbered from 1.
                socket.isOn = ((ToggleButton) v).isChecked();
                pendingSwitches.add(socket);
                setOutletStatus(appDevice, position + 1, socket.isOn ? 1 : 0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open progress or rename dialog along with the screen.
        DialogUtils.dismissDialog(pDialog, nameDialog);
    }

    /**
     * 修改开关名称
     */
    private void setN65SocketName(String s) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("managerid", settingManager.getManagerId());
        map.put("usercode", settingManager.getUsername());
        // The device id comes from the cache rather than from appDevice.
        map.put("deviceid", ac.getAsString("deviceid"));
        map.put("idx", socket.num);
        // Queued before the request goes out, in the same order the replies are consumed.
        pendingRenames.add(socket);
        map.put("name", s);
        sendCustomCMD("appsetw11switchname_request", map);
    }

    /**
     * Requests the zone info; the socket names arrive in didSuperGetAllNames.
     */
    private void getN65Zone() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("managerid", settingManager.getManagerId());
        map.put("usercode", settingManager.getUsername());
        map.put("deviceid", ac.getAsString("deviceid"));
        sendCustomCMD("appgetzoneinfo_request", map);
    }

    @Override
    public void didSetOutletStatus(final int code, final String cause, String arg2,
                                   String arg3, int arg4, final int statusValue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes the oldest queued toggle, or the last tapped row if the queue is empty.
                N65_Socket switched = pendingSwitches.isEmpty() ? socket : pendingSwitches.remove(0);
                if (code != 0) {
                    ToastUtils.showShort(N65_SocketActivity.this, cause);
                    // A failed toggle is undone in the model and redrawn, which flips the button
                    // back. A success needs no redraw, since the button already shows the new
                    // state.
                    switched.isOn = !switched.isOn;
                    n65_socketAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShort(N65_SocketActivity.this, R.string.kr_device_set_success);
                }
            }
        });
    }

    @Override
    public void didSuperGetAllNames(final int code, final String cause, String arg2,
                                    JSONArray areaInfo, final JSONArray zoneinfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    ToastUtils.showShort(N65_SocketActivity.this, cause);
                } else {
                    try {
                        // Zone entries 24 to 28 hold the names for rows 1 to 5; an empty name
                        // keeps the default label.
                        for (int i = 24; i < 29; i++) {
                            JSONObject jsonObject = (JSONObject) zoneinfo.get(i);
                            String zoneName = jsonObject.getString("name");
                            if (!zoneName.isEmpty())
                                sockets.get(i - 24).name = zoneName;
                        }
                        n65_socketAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void didSuperSetW11OutletName(final int code, final String cause, String arg2,
                                         String arg3, String arg4, final OutletEntity outletInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes the oldest queued rename, or the last tapped row if none is queued. A
                // failed rename still removes its queue entry.
                N65_Socket renamed = pendingRenames.isEmpty() ? socket : pendingRenames.remove(0);
                if (code != 0) {
                    ToastUtils.showShort(N65_SocketActivity.this, cause);
                } else {
                    // The new name goes to the row that sent the rename.
                    renamed.name = outletInfo.getName();
                    n65_socketAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void didEventResponse(ReportInfoEntity reportInfo) {
        super.didEventResponse(reportInfo);
        // Events for other devices, or events without an sno, are ignored.
        if (!appDevice.getImeaOrMac().equals(reportInfo.getImeiOrMac())) return;
        if (TextUtils.isEmpty(reportInfo.getSno())) return;
        switch (reportInfo.getSno()) {
            case "001":
            case "002":
            case "003":
            case "004":
            case "005":
                // The event's user id is the outlet number plus 24, so 26 updates row 2; any other
                // ids outside 25 to 29 are ignored.
                int loc = reportInfo.getUserId() - 24;
                if (loc >= 1 && loc <= 5) {
                    for (N65_Socket nS : sockets) {
                        if (loc == nS.num) {
                            // Flag "r" means on; any other flag sets the row off.
                            if ("r".equals(reportInfo.getFlag())) {
                                nS.isOn = true;
                            } else nS.isOn = false;
                            break;
                        }
                    }
                    // The row is changed on the calling thread, and only the redraw is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            n65_socketAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
