/*
 * Asks the camera for its recording list over a time window, then downloads one chosen recording
 * into a local file piece by piece. onCreate sends GET_FILES. onIOCtrl fills mFiles and the
 * adapter from that reply, and writes each GET_FILE piece at its own offset into mOut until the
 * total is reached. mOut also marks a running download: download refuses while it is set, and
 * close clears it. fail and onDestroy remove the partial file.
 */
package com.elnodor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.base.HiToast;
import com.elnodor.bean.HiDataValue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The recordings on the camera's SD card of the last DAYS days. A tap downloads one to the phone
 * (ONLINE_VIDEO_PATH), where VideoLocalActivity lists and plays it.
 */
public class VideoOnlineActivity extends CameraBaseActivity {
	static final int GET_FILES = 12880, GET_FILE = 12881, DAYS = 7;
	private final List<VelreViaDefines.HI_P2P_S_FILE_INFO> mFiles = new ArrayList<VelreViaDefines.HI_P2P_S_FILE_INFO>();
	private ArrayAdapter<String> adapter;
	private TextView tv_empty, tv_download;
	private RandomAccessFile mOut;
	private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a camera, no view is set and nothing is sent.
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_video_online);
		initTitle(getString(R.string.n66_online_title));
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_download = (TextView) findViewById(R.id.tv_download);
		ListView lv_video = (ListView) findViewById(R.id.lv_video);
		lv_video.setEmptyView(tv_empty);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_video.setAdapter(adapter);
		lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				download(mFiles.get(position));
			}
		});
		int now = (int) (System.currentTimeMillis() / 1000);
		// The window runs from DAYS days before now to one day after, in Unix seconds. With now =
		// 1,000,000 and DAYS = 7 it spans 395,200 to 1,086,400.
		send(GET_FILES, VelreViaDefines.HI_P2P_S_FILE_INFO.parseContent(now - DAYS * 86400, now + 86400));
	}

	private static String time(int seconds, String pattern) {
		// Widened to long before multiplying, since seconds*1000 overflows int for current times.
		// Locale.US keeps the digits ASCII, and the default time zone applies.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000L));
	}

	private void download(VelreViaDefines.HI_P2P_S_FILE_INFO info) {
		// Only one download runs at a time; a second tap while mOut is open only shows a toast.
		if (mOut != null) {
			HiToast.showToast(this, getString(R.string.n66_downloading_one));
			return;
		}
		File dir = new File(HiDataValue.ONLINE_VIDEO_PATH + mCamera.getUid());
		dir.mkdirs();
		// The name comes from the recording's start time, so VideoLocalActivity's name sort orders
		// these downloads by start time.
		mFile = new File(dir, time(info.u32Start, "yyyyMMdd_HHmmss") + ".mp4");
		try {
			mOut = new RandomAccessFile(mFile, "rw");
			// Truncates an existing file of the same name, so no old bytes remain past the new
			// data.
			mOut.setLength(0);
		} catch (IOException e) {
			mOut = null;
			HiToast.showToast(this, getString(R.string.n66_save_failed));
			return;
		}
		// If the request cannot be sent, fail closes and removes the empty file right away.
		if (!send(GET_FILE, VelreViaDefines.HI_P2P_S_FILE_INFO.parseContent(info.u32Start, info.u32End)))
			fail();
		else
			tv_download.setText(getString(R.string.n66_downloading, mFile.getName(), 0));
	}

	private void fail() {
		close();
		mFile.delete();
		tv_download.setText("");
		HiToast.showToast(this, getString(R.string.n66_download_failed));
	}

	private void close() {
		try {
			// Close errors are ignored; mOut is cleared either way so a new download can start.
			if (mOut != null)
				mOut.close();
		} catch (IOException e) {
		}
		mOut = null;
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd == GET_FILES) {
			mFiles.clear();
			adapter.clear();
			int size = VelreViaDefines.HI_P2P_S_FILE_INFO.SIZE;
			// Status is tested first, so a failed reply adds nothing. Each record is SIZE bytes
			// after 4 leading bytes, so record 2 starts at 4 + 2*SIZE.
			for (int i = 0; status == 0 && i < VelreViaDefines.count(data, size); i++) {
				VelreViaDefines.HI_P2P_S_FILE_INFO f = new VelreViaDefines.HI_P2P_S_FILE_INFO(data, 4 + i * size);
				mFiles.add(f);
				// Length is end minus start in seconds. Type 1 picks entry 1 of the record-type
				// names; any other value picks entry 0.
				adapter.add(getString(R.string.n66_online_row, time(f.u32Start, "yyyy-MM-dd HH:mm:ss"),
						f.u32End - f.u32Start, getResources().getStringArray(R.array.n66_record_types)[f.u32Type == 1 ? 1 : 0],
						f.u32Size));
			}
			// A non-zero status shows the no-SD-card text instead of the empty-list text.
			tv_empty.setText(status == 0 ? R.string.n66_online_none : R.string.n66_sd_none);
		} else if (cmd == GET_FILE && mOut != null) {
			if (status != 0) {
				fail();
				return;
			}
			VelreViaDefines.HI_P2P_S_SNAP_DATA piece = new VelreViaDefines.HI_P2P_S_SNAP_DATA(data);
			try {
				// Each piece is written at its own offset, so placement does not depend on arrival
				// order.
				mOut.seek(piece.u32Offset);
				// The payload starts HEAD bytes into the reply and is u32Len bytes long.
				mOut.write(data, VelreViaDefines.HI_P2P_S_SNAP_DATA.HEAD, piece.u32Len);
			} catch (IOException e) {
				fail();
				return;
			}
			int done = piece.u32Offset + piece.u32Len;
			tv_download.setText(getString(R.string.n66_downloading, mFile.getName(),
					(int) (done * 100L / Math.max(1, piece.u32Total))));
			// The download is complete once the written end reaches the total, and the file is
			// closed.
			if (done >= piece.u32Total) {
				close();
				tv_download.setText(getString(R.string.n66_downloaded, mFile.getPath()));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A download still open here is incomplete, so its file is removed.
		if (mOut != null) {
			close();
			mFile.delete();
		}
	}
}
