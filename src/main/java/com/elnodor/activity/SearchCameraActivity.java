/*
 * Runs a timed LAN search for cameras and turns a tapped result into the next setup screen.
 * startSearch creates a search object whose callback appends each result to mList and a text row
 * to the adapter at the same index. It also posts searchEnd to stop the search after SEARCH_MS.
 * stopSearch is where a search ends and the button is re-enabled. It runs before each new search,
 * when a camera is chosen, and in onDestroy.
 */
package com.elnodor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.tools.HiSearchSDK;
import com.elnodor.base.HiToast;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.HiSearchResult_selbenix;
import com.elnodor.bean.MyCamera;
import com.elnodor.main.HiActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the LAN for N66 cameras for SEARCH_MS and lists them. A camera not in the list yet is
 * added by uid; on a camera's own access point ("IPCAM-…") it is first given the home Wi-Fi.
 */
public class SearchCameraActivity extends HiActivity {
	/**
	 * Ten seconds, in milliseconds, used as the postDelayed delay.
	 */
	static final int SEARCH_MS = 10000;
	static final String AP_PREFIX = "IPCAM-";
	private HiSearchSDK searchSDK;
	private final List<HiSearchResult_selbenix> mList = new ArrayList<HiSearchResult_selbenix>();
	private ArrayAdapter<String> adapter;
	private TextView tv_empty;
	private Button btn_search;
	/**
	 * Made during field initialisation on the main thread, so searchEnd runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable searchEnd = new Runnable() {
		@Override
		public void run() {
			stopSearch();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n66_search_camera);
		TitleView title = (TitleView) findViewById(R.id.title_top);
		title.setTitle(getString(R.string.n66_search_title));
		title.setButton(0);
		title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				finish();
			}
		});
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ListView lv_search = (ListView) findViewById(R.id.lv_search);
		lv_search.setEmptyView(tv_empty);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_search.setAdapter(adapter);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				add(mList.get(position));
			}
		});
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		startSearch();
	}

	private void startSearch() {
		// Stopping first cancels any pending searchEnd and the previous search, so two searches
		// never feed the same lists.
		stopSearch();
		mList.clear();
		adapter.clear();
		tv_empty.setText(R.string.n66_searching);
		btn_search.setEnabled(false);
		searchSDK = new HiSearchSDK(new HiSearchSDK.ISearchResult() {
			@Override
			public void onReceiveSearchResult(HiSearchSDK.HiSearchResult result) {
				// A null searchSDK means the search was already stopped, so late results are
				// dropped. Results without a uid are skipped, since add needs one.
				if (searchSDK == null || result.uid == null)
					return;
				HiSearchResult_selbenix found = HiSearchResult_selbenix.translate(result);
				// mList and the adapter each grow by one entry in the same order, so a tapped row
				// position selects the matching result. A camera that answers more than once is
				// listed once per answer.
				mList.add(found);
				adapter.add(getString(isAdded(found.uid) ? R.string.n66_search_row_added : R.string.n66_search_row,
						found.uid, found.ip));
			}
		});
		searchSDK.search2();
		// Ends the search automatically if the user does nothing.
		handler.postDelayed(searchEnd, SEARCH_MS);
	}

	private void stopSearch() {
		handler.removeCallbacks(searchEnd);
		// Guarded so a repeated call, such as onDestroy after add has already stopped the search,
		// leaves the UI alone.
		if (searchSDK != null) {
			searchSDK.stop();
			searchSDK = null;
			tv_empty.setText(R.string.n66_search_none);
			btn_search.setEnabled(true);
		}
	}

	private static boolean isAdded(String uid) {
		// Locks the shared camera list while scanning it. The uid match ignores case, so ABC and
		// abc count as the same camera.
		synchronized (HiDataValue.CameraList) {
			for (MyCamera camera : HiDataValue.CameraList)
				if (camera.getUid().equalsIgnoreCase(uid))
					return true;
		}
		return false;
	}

	private void add(HiSearchResult_selbenix result) {
		if (isAdded(result.uid)) {
			HiToast.showToast(this, getString(R.string.n66_camera_exists));
			return;
		}
		stopSearch();
		Intent intent = new Intent();
		intent.putExtra("uid", result.uid);
		// The phone's current SSID picks the next screen. On a network whose name starts with
		// AP_PREFIX the camera gets Wi-Fi settings first; otherwise it is added by uid directly.
		intent.setClass(this, phoneSsid().startsWith(AP_PREFIX) ? WifiApSettingActivity.class
				: AddUIDCameraActivity.class);
		startActivity(intent);
		finish();
	}

	/** The Wi-Fi the phone is on, "" when none. */
	private String phoneSsid() {
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		// getSSID wraps a named network in double quotes, for example "IPCAM-1". The quotes are
		// stripped so the prefix test sees IPCAM-1.
		String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
		return ssid.replace("\"", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the search and removes searchEnd, so it cannot fire after the activity is gone.
		stopSearch();
	}
}
