/*
 * Keeps a timeline view filled with recorded segments from a camera's TF card, and turns timeline
 * events into playback or live-view requests. When the timeline reports a no-signal zone, a remote
 * index search starts for the timeline centre. The index comes back in packets through a system
 * event listener; once the last packet arrives it is parsed, contiguous pieces are joined, the
 * result is trimmed against segments already known and drawn as rectangles for that whole day.
 * mRemoteFiles is the shared store of shown segments, and every reader and writer locks on it.
 * serachNetTfIndexFileTime links a search to its later parse, so a search has to run before a
 * parse result can be used. Entering a segment plays its file at a percentage position, while a
 * gap plays the next segment or falls back to live view after one second.
 */
package com.calviza.play;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velrevia.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calviza.util.PathUtils;
import com.calviza.util.ToastUtil;
import com.calviza.util.XmTimer;
import com.calviza.util.handler.BaseHandler;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.widget.timeline.ITimelineView;
import com.nordaren.core.view.widget.timeline.OnCtrlLifeListener;
import com.nordaren.core.view.widget.timeline.OnEnterNoFilePointListener;
import com.nordaren.core.view.widget.timeline.OnEnterNoSignZoneListener;
import com.nordaren.core.view.widget.timeline.OnEnterPlaybackListener;
import com.nordaren.core.view.widget.timeline.OnEnterRealTimeListener;
import com.nordaren.core.view.widget.timeline.XmTimeRect;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own listener: onViewCreated registers it for five timeline callbacks and
 * onCreate for playback completion, while onNoFile and onEnterRealplay are also called directly
 * from within the class.
 */
public class XmTimeLineFragment extends Fragment implements OnEnterPlaybackListener, OnEnterRealTimeListener, OnEnterNoSignZoneListener, OnEnterNoFilePointListener, OnCtrlLifeListener, XmSysEvent.OnXmPlaybackComplete 
{

	// 变量
	public static final String FragTag = "TimeLine";
	/**
	 * Built once when the class loads, from the root TF path plus a fixed file name; every index
	 * search passes it as the target path.
	 */
	public static final String TfIndexPath = PathUtils.getRootTfPath() + "/tfcard.index";

	/**
	 * Camera whose card is searched and whose playback permission is checked; it stays 0 until
	 * setCurCameraId is called.
	 */
	private int mCameraId;
	/**
	 * Filled by ViewUtils.inject in onViewCreated, so it is null before that and every use here
	 * assumes the view exists.
	 */
	@ViewInject(R.id.play_timeline)
	private ITimelineView mTimelineVeiw;
	@ViewInject(R.id.testbutton)
	private Button mTestButtn;
	/**
	 * Receives play and live-view requests; it may be null, and each call site checks it before
	 * use.
	 */
	private OnTimelineCtrlListener mPlaybackListener;
	private IXmSystem mXmSystem = XmSystem.getInstance();
	/**
	 * Shown segments in insertion order; entries are only appended, never removed here, and all
	 * access locks on this list.
	 */
	private List<XmDisplayRemoteFile> mRemoteFiles = new ArrayList<XmTimeLineFragment.XmDisplayRemoteFile>();
	/**
	 * Runs the delayed parse retry and the delayed next-file play; onDestroyView drops whatever is
	 * still queued.
	 */
	private Handler mHandler = new BaseHandler<>(this);
	private boolean isJustCreate = false;
	private Time mLastSearchTaskBegin = null;
	private Time mLastSearchTaskEnd = null;
	/**
	 * Timeline centre captured by the latest beginSearchTask; the parse callback reads its date to
	 * build a whole-day range, so it must be set before any parse succeeds.
	 */
	private Time serachNetTfIndexFileTime;
	// 索引文件信息监听，收到全部数据包后解析索引文件
	private XmSysEvent.OnXmNetTfIndexFileInfoListener mNetTfIndexFileInfoListener = new XmSysEvent.OnXmNetTfIndexFileInfoListener(){
		@Override
		public void onCallback(XmNetTfIndexFileInfo obj) {
			// Only the packet whose number equals the total starts a parse; for example packet 3
			// of 5 is just logged and ignored.
			if(obj.getCurrentPacketNum() == obj.getTotalPacketNum()){
			
				Log.d("AAAAAEEEEE", "===mNetTfIndexFileInfoListener=== is recieve all packet 9!");
					// The parse request carries only the device id, user id and day time copied
					// from this last packet.
					XmAllNetTfIndexFile allNetTfIndexFile = new XmAllNetTfIndexFile();
				allNetTfIndexFile.setDevice_id(obj.getDevice_id());
				allNetTfIndexFile.setUser_id(obj.getUser_id());
				allNetTfIndexFile.setDayTime(obj.getDayTime());
				Time dayTime = new Time();
				dayTime.set((long)obj.getDayTime()* 1000);
				ParseTfIndexFile( allNetTfIndexFile);
				}else{
					Log.e(TAG, "is not recieve all packet 9!");
				}
		}
	};
	// --------------------------------------------------------------------------

