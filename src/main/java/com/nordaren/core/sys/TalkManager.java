/*
 * Manages one two-way talk session for a play id. xmBeginTalk and xmEndTalk check the Ctrl_Talk
 * permission, look at the current TalkState and pass the real work to BeginTalkTask or EndTalkTask
 * on the TaskScheduler. A successful session moves from NoOpen to Opening, Opened, Closing and
 * back to NoOpen, with every read and write guarded by stateLock. While the state is Opened,
 * TalkRunnable sends recorder buffers to the native layer and holds talkSemaphore, so EndTalkTask
 * can wait for it to stop. lock and talkCondition let EndTalkTask wait for an open that is still
 * pending.
 */
package com.nordaren.core.sys;

import com.nordaren.core.audio.AudioRecorder;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.log.LogUtil;
import com.nordaren.common.task.TaskScheduler;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkManager extends IndexedSysBase implements IXmTalkManager {
    private OnXmTalkVolumListener volumeListener;
    private TalkState talkState = TalkState.NoOpen;
    private Object stateLock = new Object();

    @Override
    public TalkState getCurState() {
        synchronized (stateLock) {
            return talkState;
        }
    }

    /**
     * Package-private so BeginTalkTask and EndTalkTask can move the state from their worker
     * threads.
     */
    final void setCurState(TalkState state) {
        synchronized (stateLock) {
            talkState = state;
        }
    }

    /**
     * BeginTalkTask signals talkCondition once the state is Opened; EndTalkTask waits on it for up
     * to five seconds while the state is Opening.
     */
    Lock lock = new ReentrantLock(false);
    Condition talkCondition = lock.newCondition();
    /**
     * One permit, held by TalkRunnable while its send loop runs.
     */
    Semaphore talkSemaphore = new Semaphore(1);
    /**
     * A single shared instance; BeginTalkTask schedules it only when its running flag is false.
     */
    TalkRunnable talkRunnable = new TalkRunnable();
    /**
     * Set by xmEndTalk before it schedules EndTalkTask, and cleared at the end of that task. It
     * turns away a second end request while the state is still Opening or Opened.
     */
    boolean closing = false;
    AudioRecorder recorder = new AudioRecorder();

    TalkManager(int playId) {
        super(playId);
    }

    @Override
    public boolean xmBeginTalk(OnXmBeginTalkListener listener, OnXmTalkVolumListener volumListener) {
        // A failed permission check is the only case that returns false; every other path returns
        // true, even when the listener is told the call had no effect.
        if (!sysInterface.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, playId)) {
            if (listener != null) {
                listener.onOpenTalkErr(new XmErrInfo(123L, 40002L, ""));
            }
            return false;
        }
        // Replaced even if a session is already running, and TalkRunnable reads the field on each
        // buffer, so the new listener takes effect for the current session too.
        volumeListener = volumListener;
        if (getCurState() == TalkState.Closing || getCurState() == TalkState.Opening || getCurState() == TalkState.Opened) {
            if (listener != null) {
                listener.onAlreadyTalking();
            }
        } else {
            // Opening is set before scheduling, so a second xmBeginTalk made before the task runs
            // sees Opening and gets onAlreadyTalking.
            setCurState(TalkState.Opening);
            TaskScheduler.execute(new BeginTalkTask(this, listener));
        }
        return true;
    }


    @Override
    public boolean xmEndTalk(OnXmEndTalkListener listener) {
        if (!sysInterface.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, playId)) {
            if (listener != null) {
                listener.onCloseTalkErr(new XmErrInfo(123L, 40002L, ""));
            }
            return false;
        }
        // Checks run in the order Closing, NoOpen, then the pending-end flag. For example, an end
        // request while the state is Opening schedules EndTalkTask, which then waits for the open
        // to finish.
        if (getCurState() == TalkState.Closing) {
            if (listener != null) {
                listener.onTalkClosing();
            }
        } else if (getCurState() == TalkState.NoOpen) {
            if (listener != null) {
                listener.onAlreadyClosed();
            }
        } else if (closing) {
            if (listener != null) {
                listener.onTalkClosing();
            }
        } else {
            closing=true;
            TaskScheduler.execute((new EndTalkTask(this, listener)));
        }
        return true;
    }

    class TalkRunnable implements Runnable {
        boolean running = false;

        private TalkRunnable() {
        }

        @Override
        public synchronized void run() {
            LogUtil.logThread("TalkRunnable thread");
            running = true;
            try {
                talkSemaphore.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loop ends as soon as the state leaves Opened, for example when EndTalkTask sets
            // Closing.
            while (getCurState() == TalkState.Opened) {
                byte[] buffData = recorder.readData();
                if (buffData != null) {
                    api.native_xmSendTalkData(playId, buffData, buffData.length);
                    // volumeListener is read once so a concurrent replacement cannot null it mid-call.
                    OnXmTalkVolumListener curVolumeListener = volumeListener;
                    if (curVolumeListener != null) {
                        curVolumeListener.onVolumeChange(recorder.getVolume());
                    }
                }
                try {
                    // Pauses 25 ms after each read, whether or not data came back, so each pass
                    // takes at least that long.
                    Thread.sleep(25);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                talkSemaphore.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            running = false;
        }
    }
}
