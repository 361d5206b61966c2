/*
 * Plays a local recording (.avi, .mp4 or raw H.264) on a GL monitor, or re-encodes an .avi or
 * H.264 file into an MP4 file. A Start call opens the matching native reader and creates two frame
 * queues. It then starts three worker threads. The reader thread fills the video and audio queues
 * with header-prefixed frames. The video thread decodes and paces frames, or writes them to the
 * MP4 encoder. The audio thread plays audio or writes it to the encoder. The threads coordinate
 * only through shared flags (pause, seek, speed, end, stop) and queue counts, and every Start must
 * be paired with its Stop before the next session.
 */
package com.velrevia.sdk;

import com.velrevia.base.HiLog;
import com.velrevia.base.HiThread;
import com.velrevia.callback.PlayLocalFileCallback;
import com.velrevia.coder.EncMp4;
import com.velrevia.coder.H264Decoder;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.control.HiGLMonitor;
import com.velrevia.data.FrameData;
import com.velrevia.data.FrameQueue;
import com.velrevia.data.HiAudioPlay;

import java.util.Calendar;

/**
 * Holds a single session at a time; every field below is read or written both by the caller's
 * thread and by the worker threads.
 */
public class PlayLocal {
	/**
	 * The three worker thread fields are created only while null in startThread and are nulled
	 * again in stopThread.
	 */
	private ThreadPlayLocal threadPlayLocal = null;
	private ThreadDecodeVideo threadDecodeVideo = null;
	private ThreadDecodeAudio threadDecodeAudio = null;
	/**
	 * Created by whichever open method ran; the reader thread blocks while either queue holds
	 * queuenum or more frames, and stopThread empties and drops both.
	 */
	private FrameQueue mVideoFrameQueue = null;
	private FrameQueue mAudioFrameQueue = null;
	private HiGLMonitor mMonitor = null;
	/**
	 * The last argument of callbackplaylocal is a state code: 0 or 10 on open, 1 on the first
	 * I-frame, 2 and 12 for progress, 3, 4, 13 or 14 at the end, and -11 on encoder failure or an
	 * unclassified end.
	 */
	private PlayLocalFileCallback mplaylocakfilecallback = null;

	int audiotype = -1;
	/**
	 * Selects the reader loop, the pacing rule and the close call; -1 means no file is open, so a
	 * second Stop closes nothing.
	 */
	int video_type = -1;
	/**
	 * Speed level: 0 is normal, 1 and 2 scale the gap between time stamps, and 3 to 20 keep only
	 * key frames paced by DecodeSleep.
	 */
	int savespeed = 0;
	/**
	 * Base interval in milliseconds used by the speed pacing; each Start resets it to 50, and
	 * PlayLocal_Speed replaces it only with a non-zero value.
	 */
	int saveInterval = 50;

	/**
	 * Clearing this pauses all three loops; the reader polls every 200 ms and the decode threads
	 * every 20 ms.
	 */
	private boolean isPlaying = true;
	/**
	 * Set by the reader when the file ends; the video thread then exits once its queue is empty,
	 * while the audio thread exits at once.
	 */
	private boolean isPlayEnd = false;
	int videowidth;
	int videoheight;
	/**
	 * Duration from the reader's info[2], passed unchanged in the later callbacks.
	 */
	int filetime;
	private String filepath;

	private int saveflag = 0;
	/**
	 * While true, save2Queue discards video until a key frame arrives and discards all audio; the
	 * first key frame clears it.
	 */
	private boolean isSeek = false;
	/**
	 * Set together with isSeek; while true, an end-of-file read makes the reader wait instead of
	 * stopping, so a later seek can resume playback.
	 */
	private boolean isSeekend = false;
	/**
	 * Set by speed changes that flush the queues; video is then discarded until the next key frame
	 * clears it.
	 */
	private boolean isSpeed = false;
	/**
	 * Set in Playlocal_OpenAVI as 1000 / (info[3] - 3); for example, info[3] = 28 gives 40.
	 */
	private int s32SecPerFrame = 0;
	/**
	 * A pending seek request, written by PlayLocal_Seek under the outer lock and consumed once by
	 * the reader before its next read.
	 */
	private boolean SaveisSeek = false;
	private int SaveSeekTime = 0;
	private int VIDEO_TYPE_MP4 = 0;
	private int VIDEO_TYPE_AVI = 1;
	private int VIDEO_TYPE_H264 = 2;

	/**
	 * Set by both Stop methods before the threads are stopped, so the loops report a stop (codes 4
	 * and 14) rather than a natural end.
	 */
	private boolean isPlayStop = false;

	/**
	 * Only one listener is kept; a new registration replaces the previous one.
	 */
	public void registerPlayLocalStateListener(
			PlayLocalFileCallback paramRemoteDefence) {
		mplaylocakfilecallback = paramRemoteDefence;
	}

	/**
	 * The argument is ignored; whichever listener is registered is removed.
	 */
	public void unregisterPlayLocalStateListener(
			PlayLocalFileCallback paramRemoteDefence) {
		mplaylocakfilecallback = null;
	}

	/**
	 * A null monitor leaves the current one in place; both Stop methods clear it, so it must be
	 * set again before each playback.
	 */
	public void setLiveShowMonitor(HiGLMonitor monitor) {
		if (monitor == null) {
			return;
		}
		mMonitor = monitor;
	}

	/**
	 * Filled by HIEncMp4init; both decode threads write through handle[0], and the video thread
	 * deinitialises it when it finishes.
	 */
	int mp4_handle[] = new int[1];
	/**
	 * Conversion mode: frames are written to the encoder instead of being decoded and played, and
	 * the reader queue limit rises from 8 to 50.
	 */
	private boolean is2Mp4 = false;

	/**
	 * 将本地录像文件转存为MP4（支持.avi及H.264文件，.mp4文件直接返回-1）
	 * 
	 * @param localPlaybackMp4Path
	 *            本地录像文件路径（含文件名）
	 * @param filepath
	 *            保存的mp4文件路径
	 * @return 0:表示成功，其他失败
	 */
	public int Start2Mp4(String localPlaybackMp4Path, String filepath) {
		// Every session flag is reset here, because one instance is reused across sessions and
		// stale seek or speed state would drop frames.
		savespeed = 0;
		saveInterval = 50;
		isPlaying = true;
		saveflag = 0;
		isSeek = false;
		isSpeed = false;
		isPlayEnd = false;

		SaveisSeek = false;
		SaveSeekTime = 0;
		is2Mp4 = true;

		isSeekend = false;
		isPlayStop = false;

		int retvalue = -1;
		// The format is chosen from the last four characters, matched case-sensitively; a path
		// shorter than four characters throws StringIndexOutOfBoundsException.
		String endWith = localPlaybackMp4Path
				.substring(localPlaybackMp4Path.length() - 4,
						localPlaybackMp4Path.length());
		if (endWith.equals(".avi")) {
			video_type = VIDEO_TYPE_AVI;
			retvalue = Playlocal_OpenAVI(localPlaybackMp4Path);
			if (retvalue != 0) {
				return retvalue;
			}
		} else if (endWith.equals(".mp4")) {
			video_type = VIDEO_TYPE_MP4;
			return -1;
		} else {
			// Any extension other than .avi and .mp4 is opened with the raw H.264 reader.
			video_type = VIDEO_TYPE_H264;
			retvalue = Playlocal_OpenH264(localPlaybackMp4Path);
			if (retvalue != 0) {
				return retvalue;
			}
		}
		// Uses the width and height stored by the open step, so the encoder can only be set up
		// after the reader has opened successfully.
		retvalue = EncMp4.HIEncMp4init(mp4_handle, videowidth, videoheight,
				filepath, 0);
		// On encoder failure, the listener gets code -11 and Stop2Mp4 closes the reader that was
		// already opened.
		if (retvalue != 0) {
			if (mplaylocakfilecallback != null) {
				mplaylocakfilecallback.callbackplaylocal(videowidth,
						videoheight, filetime, 0, 0, -11);
			}
			Stop2Mp4();
			return retvalue;
		}
		HiLog.e("");
		// The threads start only once both the reader and the encoder are ready.
		startThread();

		return retvalue;
	}

