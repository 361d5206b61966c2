/*
 * Shows a paged log of a device's balance trades, covering recharges, refunds and call or SMS
 * charges, with previous and next buttons, a page counter and pull-to-refresh. Paging state starts
 * from a packed int and is then updated by each successful answer in didGetDoorSensorTradeLogs.
 * Every redraw goes through the UPDATE_UI message. It is sent on resume, after each log answer and
 * on server events for this device. The handler dismisses the progress dialog, updates the buttons
 * and counter, and copies getSuperTradeLogCache() into tradeList for the adapter. Trade times are
 * shifted by a fixed zone difference before display.
 */
package com.selbenix.cloud.module.wsd05;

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

public class WSD05_BalanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Snapshot of the trade cache taken on each UPDATE_UI. The adapter reads only this list.
     */
    private ArrayList<DoorSensorTradeEntity> tradeList;

    private ListView lv_trade;
    private ImageView iv_previous, iv_next;
    private TextView tv_pagenum;

    /**
     * currentPage starts at 1 for the first page, and onClick keeps page requests within
     * 1..pageMax.
     */
    private int currentPage;
    private int pageMax;

    private TradeAdapter mTradeAdapter;

    /**
     * Parses and formats in the phone's default time zone. Because fixTime uses this same format
     * for both steps, only diff moves the clock value.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * getTimezoneOffset is minutes west of UTC, so its negation in milliseconds is the local
     * offset east of UTC. Subtracting 28800000 ms (8 hours) gives local minus UTC+8: 0 at UTC+8,
     * and -25200000 (-7 hours) at UTC+1. The value is computed once, with the offset in force when
     * the activity is built.
     */
    private long diff = -new Date().getTimezoneOffset() * 60 * 1000 - 28800000;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_wd3);
        appDevice = getCurrentDevice();
        if (appDevice == null) {
            finish();
            return;
        }

        int wd3TradeLogPageIndex = getWD3TradeLogPageIndex();
        // The upper 16 bits hold the current page and the lower 16 bits hold the page count. For
        // example 0x00020005 gives currentPage 2 and pageMax 5.
        currentPage = (wd3TradeLogPageIndex & 0xFFFF0000) >> 16;
        pageMax = wd3TradeLogPageIndex & 0xFFFF;
        initViews();
    }

    private void initViews() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.kr_loading_data));

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_trade = (ListView) findViewById(R.id.lv_trade);
        iv_previous = (ImageView) findViewById(R.id.iv_previous);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        tv_pagenum = (TextView) findViewById(R.id.tv_pagenum);

        View footer = View.inflate(this, R.layout.item_balance_footerview, null);
        TextView tips = (TextView) footer.findViewById(R.id.tv_tips);
        tips.setText(Html.fromHtml(getString(R.string.kr_wd3_call_balance_tips)));
        lv_trade.addFooterView(footer);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_blue_light));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads page 1, whatever page is shown. No progress
                // dialog is shown here because the refresh spinner is already visible, and
                // UPDATE_UI stops it.
                loadData(1);
            }
        });
        lv_trade.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pull-to-refresh is enabled only when the first visible row's top is not above
                // the list edge. An empty list counts as top 0 and stays refreshable.
                int topRowVerticalPosition = (lv_trade == null || lv_trade.getChildCount() == 0) ?
                        0 : lv_trade.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_previous) {
            // On page 1 or below there is nothing earlier, so only a toast is shown and no request
            // goes out.
            if (currentPage <= 1) {
                Toast.makeText(this, getResources().getString(R.string.kr_first_page), Toast.LENGTH_SHORT).show();
            } else {
                // The progress dialog stays up until the next handler message, which dismisses it
                // whatever the result.
                pDialog.show();
                loadData(currentPage - 1);
            }
        } else if (id == R.id.iv_next) {
            if (currentPage >= pageMax) {
                Toast.makeText(this, getResources().getString(R.string.kr_last_page), Toast.LENGTH_SHORT).show();
            } else {
                pDialog.show();
                loadData(currentPage + 1);
            }
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what must be a Handler_key ordinal. Only UPDATE_UI is sent in this class.
            Handler_key key = Handler_key.values()[msg.what];
            // Dismissed for every message, so a failed log request still clears the dialog opened
            // in onClick.
            DialogUtils.dismissDialog(pDialog);
            switch (key) {
                case UPDATE_UI:
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    try {
                        appDevice = getCurrentDevice();
                        if (appDevice == null) {
                            return;
                        }
                        // At either end the arrow gets the pressed-look icon instead of its
                        // selector. For example, page 1 of 1 shows both arrows in the pressed
                        // look.
                        if (currentPage <= 1) {
                            iv_previous.setImageResource(R.drawable.icon_previous_pressed);
                        } else {
                            iv_previous.setImageResource(R.drawable.previous_selector);
                        }
                        if (currentPage >= pageMax) {
                            iv_next.setImageResource(R.drawable.icon_next_pressed);
                        } else {
                            iv_next.setImageResource(R.drawable.next_selector);
                        }
                        // For example, page 2 of 5 reads "2/5".
                        tv_pagenum.setText(currentPage + "/" + pageMax);
                        // The adapter is created only after tradeList is first assigned, so
                        // getCount never runs before this line. It is a copy, because the cache is
                        // refilled on the network thread.
                        tradeList = new ArrayList<>(getSuperTradeLogCache());
                        // The first redraw creates and attaches the adapter, and later redraws
                        // only notify it.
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
            }
        }
    };

    @Override
    public void didGetDoorSensorTradeLogs(int code, String uniqueDeviceID, int totalSize, String msg, int pageSize, int pageIndex, double availableBalance, ArrayList<DoorSensorTradeEntity> list) {
        if (code == 0) {
            // For example, 23 trades at 10 per page gives ceil(2.3) = 3. If pageSize is 0, the
            // division yields Infinity, which casts to Integer.MAX_VALUE, or NaN when totalSize is
            // also 0, which casts to 0.
            pageMax = (int) Math.ceil(totalSize * 1.0 / pageSize);
            // Clamps the reported page to the page count, so an index past the end shows the last
            // page. With totalSize 0 and a positive pageIndex, both values become 0.
            currentPage = pageIndex > pageMax ? pageMax : pageIndex;
        }
        // Sent even on failure so the progress dialog and refresh spinner are cleared. The list
        // argument is not read, because rows come from getSuperTradeLogCache().
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    private void loadData(int page) {
        // Only sends the request. The rows arrive later through didGetDoorSensorTradeLogs and the
        // trade cache.
        getDoorSensorTradeLogs(appDevice, page);
    }

    private class TradeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tradeList.size();
        }

        @Override
        public Object getItem(int position) {
            return tradeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(WSD05_BalanceActivity.this, R.layout.item_trade_logs_wd3, null);
                vh = new ViewHolder();
                vh.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                vh.item_num = (TextView) convertView.findViewById(R.id.item_num);
                vh.item_type = (TextView) convertView.findViewById(R.id.item_type);
                vh.item_time = (TextView) convertView.findViewById(R.id.item_time);
                vh.item_opt = (TextView) convertView.findViewById(R.id.item_opt);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            DoorSensorTradeEntity tradeEntity = tradeList.get(position);
            vh.item_time.setText(fixTime(tradeEntity.getTime()));
            // Rows other than recharges are labelled with the device name, or with its type when
            // the name is empty.
            String name = appDevice.getName();
            if (StringUtils.isEmpty(name)) {
                name = appDevice.getDeviceType();
            }
            int tradeTypeNum = tradeEntity.getTradeTypeNum();
            // Types 0 to 2 are income: recharge shows the username, and call or SMS refunds show
            // the device name and phone. Types 3 and 4 are call and SMS charges. Any other type
            // gets the launcher icon and gray text.
            if (tradeTypeNum == 0) {
                vh.iv_type.setImageResource(R.drawable.icon_income);
                vh.item_num.setText(tradeEntity.getUsername());
                vh.item_type.setText(String.format("[%s]", getString(R.string.kr_wd3_trade_type_recharge)));
                vh.item_opt.setTextColor(Color.parseColor("#FC441E"));
                // Income amounts get a leading plus and two decimals, so 1.5 becomes "+1.50".
                vh.item_opt.setText(String.format(Locale.CHINA, "+%.02f", tradeEntity.getMoney()));
            } else if (tradeTypeNum == 1) {
                vh.iv_type.setImageResource(R.drawable.icon_income);
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]", tradeEntity.getPhone(), getString(R.string.kr_wd3_trade_type_call_refund)));
                vh.item_opt.setTextColor(Color.parseColor("#FC441E"));
                vh.item_opt.setText(String.format(Locale.CHINA, "+%.02f", tradeEntity.getMoney()));
            } else if (tradeTypeNum == 2) {
                vh.iv_type.setImageResource(R.drawable.icon_income);
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]", tradeEntity.getPhone(), getString(R.string.kr_wd3_trade_type_sms_refund)));
                vh.item_opt.setTextColor(Color.parseColor("#FC441E"));
                vh.item_opt.setText(String.format(Locale.CHINA, "+%.02f", tradeEntity.getMoney()));
            } else if (tradeTypeNum == 3) {
                vh.iv_type.setImageResource(R.drawable.icon_expenditure);
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]", tradeEntity.getPhone(), getString(R.string.kr_wd3_trade_type_call)));
                vh.item_opt.setTextColor(Color.BLACK);
                // Charges get no added sign, so whatever sign getMoney() carries is shown as is.
                vh.item_opt.setText(String.format(Locale.CHINA, "%.02f", tradeEntity.getMoney()));
            } else if (tradeTypeNum == 4) {
                vh.iv_type.setImageResource(R.drawable.icon_expenditure);
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]", tradeEntity.getPhone(), getString(R.string.kr_wd3_trade_type_sms)));
                vh.item_opt.setTextColor(Color.BLACK);
                vh.item_opt.setText(String.format(Locale.CHINA, "%.02f", tradeEntity.getMoney()));
            } else {
                vh.iv_type.setImageResource(R.drawable.ic_launcher);
                vh.item_num.setText(name);
                vh.item_type.setText(String.format("[%s%s]", tradeEntity.getPhone(), getString(R.string.kr_wd3_trade_type_unknow)));
                vh.item_opt.setTextColor(Color.GRAY);
                vh.item_opt.setText(String.format(Locale.CHINA, "%.02f", tradeEntity.getMoney()));
            }
            return convertView;
        }

    }

    private class ViewHolder {
        private ImageView iv_type;
        private TextView item_num, item_type, item_time, item_opt;
    }

    private enum Handler_key {
        UPDATE_UI, GET_STATUE
    }

    /**
     * Treats the stored text as UTC+8 wall time and rewrites it as local wall time. At UTC+1,
     * "2020-01-01 12:00:00" becomes "2020-01-01 05:00:00".
     */
    private String fixTime(String utcDBTime) {
        try {
            Date date = sdf.parse(utcDBTime);
            long time = date.getTime() + diff;
            return sdf.format(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Text that does not match the pattern is returned unchanged.
        return utcDBTime;
    }

    private boolean isCurrentDevice(String deviceId) {
        // A null event id never matches, so no redraw happens.
        return deviceId != null && deviceId.equals(appDevice.getUniqueDeviceId());
    }

    @Override
    public void didEventResponse(ReportInfoEntity event) {
        LogUtils.i("WD3 事件上报", "服务器推送事件更新数据");
        // Only events for the shown device trigger a redraw. The redraw reads the cache again and
        // sends no new request.
        if (isCurrentDevice(event.getUniqueDeviceId())) {
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }
}
