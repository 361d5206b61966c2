/*
 * Lists the recordings of one camera and opens the chosen one for playback. With type 1 it reads
 * the local record files for the device id from storage. With any other type it asks the device to
 * write a TF card index to TfIndexPath and waits for the index packets through the registered
 * event listener. It then parses those packets into alarm segments, merges short adjacent segments
 * and shows them as time ranges. Asynchronous results update the lists and then post REFRESH_LIST,
 * so the progress dialog and adapter are only touched from the handler on the main thread. Failed
 * searches and parses are retried through delayed handler posts, which onDestroy cancels along
 * with the listener registration.
 */
package com.calviza.play;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.customview.dialog.NiftyDialogBuilder;
import com.velrevia.R;
import com.calviza.util.FileUtil;
import com.calviza.util.PathUtils;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.LogUtils;
import com.elnodor.base.HiTools;
import com.elnodor.base.TitleView;
import com.elnodor.widget.swipe.SwipeMenu;
import com.elnodor.widget.swipe.SwipeMenuCreator;
import com.elnodor.widget.swipe.SwipeMenuItem;
import com.elnodor.widget.swipe.SwipeMenuListView;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PlaybackListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Destination path handed to xmSearchRemoteIndexFile; this class never reads it back, because
	 * the index content arrives through mNetTfIndexFileInfoListener.
	 */
	public static final String TfIndexPath=PathUtils.getRootTfPath()+"/tfcard.index";
	/**
	 * Rows shown for type 1, filled only by initVideoFiles and shrunk by deleteRecording.
	 */
	private List<VideoInfo> video_list = new ArrayList<VideoInfo>();
	private int cameraId;
	private String mac;//设备ID号
    private String owner;
	private VideoInfoAdapter adapter;
	private int type;
	private String name;
	private String deviceType;
	/**
	 * True from onCreate until the first 500001 error in the range search, which spends it on one
	 * 6-second retry.
	 */
	private boolean isJustCreate = false;
	/**
	 * Rows shown for every type other than 1; either rebuilt by addRemoteFiles or replaced
	 * wholesale by ParseTfIndexFile.
	 */
	private List<XmRemoteFile> mRemoteFiles = new ArrayList<XmRemoteFile>();
	private IXmSystem mXmSystem = XmSystem.getInstance();

	/**
	 * Range of a range search that failed with 500001 after the startup retry was used; the next
	 * successful range search reschedules it and clears both fields.
	 */
	private Time mLastSearchTaskBegin = null;
	private Time mLastSearchTaskEnd = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is read as a Handler_key ordinal, so only values sent through ordinal() are
			// valid; any other value throws an index-out-of-range exception.
			final Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case REFRESH_LIST:
				// Ends loading for the remote flow: the dialog is closed and the list redraws from
				// whatever the lists now hold.
				pDialog.dismiss();
				adapter.notifyDataSetChanged();
				break;

			}
		}
	};
	
	private enum Handler_key {
		REFRESH_LIST;
	}
	
    private XmSysEvent.OnXmNetTfIndexFileInfoListener mNetTfIndexFileInfoListener = new XmSysEvent.OnXmNetTfIndexFileInfoListener() {
        @Override
        public void onCallback(XmNetTfIndexFileInfo info) {
            // The device delivers the index in packets, and only the callback whose current number
            // equals the total starts parsing. With 3 packets, callbacks 1 and 2 only log and
            // callback 3 parses.
            if (info.getCurrentPacketNum() == info.getTotalPacketNum()) {
                Log.d("AAAAAEEEEE", "===mNetTfIndexFileInfoListener=== is recieve all packet 9!");
                // The parse request carries only the device id, user id and day time copied from
                // the final packet.
                XmAllNetTfIndexFile file = new XmAllNetTfIndexFile();
                file.setDevice_id(info.getDevice_id());
                file.setUser_id(info.getUser_id());
                file.setDayTime(info.getDayTime());
                Time tt = new Time();
                tt.set(((long) info.getDayTime() * 1000));
                ParseTfIndexFile(file);
            } else  {
                Log.e("XmTimeLineFragment", "is not recieve all packet 9!");
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_local);
		// Registered before any search starts so that packets arriving right after the request are
		// caught; onDestroy removes it again.
		XmSystem.getInstance().xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener
		(mNetTfIndexFileInfoListener);
		Intent intent = this.getIntent();
		if (intent != null){
			type = intent.getIntExtra("type", 0);
			cameraId = intent.getIntExtra("CameraId", 0);
			owner = intent.getStringExtra("owner");
			name = intent.getStringExtra("name");
			deviceType = intent.getStringExtra("deviceType");
			// The device id comes from the extra "uid" and is used for local file lookup and
			// passed on as "Mac".
			mac = intent.getExtras().getString("uid"); 
		}
		initView();
		isJustCreate = true;
		pDialog = new ProgressDialog(PlaybackListActivity.this);
		pDialog.setMessage(getString(R.string.tips_loading));
		pDialog.show();
		// Type 1 lists local files at once; every other type starts the device index search, and
		// its rows appear later via REFRESH_LIST.
		if(type == 1){
			initVideoFiles();
		}else{
			beginSearchTask();
		}
		
	}
	
	private void initView(){
		findViewById(R.id.rg_loaandonli).setVisibility(View.GONE);
		TitleView mHeaderView = (TitleView)findViewById(R.id.video_local_title_top);
		mHeaderView.setTitle(name);
		mHeaderView.setButton(0);
		mHeaderView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if(which==0){
					finish();		
				}
				
			}
		});
		adapter = new VideoInfoAdapter(this);
		SwipeMenuListView listView = (SwipeMenuListView)findViewById(R.id.list_video_local);
		// Type 2 gets no swipe menu, so its rows cannot be deleted; other types get a single red
		// delete button.
		if(type!=2){
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {					
					SwipeMenuItem deleteItem = new SwipeMenuItem(PlaybackListActivity.this);
					deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
					deleteItem.setWidth(HiTools.dip2px(PlaybackListActivity.this, 80));
					deleteItem.setHeight(HiTools.dip2px(PlaybackListActivity.this, 200));
					menu.addMenuItem(deleteItem);
					
				}
			};
			listView.setMenuCreator(creator);
			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener(){
	
				@Override
				public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
	                // Index 0 is the only item the creator adds, the delete button.
	                switch (index) {
	                case 0:
	                	deleteRecording(position);
	                    break;
	                }
					
				}
				
			});
		}
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		
	}

	/**
	 * position indexes the same list getCount used for this type: the file name goes to
	 * LocalPlayActivity for type 1, otherwise the XmRemoteFile object goes to
	 * LocalPlaybackActivity.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("CameraId", cameraId);
		intent.putExtra("Mac", mac);
		intent.putExtra("owner", owner);
		if(type==1){
			intent.putExtra("FileName", video_list.get(position).filename);
			intent.putExtra("deviceType", deviceType);
			intent.setClass(PlaybackListActivity.this, LocalPlayActivity.class);
			startActivity(intent);
		}else{
			intent.putExtra("XmRemoteFile", mRemoteFiles.get(position));
			intent.setClass(PlaybackListActivity.this, LocalPlaybackActivity.class);
			startActivity(intent);
		}
		
	}
	

	
	/**
	 * Builds video_list from the device's local record files, taking each size from available() on
	 * an opened stream, or 0 if opening fails. Arrays.sort orders Files by path ascending and the
	 * final reverse makes it descending, e.g. b.mp4 before a.mp4. A null or empty array leaves the
	 * list empty. The dialog is dismissed here because no asynchronous work follows.
	 */
	private void initVideoFiles() {
		video_list.clear();
		File[] files=FileUtil.getLocalRecordFiles(mac);
		if(files!=null&&files.length>0){
			Arrays.sort(files);
			for (File file : files) {
				FileInputStream inputStream = null;
				int size = 0;
				try {
					inputStream = new FileInputStream(file);
					size = inputStream.available();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				long time = file.lastModified();
				VideoInfo video = new VideoInfo();
				video.filename = file.getName();
				video.fileLen = size;
				video.setTime(time);
				video_list.add(video);
			}
			Collections.reverse(video_list);
		}
		pDialog.dismiss();
	}
	
	private void initPlaybackFiles(){
		// Covers the last three days: 3*24*60*60*1000 = 259,200,000 ms, which still fits in int
		// arithmetic before it is subtracted from the long current time.
		if(cameraId<=0) return;
		pDialog.show();
		final Time begin = new Time();
		final Time end = new Time();
		begin.set(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000);
		end.set(System.currentTimeMillis());
		beginSearchTask(begin,end);
	} 
	
	private void handleSearchAfter(final Time begin, final Time end) {
		handleSearchAfter(begin, end,1000);
	}
	
	/**
	 * Retries go through the handler, so removeCallbacksAndMessages in onDestroy cancels any that
	 * are still pending.
	 */
	private void handleSearchAfter(final Time begin, final Time end, long delay){
		handler.postDelayed(new Runnable() {
			public void run() {
				beginSearchTask(begin, end);
			}
		}, delay);
	}
	
	private void beginSearchTask(final Time begin, final Time end){
		XmSystem.getInstance().xmGetRemoteDeviceListFromNet(cameraId, begin, end, new OnXmListener<List<XmRemoteFile>>() {
				@Override
				public void onErr(XmErrInfo err) {
					LogUtils.w("PW_SDK", "PW_SDK PlaybackListActivity Search Playback Files Error:" + err);
					// For 500001, the first failure after onCreate retries once after 6 s; later
					// ones park the range until another search succeeds.
					if (err.errCode == 500001L) {

						if (isJustCreate) {
							isJustCreate = false;
							handleSearchAfter(begin, end, 6000);
						} else {
							mLastSearchTaskBegin = begin;
							mLastSearchTaskEnd = end;
						}
					} else if (err.errCode == 40002L) {
						
					}  else {
						// Any other code except 40002 retries after 1 s, with no limit on
						// attempts.
						handleSearchAfter(begin, end);
					}
				}

				@Override
				public void onSuc(List<XmRemoteFile> arg0) {
					LogUtils.i("PW_SDK", "PW_SDK PlaybackListActivity Search Playback Files OK");
					if (arg0 != null) {
						addRemoteFiles(arg0);
						LogUtils.i("PW_SDK", "" + arg0.size());
					}
					// A parked range is rescheduled once and cleared before the refresh is posted.
					if (mLastSearchTaskBegin != null && mLastSearchTaskEnd != null) {
						handleSearchAfter(mLastSearchTaskBegin, mLastSearchTaskEnd);
						mLastSearchTaskBegin = null;
						mLastSearchTaskEnd = null;
						
					} 
					handler.sendEmptyMessage(Handler_key.REFRESH_LIST.ordinal());
				}
			});
	}


	/**
	 * Rebuilds mRemoteFiles from scratch, comparing each incoming file only with the files already
	 * accepted from the same call. The flag j starts true and is changed by each comparison, so
	 * the outcome is whatever the later checks set last. The method returns the accepted files.
	 */
	private List<XmRemoteFile> addRemoteFiles(List<XmRemoteFile> paramList) {
		List<XmRemoteFile> localList = new ArrayList<XmRemoteFile>();
		synchronized (this.mRemoteFiles) {
			mRemoteFiles.clear();
			for (int i = 0; i < paramList.size(); i++) {
				boolean j = true;
				long startLong = paramList.get(i).getStartTime().toMillis(false);
				long endLong = paramList.get(i).getEndTime().toMillis(false);
				for (int k = 0, length = mRemoteFiles.size(); k < length; k++) {
					long remoteStartLong = mRemoteFiles.get(k).getStartTime().toMillis(false);
					long remoteEndLong = mRemoteFiles.get(k).getEndTime().toMillis(false);
					// A file name already accepted sets the flag false and skips the time checks
					// for that pair.
					if(paramList.get(i).getFileName().equals(mRemoteFiles.get(k).getFileName())){
						j = false;
						continue;
					}
					// A start inside an accepted file's half-open range [start, end) marks the
					// file as acceptable. When the starts match and the new end is later, the
					// accepted entry also takes over the new times, name and size.
					if (startLong >= remoteStartLong 
							&& startLong < remoteEndLong) {
						if(startLong == remoteStartLong && endLong > remoteEndLong ){
							
							mRemoteFiles.get(k).setStartTime(paramList.get(i).getStartTime());
							mRemoteFiles.get(k).setEndTime(paramList.get(i).getEndTime());
							mRemoteFiles.get(k).setFileName(paramList.get(i).getFileName());
							mRemoteFiles.get(k).setFileSize(paramList.get(i).getFileSize());
						}
						//「前闭后开」的区间内
						j = true;
					}
					// An end inside (start, end] rejects the file. For B [50,80) against A
					// [0,100), the previous check sets true, this one sets false, and B is
					// dropped.
					if (endLong <= remoteEndLong 
							&& endLong > remoteStartLong) {
						j = false;
					}
					// Within each comparison this check runs last, so a file whose end is not
					// after its start is kept out whenever it has anything to compare with. The
					// very first file skips the loop and is always accepted.
					if (endLong <= startLong) {
						j = false;
					}
				}
				if (j == true){
					mRemoteFiles.add(paramList.get(i));
				}
				if (j == true){
					localList.add(paramList.get(i));
				}
			}
			// The accepted files end up in the reverse of their arrival order.
			Collections.reverse(mRemoteFiles);
		}
		return localList;
	}
	
	private void deleteRecording(final int positon){
		final NiftyDialogBuilder dialog =  NiftyDialogBuilder.getInstance(this);
		dialog.withButton1Text(getString(R.string.btn_no))
				.withButton2Text(getString(R.string.btn_yes))
				.withMessage(getString(R.string.tips_delete_video_local))
				.setButton1Click(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {		
						dialog.dismiss();
					}
				})
				.setButton2Click(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(type==1){
							// Only type 1 touches disk and the list; for other types confirming
							// just redraws.
							File file = new File(FileUtil.getRecordFileDir(mac),
									video_list.get(positon).filename);
							file.delete();
							video_list.remove(positon);
						}
						adapter.notifyDataSetChanged();
					}
				}).show();
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XmSystem.getInstance().xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener
		(mNetTfIndexFileInfoListener);
		// Drops pending retries and refresh messages so none run against the finished activity.
		handler.removeCallbacksAndMessages(null);
	}
	
    /**
     * Builds the request time from the current local clock; the list itself is not returned here
     * but arrives later through the packet listener.
     */
    private void beginSearchTask() {
        Log.d("XmTimeLineFragment", "===beginSearchTask===");
        XmShmTime beginTime = new XmShmTime();
        Calendar cal = Calendar.getInstance();
        beginTime.setnYear(cal.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so adding 1 gives months 1 to 12.
        beginTime.setnMonth(cal.get(Calendar.MONTH) + 1);
        beginTime.setnDay(cal.get(Calendar.DAY_OF_MONTH));
        beginTime.setnHour(cal.get(Calendar.HOUR_OF_DAY));
        beginTime.setnMinute(cal.get(Calendar.MINUTE));
        beginTime.setnSecond(cal.get(Calendar.SECOND));
        Log.d("TfIndexPath","TfIndexPath:"+TfIndexPath);
        mXmSystem.xmSearchRemoteIndexFile(cameraId, beginTime, TfIndexPath, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                Log.v("XmTimeLineFragment", "xmSearchRemoteIndexFile onSuc");
            }

            @Override
            public void onErr(XmErrInfo err) {
                // Every failure schedules another request one second later, until onDestroy clears
                // the handler.
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            beginSearchTask();
                                        }
                                    },
                        1000);
                Log.e("XmTimeLineFragment", "xmSearchRemoteIndexFile err:" + err.errCode);
            }
        });
    }
    
    /**
     * On success the parsed alarm files are merged, converted and swapped into mRemoteFiles, and
     * then the list is refreshed. A null result still triggers the refresh, so the old rows stay
     * on screen.
     */
    private void ParseTfIndexFile(final XmAllNetTfIndexFile allRemoteFile){
        XmSystem.getInstance().xmParseAllNetTfIndexFile(allRemoteFile, new OnXmListener<List<XmAlarmFile>>() {
            @Override
            public void onSuc(List<XmAlarmFile> arg0) {
                parseCount = 0;
                Log.d("AAAAAEEEEE", "===xmParseAllNetTfIndexFile=== OnSuc");
                if (arg0 != null) {
                    List<XmRemoteFile> NewRemotefiles = AlarmFileToRemoteFile(arg0);
                    mRemoteFiles.clear();
                    mRemoteFiles.addAll(NewRemotefiles);                    
                }
                handler.sendEmptyMessage(Handler_key.REFRESH_LIST.ordinal());
            }

            @Override
            public void onErr(XmErrInfo info) {
                Log.e("AAAAAEEEEE", "SSSSS xmParseAllNetTfIndexFile =err= :" + info.errId + "," + info.errCode + "," +
                        info.discribe);
                // parseCount allows one retry: the first error sets it to 1 and retries after 1 s,
                // and a second error resets it to 0 without retrying, so the next complete index
                // gets its own retry.
                if (parseCount < 1) {
                    ++parseCount;
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ParseTfIndexFile(allRemoteFile);
                                            }
                                        },
                            1000);
                } else {
                    parseCount = 0;
                }
            }
        });
    }
    
    private int parseCount = 0;
    /**
     * Merge threshold in seconds, matching the second-based alarm times; 600 s is 10 minutes.
     */
    private int mergeTime = 10 * 60;

    /**
     * Converts merged segments into XmRemoteFile rows that carry only start and end times, with no
     * name or size.
     */
    private List<XmRemoteFile> AlarmFileToRemoteFile(List<XmAlarmFile> xmAlarmFiles) {
        
        List<XmAlarmFile> mergeXmAlarmFiles =  MergeXmAlarmFile(xmAlarmFiles);
        List<XmRemoteFile> remoteFileList = new ArrayList<>();
        for (int i = 0; i < mergeXmAlarmFiles.size(); ++i) {
            XmRemoteFile file = new XmRemoteFile();
            Time startTime = new Time();
            Time endTime = new Time();
            // The seconds are cast to long before being multiplied by 1000, because any value
            // above 2,147,483 seconds would overflow int.
            startTime.set((long) mergeXmAlarmFiles.get(i).getStartTime() * 1000);
            endTime.set((long) (mergeXmAlarmFiles.get(i).getEndTime()) * 1000);
            // Segments with zero or negative length are dropped.
            if (startTime.toMillis(false) < endTime.toMillis(false)) {
                file.setStartTime(startTime);
                file.setEndTime(endTime);
                remoteFileList.add(file);
            }
        }

        return remoteFileList;
    }

    /**
     * Walks the segments in order, growing one group while its span is under mergeTime and the
     * next segment starts exactly where the group ends. With [100,400], [400,700] and [700,900],
     * the group grows to [100,700]. Its span of 600 then reaches the threshold, so [700,900]
     * starts a new group, giving two results.
     */
    private List<XmAlarmFile> MergeXmAlarmFile(List<XmAlarmFile> xmAlarmFiles) {
       
        List<XmAlarmFile> alarmFiles = new ArrayList<>();
        XmAlarmFile alarmFile = new XmAlarmFile();
        for (int i = 0; i < xmAlarmFiles.size(); ++i) {
            // A start of 0 marks the group as not yet filled, so the first segment seeds it.
            if (alarmFile.getStartTime() == 0) {
                alarmFile.setStartTime(xmAlarmFiles.get(i).getStartTime());
                alarmFile.setEndTime(xmAlarmFiles.get(i).getEndTime());
            } else {
                if (alarmFile.getEndTime() - alarmFile.getStartTime() >= mergeTime) {
                    alarmFiles.add(alarmFile);
                    alarmFile = new XmAlarmFile();
                    alarmFile.setStartTime(xmAlarmFiles.get(i).getStartTime());
                    alarmFile.setEndTime(xmAlarmFiles.get(i).getEndTime());
                } else {
                    if (alarmFile.getEndTime() == xmAlarmFiles.get(i).getStartTime()) {
                        alarmFile.setEndTime(xmAlarmFiles.get(i).getEndTime());
                    } else {
                        alarmFiles.add(alarmFile);
                        alarmFile = new XmAlarmFile();
                        alarmFile.setStartTime(xmAlarmFiles.get(i).getStartTime());
                        alarmFile.setEndTime(xmAlarmFiles.get(i).getEndTime());
                    }
                }
            }
        }
        // The last group is always appended, so an empty input still yields one untouched entry.
        alarmFiles.add(alarmFile);
        return alarmFiles;
    }
    
	public class VideoInfoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		VideoInfoAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows type, matching the list used by getView and onItemClick.
			if(type==1){
				return video_list.size();
			}
			return mRemoteFiles.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.list_video_local, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.txt_time);
				holder.ivLocal = (ImageView) convertView.findViewById(R.id.iv_local);
				holder.size = (TextView) convertView.findViewById(R.id.txt_size);
				holder.ivTranscord = (ImageView) convertView.findViewById(R.id.iv_transcoding);
				// The transcoding icon is hidden once when a row is inflated, so recycled rows
				// keep it hidden.
				holder.ivTranscord.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(type==1){
				VideoInfo video = video_list.get(position);
				if (video == null)
					return null;
				// Shows the name up to its first dot, e.g. "clip.mp4" becomes "clip".
				holder.name.setText(video.filename.split("\\.")[0]);
				holder.size.setText(HiTools.formetFileSize(video.fileLen));
			}else{
				XmRemoteFile xmf = mRemoteFiles.get(position);
				if (xmf == null)
					return null;
				// Remote rows show "start - end" using Time's strftime-style patterns, and the
				// size text is cleared for reused rows.
				holder.name.setText(String.format("%s - %s",xmf.getStartTime().format("%Y-%m-%d %H:%M:%S")
										,xmf.getEndTime().format("%Y-%m-%d %H:%M:%S")));
				holder.size.setText("");
			}
			return convertView;
		}

		private final class ViewHolder {
			public TextView name;
			ImageView ivLocal;
			public TextView size;
			ImageView ivTranscord;
			

		}

	}
	
	
	/**
	 * Per-file row data for local recordings: the name, the byte count from available() and the
	 * formatted modification time.
	 */
	private class VideoInfo{
		public String filename;
		int fileLen; 
		private String time;
		public String getTime() {	
			return time;
		}
		public void setTime(long time) {
			// Formats with the default locale and time zone, e.g. "2024-01-05 13:07:09" style,
			// creating a new formatter on each call.
			this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
		}
	}

}
