package com.calviza.play;

import com.nordaren.core.model.XmRemoteFile;

/** 日时间轴操作接口*/
public interface OnTimelineCtrlListener {
    /** 回放时间轴滑动监听事件处理*/
    void onPlayback(XmRemoteFile f, int timeSpend);

    /** 实时播放回调处理*/
    void onRealplay();
}
