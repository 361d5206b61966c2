/*
 * Talk control for one camera: getCurState reads its TalkState, and begin and end each send their
 * outcome to a separate listener.
 */
package com.nordaren.core.sysInterface;

/**
 * Push-to-talk with one camera.
 */
public interface IXmTalkManager {
    enum TalkState {
        NoOpen, Opening, Opened, Closing
    }

    TalkState getCurState();

    boolean xmBeginTalk(OnXmBeginTalkListener listener, OnXmTalkVolumListener volumListener);

    boolean xmEndTalk(OnXmEndTalkListener listener);
}
