/*
 * Shows the current device's call and SMS log one page at a time, with previous/next arrows, a
 * page counter and pull-to-refresh. Every onResume, refresh and page click requests a page through
 * getDoorSensorCallLogs. didGetDoorSensorCallLogs updates the paging and hands a copy of the rows
 * to the handler as RECEIVED, or sends TIMEOUT on error. The handler replaces the contents of
 * dataList, which LogAdapter reads, and redraws the arrows and counter. Request times are shifted
 * from UTC+8 to the device's zone before display.
 */
package com.selbenix.cloud.module.d3;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.DoorSensorCallLog;
import com.selbenix.sdk.util.ui.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WD3_CallLogActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 记录适配器
     */
    private LogAdapter mLogAdapter;

    /**
     * 通话记录数据
     */

    private ArrayList<DoorSensorCallLog> dataList=new ArrayList<>();

    private ImageView iv_previous, iv_next;
    private APPDeviceInfoEntity appDevice;
    /**
     * Start at page 1 of 1 until the first response; both then follow the server's totals.
     */
    private int currentPage = 1,pageMax = 1;
    private TextView tv_pagenum;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_wd3);

        appDevice=getCurrentDevice();
        if (appDevice==null){
            finish();
            return;
        }
        initView();

        /**
         * 设置SwipeRefreshLayout中的progressView显示,不过, 并没有调用setRefreshing(true)时的回调函数
         */
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the layout is attached; the spinner is stopped by the
                // handler when the request sent from onResume answers.
                swipeRefreshLayout.setRefreshing(true);

            }
        });


    }



    private void initView(){
        pDialog=new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.kr_loading_data));
        ImageView ivBack = (ImageView)findViewById(R.id.setting_ivBack);
        iv_previous = (ImageView)findViewById(R.id.iv_previous);
        iv_next = (ImageView)findViewById(R.id.iv_next);
        tv_pagenum = (TextView)findViewById(R.id.tv_pagenum);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_green_light), getResources().getColor(
                        android.R.color.holo_blue_light));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the page being shown.
                loadData(currentPage);
            }
        });

        ListView lv_push = (ListView)findViewById(R.id.lv_push);
        lv_push.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Refresh is enabled only while the first attached row's top is not above the
                // list's top edge, or the list is empty; checked only when the scroll state
                // changes.
                int topRowVerticalPosition = (lv_push == null || lv_push.getChildCount() == 0) ?
                        0 : lv_push.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Attached once, before any data, so getCount is 0 until the first RECEIVED message.
        mLogAdapter=new LogAdapter();
        lv_push.setAdapter(mLogAdapter);
        ivBack.setOnClickListener(this);
        iv_previous.setOnClickListener(this);
        iv_next.setOnClickListener(this);
    }

    @Override
    protected void onResume() {


        super.onResume();
        // Each return to the screen refetches the current page; the first request is sent here
        // rather than in onCreate.
        loadData(currentPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Built on the activity's creating thread, so network results are applied there; every
     * message, TIMEOUT included, dismisses the dialog and the spinner before the key is looked at.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DialogUtils.dismissDialog(pDialog);
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
            // msg.what is a handler_key ordinal; TIMEOUT only clears the dialog and spinner,
            // leaving the current rows and page text.
            handler_key key=handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    appDevice=getCurrentDevice();
                    // With no current device the new rows are dropped and the screen stays as it
                    // was.
                    if (appDevice==null)return;
                    // dataList is never reassigned, only cleared and refilled here, so the adapter
                    // attached in initView keeps reading the same list; msg.obj is the copy made
                    // in didGetDoorSensorCallLogs.
                    dataList.clear();
                    dataList.addAll((ArrayList<DoorSensorCallLog>)msg.obj);

                    // Arrows at the bounds get their pressed-state image; e.g. 0/0 for an empty
                    // log shows both that way, since 0 <= 1 and 0 >= 0.
                    if (currentPage<=1){
                        iv_previous.setImageResource(R.drawable.icon_previous_pressed);
                    }else {
                        iv_previous.setImageResource(R.drawable.previous_selector);
                    }
                    if (currentPage>=pageMax){
                        iv_next.setImageResource(R.drawable.icon_next_pressed);
                    }else {
                        iv_next.setImageResource(R.drawable.next_selector);
                    }
                    tv_pagenum.setText(currentPage+ "/" +pageMax);
                    mLogAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_ivBack:
                finish();
                break;
            case R.id.iv_previous://上一页
                // At the bounds only a toast is shown and no request is made.
                if (currentPage<=1){
                    Toast.makeText(this,getResources().getString(R.string.kr_first_page),Toast.LENGTH_SHORT).show();
                    return;
                }

                // Closed by the handler on the RECEIVED or TIMEOUT message that follows.
                pDialog.show();
                loadData(currentPage-1);
                break;
            case R.id.iv_next://下一页

                if (currentPage>=pageMax){
                    Toast.makeText(this,getResources().getString(R.string.kr_last_page),Toast.LENGTH_SHORT).show();
                    return;
                }
                pDialog.show();
                loadData(currentPage+1);
                break;

        }
    }

    private void loadData(int currentPage){

        // The result comes back in didGetDoorSensorCallLogs.
        getDoorSensorCallLogs(appDevice,currentPage);
    }

    @Override
    public void didGetDoorSensorCallLogs(int code, String msg, String orderId, int total, int limit, int current, ArrayList<DoorSensorCallLog> list) {
        if(code==0){
            // ceil(total/limit): total 23 with limit 10 gives 3 pages; with total 0 pageMax is 0
            // and currentPage is forced to 0, so the counter reads 0/0. Otherwise current is taken
            // as reported, without clamping.
            pageMax=(int)Math.ceil(total*1.0d/limit);
            currentPage=pageMax<=0?0:current;
            // The rows go to the handler, so the list the adapter reads changes on its thread.
            handler.obtainMessage(handler_key.RECEIVED.ordinal(),new ArrayList<>(list)).sendToTarget();
        }else {
            // A failed response leaves dataList and the paging unchanged.
            handler.sendEmptyMessage(handler_key.TIMEOUT.ordinal());
        }
    }

    private class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Rows are recycled through a ViewHolder tag; each branch sets the icon, the time and
            // status colours and the status text, so nothing carries over from the row's previous
            // entry.
            DoorSensorCallLog entity = dataList.get(i);
            if(view==null){
                vh=new ViewHolder();
                view=View.inflate(WD3_CallLogActivity.this,R.layout.item_call_logs_wd3,null);
                vh.iv_type=(ImageView) view.findViewById(R.id.iv_type);
                vh.item_opt=(TextView) view.findViewById(R.id.item_opt);
                vh.item_num=(TextView) view.findViewById(R.id.item_num);
                vh.item_time=(TextView) view.findViewById(R.id.item_time);
                view.setTag(vh);
            }else {
                vh=(ViewHolder)view.getTag();
            }
            vh.item_num.setText(entity.getPhone());
            // 0 为短信，其他为拨号
            if (entity.getCallType()==0){
                // 短信
                vh.iv_type.setImageResource(R.drawable.icon_log_sms);
                vh.item_time.setTextColor(getResources().getColor(R.color.bdp_deep_gray));
                vh.item_opt.setTextColor(getResources().getColor(R.color.bdp_deep_gray));
                // For SMS a response of 0 shows the success label and any other value the sending
                // label.
                if (entity.getCallResponse()==0){
                    vh.item_opt.setText(getString(R.string.kr_wd3_call_response_success));
                }else {
                    vh.item_opt.setText(getString(R.string.kr_wd3_call_response_send));
                }
            }else {
                // 拨号
                vh.iv_type.setImageResource(R.drawable.icon_log_call);
                // For calls 0 means hung up (grey), 1 no answer (red) and any other value failed
                // (red).
                if (entity.getCallResponse()==0){
                    // 已挂断
                    vh.item_time.setTextColor(getResources().getColor(R.color.bdp_deep_gray));
                    vh.item_opt.setTextColor(getResources().getColor(R.color.bdp_deep_gray));
                    vh.item_opt.setText(getString(R.string.kr_wd3_call_response_hung_up));
                }else if (entity.getCallResponse()==1){
                    // 未接通
                    vh.item_time.setTextColor(Color.RED);
                    vh.item_opt.setTextColor(Color.RED);
                    vh.item_opt.setText(getString(R.string.kr_wd3_call_response_no_answer));
                }else {
                    // 失败
                    vh.item_time.setTextColor(Color.RED);
                    vh.item_opt.setTextColor(Color.RED);
                    vh.item_opt.setText(getString(R.string.kr_wd3_call_response_failed));
                }
            }
            // Shifted from UTC+8 to local time; an unparsable string is shown as received.
            vh.item_time.setText(fixTime(entity.getRequestTime()));
            return view;
        }
    }

    private class ViewHolder{
        private ImageView iv_type;
        private TextView item_num;
        private TextView item_time;
        private TextView item_opt;
    }

    private enum handler_key
    {
        /**
         * Ordinals serve as Message.what codes, so reordering the constants changes their meaning.
         */
        RECEIVED,TIMEOUT
    }


    /**
     * Pattern used to parse and to format request times. The shift below negates the minutes from
     * getTimezoneOffset, turns them into milliseconds and subtracts 8 hours; on a UTC+5:30 device
     * that is 330*60*1000 - 28800000 = -9000000, two and a half hours behind.
     */
    private SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    // 本地时区与东八区的时差
    private long diff =-new Date().getTimezoneOffset()*60*1000- 28800000;

    /**
     * @param time 东八区时间，转换为本地时区时间
     * @return 返回转换时间
     */
    private String fixTime(String time){
        // On a UTC device a stored 20:00:00 becomes 12:00:00 of the same day.
        try {
            Date parse = sdf.parse(time);
            long ts = parse.getTime();
            Date date=new Date(ts+diff);
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails.
        return time;
    }
}