	/**
	 * 停止保存mp4，调用Start2Mp4后需调用该API
	 * 
	 * @return 始终返回0
	 */
	public int Stop2Mp4() {
		// Must be set before stopThread so the threads finishing now report a stop rather than the
		// end of the file.
		isPlayStop = true;
		stopThread();
		HiLog.e("");
		mMonitor = null;

		// The close call is chosen by the same type recorded at start; resetting it to -1
		// afterwards makes a repeated Stop a no-op for the reader.
		if (video_type == VIDEO_TYPE_AVI) {
			Playlocal_CloseAVI();
		} else if (video_type == VIDEO_TYPE_H264) {
			HiLog.e("");
			Playlocal_CloseH264();
			HiLog.e("");
		} else if (video_type == VIDEO_TYPE_MP4) {
			Playlocal_CloseMp4();
		}
		video_type = -1;
		return 0;
	}

	/**
	 * 回放本地录像文件（.avi、.mp4或H.264文件）
	 * 
	 * @param localPlaybackPath
	 *            本地录像文件路径（含文件名）
	 * @return 0:表示成功，其他失败
	 */
	public int StartPlayLocal(String localPlaybackPath) {
		savespeed = 0;
		saveInterval = 50;
		isPlaying = true;
		saveflag = 0;
		isSeek = false;
		isSpeed = false;
		isPlayEnd = false;

		SaveisSeek = false;
		SaveSeekTime = 0;
		is2Mp4 = false;

		isSeekend = false;
		isPlayStop = false;

		int retvalue = -1;
		HiLog.e("" + localPlaybackPath);
		// As in Start2Mp4, the last four characters choose the reader; here .mp4 files are opened
		// through the EncMp4 reader.
		String endWith = localPlaybackPath.substring(
				localPlaybackPath.length() - 4, localPlaybackPath.length());
		if (endWith.equals(".avi")) {
			video_type = VIDEO_TYPE_AVI;
			retvalue = Playlocal_OpenAVI(localPlaybackPath);
			if (retvalue != 0) {
				return retvalue;
			}
		} else if (endWith.equals(".mp4")) {
			video_type = VIDEO_TYPE_MP4;
			retvalue = Playlocal_OpenMp4(localPlaybackPath);
			if (retvalue != 0) {
				return retvalue;
			}
		} else {
			video_type = VIDEO_TYPE_H264;
			retvalue = Playlocal_OpenH264(localPlaybackPath);
			if (retvalue != 0) {
				return retvalue;
			}
		}

		HiLog.e("");
		// Threads start only after the reader has filled the size, duration and queues they depend
		// on.
		startThread();
		return retvalue;
	}

	/**
	 * 停止回放录像文件，调用StartPlayLocal后需调用该API
	 * 
	 * @return 始终返回0
	 */
	public int StopPlayLocal() {
		isPlayStop = true;
		stopThread();
		HiLog.e("");
		mMonitor = null;

		if (video_type == VIDEO_TYPE_AVI) {
			Playlocal_CloseAVI();
		} else if (video_type == VIDEO_TYPE_H264) {
			HiLog.e("");
			Playlocal_CloseH264();
			HiLog.e("");
		} else if (video_type == VIDEO_TYPE_MP4) {
			Playlocal_CloseMp4();
		}
		video_type = -1;
		return 0;
	}

	/**
	 * Each thread is created only if its field is null, so a second Start without a Stop does not
	 * spawn duplicates; the reader starts first so frames are queued before the consumers poll.
	 */
	private void startThread() {
		if (threadPlayLocal == null) {
			threadPlayLocal = new ThreadPlayLocal();
			threadPlayLocal.startThread();
		}

		HiLog.e("");
		if (threadDecodeVideo == null) {
			threadDecodeVideo = new ThreadDecodeVideo();
			threadDecodeVideo.startThread();
		}
		HiLog.e("");
		if (threadDecodeAudio == null) {
			threadDecodeAudio = new ThreadDecodeAudio();
			threadDecodeAudio.startThread();
		}
	}

	/**
	 * The producer is stopped before the consumers, and the queues are emptied only after all
	 * threads are stopped, so that no thread adds to a dropped queue.
	 */
	private void stopThread() {
		if (threadPlayLocal != null) {
			threadPlayLocal.stopThread();
			threadPlayLocal = null;
		}

		if (threadDecodeAudio != null) {
			threadDecodeAudio.stopThread();
			threadDecodeAudio = null;
		}

		if (threadDecodeVideo != null) {
			threadDecodeVideo.stopThread();
			threadDecodeVideo = null;
		}

		HiLog.e("");
		if (mVideoFrameQueue != null) {
			mVideoFrameQueue.removeAll();
			mVideoFrameQueue = null;
		}
		HiLog.e("");
		if (mAudioFrameQueue != null) {
			mAudioFrameQueue.removeAll();
			mAudioFrameQueue = null;
		}
		HiLog.e("");

	}

	private int Playlocal_OpenAVI(String filepath) {
		// info[4] is preset to -1 before the native call; info[0] to info[4] are then used as
		// width, height, duration, the frame-rate value and audio type.
		int[] info = new int[6];
		info[4] = -1;
		int nRet = 0;
		nRet = AVICreateReader(filepath);
		if (nRet != 0) {
			return nRet;
		}

		nRet = AVIGetInfo(filepath, info);
		if (nRet != 0) {
			return nRet;
		}
		HiLog.e(info[0] + ":::" + info[1] + ":::" + info[2] + ":::" + info[3]
				+ ":::" + info[4] + ":::" + info[5]);
		// The open callback reports position 0 with code 0 for playback or code 10 for conversion.
		if (mplaylocakfilecallback != null) {
			if (!is2Mp4) {
				mplaylocakfilecallback.callbackplaylocal(info[0], info[1],
						info[2], 0, info[4], 0);
			} else {
				mplaylocakfilecallback.callbackplaylocal(info[0], info[1],
						info[2], 0, info[4], 10);
			}
		}

		videowidth = info[0];
		videoheight = info[1];
		filetime = info[2];
		audiotype = info[4];
		mVideoFrameQueue = new FrameQueue();
		mAudioFrameQueue = new FrameQueue();
		// For example, with info[3] = 28 this is 1000 / 25 = 40.
		s32SecPerFrame = (1000 / (info[3] - 3));

		return nRet;
	}

