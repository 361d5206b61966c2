package com.nordaren.core.play;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmPlayerCtrl;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.util.DeviceNameUtil;
import com.nordaren.core.view.decoderView.DecoderConfig;
import com.nordaren.core.view.decoderView.DecoderViewAdapter;
import com.nordaren.core.view.decoderView.IXmGlView;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/**
 * What every play controller shares: the view it plays into, the start bookkeeping, the stream
 * passwords, the rate listeners and the sound.
 */
public abstract class XmBasePlayController implements INordaRenCtrl, IXmPlayerCtrl {

    public IXmLogger logger;
    protected IXmSystem xmSystem;
    final ErrCache errCache = new ErrCache();

    /**
     * The account whose name makes the default password when the camera belongs to another
     * account (setOwnerAccount); ownerAccount is the same for the PTZ controller.
     */
    String securityUsername = "";
    String ownerAccount = "";
    volatile boolean started = false;
    volatile boolean starting = false;
    final Semaphore startSemaphore = new Semaphore(1);
    int statCount = 0;
    long statTime = 0L;
    IXmGlView ptzController;
    DecoderViewAdapter decoderView;
    private boolean audioOpen = false;
    private final CopyOnWriteArrayList<OnStreamRateListener> rateListeners = new CopyOnWriteArrayList<>();
    private OnGetDetailStreamListener detailStreamListener;

    protected XmBasePlayController() {
        xmSystem = XmSystem.getInstance();
        logger = XmSystem.getSysInterface().getLogger();
    }

    /**
     * Sets a stream password; isDefault tells the default (account-made) one from the user's.
     */
    protected abstract boolean applySecurity(String psw, boolean isDefault);

    /**
     * Start tasks call this first; every end of a start releases startSemaphore and clears
     * starting.
     */
    void prepareStart() {
        startSemaphore.acquireUninterruptibly();
        starting = true;
        started = false;
    }

    /**
     * After a failed start: the view is let go.
     */
    void cleanUpStart() {
        unbindView();
    }

    void onStarted() {
        started = true;
        setPlayActive(true);
    }

    void onPlayStopped() {
        started = false;
        audioOpen = false;
        unbindView();
    }

    void setPlayActive(boolean active) {
        if (decoderView != null) {
            decoderView.setPaused(!active);
        }
    }

    void bindGlView(IXmGlView view, DecoderConfig.DecoderType type, int cameraId) {
        ptzController = view;
        if (view instanceof DecoderViewAdapter) {
            decoderView = (DecoderViewAdapter) view;
            decoderView.setDecoderType(type);
            decoderView.setSurfaceLifeListener(new SurfaceLifeDelegate(this));
            decoderView.setPaused(false);
        }
        logger.log("@bindGlView cameraId:{} type:{}", cameraId, type);
    }

    private void unbindView() {
        if (decoderView != null) {
            decoderView.setSurfaceLifeListener(null);
            decoderView = null;
        }
    }

    /**
     * Called by the native decoder about once a second with the bytes of the last second.
     */
    public void onStreamRate(long videoRate, long audioRate) {
        statCount++;
        statTime = System.currentTimeMillis();
        for (OnStreamRateListener l : rateListeners) {
            l.onStreamRate(videoRate, audioRate);
        }
    }

    /**
     * Called by the native decoder: type 0 status 0 is the first video frame.
     */
    public void onGetDetailStream(int type, int status) {
        OnGetDetailStreamListener l = detailStreamListener;
        if (l != null) {
            if (type == 0 && status == 0) {
                l.onGetStream();
            }
            l.onGetDetailStream(type, status);
        }
    }

    public void registerOnStreamRateListener(OnStreamRateListener listener) {
        if (listener != null && !rateListeners.contains(listener)) {
            rateListeners.add(listener);
        }
    }

    public void unregisterOnStreamRateListener(OnStreamRateListener listener) {
        rateListeners.remove(listener);
    }

    public void setOnGetDetailStreamListener(OnGetDetailStreamListener listener) {
        detailStreamListener = listener;
    }

    @Override
    public boolean setSecurityPsw(String psw) {
        return applySecurity(psw, false);
    }

    /**
     * The camera belongs to account: its default password is made from that account's name.
     */
    @Override
    public boolean setOwnerAccount(int cameraId, String account) {
        securityUsername = account == null ? "" : account;
        ownerAccount = securityUsername;
        XmDevice device = xmSystem.xmFindDevice(cameraId);
        if (device == null || account == null) {
            return false;
        }
        return applySecurity(DeviceNameUtil.getShortDeviceId(account, device), true);
    }

    @Override
    public boolean openPlayAudio() {
        if (native_setPlayAudio(true)) {
            audioOpen = true;
        }
        return audioOpen;
    }

    @Override
    public boolean closePlayAudio() {
        boolean res = native_setPlayAudio(false);
        if (res) {
            audioOpen = false;
        }
        return res;
    }

    @Override
    public boolean isPlayAudioOpen() {
        return audioOpen;
    }

    private native boolean native_setPlayAudio(boolean open);
}
