/*
 * Plays a recording file through the native player and gives each successful start a new play id,
 * which stopFile must present to stop it. Pause, resume and the cloud helpers pass straight to
 * native calls. Cloud downloads are queued by postTaskDelayed into a map keyed by local path and
 * run on one background Handler thread, created on first use. Each DownloadTask asks the info
 * manager for cloud credentials with a listener chosen by its type, and takes itself out of the
 * map in finish. Both postTaskDelayed and finish use the controller's monitor to guard the map.
 */
package com.nordaren.core.play;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Time;

import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.view.decoderView.DecoderConfig;
import com.nordaren.core.view.decoderView.IXmGlView;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays local recordings and cloud recordings. For cloud play a file that is not on the phone
 * yet is downloaded (task 1: the one due now, play waits; task 2: the next one, ahead of time).
 * The native library creates the single instance.
 */
public class XmFilePlayController extends XmBasePlayController implements IXmFilePlayCtrl {

    /**
     * Callback for when the next cloud file has finished downloading; the controller keeps one in
     * nextFileListener.
     */
    public interface OnNextFileListener {
        void onNextFileDownLoadSuc();
    }

    /**
     * Shared by all instances and only raised by pre-increment in playFile, so ids start at 1; -1
     * in playId means no file is playing.
     */
    private static int playIdCounter = 0;

    int cameraId;
    int playId = -1;
    String customPassword = "";
    /**
     * Iterators work on a snapshot, so listeners can be added or removed while another thread
     * walks the list.
     */
    final CopyOnWriteArrayList<OnXmFileReadListener> fileReadListeners = new CopyOnWriteArrayList<>();
    OnNextFileListener nextFileListener;
    /**
     * Keyed by local path, so each path has at most one task; guarded by this controller's
     * monitor.
     */
    private final HashMap<String, DownloadTask> downloads = new HashMap<>();
    private Handler taskHandler;

    private XmFilePlayController() {
    }

    @Override
    public int playFile(IXmGlView view, String path) {
        // The view is bound before native playback starts, using the cameraId last stored by
        // setOwnerAccount.
        bindGlView(view, DecoderConfig.DecoderType.VedioAndAudioDecoder, cameraId);
        // A new CloudFileEventListener wrapping this controller is installed on every call, before
        // the native start.
        native_setFileReadListener(new CloudFileEventListener(this));
        if (!native_playFile(path)) {
            logger.log("@playFile fai path:{}", path);
            // On failure the play state is reset, -1 is returned and no value is taken from the
            // counter.
            onPlayStopped();
            return -1;
        }
        onStarted();
        // Example: after two successful starts the next one returns 3.
        playId = ++playIdCounter;
        return playId;
    }

    @Override
    public boolean stopFile(int id) {
        // An id other than the current one is refused and nothing is stopped; since playId becomes
        // -1 afterwards, stopping twice with id 3 returns false the second time.
        if (id != playId) {
            return false;
        }
        boolean res = native_stopFile();
        // The play state is reset and the id cleared whatever native_stopFile returned.
        onPlayStopped();
        playId = -1;
        return res;
    }

    @Override
    public boolean pause() {
        // The active flag follows the request whatever the native call returns.
        setPlayActive(false);
        return native_pause();
    }

    @Override
    public boolean resume() {
        setPlayActive(true);
        return native_resume();
    }

    @Override
    public void registerFileReadListener(OnXmFileReadListener listener) {
        // Null and duplicate listeners are ignored; contains compares with equals.
        if (listener != null && !fileReadListeners.contains(listener)) {
            fileReadListeners.add(listener);
        }
    }

    @Override
    public void unregisterFileReadListener(OnXmFileReadListener listener) {
        fileReadListeners.remove(listener);
    }

    @Override
    public boolean setOwnerAccount(int cameraId, String account) {
        // Stored first so that binding, the password cache and credential lookups use this camera.
        this.cameraId = cameraId;
        return super.setOwnerAccount(cameraId, account);
    }

    /**
     * Only a non-default password is kept in customPassword and cached for the camera in
     * SecurityPswCache; both kinds go to the native player, whose result is returned.
     */
    boolean setPassword(String psw, boolean isDefault) {
        if (!isDefault) {
            customPassword = psw;
            SecurityPswCache.setThirdPsw(cameraId, psw);
        }
        return native_setPassword(psw, isDefault);
    }