	private int Playlocal_CloseAVI() {
		return AVIDestroyReader();
	}

	/**
	 * Same steps as Playlocal_OpenAVI, without the per-frame value.
	 */
	private int Playlocal_OpenH264(String filepath) {
		int[] info = new int[6];

		int nRet = 0;
		nRet = H264CreateReader(filepath);
		if (nRet != 0) {
			return nRet;
		}
		nRet = H264GetInfo(filepath, info);
		if (nRet != 0) {
			return nRet;
		}
		HiLog.e(info[0] + ":::" + info[1] + ":::" + info[2] + ":::" + info[3]
				+ ":::" + info[4] + ":::" + info[5]);
		if (mplaylocakfilecallback != null) {
			if (!is2Mp4) {
				mplaylocakfilecallback.callbackplaylocal(info[0], info[1],
						info[2], 0, info[4], 0);
			} else {
				mplaylocakfilecallback.callbackplaylocal(info[0], info[1],
						info[2], 0, info[4], 10);
			}
		}

		videowidth = info[0];
		videoheight = info[1];
		filetime = info[2];
		audiotype = info[4];
		mVideoFrameQueue = new FrameQueue();
		mAudioFrameQueue = new FrameQueue();
		return nRet;
	}

	private int Playlocal_CloseH264() {
		return H264DestroyReader();
	}

	/**
	 * A single EncMp4 call both opens the file and fills info, so there is no separate info step.
	 */
	private int Playlocal_OpenMp4(String filepath) {
		int[] info = new int[6];

		int nRet = 0;
		nRet = EncMp4.HIEncMp4CreateReader2(filepath, info);
		if (nRet != 0) {
			return nRet;
		}
		HiLog.e(info[0] + ":::" + info[1] + ":::" + info[2] + ":::" + info[3]
				+ ":::" + info[4] + ":::" + info[5]);

		// The listener gets info[2] / 1000 (65000 becomes 65), but filetime keeps the undivided
		// value, and the later callbacks send that value.
		if (mplaylocakfilecallback != null) {
			mplaylocakfilecallback.callbackplaylocal(info[0], info[1],
					info[2] / 1000, 0, info[4], 0);
		}

		videowidth = info[0];
		videoheight = info[1];
		filetime = info[2];
		audiotype = info[4];
		mVideoFrameQueue = new FrameQueue();
		mAudioFrameQueue = new FrameQueue();
		return nRet;
	}

	private int Playlocal_CloseMp4() {
		return EncMp4.HIEncMp4DestroyReader2();
	}

	/**
	 * 跳转到指定位置播放
	 * 
	 * @param s32Time
	 *            跳转位置
	 * @param bEnable
	 *            跳转标志
	 * @return 始终返回0
	 */
	public int PlayLocal_Seek(int s32Time, boolean bEnable) {
		// The queues are flushed only when the seek flag changes, so repeated calls with the same
		// bEnable keep the queued frames.
		if (isSeek != bEnable) {
			if (mAudioFrameQueue != null) {
				mAudioFrameQueue.removeAll();
			}
			if (mVideoFrameQueue != null) {
				mVideoFrameQueue.removeAll();
			}
		}
		isSeek = bEnable;
		isSeekend = bEnable;
		// Locks the same PlayLocal instance as the DoRead loops, so the time and the pending flag
		// are seen together; the reader clears the flag after performing the seek.
		synchronized (this) {
			SaveSeekTime = s32Time;
			SaveisSeek = true;
		}
		HiLog.e("PlayLocal_Seek:" + s32Time);
		return 0;
	}

	/**
	 * 本地回放速度设置
	 * 
	 * @param speedLevel
	 *            播放速度等级，0表示正常速度
	 * @param interval
	 *            帧间隔基准，为0时保持原值
	 */
	public void PlayLocal_Speed(int speedLevel, int interval) {
		// The queues are flushed on three transitions: from normal to key-frame speed (3 or more),
		// from any speed back to 0, and from level 1 or 2 to 3 or more. For example, 1 to 4
		// flushes, 4 to 6 does not, 2 to 0 flushes and 0 to 1 does not.
		if (this.savespeed == 0 && speedLevel > 2) {
			isSpeed = true;
			if (mAudioFrameQueue != null) {
				mAudioFrameQueue.removeAll();
			}
			if (mVideoFrameQueue != null) {
				mVideoFrameQueue.removeAll();
			}
		} else if (this.savespeed > 0 && speedLevel == 0) {
			isSpeed = true;
			if (mAudioFrameQueue != null) {
				mAudioFrameQueue.removeAll();
			}
			if (mVideoFrameQueue != null) {
				mVideoFrameQueue.removeAll();
			}
		} else if (this.savespeed < 3 && speedLevel > 2) {
			isSpeed = true;
			if (mAudioFrameQueue != null) {
				mAudioFrameQueue.removeAll();
			}
			if (mVideoFrameQueue != null) {
				mVideoFrameQueue.removeAll();
			}
		}
		// An interval of 0 keeps the previous base, so the level alone can be changed.
		if (interval != 0) {
			saveInterval = interval;
		}
		// Stored last, because the branches above compare against the previous level.
		this.savespeed = speedLevel;
	}

	/**
	 * 暂停播放
	 */
	public void PlayLocal_pause() {
		isPlaying = false;
	}

	/**
	 * 恢复播放
	 */
	public void PlayLocal_Resume() {
		isPlaying = true;
	}

