/*
 * Shows one device's call log as pages in a list: loading a page, moving between pages with the
 * arrow buttons and showing each entry's type, result and time. Each load goes out through
 * getDoorSensorCallLogs with the current device and a page number, and the answer comes back in
 * didGetDoorSensorCallLogs. That callback stores the page count and current page, then posts the
 * entries to the handler. The handler refills dataList, updates the arrows and page label, and
 * tells LogAdapter to redraw, so the adapter only ever reads what the handler last put in.
 */
package com.selbenix.cloud.module.wsd05;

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

/***
 * WD3呼叫记录
 */
public class WSD05_CallLogActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by the handler, which clears and refills it, and LogAdapter, which reads it; it holds
	 * only the entries of the page last received.
	 */
	private ArrayList<DoorSensorCallLog> dataList = new ArrayList<DoorSensorCallLog>();
	private LogAdapter mLogAdapter;

	private APPDeviceInfoEntity appDevice;

	private ImageView iv_previous, iv_next;
	private TextView tv_pagenum;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Both change only in didGetDoorSensorCallLogs after a successful answer, so a failed or
	 * pending load leaves the page shown and its number unchanged.
	 */
	private int currentPage = 1, pageMax = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_logs_wd3);

		// Without a device there is nothing to ask for, so the screen closes before any view is
		// set up.
		appDevice = getCurrentDevice();
		if (appDevice == null) {
			this.finish();
			return;
		}
		initView();
		// Queued on the view so the spinner is shown after onCreate returns; the first load itself
		// starts in onResume.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
	}

	private void initView() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(this.getString(R.string.kr_loading_data));
		ImageView setting_ivBack = (ImageView) findViewById(R.id.setting_ivBack);
		setting_ivBack.setOnClickListener(this);
		iv_previous = (ImageView) findViewById(R.id.iv_previous);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		tv_pagenum = (TextView) findViewById(R.id.tv_pagenum);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_red_light),
				getResources().getColor(android.R.color.holo_green_light),
				getResources().getColor(android.R.color.holo_blue_light));
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reloads the page already shown, not the first page.
				loadData(currentPage);
			}
		});

		final ListView lv_push = (ListView) findViewById(R.id.lv_push);
		lv_push.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// only allow pull-to-refresh when the list is scrolled to the top
				int topRowVerticalPosition = (lv_push == null || lv_push.getChildCount() == 0) ? 0
						: lv_push.getChildAt(0).getTop();
				swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mLogAdapter = new LogAdapter();
		lv_push.setAdapter(mLogAdapter);
		iv_previous.setOnClickListener(this);
		iv_next.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the current page is fetched again each time.
		loadData(currentPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every message first stops the dialog and spinner, so a failed load (TIMEOUT) only ends the
	 * waiting state and keeps the old list.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtils.dismissDialog(pDialog);
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			// msg.what must be an ordinal of handler_key, which is what didGetDoorSensorCallLogs
			// sends.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// Looked up again because the current device may have gone away while the request
				// was running; in that case the old list stays.
				appDevice = getCurrentDevice();
				if (appDevice == null) {
					break;
				}
				dataList.clear();
				dataList.addAll((ArrayList<DoorSensorCallLog>) msg.obj);
				// The arrows get a pressed-looking image at the ends; on page 1 of 3 the previous
				// arrow looks pressed and the next arrow uses its selector.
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
				tv_pagenum.setText(currentPage + "/" + pageMax);
				mLogAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_ivBack:
			super.finish();
			break;
		case R.id.iv_previous:
			// currentPage is not changed here; loadData asks for the neighbouring page and the
			// number moves only when its answer arrives.
			if (currentPage <= 1) {
				Toast.makeText(this, getResources().getString(R.string.kr_first_page), Toast.LENGTH_SHORT).show();
				return;
			}
			pDialog.show();
			loadData(currentPage - 1);
			break;
		case R.id.iv_next:
			if (currentPage >= pageMax) {
				Toast.makeText(this, getResources().getString(R.string.kr_last_page), Toast.LENGTH_SHORT).show();
				return;
			}
			pDialog.show();
			loadData(currentPage + 1);
			break;
		}
	}

	private void loadData(int page) {
		getDoorSensorCallLogs(appDevice, page);
	}

	private class ViewHolder {
		private ImageView iv_type;
		private TextView item_opt, item_num, item_time;
	}

	private class LogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are reused through the ViewHolder kept in the view's tag, so every branch below
			// sets text, colour and icon again to overwrite what a reused row showed.
			DoorSensorCallLog mLog = dataList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(WSD05_CallLogActivity.this, R.layout.item_call_logs_wd3, null);
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.item_opt = (TextView) convertView.findViewById(R.id.item_opt);
				holder.item_num = (TextView) convertView.findViewById(R.id.item_num);
				holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_num.setText(mLog.getPhone());
			// Type 0 is a message, where response 0 means success; any other type is a call, where
			// 0 is hung up, 1 no answer and anything else failed, and the last two are drawn in
			// red.
			if (mLog.getCallType() == 0) {// 短信
				holder.iv_type.setImageResource(R.drawable.icon_log_sms);
				holder.item_time.setTextColor(getResources().getColor(R.color.bdp_deep_gray));
				holder.item_opt.setTextColor(getResources().getColor(R.color.bdp_deep_gray));
				if (mLog.getCallResponse() == 0) {// 成功
					holder.item_opt.setText(getString(R.string.kr_wd3_call_response_success));
				} else {
					holder.item_opt.setText(getString(R.string.kr_wd3_call_response_send));
				}
			} else {// 电话
				holder.iv_type.setImageResource(R.drawable.icon_log_call);
				if (mLog.getCallResponse() == 0) {// 挂断
					holder.item_time.setTextColor(getResources().getColor(R.color.bdp_deep_gray));
					holder.item_opt.setTextColor(getResources().getColor(R.color.bdp_deep_gray));
					holder.item_opt.setText(getString(R.string.kr_wd3_call_response_hung_up));
				} else if (mLog.getCallResponse() == 1) {// 无人接听
					holder.item_time.setTextColor(Color.RED);
					holder.item_opt.setTextColor(Color.RED);
					holder.item_opt.setText(getString(R.string.kr_wd3_call_response_no_answer));
				} else {// 失败
					holder.item_time.setTextColor(Color.RED);
					holder.item_opt.setTextColor(Color.RED);
					holder.item_opt.setText(getString(R.string.kr_wd3_call_response_failed));
				}
			}
			holder.item_time.setText(fixTime(mLog.getRequestTime()));
			return convertView;
		}
	}

	private enum handler_key {
		RECEIVED, TIMEOUT
	}

	@Override
	public void didGetDoorSensorCallLogs(int errorCode, String devID, String phone, int total, int size, int page,
			ArrayList<DoorSensorCallLog> logs) {
		if (errorCode == 0) {
			// Rounds up so a partial last page counts; total 45 with size 20 gives 3 pages, and
			// total 0 gives 0.
			pageMax = (int) Math.ceil(total * 1.0 / size);
			currentPage = page;
			// View updates and the list the adapter reads go through the handler, which belongs to
			// the thread that built the activity, rather than running inside this callback.
			handler.obtainMessage(handler_key.RECEIVED.ordinal(), new ArrayList<DoorSensorCallLog>(logs))
					.sendToTarget();
		} else {
			// Any non-zero error code is sent as TIMEOUT, which the handler answers only by ending
			// the loading state.
			handler.sendEmptyMessage(handler_key.TIMEOUT.ordinal());
		}
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Shift from UTC+8 wall time to this device's wall time, taken once when the activity is
	 * built: getTimezoneOffset is local minus UTC in minutes, so at UTC+0 it is 0 and diff is -8
	 * hours, turning 12:00:00 into 04:00:00, while at UTC+8 it is -480 and diff is 0.
	 */
	private long diff = -(new Date().getTimezoneOffset() * 60 * 1000 + 8 * 60 * 60 * 1000);

	private String fixTime(String time) {
		try {
			// The text is read as if it were local time, so adding diff and formatting again gives
			// the same moment as local wall time.
			long timestamp = sdf.parse(time).getTime();
			return sdf.format(timestamp + diff);
		} catch (ParseException e) {
			e.printStackTrace();
			// A string that does not match the pattern is shown unchanged rather than dropping the
			// row's time.
			return time;
		}
	}
}
