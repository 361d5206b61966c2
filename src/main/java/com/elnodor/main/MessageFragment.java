/*
 * Shows a paged list of recent log entries fetched through the hosting activity, which must
 * implement DeviceCMDListener. Pull-to-refresh asks for the page before the current one, never
 * below 1, and load-more asks for the next page. Results arrive later through didReceiveData,
 * which reads a "current/max" page pair from its string argument, updates the paging fields and
 * reloads the adapter from the listener's cache. onCreateView must run first, since it binds the
 * listener and builds the adapter that onResume and the callbacks use.
 */
package com.elnodor.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.velrevia.R;
import com.selbenix.listener.DeviceCMDListener;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.widget.PtrClassicDefaultFooter;
import com.elnodor.base.CrashApplication;
import com.elnodor.base.TitleView;

public class MessageFragment extends HiFragment {

	private Context context;
	private PtrClassicFrameLayout refreshLayout;
	private ListView lv_report;
	private LogAdapter reportListAdapter;
	private DeviceCMDListener deviceCMDListener;

	public static final int pageSize = 100;
	/**
	 * One-based, and set from the page number the data source reports back, not from the page that
	 * was requested.
	 */
	private int currentPage = 1;
	private int pageMax = 1;
	private boolean hasMore = false;

	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_list, null);
		context = CrashApplication.getInstance();
		try {
			// Casting fails unless the activity implements DeviceCMDListener, and the error
			// message states that requirement.
			deviceCMDListener = (DeviceCMDListener) getActivity();
		}
		catch (Exception e) {
			throw new ClassCastException(getActivity().toString()
					+ "必须实现 DeviceCDMListener接口");
		}
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If rows past the first page are already loaded, returning keeps them and only restores
		// load-more; otherwise the list reloads.
		if (reportListAdapter.getCount() > 0 && currentPage > 1) {
			refreshLayout.setLoadMoreEnable(true);
			refreshLayout.loadMoreComplete(hasMore);
		} else {
			autoRefresh();
		}
	}

	private void autoRefresh() {
		if (refreshLayout == null)
			return;
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (refreshLayout == null)
					return;
				refreshLayout.autoRefresh(true);
			}
		}, 150);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		deviceCMDListener = null;
		reportListAdapter.dismissDialog();
	}

	private void initViews(View view) {
		// 设置标题头部栏
        TitleView title_top = (TitleView) view.findViewById(R.id.title_top);
        title_top.setTitle(getResources().getString(R.string.tabhost_msg));

		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refreshLayout);
		refreshLayout.setFooterView(new PtrClassicDefaultFooter());
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (deviceCMDListener == null) return;
				// For example, currentPage 3 requests page 2, while currentPage 1 or 2 requests
				// page 1.
				deviceCMDListener.getRecentLogList(pageSize,
						(currentPage - 1) > 1 ? (currentPage - 1) : 1);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// For example, currentPage 2 requests page 3.
				deviceCMDListener.getRecentLogList(pageSize, currentPage + 1);
			}
		});
		lv_report = (ListView) view.findViewById(R.id.lv_report);
		// The adapter survives view recreation and is built from the listener's cache, so the
		// listener must already be set.
		if (reportListAdapter == null) {
			reportListAdapter = new LogAdapter(getActivity(), deviceCMDListener.getReportCache(), currentPage);
		}
		lv_report.setAdapter(reportListAdapter);
	}

	public void didReceiveData(int code, String err) {
		// Load-more stays off until the first successful response.
		if (code == 0 && !refreshLayout.isLoadMoreEnable()) {
			refreshLayout.setLoadMoreEnable(true);
		}
		if (refreshLayout.isRefreshing()) {
			refreshLayout.refreshComplete();
		}
		if (refreshLayout.isLoadingMore()) {
			refreshLayout.loadMoreComplete(true);
		}
		switch (code) {
			case 0: //接收数据成功
				// For example, "2/5" gives currentPage 2, pageMax 5 and hasMore true, while "5/5"
				// gives hasMore false. Without a slash, the paging state is left unchanged.
				if (!StringUtils.isEmpty(err) && err.contains("/")) {
					String[] tmp = err.split("/");
					currentPage = Integer.parseInt(tmp[0]);
					pageMax = Integer.parseInt(tmp[1]);
					if (currentPage < pageMax) {
						hasMore = true;
					} else {
						hasMore = false;
					}
					refreshLayout.loadMoreComplete(hasMore);
				}
				if (!lv_report.isStackFromBottom())
					lv_report.setStackFromBottom(true);
				lv_report.setStackFromBottom(false);
				reportListAdapter.refreshData(deviceCMDListener.getReportCache(), currentPage);
				break;
			// Code 1 is a failure and shows err; code 2 is a timeout. Any other code only closes
			// the spinners above.
			case 1:
				Toast.makeText(
						context,
						getResources().getString(R.string.kr_loading_data_failed)
								+ ":" + err, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context,
						getResources().getString(R.string.kr_loading_data_timeout),
						Toast.LENGTH_SHORT).show();
				break;
		}
	}

	public void didDataUpload() {
		// Reloads only when the first page is showing, so deeper pages are not reset.
		if (currentPage <= 1) {
			autoRefresh();
		}
	}
}