	/**
	 * For levels 3 to 19, the frame period is saveInterval * (20 - level), minus the time already
	 * spent; for example, saveInterval 50 at level 10 gives 500 ms, and with sectime 120 the sleep
	 * is 380 ms. Level 20 never sleeps, and any other level sleeps a flat 50 ms.
	 */
	private void DecodeSleep(HiThread thread, int sectime) {
		switch (savespeed) {
		case 3:
			if (saveInterval * 17 > sectime) {
				thread.sleep(saveInterval * 17 - sectime);
			}
			break;
		case 4:
			if (saveInterval * 16 > sectime) {
				thread.sleep(saveInterval * 16 - sectime);
			}
			break;
		case 5:
			if (saveInterval * 15 > sectime) {
				thread.sleep(saveInterval * 15 - sectime);
			}
			break;
		case 6:
			if (saveInterval * 14 > sectime) {
				thread.sleep(saveInterval * 14 - sectime);
			}
			break;
		case 7:
			if (saveInterval * 13 > sectime) {
				thread.sleep(saveInterval * 13 - sectime);
			}
			break;
		case 8:
			if (saveInterval * 12 > sectime) {
				thread.sleep(saveInterval * 12 - sectime);
			}
			break;
		case 9:
			if (saveInterval * 11 > sectime) {
				thread.sleep(saveInterval * 11 - sectime);
			}
			break;
		case 10:
			if (saveInterval * 10 > sectime) {
				thread.sleep(saveInterval * 10 - sectime);
			}
			break;
		case 11:
			if (saveInterval * 9 > sectime) {
				thread.sleep(saveInterval * 9 - sectime);
			}
			break;
		case 12:
			if (saveInterval * 8 > sectime) {
				thread.sleep(saveInterval * 8 - sectime);
			}
			break;
		case 13:
			if (saveInterval * 7 > sectime) {
				thread.sleep(saveInterval * 7 - sectime);
			}
			break;
		case 14:
			if (saveInterval * 6 > sectime) {
				thread.sleep(saveInterval * 6 - sectime);
			}
			break;
		case 15:
			if (saveInterval * 5 > sectime) {
				thread.sleep(saveInterval * 5 - sectime);
			}
			break;
		case 16:
			if (saveInterval * 4 > sectime) {
				thread.sleep(saveInterval * 4 - sectime);
			}
			break;
		case 17:
			if (saveInterval * 3 > sectime) {
				thread.sleep(saveInterval * 3 - sectime);
			}
			break;
		case 18:
			if (saveInterval * 2 > sectime) {
				thread.sleep(saveInterval * 2 - sectime);
			}
			break;
		case 19:
			if (saveInterval > sectime) {
				thread.sleep(saveInterval - sectime);
			}
			break;
		case 20:
			break;
		default:
			thread.sleep(50);
			break;
		}
	}

	/**
	 * tmpbuffer must hold head.length + size bytes, or the second arraycopy throws.
	 */
	private void save2Queue(byte[] tmpbuffer, byte[] buffer, int size,
			int type, int frameflag, int time, int keyflag, Boolean isRunning) {
		// frame header followed by the payload
		byte[] head = VelreViaDefines.HI_P2P_S_AVFrame.parseContent(frameflag,
				size, time, keyflag);
		System.arraycopy(head, 0, tmpbuffer, 0, head.length);
		System.arraycopy(buffer, 0, tmpbuffer, head.length, size);
		FrameData playbackframebuf = new FrameData(tmpbuffer, size
				+ head.length);

		// Type 1 (AVI video) and the constant 1180063816 are routed to the video queue; every
		// other type goes to the audio queue.
		if (type == 1 || type == 1180063816) {

			if (mVideoFrameQueue != null && isRunning) {
				// Normal frames pass directly; during a seek or speed change, only a frame with
				// keyflag 1 passes, and that frame clears the flag.
				if (!isSeek && !isSpeed) {
					mVideoFrameQueue.addLast(playbackframebuf);
				} else if (isSeek) {
					if (keyflag == 1) {
						mVideoFrameQueue.addLast(playbackframebuf);
						isSeek = false;
					}
				} else {
					if (keyflag == 1) {
						isSpeed = false;
						mVideoFrameQueue.addLast(playbackframebuf);
					}
				}

				HiLog.e("======== ThreadPlayLocal  read ========"
						+ playbackframebuf.getFrmSize() + "::1:"
						+ playbackframebuf.getFrameFlag() + "::2::"
						+ playbackframebuf.getTimeStamp() + "::3::" + isSeek
						+ "::4::" + isSpeed + "::5::" + savespeed);
			}

		} else {
			// Audio is kept only at normal speed with no seek pending, so fast play and seeking
			// are silent.
			if (!isSeek && savespeed == 0 && mAudioFrameQueue != null
					&& isRunning) {
				mAudioFrameQueue.addLast(playbackframebuf);
			}
		}
	}

	private void DoReadAVIFile(HiThread arg1) {
		// Fixed 1920*1080-byte buffers; a frame whose size exceeds maxlen ends the read loop.
		byte[] buffer = new byte[1920 * 1080];
		int[] info = new int[16];
		int u32Type = 1180063816;
		int u32Size = 0;
		int u32Duration = 0;
		int flag = 1;
		int nRet = 0;
		int pos = 0;
		byte[] frameBuf = new byte[1920 * 1080];
		byte[] tmpbuffer = new byte[1920 * 1080];
		int maxlen = 1920 * 1080;
		HiLog.e("======== ThreadPlayLocal  start ========");
		// This is the queue depth at which the reader blocks; conversion allows 50 so the encoder
		// is not starved.
		int queuenum = 8;

		if (is2Mp4) {
			queuenum = 50;
		}

		while (arg1.isRunning) {
			if (isPlaying == false && arg1.isRunning == true) {
				arg1.sleep(200);
				continue;
			}

			// Locks the PlayLocal instance, pairing with PlayLocal_Seek.
			synchronized (this) {
				if (SaveisSeek) {
					nRet = AVISeek(SaveSeekTime);
					SaveisSeek = false;
				}
			}
			nRet = AVIRead(buffer, info);
			// info[4] is the frame size, info[0] + info[1] becomes the time stamp, and info[5] is
			// the stream type (1 for video).
			u32Size = info[4];
			u32Duration = info[0] + info[1];
			HiLog.e("======== ThreadPlayLocal  read ========:::" + nRet + ":::"
					+ info[0] + ":::" + info[1] + ":::" + u32Size + ":::"
					+ info[5] + "::::" + info[6]);
			if (nRet == 0 && u32Size > 0) {
				// A 16-byte frame ends playback unless a seek is active; during a seek it is
				// queued like any other frame.
				if (u32Size == 16) {
					if (!isSeekend) {
						arg1.sleep(500);
						isPlayEnd = true;
						break;
					}
				}
				if (u32Size > maxlen) {
					break;
				}
				if (info[5] == 1) {
					// The low five bits of byte 4 give the H.264 NAL unit type.
					byte type = (byte) (buffer[4] & 0x1f);
					// SPS, SEI and PPS units are collected in front of the next frame
					switch (type) {
					case 7:
					case 6:
					case 8:
						System.arraycopy(buffer, 0, frameBuf, pos, u32Size);
						pos += u32Size;
						flag = 1;
						continue;
					}
					u32Type = 1180063816;
				}

				// At level 3 or above, only a frame preceded by parameter sets (flag 1) is queued;
				// for example, at level 5 a P-frame with flag 2 is skipped, but pos is still reset
				// below.
				if (savespeed < 3 || savespeed > 2 && flag == 1) {
					System.arraycopy(buffer, 0, frameBuf, pos, u32Size);
					pos += u32Size;
					save2Queue(tmpbuffer, frameBuf, pos, info[5], u32Type,
							u32Duration, flag, arg1.isRunning);
				}
				// After each frame the accumulator is cleared; the default type becomes 1178687560
				// until the next video unit sets it back.
				pos = 0;
				flag = 2;
				u32Type = 1178687560;
				// Backpressure: the reader polls in 2 ms steps until both queues fall below
				// queuenum or the thread is stopped.
				while (arg1.isRunning && mVideoFrameQueue != null
						&& mVideoFrameQueue.getCount() >= queuenum) {
					arg1.sleep(2);
				}

				while (arg1.isRunning && mAudioFrameQueue != null
						&& mAudioFrameQueue.getCount() >= queuenum) {
					arg1.sleep(2);
				}

			} else if (nRet == -2147483629 && isSeekend) {
				arg1.sleep(1000);
			} else {
				arg1.sleep(500);
				isPlayEnd = true;
				break;
			}
		}
		// Ensures every exit path, including the oversize break, marks the end unless the caller
		// stopped the session.
		if (!isPlayStop) {
			isPlayEnd = true;
		}
		HiLog.e("======== ThreadPlayLocal  end ========");
	}