	private static final String TAG = "XmTimeLineFragment";
	
	

	/**
	 * Failed parses retried so far; capped at one retry, and reset to 0 on success or when the
	 * retry also fails.
	 */
	private int parseCount = 0;
	/**
	 * In seconds, matching the alarm file times, which are multiplied by 1000 only later when they
	 * become Time values.
	 */
	private int mergeTime = 10 * 60;// 10分钟


	// 将回放远程文件加入 远程文件列表 ， 格式（开始时间，结束时间，远程文件）
	private class XmDisplayRemoteFile
	{
		/**
		 * Part of the file actually drawn; it equals the file's own range unless it was trimmed
		 * where it overlaps an earlier entry.
		 */
		public Time mDisplayBeginTime;
		public Time mDisplayEndTime;
		public XmRemoteFile mRemoteFile;
	}

	/**
	 * Adds each searched file of at least 10 seconds to mRemoteFiles and returns only the entries
	 * added by this call. A file overlapping a known one is trimmed to the part outside it, and a
	 * file lying inside a known one is dropped; shorter files are skipped, so every stored file
	 * spans at least 10 seconds.
	 */
	private List<XmDisplayRemoteFile> addRemoteFiles(List<XmRemoteFile> searchedRemoteFiles)
	{
		List<XmDisplayRemoteFile> mResRemoteFile;
		synchronized (mRemoteFiles)
		{
			mResRemoteFile = new ArrayList<XmDisplayRemoteFile>();
			// The list size is read again for each searched file, so files added earlier in this
			// same call also count as known ones.
			for (int i = 0; i < searchedRemoteFiles.size(); i++)
			{
				// 当前远程文件个数
				long currentRemoteFilesCount = mRemoteFiles.size();
				// 只处理时长不少于10秒的文件
				if (searchedRemoteFiles.get(i).getEndTime().toMillis(false) - searchedRemoteFiles.get(i).getStartTime().toMillis(false) >= 10 * 1000)
				{
					// 被覆盖的文件索引，-1表示没有重叠
					int coverIndex = -1;
					// 查找第一个时间重叠的远程文件
					for (int j = 0; j < currentRemoteFilesCount; j++)
					{
						// 判断是否有时间重叠
						long currentFileBeginTime = searchedRemoteFiles.get(i).getStartTime().toMillis(false);
						long currentFileEndTime = searchedRemoteFiles.get(i).getEndTime().toMillis(false);
						long coveredFileBeginTime = mRemoteFiles.get(j).mRemoteFile.getStartTime().toMillis(false);
						long coveredFileEndTime = mRemoteFiles.get(j).mRemoteFile.getEndTime().toMillis(false);
						// Overlap means the new start or end lies strictly inside a known file's
						// own range, not its display range, and only the first such file is used.
						// Touching ends, an exactly equal range or a new file enclosing a known
						// one do not count, so those are added whole.
						if ((currentFileBeginTime > coveredFileBeginTime && currentFileBeginTime < coveredFileEndTime) || (currentFileEndTime > coveredFileBeginTime && currentFileEndTime < coveredFileEndTime))
						{
							coverIndex = j;
							break;
						}
					}
					if (coverIndex != -1)
					{
						long currentFileBeginTime = searchedRemoteFiles.get(i).getStartTime().toMillis(false);
						long currentFileEndTime = searchedRemoteFiles.get(i).getEndTime().toMillis(false);
						long coveredFileBeginTime = mRemoteFiles.get(coverIndex).mRemoteFile.getStartTime().toMillis(false);
						long coveredFileEndTime = mRemoteFiles.get(coverIndex).mRemoteFile.getEndTime().toMillis(false);
						// Example with a known file 10:00–10:30: 09:50–10:10 shows 09:50–10:00,
						// 10:20–10:40 shows 10:30–10:40, and 10:05–10:25 matches neither case
						// below, so nothing is added.
						XmDisplayRemoteFile mDisplayRemoteFile = new XmDisplayRemoteFile();
						// 子文件为BeginTime<t1,endTime>t1，显示BeginTime~t1
						if (currentFileBeginTime < coveredFileBeginTime && currentFileEndTime > coveredFileBeginTime && currentFileEndTime < coveredFileEndTime)
						{
							mDisplayRemoteFile.mDisplayBeginTime = searchedRemoteFiles.get(i).getStartTime();
							mDisplayRemoteFile.mDisplayEndTime = mRemoteFiles.get(coverIndex).mRemoteFile.getStartTime();
							mDisplayRemoteFile.mRemoteFile = searchedRemoteFiles.get(i);
							mRemoteFiles.add(mDisplayRemoteFile);
							mResRemoteFile.add(mDisplayRemoteFile);
						}
						// 开始时间落在已有文件内，显示t2~EndTime
						else if (currentFileBeginTime > coveredFileBeginTime && currentFileBeginTime < coveredFileEndTime && currentFileEndTime > coveredFileEndTime)
						{
							mDisplayRemoteFile.mDisplayBeginTime = mRemoteFiles.get(coverIndex).mRemoteFile.getEndTime();
							mDisplayRemoteFile.mDisplayEndTime = searchedRemoteFiles.get(i).getEndTime();
							mDisplayRemoteFile.mRemoteFile = searchedRemoteFiles.get(i);
							mRemoteFiles.add(mDisplayRemoteFile);
							mResRemoteFile.add(mDisplayRemoteFile);
						}
					}
					else
					{
						XmDisplayRemoteFile mDisplayRemoteFile = new XmDisplayRemoteFile();
						// 设置远程文件信息
						mDisplayRemoteFile.mDisplayBeginTime = searchedRemoteFiles.get(i).getStartTime();
						mDisplayRemoteFile.mDisplayEndTime = searchedRemoteFiles.get(i).getEndTime();
						mDisplayRemoteFile.mRemoteFile = searchedRemoteFiles.get(i);
						// 加入总文件列表
						mRemoteFiles.add(mDisplayRemoteFile);
						// 加入返回列表
						mResRemoteFile.add(mDisplayRemoteFile);
					}
				}
			}
		}
		return mResRemoteFile;

	}

