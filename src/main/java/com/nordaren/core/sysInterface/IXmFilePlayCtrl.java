/*
 * Extends INordaRenCtrl, so the stream password calls apply here too. playFile returns an int play
 * id, the same kind that stopFile takes.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Playback of local and cloud files.
 */
public interface IXmFilePlayCtrl extends INordaRenCtrl {
    int playFile(IXmGlView view, String path);

    boolean stopFile(int playId);

    boolean pause();

    boolean resume();

    void registerFileReadListener(OnXmFileReadListener listener);

    void unregisterFileReadListener(OnXmFileReadListener listener);
}