	private void DoRead264File(HiThread arg1) {
		byte[] buffer = new byte[1920 * 1080];
		int[] info = new int[16];
		int u32Size = 0;
		int flag = 1;
		int nRet = 0;
		int pos = 0;
		byte[] frameBuf = new byte[1920 * 1080];
		byte[] tmpbuffer = new byte[1920 * 1080];
		int maxlen = 1920 * 1080;
		HiLog.e("======== ThreadPlayLocal  start ========");

		int queuenum = 8;
		if (is2Mp4) {
			queuenum = 50;
		}

		while (arg1.isRunning) {
			if (isPlaying == false && arg1.isRunning == true) {
				arg1.sleep(200);
				continue;
			}

			synchronized (this) {
				if (SaveisSeek) {
					// Locks the PlayLocal instance, pairing with PlayLocal_Seek.
					nRet = H264Seek(SaveSeekTime);
					SaveisSeek = false;
				}
			}
			nRet = H264Read(buffer, info);
			u32Size = info[4];
			if (nRet == 0) {
				// end-of-file marker
				if (info[5] == 1229346888) {
					if (!isSeekend) {
						arg1.sleep(500);
						isPlayEnd = true;
						break;
					} else {
						arg1.sleep(1000);
						continue;
					}
				}
				if (u32Size > maxlen) {
					break;
				}
				// Reduces to savespeed >= 3 && info[6] != 1, so at key-frame speeds only frames
				// with info[6] equal to 1 pass.
				if (savespeed >= 3 && (savespeed <= 2 || info[6] != 1)) {
					continue;
				}
				if (u32Size <= 0) {
					continue;
				}

				// Video units are accumulated whole; for type 1178687560, the first 4 bytes are
				// dropped and info[6] supplies the key flag.
				if (1180063816 == info[5]) {
					byte type = (byte) (buffer[4] & 0x1f);
					// SPS, SEI and PPS units are collected in front of the next frame
					switch (type) {
					case 7:
					case 6:
					case 8:
						System.arraycopy(buffer, 0, frameBuf, pos, u32Size);
						pos += u32Size;
						flag = 1;
						continue;
					default:
						System.arraycopy(buffer, 0, frameBuf, pos, u32Size);
						pos += u32Size;
						break;
					}
				} else if (1178687560 == info[5]) {
					flag = info[6];
					System.arraycopy(buffer, 4, frameBuf, pos, u32Size - 4);
					pos += u32Size - 4;
				}
				// Always tagged 1180063816; the time stamp is info[0] * 10000 + info[1], so
				// info[0] = 3 and info[1] = 250 give 30250.
				save2Queue(tmpbuffer, frameBuf, pos, info[5], 1180063816,
						info[0] * 10000 + info[1], flag, arg1.isRunning);
				pos = 0;
				flag = 2;
				while (arg1.isRunning && mVideoFrameQueue != null
						&& mVideoFrameQueue.getCount() >= queuenum) {
					arg1.sleep(2);
				}

				while (arg1.isRunning && mAudioFrameQueue != null
						&& mAudioFrameQueue.getCount() >= queuenum) {
					arg1.sleep(2);
				}
			} else {
				HiLog.e("======== ThreadPlayLocal  end ========");
				arg1.sleep(500);
				isPlayEnd = true;
				break;
			}
		}
		if (!isPlayStop) {
			isPlayEnd = true;
		}
		HiLog.e("======== ThreadPlayLocal  end ========");
	}

	private void DoReadMp4File(HiThread arg1) {
		// The MP4 reader uses smaller 1280*720-byte buffers, so any larger frame ends playback.
		byte[] buffer = new byte[1280 * 720];
		int[] info = new int[16];
		int u32Size = 0;
		int flag = 0;
		int nRet = 0;
		byte[] frameBuf = new byte[1280 * 720];
		byte[] tmpbuffer = new byte[1280 * 720];
		int maxlen = 1280 * 720;
		HiLog.e("======== ThreadPlayLocal  start ========");
		int queuenum = 8;

		int lastdura = 0;

		if (is2Mp4) {
			queuenum = 50;
		}

		while (arg1.isRunning) {
			if (isPlaying == false && arg1.isRunning == true) {
				arg1.sleep(200);
				continue;
			}

			synchronized (this) {
				if (SaveisSeek) {
					EncMp4.HIEncMp4SeekFrame2(SaveSeekTime);
					SaveisSeek = false;
				}
			}
			nRet = EncMp4.HIEncMp4Read2(buffer, info);
			u32Size = info[4];
			HiLog.e("======== ThreadPlayLocal  read ========:::" + nRet + ":::"
					+ info[0] + ":::" + info[1] + ":::" + u32Size + ":::"
					+ info[5] + "::::" + info[6]);
			if (nRet == 0) {
				// End of file is detected when info[6] is 3 and the time stamp repeats the
				// previous read, unless a seek is active.
				if (info[6] == 3 && lastdura == (info[0] * 10000 + info[1])) {
					if (!isSeekend) {
						arg1.sleep(500);
						isPlayEnd = true;
						break;
					}
				}
				if (u32Size > maxlen) {
					break;
				}
				lastdura = info[0] * 10000 + info[1];
				// Same filter as the H.264 loop, but lastdura is updated first, so skipped frames
				// still count for end detection.
				if (savespeed >= 3 && (savespeed <= 2 || info[6] != 1)) {
					continue;
				}
				if (u32Size <= 0) {
					continue;
				}
				int pos1 = 0;
				// Both stream types are copied whole, with no 4-byte strip, and the key flag comes
				// straight from info[6].
				if (1180063816 == info[5]) {
					System.arraycopy(buffer, 0, frameBuf, 0, u32Size);
					pos1 = u32Size;
				} else if (1178687560 == info[5]) {
					System.arraycopy(buffer, 0, frameBuf, 0, u32Size);
					pos1 = u32Size;
				}

				flag = info[6];
				save2Queue(tmpbuffer, frameBuf, pos1, info[5], 1180063816,
						info[0] * 10000 + info[1], flag, arg1.isRunning);
				while (arg1.isRunning && mVideoFrameQueue != null
						&& mVideoFrameQueue.getCount() >= queuenum) {
					arg1.sleep(2);
				}

				while (arg1.isRunning && mAudioFrameQueue != null
						&& mAudioFrameQueue.getCount() >= queuenum) {
					arg1.sleep(2);
				}
			} else if (nRet == 589848 && isSeekend) {
				arg1.sleep(1000);
			} else {
				arg1.sleep(500);
				isPlayEnd = true;
				break;
			}
		}
		if (!isPlayStop) {
			isPlayEnd = true;
		}
		HiLog.e("======== ThreadPlayLocal  end ========");
	}