	private XmRemoteFile getRemoteFile(Time beginTime, Time endTime)
	{
		synchronized (mRemoteFiles)
		{
			for (XmDisplayRemoteFile displayRemoteFile : mRemoteFiles)
			{
				long roundDisplayBeginTime = (displayRemoteFile.mDisplayBeginTime.toMillis(false) / 1000) * 1000;
				long roundDisplayEndTime = (displayRemoteFile.mDisplayEndTime.toMillis(false) / 1000) * 1000;
				if (Math.abs(roundDisplayBeginTime - beginTime.toMillis(false)) < 1000 && Math.abs(roundDisplayEndTime - endTime.toMillis(false)) < 1000)
				{
					return displayRemoteFile.mRemoteFile;
				}
			}
		}
		return null;

	}

	public void setTimelineCenterTimeToCur()
	{
		mTimelineVeiw.CenterScrollToCurTime();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		Log.e("CreateView", "============onCreateView==========");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_timeline, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Log.e("CreateView", "============onViewCreated==========");
		// 获取控件
		ViewUtils.inject(this, view);

		// 注册时间轴listener，当轴内与时间相关情况处理
		mTimelineVeiw.setOnEnterNosignZoneListener(this);
		// These registrations must come after inject, which is what fills mTimelineVeiw.
		mTimelineVeiw.setOnEnterRealTimeListener(this);
		mTimelineVeiw.setOnEnterPlaybackListener(this);
		mTimelineVeiw.setOnEnterNoFilePointListener(this);
		mTimelineVeiw.setOnCtrlLifeListener(this);

		mTestButtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTimelineVeiw.CenterScrollToCurTime();
			}

		});
		
		//定时更新时间轴
		mTimer.start(60 * 1000, true);

	}

	@Override
	public void onDestroyView()
	{
		// Queued retries and next-file plays would touch the timeline view being torn down, so
		// they are dropped here and the timer is stopped.
		mHandler.removeCallbacksAndMessages(null);
		mTimer.stopIfStarted();
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//加入监听
		XmSystem.getInstance().xmGetSysEventDistributor().registerOnPlaybackCompleteListener(this);
		XmSystem.getInstance().xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(mNetTfIndexFileInfoListener);
		isJustCreate = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		//取消监听
		XmSystem.getInstance().xmGetSysEventDistributor().unregisterOnPlaybackCompleteListener(this);
		XmSystem.getInstance().xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener(mNetTfIndexFileInfoListener);
		mTimer.stopIfStarted();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 进入无信号区域时开始搜索远程索引文件
	 */
	@Override
	public void onEnterNoSignZone(Time begin, Time end)
	{
		// beginSearchTask does not use begin and end; it searches by the timeline centre time
		// instead.
		beginSearchTask(begin, end);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	private void handleSearchAfter(Time begin, Time end)
	{
		handleSearchAfter(begin, end, 1 * 1000);
	}

	private void handleSearchAfter(final Time begin, final Time end, long delay)
	{
		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				// 开启新任务继续搜索
				beginSearchTask(begin, end);
			}
		}, delay);
	}

	/**
	 * 该方法私有仅用于搜索结果处理
	 */
	private List<XmTimeRect> performAddSearchedFiles(Time beginTime, Time endTime, List<XmRemoteFile> searchedRemoteFiles)
	{
		List<XmTimeRect> rects = new ArrayList<XmTimeRect>();
		long minbegintime = beginTime.toMillis(false);
		long maxEndTime = endTime.toMillis(false);
		if (searchedRemoteFiles != null)
		{
			// 如果搜索到新文件则增加新文件
			for (XmDisplayRemoteFile displayRemoteFile : addRemoteFiles(searchedRemoteFiles))
			{
				rects.add(new XmTimeRect(displayRemoteFile.mDisplayBeginTime, displayRemoteFile.mDisplayEndTime));
				if (minbegintime > displayRemoteFile.mDisplayBeginTime.toMillis(false))
					minbegintime = displayRemoteFile.mDisplayBeginTime.toMillis(false);
				if (maxEndTime < displayRemoteFile.mDisplayEndTime.toMillis(false))
					maxEndTime = displayRemoteFile.mDisplayEndTime.toMillis(false);
			}
		}
		Time beginT = new Time();
		beginT.set(minbegintime);
		Time endT = new Time();
		endT.set(maxEndTime);
		mTimelineVeiw.addTimeRect(rects, beginT, endT);
		return rects;
	}

	private void beginSearchTask(Time begin, Time end)
	{
		Log.d(TAG, "===beginSearchTask===");
		XmShmTime xmShmTime = new XmShmTime();
		// Kept in a field because the index data arrives later through
		// mNetTfIndexFileInfoListener, and the parse callback needs this date.
		serachNetTfIndexFileTime = mTimelineVeiw.getCenterTime();
		xmShmTime.setnYear(serachNetTfIndexFileTime.year);
		// Time.month counts from 0, so one is added: March, stored as 2, is sent as 3.
		xmShmTime.setnMonth(serachNetTfIndexFileTime.month + 1);
		xmShmTime.setnDay(serachNetTfIndexFileTime.monthDay);
		xmShmTime.setnHour(serachNetTfIndexFileTime.hour);
		xmShmTime.setnMinute(serachNetTfIndexFileTime.minute);
		xmShmTime.setnSecond(serachNetTfIndexFileTime.second);
		Log.d("TfIndexPath", "TfIndexPath:"+TfIndexPath);
		// onSuc here only logs; the index content itself comes back through
		// mNetTfIndexFileInfoListener.
		mXmSystem.xmSearchRemoteIndexFile(mCameraId, xmShmTime, TfIndexPath, 
				new OnXmSimpleListener() {
					
					@Override
					public void onSuc() {
						Log.v(TAG, "xmSearchRemoteIndexFile onSuc");
					}
					
					@Override
					public void onErr(XmErrInfo err) {

						Log.e(TAG, "xmSearchRemoteIndexFile err:" + err.errCode);
					}
				});
	}
	// 收到全部索引文件数据包后执行本方法，解析失败时重试一次
	private void ParseTfIndexFile(final XmAllNetTfIndexFile allRemoteFile) {
		mXmSystem.xmParseAllNetTfIndexFile(allRemoteFile, new OnXmListener<List<XmAlarmFile>>() {
			
			@Override
			public void onSuc(List<XmAlarmFile> t) {
				parseCount = 0;
				Log.d("AAAAAEEEEE", "===xmParseAllNetTfIndexFile=== OnSuc");
				Time minTime = new Time();
				Time maxTime = new Time();
				// Time.set takes second, minute, hour, monthDay, month, year, so the range runs
				// from 00:00:00 to 23:59:59 of the day searched.
				minTime.set(0, 0, 0, serachNetTfIndexFileTime.monthDay,
						serachNetTfIndexFileTime.month,
						serachNetTfIndexFileTime.year);
				maxTime.set(59, 59, 23, serachNetTfIndexFileTime.monthDay,
						serachNetTfIndexFileTime.month,
						serachNetTfIndexFileTime.year);
				List<XmAlarmFile> xmAlarmFiles = t;
				List<XmRemoteFile> searchRemoteFiles = null;
				// A null result still calls performAddSearchedFiles, which then sends an empty
				// rect list over the bare day range.
				if (xmAlarmFiles != null) {
					searchRemoteFiles = AlarmFileToRemoteFile(xmAlarmFiles);
					performAddSearchedFiles(minTime, maxTime,
							searchRemoteFiles);
				} else {
					searchRemoteFiles = null;
					performAddSearchedFiles(minTime, maxTime, null);
				}

			}
			
			@Override
			public void onErr(XmErrInfo err) {

				Log.e("AAAAAEEEEE", "SSSSS xmParseAllNetTfIndexFile =err= :" + err.errId +","+ err.errCode +","+ err.discribe);
				if (mHandler == null)
					return;
					// With parseCount at 0 one retry is queued after one second; if that retry
					// also fails the count is reset and no further attempt is made.
					if (parseCount < 1) {
						parseCount++;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ParseTfIndexFile(allRemoteFile);
							}
						}, 1000);
					} else {
						parseCount = 0;
					}
			}
		});
	}
	// 把alarmfile列表合并后转换成remotefile列表
	private List<XmRemoteFile> AlarmFileToRemoteFile(
			List<XmAlarmFile> mXmAlarmFiles) {
		// Contiguous alarm files are joined first, so each XmRemoteFile covers a merged span.
		mXmAlarmFiles = MergeXmAlarmFile(mXmAlarmFiles);
		List<XmRemoteFile> mRemoteFile = new ArrayList<>();
		for (int i = 0; i < mXmAlarmFiles.size(); i++) {
			// 把alarmfile转换成remotefile
			XmRemoteFile xmRemoteFile = new XmRemoteFile();
			Time BeginTime = new Time();
			Time EndTime = new Time();
			// Alarm times are seconds; multiplying by 1000L does the arithmetic in long and gives
			// the epoch milliseconds Time.set expects.
			BeginTime.set(mXmAlarmFiles.get(i).getStartTime() * 1000L);
			EndTime.set(mXmAlarmFiles.get(i).getEndTime() * 1000L);
			xmRemoteFile.setStartTime(BeginTime);
			xmRemoteFile.setEndTime(EndTime);
			mRemoteFile.add(xmRemoteFile);

		}
		return mRemoteFile;

	}

	// 将10分钟内视频声场的片段合并成一个片段:+
	private List<XmAlarmFile> MergeXmAlarmFile(List<XmAlarmFile> mXmAlarmFiles) {
		List<XmAlarmFile> mMergeXmAlarmFiles = new ArrayList<>();
		XmAlarmFile alarmFile = new XmAlarmFile();
		// One open piece walks the list in order: it is extended while it is under mergeTime long
		// and the next file starts exactly at its end, and closed otherwise. Example in seconds
		// with 100–400, 400–700, 700–900: 100–400 grows to 100–700, which at 600 seconds is
		// closed, giving 100–700 and 700–900. Length is checked before extending, so 100–500 plus
		// 500–1000 becomes one 900-second piece.
		for (int i = 0; i < mXmAlarmFiles.size(); i++) {
			// 没有赋值的情况
			if (alarmFile.getStartTime() == 0) {
				alarmFile.setStartTime(mXmAlarmFiles.get(i).getStartTime());
				alarmFile.setEndTime(mXmAlarmFiles.get(i).getEndTime());
			} else if (alarmFile.getEndTime() - alarmFile.getStartTime() >= mergeTime) {// 时间大于等于10分合并后生成的alarmfile
				mMergeXmAlarmFiles.add(alarmFile);
				alarmFile = new XmAlarmFile();
				alarmFile.setStartTime(mXmAlarmFiles.get(i).getStartTime());
				alarmFile.setEndTime(mXmAlarmFiles.get(i).getEndTime());
			} else {// 时间间隔10分或以内才合并视频
				if (alarmFile.getEndTime() == mXmAlarmFiles.get(i)
						.getStartTime()) {
					alarmFile.setEndTime(mXmAlarmFiles.get(i).getEndTime());
				} else {// 不符合情况，重新赋值玩法放进集合
					mMergeXmAlarmFiles.add(alarmFile);
					alarmFile = new XmAlarmFile();
					alarmFile.setStartTime(mXmAlarmFiles.get(i).getStartTime());
					alarmFile.setEndTime(mXmAlarmFiles.get(i).getEndTime());
				}
			}

		}
		// The open piece is always added last, so even an empty input returns one entry, the fresh
		// unfilled alarm file.
		mMergeXmAlarmFiles.add(alarmFile);
		return mMergeXmAlarmFiles;
	}

	// 每分钟滚动一次时间轴
	private XmTimer mTimer = new XmTimer(false)
	{
		@Override
		public void doInTask()
		{
			// Moves the centre by 60,000 ms, one minute per tick.
			mTimelineVeiw.ScrollByCenterTime(60 * 1000);
		}
	};

	/**
	 * beginTime and endTime are not used; the file is chosen only by positionTime, and a missing
	 * file or missing listener is handled as a gap through onNoFile.
	 */
	public void playTFFileBackAtPositionTime(Time beginTime, Time endTime, long positionTime)
	{
		Log.d(TAG, "===playTFFileBackAtPositionTime===,mCenterTimeMs:" + positionTime);
		Time position = new Time();
		position.set(positionTime);
		XmRemoteFile remoteFile = getRemoteFile(position);
		if (remoteFile == null || mPlaybackListener == null)
		{
			onNoFile(position);
			return;
		}
		long mCenterTimeMs = positionTime;
		long remoteFileRange = remoteFile.getEndTime().toMillis(false) - remoteFile.getStartTime().toMillis(false);
		// Whole percent of the file's own range, not its display range. Example: file
		// 10:00:00–10:10:00 (600,000 ms) and centre 10:02:30 give 150,000 / 600,000 * 100 = 25,
		// and the cast truncates. Every stored file spans at least 10 seconds, so the range is
		// never 0.
		int PS = (int) (((((1.0f) * (mCenterTimeMs - remoteFile.getStartTime().toMillis(false))) / remoteFileRange) * 100));
		if (PS < 0)
			PS = 0;
		if (PS > 100)
			PS = 100;

		Log.d(TAG, "===playTFFileBackAtPositionTime===,file:" + remoteFile.getStartTime() + "," + remoteFile.getEndTime() + ",,,pos:" + PS);
		mPlaybackListener.onPlayback(remoteFile, PS);

	}

	/**
	 * 获取含有该段时间的远程文件
	 * 
	 * @param centerTime
	 * @return 返回该时间所在的远程文件，返回为NULL说明在该时间段没有文件
	 */
	private XmRemoteFile getRemoteFile(Time centerTime)
	{
		synchronized (mRemoteFiles)
		{
			for (XmDisplayRemoteFile displayRemoteFile : mRemoteFiles)
			{
				long mDisplayBeginTime = displayRemoteFile.mDisplayBeginTime.toMillis(false);
				long mDisplayEndTime = displayRemoteFile.mDisplayEndTime.toMillis(false);
				long mCtrlCenterTime = centerTime.toMillis(false);
				// 中心点位于一个远程文件内
				if (mDisplayBeginTime <= mCtrlCenterTime && mDisplayEndTime >= mCtrlCenterTime)
				{
					return displayRemoteFile.mRemoteFile;
				}
			}
		}
		return null;
	}
	
	public void setOnPlaybackListener(OnTimelineCtrlListener listener)
	{
		Log.d(TAG, "setOnPlaybackListener:begin ");
		mPlaybackListener = listener;
	}

	public void setCurCameraId(int cameraId)
	{
		mCameraId = cameraId;
	}

	/**
	 * 当前位置在录像文件外
	 */
	@Override
	public void onNoFile(final Time beginTime)
	{
		// Without playback permission the method returns before the toast and before anything is
		// scheduled.
		if (mXmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, mCameraId) == false)
			return;
		ToastUtil.toastShort(getActivity(), getString(R.string.there_no_file_play));
		// A null beginTime gives no next file, which leads to live view.
		final XmRemoteFile nextFile = beginTime == null ? null : findNextRemoteFile(beginTime.toMillis(false));
		// 消除其他消息
		mHandler.removeCallbacksAndMessages(null);
		// Clearing the queue first also cancels a pending parse retry and any earlier next-file
		// play, so only this latest gap's action runs one second later.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				playFileOrRealplay(nextFile, false);
			}
		}, 1 * 1000);
	}

	/**
	 * 
	 * @param rect
	 * @param mCenterTimeMs
	 *            时间轴中心时间（毫秒）
	 */
	@Override
	public void onEnterPlayback(XmTimeRect rect, long mCenterTimeMs)
	{
		playBackOnenter(rect.BeginTime, rect.EndTime, mCenterTimeMs);
	}

	public void playBackOnenter(Time timeMin, Time timeMax, long mCenterTimeMs)
	{
		playTFFileBackAtPositionTime(timeMin, timeMax, mCenterTimeMs);
	}


	private void playFileOrRealplay(XmRemoteFile nextFile, boolean isRecursive)
	{
		// A null file switches to live view; otherwise the timeline moves to the file's own start,
		// which may differ from its trimmed display start, and playback begins at 0 percent.
		if (nextFile == null)
		{
			onEnterRealplay();
		}
		else
		{
			if (isRecursive)
			{
				return;
			}
			mTimelineVeiw.ScrollToCenterTime(nextFile.getStartTime());
			if (mPlaybackListener != null)
			{
				mPlaybackListener.onPlayback(nextFile, 0);
			}
		}
	}

	/**
	 * Returns the file whose display start is the earliest one strictly after curTime minus 2
	 * seconds, or null. With curTime 10:00:01, a file shown from 10:00:00 still counts, since the
	 * compare time is 09:59:59.
	 */
	private XmRemoteFile findNextRemoteFile(long curTime)
	{
		XmRemoteFile nextFile = null;
		int startCmpIndex = -1;
		final Time compareTime = new Time();
		compareTime.set(curTime - 2 * 1000);

		// ////列表索引法
		synchronized (mRemoteFiles)
		{
			Time startTime = null;
			for (int i = 0; i < mRemoteFiles.size(); i++)
			{
				// 先找开始时间比compareTime大的中最小的
				Time mCmpStartTimeTmp = mRemoteFiles.get(i).mDisplayBeginTime;
				// before is strict, so among equal starts the first in the list is kept.
				if (mCmpStartTimeTmp.after(compareTime) && (startTime == null || mCmpStartTimeTmp.before(startTime)))
				{
					startTime = mCmpStartTimeTmp;
					startCmpIndex = i;
				}
			}
			if (startCmpIndex == -1)
			{
				nextFile = null;// 没有找到比当前时间大的
			}
			else
			{
				nextFile = mRemoteFiles.get(startCmpIndex).mRemoteFile;
			}
		}
		return nextFile;
	}
	private XmRemoteFile findNextRemoteFile(XmRemoteFile remoteFile)
	{
		return findNextRemoteFile(remoteFile.getEndTime().toMillis(false));
	}

	/**
	 * Notifies the listener if present, then recentres the timeline on the current time and shows
	 * a toast; onNoFile reaches this through playFileOrRealplay when no later file exists.
	 */
	@Override
	public void onEnterRealplay()
	{
		if (mPlaybackListener != null)
		{
			mPlaybackListener.onRealplay();
		}
		mTimelineVeiw.CenterScrollToCurTime();
		ToastUtil.toastShort(getActivity(), getString(R.string.enter_real_time_play_area));
	}

	@Override
	public void onCtrlBegin()
	{
	}

	@Override
	public void onCtrlEnd()
	{
	}
	
	/**
	 * Left empty, as are onCtrlBegin and onCtrlEnd, so nothing in this class reacts to these
	 * callbacks.
	 */
	@Override
	public void onPlaybackOver(XmRemotePlayOver playOver) {
	}
}
