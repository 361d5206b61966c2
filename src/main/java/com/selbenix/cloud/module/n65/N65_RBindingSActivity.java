/*
 * Lets the user choose which of 16 sensors a remote is linked to, holding the choice as a bit mask
 * in remote.remote_sensors where bit n-1 stands for sensor n. The remote and device arrive as
 * intent extras, initData builds one N65_Sensor per bit, and the grid shows them five per row. A
 * tap sends the mask with one bit flipped as a setn65remoteattr_request and shows a progress
 * dialog with a timeout. Only the server's reply changes the stored mask and the grid.
 */
package com.selbenix.cloud.module.n65;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class N65_RBindingSActivity extends BaseActivity {

    private MyHandler myHandler;
    /**
     * Holds 16 entries after initData, in sensor order, so index i matches bit i of the mask; the
     * adapter shares this list.
     */
    private List<N65_Sensor> sensors=new ArrayList<>();
    private N65_RemoteSensorAdapter adapter;
    private N65_Remote remote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n65_activity_remote_setting);
        appDevice= (APPDeviceInfoEntity) getIntent().getParcelableExtra("APPDeviceInfoEntity");
        remote= getIntent().getParcelableExtra("remote");
        myHandler=new MyHandler(this);
        initData();
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // This button (and the back key) sets RESULT_OK with the remote and its last confirmed mask.
                    Intent intent=new Intent();
                    intent.putExtra("remote",remote);
                    setResult(RESULT_OK,intent);
                    finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        adapter = new N65_RemoteSensorAdapter(this, sensors);
        recyclerView.setLayoutManager(new GridLayoutManager(this,5));
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(mItemClickListener);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.n65_loading));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the back icon so both ways out set the same result.
        findViewById(R.id.iv_back).performClick();
    }

    private void initData() {
        String[] sensorNames=new String[16];
        String sensor = getString(R.string.n65_sensor);
        for (int i=0;i<16;i++){
            sensorNames[i]=sensor+(i+1);
        }
        for (int i=1;i<17;i++){
            N65_Sensor sensor1=new N65_Sensor();
            // An empty sensorName list falls back to the default names; a non-empty one is read at
            // indexes 0 to 15, so it must hold at least 16 names.
            sensor1.name = remote.sensorName.size()==0?sensorNames[i-1]:remote.sensorName.get(i-1);
            sensor1.num = i;
            // Sensor i is marked added when bit i-1 is set; with mask 5, sensors 1 and 3 are
            // marked.
            sensor1.isadd = (remote.remote_sensors >> (i-1) & 1) == 1;
            sensors.add(sensor1);
        }
    }


    private N65_RemoteSensorAdapter.OnItemClickListener mItemClickListener = new N65_RemoteSensorAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The 0-based grid position is the bit index: mask 3 (sensors 1 and 2) with position 2
            // sends 7. The stored mask stays unchanged until the reply arrives.
            int sensor = remote.remote_sensors ^ (1 << position);
            setN65RemoteAttr(sensor);
        }
    };


    public void setN65RemoteAttr(int sensor){
        HashMap<String, Object> map=new HashMap<>();
        map.put("id",appDevice.getDatebaseId());
        map.put("account",appDevice.getImeaOrMac());
        map.put("ctrltype",appDevice.getCtype());
        map.put("remote",remote.num);
        // The device fields identify the target and remote.num picks the remote; sensor carries
        // the whole new mask, not just the flipped bit.
        map.put("sensor",sensor);
        sendCustomCMD("setn65remoteattr_request",map);
        showHint(5000);
    }

    private void showHint(long delay) {
        DialogUtils.showDialog(this, pDialog);
        // Each call posts another countdown without clearing earlier ones; a reply clears them all
        // in didSuperCustom.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pDialog.isShowing()){
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(N65_RBindingSActivity.this, R.string.n65_timeout);
                }
            }
        }, delay);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myHandler!=null){
            myHandler.removeCallbacksAndMessages(null);
            myHandler=null;
        }
        // Closing the dialog here keeps it from outliving the activity's window.
        DialogUtils.dismissDialog(pDialog);
    }


    @Override
    public void didSuperCustom(final ResponseEntity entity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                // Any reply, success or not, cancels every pending timeout so no late timeout
                // toast appears.
                myHandler.removeCallbacksAndMessages(null);
                JSONObject data = entity.getData();
                try {
                    int code = data.getInt("code");
                    String msg = data.getString("msg");
                    if (code==0){
                        if ("setn65remoteattr_response".equals(entity.getFunc())){
                            //更新UI
                            remote.remote_sensors=data.getInt("sensor");
                            for (int i=1;i<17;i++){
                                sensors.get(i-1).isadd = (remote.remote_sensors >> (i-1) & 1) == 1;
                            }
                            adapter.notifyDataSetChanged();

                        }
                    }else{
                        ToastUtils.showShort(N65_RBindingSActivity.this,msg);
                    }
                } catch (JSONException e) {
                    // A reply missing code, msg or sensor is only logged; the grid keeps its
                    // previous state.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Description 定义一个Handler类
     * 静态的handler，对外部类不持有对象的引用，但是Handler中想要调用Activity的话，需要增加一个Activity的弱引用
     */
    static class MyHandler extends Handler {


        private final WeakReference<N65_RBindingSActivity> mActivty;
        private MyHandler(N65_RBindingSActivity activity) {
            mActivty = new WeakReference<N65_RBindingSActivity>(activity);

        }
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