	/**
	 * Consumes the video queue. It either decodes to YUV for the monitor, with pacing from frame
	 * time stamps, or writes frames to the MP4 encoder.
	 */
	private class ThreadDecodeVideo extends HiThread {
		boolean isFristIFrame = false;
		Boolean IsSnapFrame = false;
		Calendar Cld;
		int time;
		int time1;
		int nRet;
		/**
		 * Decoder handle filled by HIH264Dec_init and released after the loop.
		 */
		int handle[] = new int[1];
		private byte[] yuvBuffer = null;
		int u32AVFramePTS = 0;
		int u32AVFramePTS1 = 0;

		@Override
		public void run() {
			HiLog.e("======== ThreadDecodeVideo  start ========");

			// I420-sized output buffer: 1280x720 gives 1280 * 720 * 3 / 2 = 1382400 bytes.
			int yuvBufferSize = videowidth * videoheight * 3 / 2;

			if (!is2Mp4) {
				yuvBuffer = new byte[yuvBufferSize];
				H264Decoder.HIH264Dec_init(handle);
			}

			FrameData playbackframebuf = null;

			while (this.isRunning) {

				if ((isPlaying == false) && this.isRunning) {
					this.sleep(20);
					continue;
				}

				// Only the millisecond-of-second field is kept; the wrap is corrected at time1
				// below.
				Cld = Calendar.getInstance();
				time = Cld.get(Calendar.MILLISECOND);
				// An empty queue ends the thread only after the reader has marked the end;
				// otherwise it polls every 20 ms.
				if ((mVideoFrameQueue == null)
						|| (mVideoFrameQueue.getCount() <= 0)) {
					if (!this.isRunning) {
						continue;
					}

					if (isPlayEnd) {
						break;
					}
					this.sleep(20);
					continue;
				}

				// The frame taken as look-ahead in the previous pass is reused here; a new frame
				// is popped only when none is held or the last time stamp was 0.
				if (u32AVFramePTS == 0 || playbackframebuf == null) {
					playbackframebuf = mVideoFrameQueue.removeHead();
				}

				if (playbackframebuf == null) {
					continue;
				}
				if (playbackframebuf.getFrmSize() <= 0) {
					continue;
				}

				if (!is2Mp4) {
					// Frames before the first I-frame are discarded; the first one reports code 1
					// with its time stamp.
					if (!isFristIFrame) {
						if (playbackframebuf.isIFrame()) {
							isFristIFrame = true;
						} else {
							continue;
						}
						if (mplaylocakfilecallback != null) {
							mplaylocakfilecallback.callbackplaylocal(
									videowidth, videoheight, filetime,
									playbackframebuf.getTimeStamp(), audiotype,
									1);
						}
					}

					u32AVFramePTS = playbackframebuf.getTimeStamp();

					nRet = H264Decoder.HIH264Dec_decoder(handle[0],
							playbackframebuf.frmData,
							playbackframebuf.getFrmSize(), videowidth,
							videoheight, yuvBuffer);
					if (mMonitor != null && nRet == 0) {
						mMonitor.setYuvFrameData(yuvBuffer, videowidth,
								videoheight);
					}

					// Takes the next frame now so that its time stamp can set the wait; it is
					// decoded on the next pass, and its time stamp is reported with code 2 as the
					// current position.
					if ((mVideoFrameQueue != null)
							&& (mVideoFrameQueue.getCount() > 0)) {
						playbackframebuf = mVideoFrameQueue.removeHead();
						if (playbackframebuf == null) {
							continue;
						}
						u32AVFramePTS1 = playbackframebuf.getTimeStamp();
					} else {
						u32AVFramePTS1 = u32AVFramePTS;
						playbackframebuf = null;
					}
					if (mplaylocakfilecallback != null) {
						mplaylocakfilecallback.callbackplaylocal(videowidth,
								videoheight, filetime,
								u32AVFramePTS1, audiotype, 2);
					}

					Cld = Calendar.getInstance();
					time1 = Cld.get(Calendar.MILLISECOND);
					// Corrects the one-second wrap: time 980 and time1 30 become 980 and 1030,
					// which is 50 ms elapsed.
					if (time1 < time) {
						time1 = time1 + 1000;
					}
					// Levels 1 and 2 wait saveInterval * gap / 40 minus the elapsed time; for
					// example, 50 * 40 / 40 = 50 ms, minus 10 ms elapsed, gives a 40 ms sleep.
					// Levels 3 and up use DecodeSleep.
					if (isSeek || savespeed != 0) {
						HiLog.e("");
						if (savespeed == 1) {
							if (saveInterval != 0
									&& saveInterval
											* (u32AVFramePTS1 - u32AVFramePTS)
											/ 40 > time1 - time) {
								this.sleep(saveInterval
										* (u32AVFramePTS1 - u32AVFramePTS)
										/ 40 - (time1 - time));
							}
						} else if (savespeed == 2) {
							if (saveInterval != 0
									&& saveInterval
											* (u32AVFramePTS1 - u32AVFramePTS)
											/ 40 > time1 - time) {
								this.sleep(saveInterval
										* (u32AVFramePTS1 - u32AVFramePTS)
										/ 40 - (time1 - time));
							}
						} else if (savespeed > 2) {
							if (saveInterval != 0 && threadDecodeVideo != null) {
								DecodeSleep(threadDecodeVideo, time1 - time);
							}
						}

					} else {

						// At normal speed, the wait is the time stamp gap minus the decode time
						// and a small per-format offset; waits outside 1 to 999 ms are skipped, so
						// jumps after a seek do not stall playback.
						if (video_type == VIDEO_TYPE_AVI) {
							int sectime = u32AVFramePTS1 - u32AVFramePTS
									- (time1 - time) - 3;
							if (sectime > 0 && sectime < 1000) {
								this.sleep(sectime);
							}
						} else if (video_type == VIDEO_TYPE_H264) {
							int sectime = u32AVFramePTS1 - u32AVFramePTS
									- (time1 - time);
							if (sectime > 0 && sectime < 1000) {
								this.sleep(sectime);
							}
							u32AVFramePTS = u32AVFramePTS1;
						} else if (video_type == VIDEO_TYPE_MP4) {
							int sectime = u32AVFramePTS1 - u32AVFramePTS
									- (time1 - time) - 5;
							HiLog.e("dec -----  start " + time + ":::" + time1
									+ ":::" + u32AVFramePTS1 + ":::"
									+ u32AVFramePTS + ":::" + sectime + ":::"
									+ isSeek);
							if (sectime > 0 && sectime < 1000) {
								this.sleep(sectime);
							}
							u32AVFramePTS = u32AVFramePTS1;
						}

					}
				} else {

					// The third argument marks the frame kind: 0 for I-frames and 1 for other
					// video; the audio thread writes with 2.
					if (playbackframebuf.isIFrame()) {
						EncMp4.HIEncMp4write(mp4_handle[0],
								playbackframebuf.frmData,
								playbackframebuf.getFrmSize(), 0,
								playbackframebuf.getTimeStamp());
					} else {
						EncMp4.HIEncMp4write(mp4_handle[0],
								playbackframebuf.frmData,
								playbackframebuf.getFrmSize(), 1,
								playbackframebuf.getTimeStamp());
					}

					if (mplaylocakfilecallback != null) {
						mplaylocakfilecallback.callbackplaylocal(videowidth,
								videoheight, filetime,
								playbackframebuf.getTimeStamp(), audiotype, 12);
					}
				}
			}

			// The final code is 3 at the end of the file, 4 after Stop, and -1 otherwise; in
			// conversion it is 13, 14 or -11, and the encoder is deinitialised here before the
			// callback.
			if (!is2Mp4) {
				H264Decoder.HIH264Dec_uninit(handle[0]);

				int decid = -1;
				if (isPlayEnd) {
					decid = 3;
				} else if (isPlayStop) {
					decid = 4;
				}

				if (mplaylocakfilecallback != null) {
					mplaylocakfilecallback.callbackplaylocal(videowidth,
							videoheight, filetime, filetime, audiotype, decid);
				}
			} else {
				int decid = -11;
				if (isPlayEnd) {
					decid = 13;
				} else if (isPlayStop) {
					decid = 14;
				}

				EncMp4.HIEncMp4deinit(mp4_handle[0]);
				if (mplaylocakfilecallback != null) {
					mplaylocakfilecallback.callbackplaylocal(videowidth,
							videoheight, filetime, filetime, audiotype, decid);
				}

			}
			HiLog.e("======== ThreadDecodeVideo  end ========");
		}

	}

