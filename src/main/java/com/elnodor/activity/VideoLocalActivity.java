/*
 * Collects the video files from a camera's two local folders into one list, plays a tapped file
 * into the on-screen monitor, and deletes a long-tapped one after asking. load refills mFiles and
 * the text adapter together, so row positions index mFiles. play and stop keep at most one
 * PlayLocal in mPlayer. The player reports progress through callbackplaylocal, which posts to the
 * main thread and shows it only while mPlayer is set. Playback stops in onPause and before the
 * playing file is deleted.
 */
package com.elnodor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.callback.PlayLocalFileCallback;
import com.velrevia.control.HiGLMonitor;
import com.velrevia.sdk.PlayLocal;
import com.elnodor.base.HiToast;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.main.HiActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The recordings of the camera of the "uid" extra on the phone: those made in live view and those
 * downloaded from its SD card, newest first. A tap plays one, a long tap deletes it after asking.
 */
public class VideoLocalActivity extends HiActivity implements PlayLocalFileCallback {
	private final List<File> mFiles = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private HiGLMonitor monitor;
	private TextView tv_play;
	private PlayLocal mPlayer;
	/**
	 * mPlaying is the name of the file last started; delete compares against it to decide whether
	 * to stop.
	 */
	private String mUid, mPlaying;
	/**
	 * Bound explicitly to the main looper, because callbackplaylocal is called on the player's
	 * threads.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n66_video_local);
		mUid = getIntent().getStringExtra("uid");
		TitleView title = (TitleView) findViewById(R.id.title_top);
		title.setTitle(getString(R.string.n66_videos_title));
		title.setButton(0);
		title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				finish();
			}
		});
		monitor = (HiGLMonitor) findViewById(R.id.monitor);
		tv_play = (TextView) findViewById(R.id.tv_play);
		ListView lv_video = (ListView) findViewById(R.id.lv_video);
		lv_video.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_video.setAdapter(adapter);
		lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(mFiles.get(position));
			}
		});
		lv_video.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				delete(mFiles.get(position));
				return true;
			}
		});
		load();
	}

	/** The camera's folders of recorded and of downloaded videos. */
	static File[] dirs(String uid) {
		// The uid is appended to each base path with no separator added in between.
		return new File[] { new File(HiDataValue.LOCAL_VIDEO_PATH + uid), new File(HiDataValue.ONLINE_VIDEO_PATH + uid) };
	}

	private void load() {
		mFiles.clear();
		adapter.clear();
		for (File dir : dirs(mUid)) {
			// With no uid nothing is listed. A folder that does not exist gives null from
			// listFiles and is skipped.
			File[] files = mUid == null ? null : dir.listFiles();
			if (files != null)
				mFiles.addAll(Arrays.asList(files));
		}
		// Sorts by name alone, descending, across both folders. Names that start with a
		// fixed-width date and time therefore come out newest first, and equal names from the two
		// folders are both kept.
		Collections.sort(mFiles, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return b.getName().compareTo(a.getName());
			}
		});
		for (File f : mFiles)
			adapter.add(getString(R.string.n66_video_row, f.getName(), f.length() / 1024));
	}

	private void play(File file) {
		// Stopping first keeps only one player running.
		stop();
		mPlayer = new PlayLocal();
		// The listener and monitor are attached before StartPlayLocal, so they are in place when
		// playback begins.
		mPlayer.registerPlayLocalStateListener(this);
		mPlayer.setLiveShowMonitor(monitor);
		// A non-zero result counts as failure. mPlayer is cleared so that stop and the callbacks
		// treat nothing as playing.
		if (mPlayer.StartPlayLocal(file.getPath()) != 0) {
			mPlayer = null;
			HiToast.showToast(this, getString(R.string.n66_play_failed));
			return;
		}
		mPlaying = file.getName();
		monitor.setVisibility(View.VISIBLE);
		tv_play.setText(mPlaying);
	}

	private void stop() {
		if (mPlayer != null) {
			// Unregistered before stopping, so the old player no longer calls this activity.
			mPlayer.unregisterPlayLocalStateListener(this);
			mPlayer.StopPlayLocal();
		}
		mPlayer = null;
	}

	private void delete(final File file) {
		new AlertDialog.Builder(this).setMessage(getString(R.string.n66_delete_ask, file.getName()))
				.setPositiveButton(R.string.n66_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Compared by name only, so deleting a same-named file from the other
						// folder also stops playback.
						if (file.getName().equals(mPlaying))
							stop();
						file.delete();
						load();
					}
				}).setNegativeButton(R.string.n66_cancel, null).show();
	}

	/** On the player's threads; 1 and 2 a frame shown at curTime ms, 3 and 4 the end. */
	@Override
	public void callbackplaylocal(int width, int height, final int fileTime, final int curTime, int audioType,
			final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Updates that arrive after stop cleared mPlayer are dropped.
				if (mPlayer == null)
					return;
				// Times arrive in ms and are shown as whole seconds, so curTime 65400 of fileTime
				// 120000 shows 65 and 120.
				if (code == 1 || code == 2)
					tv_play.setText(getString(R.string.n66_playing, mPlaying, curTime / 1000, fileTime / 1000));
				else if (code == 3 || code == 4)
					tv_play.setText(getString(R.string.n66_play_end, mPlaying));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here keeps playback from continuing while the screen is hidden.
		stop();
	}
}
