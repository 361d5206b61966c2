/*
 * Collects devices found by a LAN search, one entry per uuid, and reports the list when the search
 * ends. The constructor registers this object with the extra binder manager, which calls
 * onSearchedLanDev for each device it finds. startSearch clears the list and begins the search,
 * and on a successful start arms a one-shot timer whose task calls stopSearch if the search is
 * still running. stopSearch ends the search and hands the collected list to the SDK listener
 * whether ending succeeded or failed. finishSearch ends the search without notifying anyone and
 * unregisters this object.
 */
package com.calviza.config;

import android.content.Context;

import com.calviza.listener.CalviZaSDKListener;
import com.calviza.util.XmTimer;
import com.selbenix.sdk.util.ui.LogUtils;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;

public class LanSearch implements IXmOnLanSearchDevListener {
    
    
    private final IXmExtraBinderManager xmExtraBinderManager;
    private List<XmDevice> xmDeviceList;
    private Context context;
    private CalviZaSDKListener mCalviZaSDKListener;
    
    
    /**
     * Set by startSearch and cleared by stopSearch; the timer task checks it so that a search
     * already stopped by hand is not stopped and reported a second time.
     */
    private boolean isSearching;
    private XmTimer xmTimer;
    {
        xmTimer = new XmTimer(false) {
            @Override
            public void doInTask() {
                if(isSearching) {
                    stopSearch();
                }
            }
        };
    }
    
    
    public LanSearch(Context context, CalviZaSDKListener mCalviZaSDKListener) {
        this.context = context;
        this.mCalviZaSDKListener = mCalviZaSDKListener;
        xmDeviceList = new ArrayList<>();
        xmExtraBinderManager = XmSystem.getInstance().xmGetExtraBinderManager();
        xmExtraBinderManager.xmAddLanSearchListener(LanSearch.this);
    }
    
    
    @Override
    public void onSearchedLanDev(XmDevice xmDevice) {
        // Linear scan by uuid: if the manager reports A, then B, then A again, the third report
        // returns here and the list stays [A, B].
        for(XmDevice deviceml : xmDeviceList) {
            if(deviceml.getmUuid().equals(xmDevice.getmUuid())) {
                return;
            }
        }
        xmDeviceList.add(xmDevice);
    }
    
    
    public void startSearch() {
        isSearching = true;
        // The listener received this same list object from stopSearch rather than a copy, so
        // clearing here also empties any list a caller kept from an earlier search.
        xmDeviceList.clear();
        xmExtraBinderManager.xmBeginSearchDevInLan(context, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "LanSearch Begin Search Dev In Lan error:" + xmErrInfo);
                if(mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onLanSearchStart(false, xmErrInfo);
                }
            }
            
            
            @Override
            public void onSuc() {
                // The timer is stopped before it is restarted with 10000L, so repeated starts
                // leave only one countdown; on onErr no timer is armed and the search is never
                // stopped automatically.
                xmTimer.stopIfStarted();
                xmTimer.start(10000L);
                LogUtils.i("PW_SDK", "LanSearch Begin Search Dev In Lan OK");
                if(mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onLanSearchStart(true, null);
                }
            }
        });
    }
    
    
    public void stopSearch() {
        isSearching = false;
        xmTimer.stopIfStarted();
        xmExtraBinderManager.xmEndSearchDev(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "LanSearch Stop Search Dev In Lan error:" + xmErrInfo);
                if(mCalviZaSDKListener != null) {
                    // The list is reported even when ending fails, holding whatever devices
                    // arrived before that point.
                    mCalviZaSDKListener.onLanSearchResult(false, xmDeviceList, xmErrInfo);
                }
            }
            
            
            @Override
            public void onSuc() {
                LogUtils.i("PW_SDK", "LanSearch Stop Search Dev In Lan OK");
                if(mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onLanSearchResult(true, xmDeviceList, null);
                }
            }
        });
    }
    
    
    public void finishSearch() {
        xmExtraBinderManager.xmEndSearchDev(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
            }
            
            
            @Override
            public void onSuc() {
            }
        });
        // Unregistering here means the object receives no more devices; it is the call for tearing
        // the search down, not for pausing it.
        xmExtraBinderManager.xmRemoveLanSearchListener(LanSearch.this);
        xmTimer.stopIfStarted();
    }

}
