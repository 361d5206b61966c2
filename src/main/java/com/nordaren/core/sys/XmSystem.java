/*
 * Holds the SDK's process-wide state in one lazily created singleton and exposes it through
 * several interfaces. This covers native library loading, initialization, login, the
 * management-server connection, device lists, permission and feature checks, and per-camera
 * manager caches. Most public calls validate their input and reject a second request while the
 * previous AsyncTask of the same kind is still running. They then submit a task object to
 * TaskScheduler, which reports back through the listener. initLock is taken by init and released
 * by InitTask. relocateLock is acquired before the relocate, dev-server connection and demo-login
 * tasks are submitted. Package-visible fields such as devices, currentAccount, serverCode and
 * mgrConnected are the state these calls read and write.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.nordaren.log.LogUtil;
import com.nordaren.common.task.TaskScheduler;
import com.nordaren.common.task.TaskScheduler.AsyncTask;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.feature.FeatureChecker;
import com.nordaren.core.httpServer.INetConfigManager;
import com.nordaren.core.httpServer.NetConfigManagerImpl;
import com.nordaren.core.log.IXmLogConfig;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.log.LogFactory;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.permission.DemoPermissionHandler;
import com.nordaren.core.permission.OwnerPermissionHandler;
import com.nordaren.core.permission.PermissionHandler;
import com.nordaren.core.permission.PermissionRequest;
import com.nordaren.core.play.SecurityPswCache;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.VersionPrefs;
import com.nordaren.core.view.decoderView.DecoderViewApi;
import com.nordaren.core.view.decoderView.stream.StreamCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * One object implements all four interfaces. The static accessors below cast the same singleton to
 * whichever interface a caller needs.
 */