	/**
	 * A single-class reader loop covering all three formats, with 1 MB buffers and its own frame
	 * accumulator fields.
	 */
	private class ThreadPlayLoca extends HiThread {
		int maxlen = 1024 * 1024;
		int u32Type;
		int u32Size;
		int u32KeyFlags;
		int u32Duration;
		int iframeLen = 0;
		int nRet = 0;
		int frameflag;
		int queuenum = 8;

		@Override
		public void run() {
			HiLog.e("");
			byte[] buffer = new byte[maxlen];
			int[] info = new int[16];
			byte[] frameBuf = new byte[maxlen];
			byte[] tmpbuffer = new byte[maxlen];

			HiLog.e("======== ThreadPlayLocal  start ========");

			if (is2Mp4) {
				queuenum = 50;
			}

			if (video_type == VIDEO_TYPE_AVI) {
				while (this.isRunning) {
					if ((isPlaying == false) && (this.isRunning == true)) {
						this.sleep(200);
						continue;
					}

					// Locks this thread object rather than the PlayLocal instance.
					synchronized (this) {
						if (SaveisSeek) {
							nRet = AVISeek(SaveSeekTime);
							SaveisSeek = false;
						}
					}

					nRet = AVIRead(buffer, info);
					u32Size = info[4];
					HiLog.e("======== ThreadPlayLocal  read ========:::" + nRet
							+ ":::" + info[0] + ":::" + info[1] + ":::" + u32Size
							+ ":::" + info[5] + "::::" + info[6]);
					if ((nRet == 0) && (u32Size > 0)) {
						// As in DoReadAVIFile, a 16-byte frame ends playback unless a seek is
						// active.
						if (u32Size == 16) {
							if (!isSeekend) {
								this.sleep(500);
								isPlayEnd = true;
								break;
							}
						}
						if (u32Size > maxlen) {
							break;
						}
						if (info[5] == 1) {
							byte type = (byte) (buffer[4] & 0x1f);
							switch (type) {
							case 7:
							case 6:
							case 8:
								System.arraycopy(buffer, 0, frameBuf,
										iframeLen, u32Size);
								iframeLen += u32Size;
								u32KeyFlags = 1;
								continue;
							}
							frameflag = 1180063816;
						}

						if (savespeed < 3 || savespeed > 2 && u32KeyFlags == 1) {
							System.arraycopy(buffer, 0, frameBuf, iframeLen,
									u32Size);
							iframeLen += u32Size;
							save2Queue(tmpbuffer, frameBuf, iframeLen, info[5],
									frameflag, info[0] + info[1], u32KeyFlags,
									this.isRunning);
						}
						iframeLen = 0;
						u32KeyFlags = 2;
						frameflag = 1178687560;

						while (this.isRunning && (mVideoFrameQueue != null)
								&& (mVideoFrameQueue.getCount() >= queuenum)) {
							this.sleep(2);
						}

						while (this.isRunning && (mAudioFrameQueue != null)
								&& (mAudioFrameQueue.getCount() >= queuenum)) {
							this.sleep(2);
						}

					} else if ((nRet == -2147483629) && isSeekend) {
						this.sleep(1000);
						continue;
					} else {
						this.sleep(500);
						isPlayEnd = true;
						break;
					}
				}
			} else if (video_type == VIDEO_TYPE_H264) {
				while (this.isRunning) {
					if ((isPlaying == false) && (this.isRunning == true)) {
						this.sleep(200);
						continue;
					}

					synchronized (this) {
						if (SaveisSeek) {
							nRet = H264Seek(SaveSeekTime);
							SaveisSeek = false;
						}
					}

					nRet = H264Read(buffer, info);
					HiLog.e("======== ThreadPlayLocal  read ========:::" + nRet
							+ ":::" + info[0] + ":::" + info[1] + ":::" + info[4]
							+ ":::" + info[5] + "::::" + info[6]);
					if (nRet == 0) {
						u32Size = info[4];
						// In this loop, a frame size of 200000 is treated as the end of the H.264
						// file.
						if (u32Size == 200000) {
							if (!isSeekend) {
								this.sleep(500);
								isPlayEnd = true;
								break;
							} else {
								this.sleep(1000);
								continue;
							}
						}
						if (u32Size > maxlen) {
							break;
						}
						if (savespeed >= 3 && (savespeed <= 2 || info[6] != 1)) {
							continue;
						}
						if (u32Size <= 0) {
							continue;
						}
						if (1180063816 == info[5]) {
							byte type = (byte) (buffer[4] & 0x1f);
							switch (type) {
							case 7:
							case 6:
							case 8:
								System.arraycopy(buffer, 0, frameBuf,
										iframeLen, u32Size);
								iframeLen += u32Size;
								u32KeyFlags = 1;
								continue;
							default:
								frameflag = 1180063816;
								System.arraycopy(buffer, 0, frameBuf,
										iframeLen, u32Size);
								iframeLen += u32Size;
								break;
							}
						} else if (1178687560 == info[5]) {
							u32KeyFlags = info[6];
							frameflag = 1180063816;
							System.arraycopy(buffer, 4, frameBuf, iframeLen,
									u32Size - 4);
							iframeLen += (u32Size - 4);
						}

						save2Queue(tmpbuffer, frameBuf, iframeLen, info[5],
								frameflag, info[0] * 10000 + info[1],
								u32KeyFlags, this.isRunning);
						iframeLen = 0;
						u32KeyFlags = 2;

						while (this.isRunning && (mVideoFrameQueue != null)
								&& (mVideoFrameQueue.getCount() >= queuenum)) {
							this.sleep(2);
						}

						while (this.isRunning && (mAudioFrameQueue != null)
								&& (mAudioFrameQueue.getCount() >= queuenum)) {
							this.sleep(2);
						}
					}
				}
			} else if (video_type == VIDEO_TYPE_MP4) {
				int lastdura = 0;

				while (this.isRunning) {
					if ((isPlaying == false) && (this.isRunning == true)) {
						this.sleep(200);
						continue;
					}

					synchronized (this) {
						if (SaveisSeek) {
							EncMp4.HIEncMp4SeekFrame2(SaveSeekTime);
							SaveisSeek = false;
						}
					}

					nRet = EncMp4.HIEncMp4Read2(buffer, info);
					HiLog.e("======== ThreadPlayLocal  read ========:::" + nRet
							+ ":::" + info[0] + ":::" + info[1] + ":::" + info[4]
							+ ":::" + info[5] + "::::" + info[6]);
					if (nRet == 0) {
						// Same end detection as DoReadMp4File: key flag 3 with a repeated time
						// stamp.
						if (info[6] == 3
								&& lastdura == (info[0] * 10000 + info[1])) {
							if (!isSeekend) {
								this.sleep(500);
								isPlayEnd = true;
								break;
							}
						}

						u32Size = info[4];
						if (u32Size > maxlen) {
							break;
						}
						lastdura = info[0] * 10000 + info[1];
						if (savespeed >= 3 && (savespeed <= 2 || info[6] != 1)) {
							continue;
						}
						if (u32Size <= 0) {
							continue;
						}

						if (1180063816 == info[5]) {
							frameflag = 1180063816;
							System.arraycopy(buffer, 0, frameBuf, iframeLen,
									u32Size);
							iframeLen += u32Size;
						} else if (1178687560 == info[5]) {
							frameflag = 1180063816;
							System.arraycopy(buffer, 0, frameBuf, iframeLen,
									u32Size);
							iframeLen += u32Size;
						}
						u32KeyFlags = info[6];
						save2Queue(tmpbuffer, frameBuf, iframeLen, info[5],
								frameflag, info[0] * 10000 + info[1],
								u32KeyFlags, this.isRunning);
						iframeLen = 0;
						u32KeyFlags = 2;

						while (this.isRunning && (mVideoFrameQueue != null)
								&& (mVideoFrameQueue.getCount() >= queuenum)) {
							this.sleep(2);
						}

						while (this.isRunning && (mAudioFrameQueue != null)
								&& (mAudioFrameQueue.getCount() >= queuenum)) {
							this.sleep(2);
						}

					} else if ((nRet == 589848) && isSeekend) {
						this.sleep(1000);
						continue;
					} else {
						this.sleep(500);
						isPlayEnd = true;
						break;
					}

				}
			}
			HiLog.e("======== ThreadPlayLocal  end ========");
		}

	}

