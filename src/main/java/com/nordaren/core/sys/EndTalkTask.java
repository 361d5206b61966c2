/*
 * Closes a talk session on a background thread. If an open is still in progress, it waits up to
 * five seconds on talkCondition for BeginTalkTask's signal. Only when the state is then Opened
 * does it stop the recorder, turn native talk off and report to the listener; any other state is
 * just logged. It clears manager.closing at the end in both branches, so xmEndTalk accepts a new
 * request.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.IXmTalkManager.TalkState;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.log.LogUtil;

import java.util.concurrent.TimeUnit;

class EndTalkTask implements Runnable {
    final TalkManager manager;
    final OnXmEndTalkListener listener;

    EndTalkTask(TalkManager manager, OnXmEndTalkListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmEndTalk thread");
        if (manager.getCurState() == TalkState.Opening) {
            manager.lock.lock();
            try {
                manager.talkCondition.await(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            manager.lock.unlock();
        }
        if (manager.getCurState() == TalkState.Opened) {
            // Leaving Opened here ends the TalkRunnable send loop, whose condition requires
            // Opened.
            manager.setCurState(TalkState.Closing);
            manager.recorder.stopCapture();
            manager.recorder.stopRecord(); // stop record
            boolean ctrlok = manager.api.native_xmCtrlTalk(manager.playId, false);
            boolean isAcquire = false;
            try {
                // The single permit is free only once TalkRunnable has left its loop and released
                // it. This waits up to 100 ms for the loop to end and hands the permit straight
                // back; if the wait times out, closing continues anyway.
                isAcquire = manager.talkSemaphore.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isAcquire) {
                manager.talkSemaphore.release();
            }
            if (listener != null) {
                listener.onSuc();
            }
            if (!ctrlok && listener != null) {
                manager.logger.log("@End talk,onCloseTalkErr err");
                listener.onCloseTalkErr(manager.sysInterface.xmGetErrInfo());
            }
            manager.setCurState(TalkState.NoOpen);
        }else{
            manager.logger.log("@End talk,Condition err");
        }
        manager.closing=false;
    }
}