    @Override
    protected boolean applySecurity(String psw, boolean isDefault) {
        return setPassword(psw, isDefault);
    }

    @Override
    public void clearSecurityPsw() {
        // Drops the kept custom password and sends an empty password for both the default and the
        // custom slot.
        customPassword = "";
        native_setPassword("", true);
        native_setPassword("", false);
    }

    void pauseCloud() {
        native_pauseCloud();
    }

    void resumeCloud() {
        native_resumeCloud();
    }

    /**
     * Skips the cloud file that could not be had.
     */
    void jumpToNextCFile() {
        native_jumpToNextCFile();
    }

    /**
     * The local path of the cloud file after fileName, or null at the end.
     */
    String getNextFilePath(String fileName) {
        return native_getNextFilePath(fileName);
    }

    /**
     * A delay of 0 runs the task as soon as the handler thread gets to it.
     */
    void postTask(int type, String cloudPath, String localPath) {
        postTaskDelayed(type, cloudPath, localPath, 0);
    }

    /**
     * A download of a path already under way keeps its task, and so its retry count.
     */
    synchronized void postTaskDelayed(int type, String cloudPath, String localPath, long delayMs) {
        // When a task for localPath exists, its type and cloudPath stay as they were, even if this
        // call passes others.
        DownloadTask task = downloads.get(localPath);
        if (task == null) {
            task = new DownloadTask(type, cloudPath, localPath);
            downloads.put(localPath, task);
        }
        // The xm-cloudfile thread is made on the first post and reused after that; the method
        // being synchronized keeps it to one thread.
        if (taskHandler == null) {
            HandlerThread thread = new HandlerThread("xm-cloudfile");
            thread.start();
            taskHandler = new Handler(thread.getLooper());
        }
        // Removing before posting makes a repost replace the pending run: posting path P with 3000
        // ms and then with 0 ms runs it once, at once.
        taskHandler.removeCallbacks(task);
        taskHandler.postDelayed(task, delayMs);
    }

    /**
     * One queued download; retryCount starts at 0 and belongs to the task, so it lasts across
     * reposts of the same local path until finish removes the task.
     */
    class DownloadTask implements Runnable {
        final int type;
        final String cloudPath;
        final String localPath;
        int retryCount = 0;
        /**
         * Lets finish lock the controller and hands it to the type 1 credential listener.
         */
        final XmFilePlayController owner = XmFilePlayController.this;

        DownloadTask(int type, String cloudPath, String localPath) {
            this.type = type;
            this.cloudPath = cloudPath;
            this.localPath = localPath;
        }

        @Override
        public void run() {
            // The current time goes along with the credential request.
            Time now = new Time();
            now.setToNow();
            // With no logged-in account an error is cached for the camera and the task leaves the
            // map, so a later post starts a new task with retryCount 0.
            if (xmSystem.xmGetCurAccount() == null) {
                ErrCache.native_cacheErrData(cameraId, 500002, "not login");
                finish();
                return;
            }
            // Type 1 gets a CloudCredentialListener that also holds the controller; any other type
            // gets a NextFileCredentialListener. Both receive cloudPath twice.
            if (type == 1) {
                xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(
                        new CloudCredentialListener(this, cloudPath, localPath, owner, cloudPath), now);
            } else {
                xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(
                        new NextFileCredentialListener(this, cloudPath, localPath, cloudPath), now);
            }
        }

        void finish() {
            // Same monitor postTaskDelayed holds, so removal never interleaves with a lookup or
            // insert.
            synchronized (owner) {
                downloads.remove(localPath);
            }
        }
    }

    private native boolean native_playFile(String path);

    private native boolean native_stopFile();

    private native boolean native_pause();

    private native boolean native_resume();

    private native boolean native_setPassword(String psw, boolean isDefault);

    private native void native_setFileReadListener(OnXmFileReadListener listener);

    private native void native_pauseCloud();

    private native void native_resumeCloud();

    private native void native_jumpToNextCFile();

    private native String native_getNextFilePath(String fileName);
}