	/**
	 * Reader thread: it dispatches once on video_type, which the Start call sets before
	 * startThread, and passes its own field so the loop watches this thread's isRunning.
	 */
	private class ThreadPlayLocal extends HiThread {

		@Override
		public void run() {
			if (video_type == VIDEO_TYPE_AVI) {
				DoReadAVIFile(threadPlayLocal);
			} else if (video_type == VIDEO_TYPE_MP4) {
				DoReadMp4File(threadPlayLocal);
			} else if (video_type == VIDEO_TYPE_H264) {
				DoRead264File(threadPlayLocal);
			}
			HiLog.e("======== ThreadPlayLocal  end ========");
		}
	}

	private class ThreadDecodeAudio extends HiThread {
		private HiAudioPlay audioPlay = new HiAudioPlay();
		private boolean mAudioPlayInitFlag = false;

		@Override
		public void run() {
			HiLog.e("======== ThreadDecodeAudio  start ========");
			FrameData playbackframebuf = null;

			// The player is reset before init; status 3 is used for MP4 sources and 0 for the
			// others.
			audioPlay.uninit();
			int Status = 0;
			if (video_type == VIDEO_TYPE_MP4) {
				Status = 3;
			} else {
				Status = 0;
			}
			mAudioPlayInitFlag = audioPlay.init(Status);
			// If init fails, the loop is skipped and the player is released straight away.
			if (!mAudioPlayInitFlag) {
				isRunning = false;
			}

			byte[] pcmbuffer = null;

			while (this.isRunning) {
				if ((isPlaying == false) && (this.isRunning == true)) {
					this.sleep(20);
					continue;
				}

				// Unlike the video thread, this loop exits at the end of the file even if audio
				// frames are still queued.
				if (isPlayEnd) {
					break;
				}

				if ((mAudioFrameQueue == null)
						|| (mAudioFrameQueue.getCount() <= 0)) {
					this.sleep(20);
					continue;
				}

				playbackframebuf = mAudioFrameQueue.removeHead();

				if (playbackframebuf == null) {
					continue;
				}

				int bufSize = playbackframebuf.getFrmSize();

				// For AVI and H.264 playback, each frame is played and followed by a 15 ms sleep;
				// in conversion, the buffer returned without playback is written as 320 bytes of
				// type 2. MP4 sources are played without the sleep.
				if (video_type != VIDEO_TYPE_MP4) {
					if (!is2Mp4) {
						audioPlay.audioPlay(playbackframebuf.frmData, bufSize,
								true);
						this.sleep(15);
					} else {
						pcmbuffer = audioPlay.audioPlay(
								playbackframebuf.frmData, bufSize, false);
						EncMp4.HIEncMp4write(mp4_handle[0], pcmbuffer, 320, 2,
								playbackframebuf.getTimeStamp());
					}
				} else {
					audioPlay.audioPlay(playbackframebuf.frmData, bufSize, true);
				}
			}

			audioPlay.uninit();
			HiLog.e("======== ThreadDecodeAudio  end ========");
		}

	};

	/**
	 * Fills info with the width, height, duration, frame-rate value and audio type read by
	 * Playlocal_OpenAVI; it returns 0 on success.
	 */
	private static native int AVIGetInfo(String filepath, int[] info);

	private static native int AVICreateReader(String handle);

	private static native int AVIDestroyReader();

	/**
	 * Returns 0 on success and fills info with the time parts, size and stream type consumed by
	 * the AVI read loops.
	 */
	private static native int AVIRead(byte[] buffer, int[] info);

	private static native int AVISeek(int timestamp);

	private static native int H264GetInfo(String filepath, int[] info);

	private static native int H264CreateReader(String handle);

	private static native int H264DestroyReader();

	/**
	 * Returns 0 on success; info[5] gives the stream type and info[6] the key flag used by the
	 * H.264 read loops.
	 */
	private static native int H264Read(byte[] buffer, int[] info);

	private static native int H264Seek(int timestamp);
}
