/*
 * Shows the trade records of the current device's phone card one page at a time, with
 * previous/next arrows, a page counter and pull-to-refresh. Page requests go out through
 * getDoorSensorTradeLogs, and the result arrives in didGetDoorSensorTradeLogs. That callback only
 * updates currentPage and pageMax and posts UPDATE_UI; the handler then redraws the list from the
 * trade-log cache. Pushed events for the same device, and every onResume, trigger that same
 * redraw. The starting page position comes packed in one int read in onCreate, and timestamps are
 * shifted from UTC+8 to the device's zone before display.
 */
package com.selbenix.cloud.module.d3;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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
import com.selbenix.sdk.entity.DoorSensorTradeEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 说明：电话卡余额页面
 */
public class WD3_BalanceActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<DoorSensorTradeEntity> tradeList;
    private TradeAdapter mTradeAdapter;
    private ListView lv_trade;
    private ImageView iv_previous, iv_next;
    private TextView tv_pagenum;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page being shown and the total page count; both start from the packed value read in onCreate
     * and are replaced by each successful page response.
     */
    private int currentPage, pageMax;
    /**
     * Created on the thread that builds the activity, so every message sent here, including those
     * from network callbacks, is handled on that thread; each message dismisses the progress
     * dialog first, whatever its key.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.what is an ordinal of Handler_key, so a value outside the enum's range throws
            // here.
            Handler_key key = Handler_key.values()[msg.what];
            DialogUtils.dismissDialog(pDialog);

            switch (key) {
                case UPDATE_UI:
                    // A redraw cancels any queued GET_STATUE message.
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    // Stops the pull-to-refresh spinner whether the redraw came from a refresh, a
                    // page click, a pushed event or onResume.
                    if(swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    try {
                        // Reread on each redraw; with no current device nothing is updated, though
                        // the dialog and spinner are already cleared.
                        appDevice = getCurrentDevice();
                        if (appDevice==null)return;
                        // At either end the arrow gets its pressed-state image; e.g. page 1 of 1
                        // shows both arrows that way, and onClick refuses to move past the same
                        // bounds.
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
                        // The rows come from the trade-log cache, not from the network callback,
                        // and tradeList is reassigned on every redraw. It is a copy, because the
                        // cache is refilled on the network thread.
                        tradeList = new ArrayList<>(getSuperTradeLogCache());//获取缓存交易记录

                        // The adapter is created and attached on the first redraw only, after
                        // tradeList has been filled, since its getCount reads tradeList; later
                        // redraws just notify it.
                        if (mTradeAdapter == null) {
                            mTradeAdapter = new TradeAdapter();
                            lv_trade.setAdapter(mTradeAdapter);
                        } else {
                            mTradeAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Pattern used both to parse trade timestamps and to format the shifted result. The shift
     * below negates getTimezoneOffset (minutes, positive west of UTC), turns it into milliseconds
     * and subtracts 8 hours (28800000 ms): on a UTC+9 device -(-540)*60*1000 - 28800000 = 3600000,
     * one hour ahead; on a UTC device it is -28800000. It is computed once when the activity
     * object is built.
     */
    private SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    // 本地时区与东八区的时差
    private long diff=-new Date().getTimezoneOffset()*60*1000-28800000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_wd3);

        // Without a current device the screen closes before any view is set up.
        appDevice=getCurrentDevice();
        if (appDevice==null){
            finish();
            return;
        }
        // 高16位为当前页，低16位为总页数
        int page=getWD3TradeLogPageIndex();
        // Masking keeps the top 16 bits and the shift brings them down; e.g. 0x00030005 gives
        // currentPage 3 and pageMax 5.
        currentPage=(page&0xffff0000)>>16;
        pageMax=page&0x0000ffff;
        initViews();
    }

    private void initViews() {
        // Shared progress dialog: shown before a page request and dismissed by the handler on the
        // next message.
        pDialog=new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.kr_loading_data));
        ImageView iv_back=(ImageView)findViewById(R.id.iv_back);
        lv_trade=(ListView)findViewById(R.id.lv_trade);
        iv_previous =(ImageView)findViewById(R.id.iv_previous);
        iv_next =(ImageView)findViewById(R.id.iv_next);
        tv_pagenum =(TextView)findViewById(R.id.tv_pagenum);
        // The footer carries HTML-formatted tips and stays below the rows on every page.
        View footerView= View.inflate(this, R.layout.item_balance_footerview,null);
        TextView tv_tips=(TextView)footerView.findViewById(R.id.tv_tips);
        tv_tips.setText(Html.fromHtml(getString(R.string.kr_wd3_call_balance_tips)));
        lv_trade.addFooterView(footerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_green_light), getResources().getColor(
                        android.R.color.holo_blue_light));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always requests page 1, not the page being shown.
                loadData(1);
            }
        });
        lv_trade.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Refresh is enabled only while the first attached row's top is at or below the
                // list's top edge, or the list has no rows, so a pull inside a scrolled list
                // scrolls instead of refreshing; this is rechecked only when the scroll state
                // changes.
                int topRowVerticalPosition = (lv_trade == null || lv_trade.getChildCount() == 0) ?
                        0 : lv_trade.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        iv_previous.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_previous://上一页
                // At the bounds a toast is shown and no request is made, so the dialog is not
                // opened with nothing to dismiss it.
                if (currentPage<=1){
                    Toast.makeText(this,getResources().getString(R.string.kr_first_page),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is closed by the handler once the response posts UPDATE_UI.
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

    /**
     * 分页获取交易记录
     * @param code
     * @param msg
     * @param total
     * @param orderId
     * @param limit
     * @param current
     * @param balance 卡里的余额
     * @param list
     */
    @Override
    public void didGetDoorSensorTradeLogs(int code, String msg, int total, String orderId, int limit, int current, double balance, ArrayList<DoorSensorTradeEntity> list) {
        // Only a successful response changes the paging; ceil(total/limit) rounds up, e.g. total
        // 23 and limit 10 give 3 pages, and a reported current of 5 is clamped to 3.
        if (code==0){
            pageMax=(int)Math.ceil(total*1.0d/limit);
            currentPage=current>pageMax?pageMax:current;
        }
        // Posted for failures too, so the dialog and spinner are cleared and the list is redrawn
        // from the cache with the old page numbers.
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    /**
     * 获取交易记录
     * @param currentPage 第几页
     */
    private void loadData(int currentPage) {
        // Asks for the given page; nothing on screen changes until didGetDoorSensorTradeLogs
        // arrives.
        getDoorSensorTradeLogs(appDevice,currentPage);
    }

    /**
     * 是否当前设备
     */
    private boolean isCurrentDevice(String uniqueDeviceId){
        // A null id never matches; otherwise the id must equal the current device's exactly.
        if (uniqueDeviceId==null)return false;
        if (uniqueDeviceId.equals(appDevice.getUniqueDeviceId())){
            return true;
        }
        return false;
    }
    @Override
    public void didEventResponse(ReportInfoEntity reportEntity){
        LogUtils.i("WD3 事件上报","服务器推送事件更新数据");
        // Events for other devices are logged but cause no redraw.
        if (isCurrentDevice(reportEntity.getUniqueDeviceId())) {
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    /**
     * Reads tradeList directly, so it depends on the handler assigning tradeList before attaching
     * the adapter and on every change happening on the handler's thread.
     */
    private class TradeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tradeList.size();
        }

        @Override
        public Object getItem(int i) {
            return tradeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Rows are recycled through a ViewHolder tag; every branch below sets the icon, both
            // labels and the amount colour, so a reused row keeps nothing from its previous trade.
            if (view == null) {
                view = View.inflate(WD3_BalanceActivity.this, R.layout.item_trade_logs_wd3, null);
                vh = new ViewHolder();
                vh.iv_type = (ImageView) view.findViewById(R.id.iv_type);
                vh.item_num = (TextView) view.findViewById(R.id.item_num);
                vh.item_type = (TextView) view.findViewById(R.id.item_type);
                vh.item_time = (TextView) view.findViewById(R.id.item_time);
                vh.item_opt = (TextView) view.findViewById(R.id.item_opt);
                view.setTag(vh);
            }
            vh = (ViewHolder) view.getTag();
            DoorSensorTradeEntity entity = tradeList.get(i);
            vh.item_time.setText(fixTime(entity.getTime()));
            // The device's name labels every row but recharges; an empty name falls back to the
            // device type.
            String name = appDevice.getName();
            if (StringUtils.isEmpty(name)){
                name = appDevice.getDeviceType();
            }
            // 0=余额充值 1=拨打电话(扣费后退费) 2=发送短信(扣费后退费) 3=拨打电话 4=发送短信
            int tradeType = entity.getTradeTypeNum();
            // Recharge rows show the entry's username instead of the device name.
            if (tradeType ==0){
                // 余额充值
                vh.iv_type.setImageResource(R.drawable.icon_income);
                vh.item_num.setText(entity.getUsername());
                vh.item_type.setText(String.format("[%s]",
                        getString(R.string.kr_wd3_trade_type_recharge)));
                vh.item_opt.setTextColor(Color.parseColor("#FC441E"));
                // Locale.CHINA keeps '.' as the decimal separator and %.02f gives two decimals,
                // e.g. 3.5 becomes +3.50; types 0 to 2 get a '+' and the accent colour.
                vh.item_opt.setText(String.format(Locale.CHINA,"+%.02f",entity.getMoney()));
            }else if (tradeType==1){
                // 拨打电话(扣费后退费)
                vh.iv_type.setImageResource(R.drawable.icon_income);
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]",
                        entity.getPhone(),getString(R.string.kr_wd3_trade_type_call_refund)));
                vh.item_opt.setTextColor(Color.parseColor("#FC441E"));
                vh.item_opt.setText(String.format(Locale.CHINA,"+%.02f",entity.getMoney()));
            }else if (tradeType==2){
                // 发送短信(扣费后退费)
                vh.iv_type.setImageResource(R.drawable.icon_income);
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]",
                        entity.getPhone(),getString(R.string.kr_wd3_trade_type_sms_refund)));
                vh.item_opt.setTextColor(Color.parseColor("#FC441E"));
                vh.item_opt.setText(String.format(Locale.CHINA,"+%.02f",entity.getMoney()));
            }else if (tradeType==3){
                // 拨打电话
                vh.iv_type.setImageResource(R.drawable.icon_expenditure);
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]",
                        entity.getPhone(),getString(R.string.kr_wd3_trade_type_call)));
                vh.item_opt.setTextColor(Color.BLACK);
                // Charges (types 3 and 4) get no added sign and a black amount, e.g. 0.2 shows as
                // 0.20.
                vh.item_opt.setText(String.format(Locale.CHINA,"%.02f",entity.getMoney()));
            }else if (tradeType==4){
                // 发送短信
                vh.iv_type.setImageResource(R.drawable.icon_expenditure);
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]",
                        entity.getPhone(),getString(R.string.kr_wd3_trade_type_sms)));
                vh.item_opt.setTextColor(Color.BLACK);
                vh.item_opt.setText(String.format(Locale.CHINA,"%.02f",entity.getMoney()));
            }else {
                // 未知
                vh.iv_type.setImageResource(R.drawable.ic_launcher);
                // Any other type code shows the launcher icon, the unknown-type label and a grey
                // amount.
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]",
                        entity.getPhone(),getString(R.string.kr_wd3_trade_type_unknow)));
                vh.item_opt.setTextColor(Color.GRAY);
                vh.item_opt.setText(String.format(Locale.CHINA,"%.02f",entity.getMoney()));
            }
            return view;
        }
    }

    private class ViewHolder {
        private ImageView iv_type;
        private TextView item_num;
        private TextView item_time;
        private TextView item_type;
        private TextView item_opt;
    }

    /**
     * 东八区时间转换为本地时区时间
     * @param time 需要转换的时间
     * @return 返回转换时间
     */
    private String fixTime(String time){
        // On a UTC+9 device a stored 12:00:00 becomes 13:00:00; the date part rolls over when the
        // shift crosses midnight.
        try {
            Date parse = sdf.parse(time);
            long ts = parse.getTime();
            Date date=new Date(ts+diff);
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that does not match the pattern is returned unchanged.
        return time;
    }

    /**
     * Ordinals serve as Message.what codes, so reordering the constants changes which message
     * means what.
     */
    private enum Handler_key{
        UPDATE_UI,
        GET_STATUE
    }
}
