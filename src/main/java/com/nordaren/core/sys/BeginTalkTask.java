/*
 * Opens a talk session on a background thread. It asks the native layer to enable talk for the
 * manager's playId, then starts the recorder. On success it marks the manager Opened, wakes any
 * EndTalkTask waiting on talkCondition and starts the shared TalkRunnable that streams audio. Each
 * failure path resets the state to NoOpen, so a later xmBeginTalk is accepted again.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.IXmTalkManager.TalkState;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.log.LogUtil;
import com.nordaren.common.task.TaskScheduler;

class BeginTalkTask implements Runnable {
    final TalkManager manager;
    final OnXmBeginTalkListener listener;

    BeginTalkTask(TalkManager manager, OnXmBeginTalkListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmBeginTalk thread");
        boolean res = manager.api.native_xmCtrlTalk(manager.playId, true);
        if (!res) {
            if (listener != null) {
                listener.onOpenTalkErr(manager.sysInterface.xmGetErrInfo());
            }
            manager.setCurState(TalkState.NoOpen);
        }else {
            manager.recorder.startRecord();
            // A record state of -2 right after startRecord is reported to the listener as missing
            // record permission, and native talk is switched off again before that report.
            if(manager.recorder.getRecordState()==-2) {
                manager.api.native_xmCtrlTalk(manager.playId,false);
                if (listener != null) {
                    listener.onNoRecordPermission();
                }
                manager.setCurState(TalkState.NoOpen);
                return;
            }
            // Opened must be set before signalling and before scheduling talkRunnable: the
            // runnable only loops while the state is Opened, and a waiting EndTalkTask checks the
            // state again after it wakes.
            manager.setCurState(TalkState.Opened);
            manager.lock.lock();
            try {
                manager.talkCondition.signalAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            manager.lock.unlock();
            if (!manager.talkRunnable.running) {
                TaskScheduler.execute(manager.talkRunnable);
            }
            if (listener != null) {
                listener.onSuc();
            }
        }
    }
}
