package com.alibaba.sdk.android.push;

import com.taobao.accs.base.BaseReceiver;

/**
 * 系统广播接收者。
 */
public class SystemEventReceiver extends BaseReceiver {
}