public class XmSystem implements LoggerProvider,PanoProvider
        ,IXmSystem, DecoderViewApi {

    /**
     * Possible values of servercodeConfigType, which starts at 0 and is returned unchanged by
     * xmGetServercodeConfigType.
     */
    public static final int ServerCodeConfigByInit = 0x1;
    public static final int ServerCodeConfigByDev = 0x2;
    public static final int ServerCodeConfigByRelocate = 0x3;

    /**
     * Per-library switch written by setDynamicLoadLib and read by loadLibraryIfNeed. A name with
     * no entry is loaded, so only an explicit false suppresses loading. Entries must be set before
     * the first getInstance call, because the constructor is the only place that loads libraries.
     */
    public static HashMap<String, Boolean> libraryLoadFlags = new HashMap<>();

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile XmSystem instance;

    /**
     * Monitors that guard, in order, lazy panorama loading, the single remote-file search task and
     * the chain of online-state tasks.
     */
    public final static Object panoLock = new Object();
    public final static Object remoteFileLock = new Object();
    public final static Object onlineStateLock = new Object();

    /**
     * Double-checked locking keeps later calls lock-free through the unsynchronized first check.
     * The second check inside the class lock stops two threads that both saw null from each
     * building an instance, which would load the native libraries and register a distributor
     * twice.
     */
    public static IXmSystem getInstance() {
        if (instance == null) {
            synchronized (XmSystem.class) {
                if (instance == null) {
                    instance = new XmSystem();
                }
            }
        }
        return instance;
    }

    /**
     * Both accessors return the same singleton cast to a narrower interface. The casts cannot fail
     * because XmSystem implements both interfaces.
     */
    public static DecoderViewApi getDecoderViewInstance() {
        return (DecoderViewApi) getInstance();
    }

    public static LoggerProvider getSysInterface() {
        return (LoggerProvider) getInstance();
    }


    /**
     * Application context stored by init. It is null until init has run, so a binder manager
     * created earlier is built with null.
     */
    Context context;
    private Handler mainHandler;
    /**
     * inited is read without locking by init, isInited, checkInit, xmReLocateCountry and others.
     * volatile makes a write from another thread visible to them.
     */
    volatile boolean inited = false;
    private volatile boolean initializing=false;
    /**
     * Makes sure the disconnect listener is registered only once, even when init is called
     * repeatedly.
     */
    private boolean mgrDisconnectRegistered = false;
    /**
     * Semaphores with one permit, used instead of locks because a semaphore permit may be released
     * by a thread other than the one that took it. Init relies on this when InitTask releases
     * initLock.
     */
    Semaphore initLock = new Semaphore(1);
    Semaphore relocateLock = new Semaphore(1);
    AsyncTask initTask;
    AsyncTask reLocateTask;
    XmSysApi sysApi;
    private BinderManagerBase binderManagerBase;
    private BinderManagerProxy binderManager;
    private AccountManager accountManager;
    IXmLogger logger;
    private IXmLogConfig logConfig;
    XmMgrConnectMonitor sessionManager;
    XmSysEventDistributor sysEventDistributor;
    String userLoginCountry = null;

    private PermissionHandler permissionChecker;
    private FeatureChecker featureChecker;
    XmAccount currentAccount;

    /**
     * Describe the server currently in use. serverCode is compared with each device's server code
     * in xmConnectToDevServer and xmCheckDevIsCommonServer, and it is stamped on devices arriving
     * through onAdd.
     */
    String mgrIp = null;
    String serverCode = null;
    int servercodeConfigType = 0;
    /**
     * Cached account device list; null means not yet loaded or logged out. xmGetDeviceList hands
     * out a deep copy. findDeviceById returns elements of this list itself, so edits made through
     * it change the cache.
     */
    List<XmDevice> devices;
    private int pendingCount=0;
    INetConfigManager netConfigManager = null;
    private SystemEventSource.Callback mgrConnectCallback = new XmSystemHolder(this);
    AsyncTask connectServerTask;

    /**
     * Order matters here. The logger is created first because loadLibraryIfNeed logs through it,
     * and the libraries are loaded before the first native_ call on XmSysApi. Permission checks
     * form a chain that starts at DemoPermissionHandler, with OwnerPermissionHandler set as its
     * next handler.
     */
    private XmSystem() {

        LogFactory.LogPair logHolder = LogFactory.create();
        this.logger = logHolder.logger;
        this.logConfig = logHolder.config;

        loadLibraryIfNeed("pwnativenetsdk");
        loadLibraryIfNeed("voiceRecog");
        sysEventDistributor = new XmSysEventDistributor(logger);
        sysApi=new XmSysApi();
        sysApi.native_registeEventDistributor(sysEventDistributor);
        permissionChecker =new DemoPermissionHandler();
        permissionChecker.setNext(new OwnerPermissionHandler());
        featureChecker = new FeatureChecker();
        netConfigManager = NetConfigManagerImpl.getInstance();
        netConfigManager.setLogger(logger);
        TaskScheduler.setLogCallback(new XmSystemLogSink(this));
     }

    /**
     * Panorama data fetched by getPanoramas. A null result is not cached, so a failed fetch is
     * tried again on the next call.
     */
    private XmPanoEx[] panoExs = null;

    @Override
    public IXmSysEventDistributor xmGetSysEventDistributor() {
        return sysEventDistributor;
    }

    /**
     * Normalises a file name to the form System.loadLibrary expects. For example, libvoiceRecog.so
     * loses the lib prefix and the .so suffix and is stored as voiceRecog. A name with neither
     * part is stored unchanged. The map is a plain HashMap, so flags should be set before other
     * threads start the singleton.
     */
    public static void setDynamicLoadLib(boolean bload,String libname){
        if (libname.startsWith("lib")){
            libname = libname.substring(3);
        }
        if (libname.endsWith(".so")){
            libname = libname.substring(0,libname.length()-3);
        }
        LogPrinter.debug("DynamicLoad","===libname:"+libname+" bLoad:"+bload);
        libraryLoadFlags.put(libname,bload);
    }

    /**
     * A missing entry or true loads the library; false skips it. Load failures are caught and
     * logged so that construction continues, including UnsatisfiedLinkError, which is an Error and
     * not an Exception.
     */
    private void loadLibraryIfNeed(String libName) {

        if(libraryLoadFlags.get(libName)==null||libraryLoadFlags.get(libName)) {
            try {
                System.loadLibrary(libName);
                logger.log("@loadlibrary loadLibraryIfNeed:"+libName);
            }catch (Exception | UnsatisfiedLinkError ex){
                logger.log("@loadlibrary exception lib:"+libName+" msg:"+ex.getMessage());
            }
        }
    }

    @Override
    public IXmLogger getLogger() {
        return logger;
    }

    @Override
    public IXmLogConfig xmGetLoggerConfiger() {
        return logConfig;
    }


    /**
     * Acquiring and immediately releasing initLock makes this call wait while an init holds the
     * permit. The returned flag then reflects a finished init rather than one in progress.
     */
    @Override
    public boolean isInited() {
        try {
            initLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            initLock.release();
        }
        return inited;
    }

    /**
     * servercode comes before countryCode in this signature and is reordered for init. The code is
     * passed through with bServerCode false, whereas xmInit passes an empty code with true.
     */
    @Override
    public boolean xmInitWithServerCodeAndCountryCode(Context context,String servercode,String countryCode, OnXmSimpleListener listener) {
        return init(context,countryCode,servercode,false,listener);
    }

    @Override
    public boolean xmInit(Context context, String countryCode, OnXmSimpleListener listener) {
        return init(context, countryCode,"",true, listener);
    }


    /**
     * Returns true when init is already done or a new InitTask was submitted; in the second case
     * the listener hears the outcome later. Returns false, with an error through the listener,
     * when an init task is running or the manifest meta-data is invalid. inited is checked twice:
     * once cheaply before any setup, and again after initLock is acquired, because another init
     * may have finished while this thread waited for the permit.
     */
    public boolean init(Context context, String countryCode,String serverCode,boolean bServerCode, OnXmSimpleListener listener) {
        LogPrinter.info("AAAAAAAAAA", "=====xmInit=====");

        if (inited) {
            LogPrinter.info("AAAAAAAAAA", "=====xmInit=====");
            if (listener != null) listener.onSuc();
            return true;
        }
        LogPrinter.info("AAAAAAAAAA", "=====xmInit=====");
        // Only one init task runs at a time. A second caller gets an error immediately instead of
        // queueing.
        if (initTask != null && !initTask.isDone()) {
            LogPrinter.info("AAAAAAAAAA", "=====xmInit=====");
            if (listener != null) listener.onErr(new XmErrInfo(100L, 500001L, "task already running"));
            return false;
        }
        LogPrinter.info("AAAAAAAAAA", "=====xmInit=====");
        // Keeps the application context, so the long-lived singleton never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
        XmAppConstants.init(this.context);
        // Meta-data is validated before any permit is taken, so this early return leaves initLock
        // free for a later attempt.
        if (!XmAppConstants.isMetaDataValid(this.context)) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(100L, 500005L, "Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!"));
            }
            Log.e("XmSDKWarn", "Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!");
            logger.log("Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!");
            return false;
        }
        logger.log("@xmInit AppTypePrefixKey:PW_CONFIG_SDK_IDENTIFIER_STRING AppTypeId:" + XmAppConstants.appTypeId);
        if (mainHandler!=null) {
            mainHandler = new Handler(this.context.getMainLooper());
        }
        // Registered only once across init calls, so disconnect events reach a single
        // MgrDisconnectListener.
        if (!mgrDisconnectRegistered) {
            mgrDisconnectRegistered = true;
            sysEventDistributor.registerOnMgrDisconnectListener(new MgrDisconnectListener());
        }
        try {
            // The permit is taken here; InitTask releases it when the init ends (or the check below,
            // when another init already finished). Later isInited and waitForInit calls wait on it.
            initLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Second check after waiting for the permit. The permit is released here because no task
        // will be started to release it.
        if (inited) {
            initLock.release();
            if (listener != null) listener.onSuc();
            return true;
        }
        // The task receives the raw context argument, not the application context stored above.
        // VersionPrefs is initialised on the calling thread right after the task is submitted.
        initTask=TaskScheduler.submit(new InitTask(this,context, countryCode,serverCode,bServerCode,listener));
        VersionPrefs.init(this.context);
        return true;
    }


    @Override
    public String xmGetMgrIp() {
        return mgrIp;
    }

    /**
     * Runs under panoLock, so concurrent callers never fetch at the same time. Successful data is
     * cached and passed once to the native layer through native_xmPanoExInit, and later calls
     * return the same cached array. Callers share that array, so changes to its elements affect
     * everyone.
     */
    @Override
    public XmPanoEx[] getPanoramas() {
        synchronized (panoLock) {
            if (panoExs != null) {
                return panoExs;
            }
            panoExs = netConfigManager.getDevPanoEx();
            if (panoExs != null) {
                logger.log( "---------PanoEx get SUC----------");
                sysApi.native_xmPanoExInit(panoExs);
                LogPrinter.info("AAAAAEEEEE", "");
            } else {
                logger.log("---------PanoEx get FAI----------");
            }
            return panoExs;
        }
    }


    /**
     * An empty or null country code fails synchronously with a default XmErrInfo. Otherwise the
     * lookup runs on a scheduler thread and answers through the listener. The listener is used
     * without a null check, so it must not be null.
     */
    @Override
    public boolean xmParseCountryCodeToServerCode(Context context, String countryCode, OnXmListener<String> listener) {
        if (TextUtils.isEmpty(countryCode)) {
            listener.onErr(new XmErrInfo());
            return false;
        }
        TaskScheduler.submit(new ParseCountryCodeTask(this,context, countryCode, listener));
        return true;
    }

    @Override
    public int xmGetServercodeConfigType(){
        return servercodeConfigType;
    }

    /**
     * A running relocate task is rejected first, then an uninitialized system. relocateLock is
     * acquired on the calling thread, so this call blocks until a dev-server connection or demo
     * login that took the permit has released it.
     */
    @Override
    public boolean xmReLocateCountry(String countryCode,OnXmListener<String> listener){
        if (reLocateTask !=null && !reLocateTask.isDone()){
            if (listener!=null) {
                listener.onErr(new XmErrInfo(-100L, 500001L, "task already running"));
            }
            return false;
        }
        if (!inited){
            if (listener!=null) {
                listener.onErr(new XmErrInfo(-100L, 500002L, "SYS NOT INIT"));
            }
            return false;
        }
        try{
            relocateLock.acquire();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        logger.log("@xmReLocateCountry begin ReLocate countryCode:"+countryCode);
        reLocateTask=TaskScheduler.submit(new ReLocateCountryTask(this, countryCode,listener));

        return  true;
    }

    /**
     * Connects to the server that owns a camera. devices must be loaded and the camera known; both
     * failures report the same error synchronously. listener is dereferenced without a null check
     * on those paths, so it must not be null. xmFindDevice returns a clone, so the task works on a
     * copy of the device.
     */
    @Override
    public boolean xmConnectToDevServer(String conCountryCode,int camerId, OnXmSimpleListener listener) {
        if (devices==null){
            listener.onErr(new XmErrInfo(-100L, 500004L, ""));
            return false;
        }

        LogPrinter.info("qiehuanfuwuqi","===xmConnectToDevServer===1");
        XmDevice device = xmFindDevice(camerId);
        if (device == null) {
            listener.onErr(new XmErrInfo(-100L, 500004L, ""));
            return false;
        }
        LogPrinter.info("qiehuanfuwuqi","===xmConnectToDevServer===2");

        // Example: a device whose server code equals the current serverCode has nothing to switch,
        // so it succeeds at once. A device with a null server code always goes on to the task.
        if (device.getmServerCode() != null && device.getmServerCode().equals(serverCode)){
            listener.onSuc();
            return true;
        }

        LogPrinter.info("qiehuanfuwuqi","===xmConnectToDevServer===3");

        if (connectServerTask != null && !connectServerTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(-100L, 500001L, "task already running"));
            }
            return false;
        }

        LogPrinter.info("qiehuanfuwuqi","===xmConnectToDevServer===4");
        LogPrinter.debug("RelocateSem","==xmConnectToDevServer1==");
        // Taken before submitting. This blocks the caller until a relocate or demo login that
        // holds the permit lets it go.
        try{
            relocateLock.acquire();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        LogPrinter.info("qiehuanfuwuqi","===xmConnectToDevServer===5");
        LogPrinter.debug("RelocateSem","==xmConnectToDevServer2==");
        connectServerTask = TaskScheduler.submit(new ConnectToDevServerTask(this,device,listener,conCountryCode));

        return true;
    }

    /**
     * Waits up to timeMs for the init permit and gives it straight back, so it only proves that no
     * init is holding it. For example, with 1000 and an init still running after one second, it
     * throws InInitTimeException. It does not check that init succeeded; checkInit does that.
     */
    private boolean waitForInit(long timeMs) throws InInitTimeException {
        boolean bTimeOut = true;
        try {
            bTimeOut = !initLock.tryAcquire(timeMs, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (!bTimeOut) initLock.release();
        }
        if (bTimeOut) {
            throw new InInitTimeException("XmSysApi init out of wait time:" + timeMs + "ms");
        } else {
            return true;
        }
    }

    /**
     * Throws instead of returning false. Callers written as if (checkInit()) therefore only ever
     * reach the true branch when it returns.
     */
    private boolean checkInit() throws NotInitException {
        if (!inited) {
            throw new NotInitException("system not init!!!");
        }
        return true;
    }


    /**
     * No logged-in account means no permission. Otherwise the request runs through the handler
     * chain built in the constructor.
     */
    @Override
    public boolean xmCheckAccountPermisstion(XmPermissonAction action) {
        if(currentAccount==null)
            return false;

        return permissionChecker.handle(new PermissionRequest(action,currentAccount));
    }

    /**
     * The camera is looked up in the account list and then in the LAN list. An unknown camera or
     * no logged-in account yields false.
     */
    @Override
    public boolean xmCheckPermisson(XmPermissonAction action, int camrerId) {

        XmDevice device = findDeviceById(camrerId);
        if(currentAccount==null)
            return false;
        if( device==null)
            return false;
        return permissionChecker.handle(new PermissionRequest(action,currentAccount,device));
    }

    /**
     * Passes the device that was found to FeatureChecker. For an unknown camera that is null, and
     * FeatureChecker decides that case.
     */
    @Override
    public boolean xmCheckFeature(XmFeatureAction action, int cameraId) {
        return featureChecker.check(findDeviceById(cameraId),action);
    }

    AsyncTask remoteFileTask = null;

    /**
     * The running-task check, the permission check and the submit all happen under remoteFileLock,
     * so two concurrent calls cannot both start a search. A permission failure is reported through
     * the listener and returns false.
     */
    @Override
    public boolean xmGetRemoteDeviceListFromNet(final int cameraId, Time start, Time end, @NonNull OnXmListener<List<XmRemoteFile>> listener) {

          synchronized (remoteFileLock) {
            if (remoteFileTask != null && !remoteFileTask.isDone()) {
                listener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
                return false;
            }
            if (!xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile,cameraId)) {
                listener.onErr(new XmErrInfo(109L, 40002L, ""));
                return false;
            }
            remoteFileTask = TaskScheduler.submit(new GetRemoteDeviceListTask(this, cameraId, start, end, listener));
        }
        return true;
    }

    AsyncTask indexFileTask = null;

    /**
     * Rejects a second index search while one is running, then checks the search permission for
     * the camera before submitting.
     */
    @Override
    public boolean xmSearchRemoteIndexFile(int camerId, XmShmTime time, String indexFile, OnXmSimpleListener listener) {
        if (indexFileTask!=null&& !indexFileTask.isDone()) {
            listener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
            return false;
        }
        if (!xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile,camerId)) {
            listener.onErr(new XmErrInfo(109L, 40002L, ""));
            return false;
        }
        indexFileTask = TaskScheduler.submit(new SearchRemoteIndexTask(this,indexFile,camerId,time,listener));

        return true;
    }

    AsyncTask allNetTfIndexTask = null;

    /**
     * No permission check; only a parse that is still running causes rejection.
     */
    @Override
    public boolean xmParseAllNetTfIndexFile(XmAllNetTfIndexFile allNetTfIndexFile, OnXmListener<List<XmAlarmFile>> listener) {
        if (allNetTfIndexTask!=null&&! allNetTfIndexTask.isDone()) {
            listener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
            return false;
        }

        allNetTfIndexTask = TaskScheduler.submit(new NetTfIndexTask(this,allNetTfIndexFile,listener));
        return true;
    }

    /**
     * Deep copy by Java serialization: the list is written to a byte array and read back. Every
     * XmDevice reachable from the list must therefore be Serializable. Any failure is printed and
     * yields null instead of an exception, so callers can receive a null list.
     */
    @SuppressWarnings("unchecked")
    private List<XmDevice> cloneDeviceList(List<XmDevice> srcList) {
        List<XmDevice> destList = null;
        //Use Serializable clone devicelist
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(srcList);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            destList = (List<XmDevice>) ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return destList;
    }

    /**
     * Returns a serialization deep copy through cloneDeviceList, so the result shares no objects
     * with the input list.
     */
    List<XmDevice> rebuildBrieflist(List<XmDevice> devs) {
        return cloneDeviceList(devs);
    }

    AsyncTask refreshDeviceListTask = null;

    /**
     * If the management server is not connected, a sign-in is scheduled with a NoopSimpleListener.
     * The refresh task is submitted right after without waiting for that sign-in to finish. Only
     * one refresh runs at a time.
     */
    @Override
    public boolean xmRefreshDeviceList(@NonNull  OnXmListener<List<XmDevice>> listener) {
        if(refreshDeviceListTask != null&&!refreshDeviceListTask.isDone() ){
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        }

        if(!isXmMgrConnected()){
            connectMgr(new NoopSimpleListener(this));
        }

        refreshDeviceListTask= TaskScheduler.submit(new RefreshDeviceListTask(this,listener) );
        return true;
    }

    AsyncTask refreshDeviceListBriefTask = null;

    /**
     * Same flow as xmRefreshDeviceList, with its own running-task field, so a full refresh and a
     * brief refresh can run together.
     */
    @Override
    public boolean xmRefreshDeviceListBrief(String deviceCategory, @NonNull OnXmListener<List<XmDeviceBriefInfo>> listener) {
        if (refreshDeviceListBriefTask!=null&&!refreshDeviceListBriefTask.isDone()) {
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        }
        if (!isXmMgrConnected()) {
            connectMgr(new NoopSimpleListenerAlt(this));
        }
        refreshDeviceListBriefTask = TaskScheduler.submit(new RefreshDeviceBriefTask(this,deviceCategory,listener));
        return true;
    }


    AsyncTask getDeviceListTask = null;

    /**
     * A cached list is returned at once as a deep copy, so callers cannot change the cache.
     * Otherwise the list is fetched in a task. Until a fetch has filled devices, every call goes
     * through the task path.
     */
    @Override
    public boolean xmGetDeviceList(@NonNull OnXmListener<List<XmDevice>> listener) {

        if (devices != null && listener != null) {
            listener.onSuc(cloneDeviceList(devices));
            return true;
        }

        if(getDeviceListTask != null && !getDeviceListTask.isDone()){
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        }
        getDeviceListTask= TaskScheduler.submit(new GetDeviceListTask(this,listener) );
        return true;
    }

    /**
     * Returns a deep clone so callers cannot alter the cached device. Internal code that has to
     * modify the cache uses findDeviceById instead.
     */
    @Override
    public XmDevice xmFindDevice(int cameraId) {

        XmDevice dev = findDeviceById(cameraId);
        if(dev != null)
            return dev.deepClone();
        else
            return null;
    }

    /**
     * Scans the LAN search results while holding the list's own monitor. The first device with a
     * matching camera id is returned.
     */
    private XmDevice findLanDevice(int cameraId){
        synchronized (lanDevices){
            for(XmDevice dev : lanDevices){
                if(dev.getmCameraId() == cameraId){
                    return dev;
                }
            }
            return null;
        }
    }

    /**
     * Account devices take priority over LAN devices with the same camera id. The LAN list is
     * searched when the account list is null or has no match.
     */
    private XmDevice findDeviceById(int cameraId) {
        if(devices==null)
            return findLanDevice(cameraId);
        synchronized(devices){
            for(XmDevice dev : devices){
                if(dev.getmCameraId() == cameraId){
                    return dev;
                }
            }
        }
        return findLanDevice(cameraId);
    }

    /**
     * A local account treats every camera as being on the common server. Otherwise a device with
     * no server code counts as common, and one with a code counts only when the code equals the
     * current serverCode. An unknown camera returns false.
     */
    @Override
    public boolean xmCheckDevIsCommonServer(int cameraId) {
        XmAccount account = xmGetCurAccount();
        if(account!=null&&account.isLocal()){
            return true;
        }
        XmDevice dev = findDeviceById(cameraId);
        if(dev==null) return false;
        if(dev.getmCameraId()==cameraId){
            if(TextUtils.isEmpty(dev.getmServerCode())){
                return true;
            }else{
                return dev.getmServerCode().equals(serverCode);
            }
        }
        return false;
    }

    private AsyncTask onlineStateTask = null;

    /**
     * Requests are chained rather than rejected. If a check is still running, the new one is
     * appended with then, so checks run one after another. If then returns null, the request is
     * submitted as a new task instead. Always returns true.
     */
    @Override
    public boolean xmGetOnlineState(int cameraId, OnXmSimpleListener listener) {
        synchronized (onlineStateLock) {
            GetOnlineStateTask getOnlineState = new GetOnlineStateTask(listener, cameraId);
            if (onlineStateTask != null&&!onlineStateTask.isDone()) {
                onlineStateTask = onlineStateTask.then(getOnlineState);
                if (onlineStateTask != null) {
                    return true;
                }
            }
            onlineStateTask = TaskScheduler.submit(getOnlineState);
        }
        return true;
    }

    /**
     * Runs a single native online-state query for one camera. On failure, the listener receives
     * the native layer's last error through xmGetErrInfo.
     */
    private class GetOnlineStateTask implements Runnable {
        GetOnlineStateTask(OnXmSimpleListener listener, int camerId) {
            this.listener = listener;
            cameraId = camerId;
        }

        OnXmSimpleListener listener;
        int cameraId;

        @Override
        public void run() {
            LogUtil.log("xmGetOnlineState thread");
            if (!sysApi.native_xmGetOnlineState(cameraId)) {
                if (listener != null) listener.onErr(xmGetErrInfo());
            } else {
                if (listener != null) listener.onSuc();
            }
            // Drops the listener after its one answer, so the finished task no longer references
            // it.
            listener = null;
        }
    }


    /**
     * Returns a clone so that callers cannot change the logged-in account.
     */
    @Override
    public XmAccount xmGetCurAccount() {
        if(currentAccount==null)
            return null;
        return (XmAccount) currentAccount.clone();

    }



    AsyncTask amazonLoginTask =null;
    /**
     * If the same username is already logged in, the listener gets the current account itself, not
     * a clone, and no new login starts. A different user throws AnotherUserLoginedException. Then
     * it waits up to one second for init and throws if the system is not initialized. Only one
     * login task may run. The username comparison uses equals, so it is case-sensitive.
     */
    @Override
    public boolean xmAmazonLogin(String userName,String pwd, String mobile, int loginType, @NonNull final OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException {

        if(currentAccount!=null){
            if(currentAccount.getmUsername().equals(userName)){
                listener.onSuc(currentAccount);
                return true;
            }else{
                throw new AnotherUserLoginedException("xmAmazonLogin please logout curAccount!");
            }
        }

        waitForInit(1000);
        if (checkInit()) {
            if (amazonLoginTask != null&&!amazonLoginTask.isDone()) {
                listener.onErr(new XmErrInfo(103L, 500001L, "task already running"));
                return false;
            }
            amazonLoginTask = TaskScheduler.submit(new LoginTask(this,userName,pwd,loginType,mobile,listener));
        }
        return true;
    }

    /**
     * Only the account check is synchronized on this object. A local login builds an in-memory
     * account without a task, reports it directly, and then dispatches event 20017 with the
     * username. xmLogout dispatches 20018 for the same kind of account.
     */
    @Override
    public boolean xmLocalLogin(OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException {

        synchronized (this) {

            if(currentAccount!=null){
                if(currentAccount.isLocal()){
                    listener.onSuc(currentAccount);
                    return true;
                }else{
                    throw new AnotherUserLoginedException("xmLocalLogin please logout curAccount!");
                }
            }
        }

        waitForInit(1000);
        if (checkInit()) {
            XmAccount localAccount = new XmAccount("_local_","<local>",3,0,0);
            localAccount.setDemo(false);
            localAccount.setLocal(true);
            currentAccount = localAccount;
            listener.onSuc(currentAccount);
            XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
            info.eventId=20017;
            info.eventData = localAccount.getmUsername();
            ((XmSysEventDistributor)xmGetSysEventDistributor()).dispatchEvent(info);
        }
        return true;
    }

    /**
     * Delegates to xmAmazonLogin with a fixed mobile value and loginType 1, so it shares the
     * same-user, init-wait and running-task checks.
     */
    @Override
    public boolean xmLogin(String userName,String passwd,@NonNull final OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        return xmAmazonLogin(userName,passwd,"nouseamozon",1,listener);
    }

    /**
     * After login, fetches the device list. LoginDeviceListCallback gets the account and the
     * original listener along with the list. If a list is already cached, xmGetDeviceList answers
     * synchronously with a copy.
     */
    final void getDeviceAfterLogin(OnXmListener<XmAccount> listener, XmAccount account) {
        logger.log("@xmLogin begin getdevice");
        xmGetDeviceList(new LoginDeviceListCallback(this, listener, account));
    }


    //***********DemoLogin

    AsyncTask loginDemoTask = null;

    /**
     * Demo login also takes relocateLock before submitting, so it waits for a pending relocate or
     * dev-server connection. Unlike xmAmazonLogin, it does not check for an account that is
     * already logged in.
     */
    @Override
    public boolean xmLoginDemo(final OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException {

        waitForInit(1000);
        if (checkInit()) {
            if (loginDemoTask != null && !loginDemoTask.isDone()) {
                listener.onErr(new XmErrInfo(146L, 500001L, "task already running"));
                return false;
            }
            try {
                relocateLock.acquire();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            loginDemoTask = TaskScheduler.submit(new DemoLoginTask(this,listener));

        }
        return true;
    }

    /**
     * The session monitor is unregistered first. A local account is ended by dispatching an event;
     * any other account goes through native logout. After that, cached managers, stored security
     * passwords, the device list and the account are cleared, and listeners are told the server
     * connection is down. Always returns true.
     */
    @Override
    public boolean xmLogout() {
        logger.log("@xmLogout  begin");
        if (sessionManager != null)sessionManager.unregister();
        if (currentAccount!=null&&currentAccount.isLocal()) {
            logger.log("@xmLogout mLoginedAccount.isLocal==");
            XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
            info.eventId=20018;
            info.eventData = currentAccount.getmUsername();
            ((XmSysEventDistributor)xmGetSysEventDistributor()).dispatchEvent(info);
        } else {
            sysApi.native_xmLogout();
        }
        talkManagers.clear();
        infoManagers.clear();
        // Each controller is fetched from the native layer at this point, so logout needs the
        // native library to be loaded.
        xmGetFilePlayController().clearSecurityPsw();
        xmGetPlaybackController().clearSecurityPsw();
        xmGetRealplayController().clearSecurityPsw();
        xmGetPTZPlayController().clearSecurityPsw();
        SecurityPswCache.clearAll();
        devices = null;
        currentAccount = null;
        mgrConnected = false;
        synchronized (connectListenersLock) {
            for (OnXmMgrConnectStateChangeListener lis : mgrConnectListeners) {
                lis.onChange(mgrConnected);
            }
        }
        logger.log("@xmLogout logout over");
        return true;
    }

    /**
     * mgrConnected is written by logout, disconnectMgr and the disconnect event listener. Changes
     * are announced to the registry below while connectListenersLock is held.
     */
    boolean mgrConnected = false;
    List<OnXmMgrConnectStateChangeListener> mgrConnectListeners = new ArrayList<>();
    public final Object connectListenersLock = new Object();

    /**
     * A new listener is told the current state right away, outside the lock, so it does not miss a
     * change made before it registered.
     */
    @Override
    public void registerOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener) {
        if (listener != null) {
            synchronized (connectListenersLock) {
                mgrConnectListeners.add(listener);
            }
            listener.onChange(mgrConnected);
        }
    }

    /**
     * Removing a listener that was never registered leaves the list unchanged.
     */
    @Override
    public void unregisterOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener) {
        try {
            synchronized (connectListenersLock) {
                mgrConnectListeners.remove(listener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private AsyncTask setMgrConnectTask = null;

    /**
     * Always returns true; the outcome arrives through the listener. The previous task is not
     * checked, so a new call is accepted while an earlier one is running.
     */
    @Override
    public boolean xmSetMgrConnect(XmMgrBaseConnect xmMgrBaseConnect, OnXmSimpleListener onXmSimpleListener) {


        setMgrConnectTask = TaskScheduler.schedule(new SetMgrConnectTask(this,xmMgrBaseConnect,onXmSimpleListener));
        return true;
    }

    @Override
    public boolean isXmMgrConnected() {
        return mgrConnected;
    }

    AsyncTask mgrConnectTask = null;
    /**
     * If already connected, returns true without scheduling anything. A sign-in that is still
     * running causes an error through the listener, when one is given, and a return of false.
     */
    boolean connectMgr(OnXmSimpleListener listener) {
        if (mgrConnected){
            return true;
        }
        if (mgrConnectTask!=null&&!mgrConnectTask.isDone()) {
            if (listener!=null) {
                listener.onErr(new XmErrInfo(105L, 500001L, "task already running"));
            }
            return false;
        }
        mgrConnectTask = TaskScheduler.schedule(new MgrSigninTask(this,listener));
        return true;
    }


    /**
     * Listeners are notified only when the native disconnect reports success. On failure,
     * mgrConnected keeps its previous value.
     */
    boolean disconnectMgr(){
        LogPrinter.debug("MgrDisconn","===xmMgrDisconnect1==");
        boolean busb = sysApi.native_xmDisconnectMgr();
        logger.log("@xmMgrDisconnect==bres:"+busb);
        LogPrinter.debug("MgrDisconn","===native_xmDisconnectMgr after== "+busb);
        if (busb) {
            mgrConnected = false;
            synchronized (connectListenersLock) {
                LogPrinter.debug("MgrDisconn","===lischange.onChange before==");
                for (OnXmMgrConnectStateChangeListener lischange : mgrConnectListeners) {
                    LogPrinter.debug("MgrDisconn","===xmMgrDisconnect3==" + lischange);
                    lischange.onChange(false);
                }
            }
            LogPrinter.debug("MgrDisconn","===lischange.onChange after==");
        }
        return busb;
    }

    /**
     * Reports success at once without contacting the server; connection is driven by connectMgr
     * instead.
     */
    @Deprecated
    @Override
    public boolean xmMgrSignin(OnXmSimpleListener listener) {
        listener.onSuc();
        return true;
    }

    /**
     * 废弃接口
     */
    @Deprecated
    @Override
    public boolean xmMgrDisconnect() {
        // Returns true without disconnecting; disconnectMgr does the actual disconnect.
        return true;
    }

    /**
     * Here and in the other sharing and deletion calls, the per-device permission check runs
     * before the running-task check. A caller without permission therefore gets the permission
     * error even while a task is running.
     */
    @Override
    public boolean xmShareDevice(int cameraId, String uuid, String shareAccount,@NonNull  OnXmListener<Integer> listener) {
        if(!xmCheckPermisson(XmPermissonAction.Ctrl_Share,cameraId)){
            listener.onErr(new XmErrInfo(141L, 40002L, ""));
            return false;
        }
        if (shareTask!=null&&!shareTask.isDone()) {
            listener.onErr(new XmErrInfo(141L, 500001L, "task already running"));
            return false;
        }
        LogPrinter.info("AAAAAAAAAA", "xmShareDevice   cameraId:"+cameraId+",uuid:"+uuid);
        shareTask = TaskScheduler.submit(new ShareDeviceTask(this,uuid,shareAccount,cameraId,listener));
        return true;
    }

    AsyncTask shareTask = null;

    AsyncTask deleteShareTask = null;
    @Override
    public boolean xmDeleteShareDevice(int cameraId, int shareId,@NonNull OnXmSimpleListener listener) {
        // Deleting a share needs the same permission as deleting the device itself.
        if(!xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice,cameraId)){
            listener.onErr(new XmErrInfo(142L, 40002L, ""));
            return false;
        }
        if (deleteShareTask!=null&&!deleteShareTask.isDone()) {
            listener.onErr(new XmErrInfo(142L, 500001L, "task already running"));
            return false;
        }
        deleteShareTask = TaskScheduler.submit(new DeleteShareDeviceTask(this,cameraId,shareId,listener));
        return true;
    }

    AsyncTask sharedUsersTask = null;
    @Override
    public boolean xmGetDeviceSharedUsers(int cameraId, @NonNull OnXmListener<List<XmSharedUserInfo>> listener) {
        // Listing shared users needs the same permission as sharing.
        if(!xmCheckPermisson(XmPermissonAction.Ctrl_Share,cameraId)){
            listener.onErr(new XmErrInfo(152L, 40002L, ""));
            return false;
        }
        if (sharedUsersTask!=null&&!sharedUsersTask.isDone()) {
            listener.onErr(new XmErrInfo(152L, 500001L, "task already running"));
            return false;
        }
        sharedUsersTask = TaskScheduler.submit(new GetSharedUsersTask(this,listener,cameraId));
        return true;
    }

    AsyncTask deleteDeviceTask = null;
    @Override
    public boolean xmDeleteDevice(int cameraId, String uuid, @NonNull OnXmSimpleListener listener) {
        if(!xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice,cameraId)){
            listener.onErr(new XmErrInfo(143L, 40002L, ""));
            return false;
        }
        if (deleteDeviceTask!=null&&!deleteDeviceTask.isDone()) {
            listener.onErr(new XmErrInfo(143L, 500001L, "task already running"));
            return false;
        }
        deleteDeviceTask = TaskScheduler.submit(new DeleteDeviceTask(this,cameraId,uuid,listener));
        return true;
    }

    /**
     * No permission check. Only one version query runs at a time across all cameras, because a
     * single task field is shared.
     */
    AsyncTask deviceVersionTask = null;
    @Override
    public boolean xmGetDeviceVersion(int cameraId,@NonNull  OnXmListener<XmDeviceVersion> listener) {

        if (deviceVersionTask!=null&&!deviceVersionTask.isDone()) {
            listener.onErr(new XmErrInfo(145L, 500001L, "task already running"));
            return false;
        }
        deviceVersionTask = TaskScheduler.submit(new GetDeviceVersionTask(this,cameraId,listener));
        return true;
    }

    AsyncTask appVersionTask = null;
    @Override
    public boolean xmGetAppVersion(@NonNull OnXmListener<XmAppVersion> listener) {
        if (appVersionTask!=null&&!appVersionTask.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }
        appVersionTask = TaskScheduler.submit(new GetAppVersionTask(this,listener));
        return true;
    }

    @Override
    public String xmGetSDKVersion() {
        return "1.10.2";
    }

    @Override
    public int xmGetSDKVersionCode() {
        return 10;
    }

    @Override
    public String xmGetUserLoginCountry() {
        return userLoginCountry;
    }

    @Override
    public String xmGetServerCode() {
        return serverCode;
    }

    /**
     * Created on first use and reused afterwards, including across logouts.
     */
    @Override
    public IXmAccountManager xmGetAccountManager() {
        if(accountManager==null){
            accountManager = new AccountManager();
        }
        return accountManager;
    }

    /**
     * One TalkManager per camera id, created on the first request and cleared on logout.
     */
    HashMap<Integer,IXmTalkManager> talkManagers = new HashMap<>();
    @Override
    public IXmTalkManager xmGetTalkManager(int camerId) {
        if (talkManagers.get(camerId)==null) {
            TalkManager talkManager = new TalkManager(camerId);
            talkManagers.put(camerId,talkManager);
        }
        return talkManagers.get(camerId);
    }

    HashMap<Integer,IXmInfoManager> infoManagers = new HashMap<>();
    /**
     * CameraSystem instances act as the per-camera info managers. Each stays cached until
     * reMoveInfoManager or logout. onAdd calls this to reset cached states for devices being
     * added.
     */
    @Override
    public IXmInfoManager xmGetInfoManager(int cameraId) {
        if (infoManagers.get(cameraId)==null) {
            CameraSystem infoManager = new CameraSystem(cameraId);
            infoManagers.put(cameraId,infoManager);
        }
        return infoManagers.get(cameraId);
    }

    /**
     * Removing an id with no cached manager does nothing.
     */
    @Override
    public void reMoveInfoManager(int camerId) {
        if (infoManagers.get(camerId)!=null) {
            infoManagers.remove(Integer.valueOf(camerId));
        }
    }

    /**
     * The proxy wraps the base manager, and each is created once. The base is built with the
     * current context, so calling this before init gives it a null context.
     */
    @Override
    public IXmBinderManager xmGetBinderManager() {
        if(binderManagerBase==null){
            binderManagerBase = new BinderManagerBase(context);
        }
        if(binderManager == null){
            binderManager = new BinderManagerProxy(binderManagerBase);
        }
        return binderManager;
    }

    @Override
    public IXmRealplayCameraCtrl xmGetRealplayController(){
        return sysApi.native_xmGetRealplayController();
    }

    @Override
    public IXmPlaybackCameraCtrl xmGetPlaybackController(){
        return sysApi.native_xmGetPlaybackController();
    }

    @Override
    public IXmFilePlayCtrl xmGetFilePlayController(){
        return sysApi.native_xmGetFileplayController();
    }

    /**
     * Each call sets this object as the controller's panorama source, so PTZ playback can obtain
     * data through getPanoramas.
     */
    @Override
    public IXmPTZPlayCtrl xmGetPTZPlayController(){
        XmPTZPlayController ctrl = sysApi.native_xmGetPTZPlayController();
        ctrl.setPanoProvider(this);
        return ctrl;
    }

    //***********************DecoderView******************
    private WeakReference<StreamCallback> streamCallbackRef = null;
    /**
     * Only a weak reference is kept on the Java side, while the callback object itself is passed
     * to the native layer.
     */
    @Override
    public void setStreamCallback(StreamCallback streamCallback){
        streamCallbackRef = new WeakReference<StreamCallback>(streamCallback);
        sysApi.native_xmSetStreamCb(streamCallback);
    }

    /**
     * Returns the native layer's last error data. GetOnlineStateTask uses it to report failures.
     */
    @Override
    public XmErrInfo xmGetErrInfo() {
        return sysApi.native_getErrData();
    }



    AsyncTask downloadCloudTask = null;
    /**
     * The remote object path joins the credential's file name and the index file with a slash. For
     * example, file name a and index b.idx give a/b.idx. The debug log prints the access key id
     * but masks the secret key and the session token.
     */
    @Override
    public boolean xmDowncloudFile(int cameraId, XmCloudCredentialInfo credentialInfo, String indexFile, String fileDir, OnXmSimpleListener listener) {
        if (downloadCloudTask!=null&& !downloadCloudTask.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }

        String host = credentialInfo.getHost();
        String region = credentialInfo.getRegion();
        String server = credentialInfo.getServer();
        String bucketname = credentialInfo.getFileBucketName();
        String sourcefailename = credentialInfo.getFileName()+"/"+indexFile;
        String savePath = fileDir;
        // credentials are not written to the log
        LogPrinter.debug("AAAAAEEEEExm_cloudfiledownload","bucketname:"+bucketname+"===sourcefailename:"+sourcefailename+"===savePath:"+savePath+"===getAccess_key_id:"+credentialInfo.getAccess_key_id()+"===getSecret_access_key:***===getSession_token:***");
        downloadCloudTask = TaskScheduler.submit(new CloudDownloadTask(this,cameraId,host,region,server,bucketname,sourcefailename,savePath,credentialInfo,listener));
        return true;
    }
    /**
     * Synchronous native parse of an index file, limited to the given start and end.
     */
    @Override
    public List<XmCloudInfo> parseCloudFileByIndex(String indexFileName,long start,long end){
        return sysApi.native_xmParseCloudInfo(indexFileName,start,end);
    }

    private AsyncTask spareTaskA = null;
    private AsyncTask spareTaskB = null;

    AsyncTask localNetTypeTask = null;
    /**
     * Only one local network-type query runs at a time.
     */
    @Override
    public boolean xmGetLocalNetType(OnXmListener<XmNetTypeInfo> listener) {
        if (localNetTypeTask!=null&&!localNetTypeTask.isDone()) {
            listener.onErr(new XmErrInfo(184L, 500001L, "task already running"));
            return false;
        }
        localNetTypeTask = TaskScheduler.submit(new GetLocalNetTypeTask(this,listener));
        return true;
    }

    private IXmExtraBinderManager extraBinderManager = null;

    /**
     * Created on first use and reused afterwards.
     */
    @Override
    public IXmExtraBinderManager xmGetExtraBinderManager() {
        if (extraBinderManager == null) {
            extraBinderManager = new ExtraBinderManager();
        }
        return extraBinderManager;
    }

    @Override
    public boolean xmGetDeviceByType(int deviceType, int deviceSubType, OnXmListener<XmDevice> listener) {
        return false;
    }

    //*************局域网搜索设备***************
    List<XmDevice> lanDevices = new ArrayList<>();
    /**
     * LAN search results are read by findLanDevice under the list's own monitor. The search
     * listener is built with this instance.
     */
    IXmOnLanSearchDevListener lanSearchListener = new LanSearchListener(this);

    /**
     * A single listener object handles device add, delete and rename events.
     */
    DeviceEventListener deviceEventListener = new DeviceEventListener();

    /**
     * Handles a disconnect raised from the native side. Like a successful disconnectMgr, it clears
     * mgrConnected and notifies every listener under connectListenersLock.
     */
    private class MgrDisconnectListener implements XmSysEvent.OnXmMgrDisconnectListener {
        @Override
        public void onDisConnect() {
            logger.log("@onMgrDisConnect==");
            mgrConnected = false;
            synchronized (connectListenersLock) {
                for (OnXmMgrConnectStateChangeListener lis : mgrConnectListeners) {
                    LogPrinter.info("AAAAAEEEEE", "XmOnMgrDisConnectListener=====mMgrConnectLis=====" + mgrConnected);
                    lis.onChange(mgrConnected);
                }
            }
        }
    }

    class DeviceEventListener implements XmSysEvent.OnXmDevAddListener, XmSysEvent.OnXmDevDeleteListener,
            XmSysEvent.OnXmDevRenameListener {
        private DeviceEventListener() {}

        /**
         * Renames the cached device in place. findDeviceById returns the live entry, not a copy.
         * Unknown cameras are ignored.
         */
        @Override
        public void onRename(XmRenameDev dev) {
            XmDevice device = findDeviceById(dev.getCameraId());
            if (device != null) {
                device.setmName(dev.getNewName());
            }
        }

        /**
         * The added device is stamped with the current serverCode even when no list is loaded.
         * Duplicates are detected through xmFindDevice, which also searches LAN devices, so a
         * camera known only from LAN search is not added to the account list. The info manager's
         * cached states are reset whether or not the device was added.
         */
        @Override
        public void onAdd(XmDevice device) {
            device.setmServerCode(serverCode);
            if (devices == null) {
                return;
            }
            synchronized (devices) {
                if (xmFindDevice(device.getmCameraId()) == null) {
                    devices.add(device);
                }
                xmGetInfoManager(device.getmCameraId()).xmResetCacheStates();
            }
        }

        /**
         * Removes the entry that findDeviceById found. If the camera is only in the LAN list,
         * devices.remove finds nothing and the list is unchanged.
         */
        @Override
        public void onDelete(int cameraId) {
            XmDevice device = findDeviceById(cameraId);
            if (device != null && devices != null) {
                devices.remove(device);
            }
        }
    }
}
